/*
 * Walks a file tree to total or delete regular files, skipping any whose name ends with a given
 * suffix, and copies a stream into a file. The walks recurse into directories and act only on
 * files, so directories themselves are never counted or removed.
 */
package com.qihoo.frame.utils.file

import java.io.File
import java.io.FileOutputStream
import java.io.InputStream

object FileUtils2 {
    // Files whose name ends with [ignore] (case-insensitive) are not counted.
    fun getSize(file: File, ignore: String?): Long {
        var size: Long = 0

        try {
            if (file.isDirectory) {
                // listFiles can return null for an unreadable directory; the resulting exception
                // makes that directory count as 0.
                for (item in file.listFiles()) {
                    size += getSize(item, ignore)
                }
            } else {
                // With ignore ".log", a file named a.LOG is skipped, while a null or blank ignore
                // counts every file.
                if (ignore.isNullOrBlank() || !file.name.endsWith(ignore, ignoreCase = true)) {
                    size = file.length()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return 0
        }
        return size
    }

    fun copyToFile(input: InputStream, file: File) {
        var output: FileOutputStream? = null
        try {
            output = FileOutputStream(file)
            val buffer = ByteArray(1024)
            var size = input.read(buffer)
            // read returns -1 at end of stream, which ends the loop; the input stream is left open
            // for the caller to close.
            while (size > 0) {
                output.write(buffer, 0, size)
                size = input.read(buffer)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            throw e
        } finally {
            output?.close()
        }
    }

    fun deleteByPath(path: String, ignore: String?) {
        deleteFiles(File(path), ignore)
    }

    // Files whose name ends with [ignore] (case-insensitive) are kept.
    fun deleteFiles(file: File, ignore: String?) {
        try {
            if (file.isDirectory) {
                for (item in file.listFiles()) {
                    deleteFiles(item, ignore)
                }
            } else {
                if (ignore.isNullOrBlank() || !file.name.endsWith(ignore, ignoreCase = true)) {
                    file.delete()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
