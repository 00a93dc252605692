/*
 * Reads and writes a file as a sequence of Java data-stream values: open picks a mode and creates
 * the streams, the read and write methods act on them, and close releases them. Values must be
 * read back in the same order and types they were written. The read methods return the given
 * default only when no input stream was opened.
 */
package com.qihoo.frame.storage

import com.qihoo.frame.storage.base.BinaryStorage
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

open class BinaryFileStorage(private val path: String) : BinaryStorage {

    /**
     * MODE_WRITE truncates the file, while MODE_READ_WRITE reads from the start and appends writes
     * to the end.
     */
    companion object {
        const val MODE_READ = 0
        const val MODE_WRITE = 1
        const val MODE_READ_WRITE = 2
    }

    private var input: DataInputStream? = null
    private var output: DataOutputStream? = null

    open val isAutoFlush: Boolean = false

    override fun readLong(defaultValue: Long): Long {
        if (input == null) {
            return defaultValue
        }
        return input!!.readLong()
    }

    override fun readString(defaultValue: String?): String? {
        if (input == null) {
            return defaultValue
        }
        // Reads a length-prefixed modified UTF-8 string, as written by writeString.
        return input!!.readUTF()
    }

    fun close() {
        if (input != null) {
            input!!.close()
        }

        // With auto-flush on, each write has already flushed, so a final flush is needed only when
        // it is off.
        if (!isAutoFlush && output != null) {
            output!!.flush()
        }

        if (output != null) {
            output!!.close()
        }
    }

    fun open(mode: Int): Boolean {
        val file = File(path)
        try {
            if (mode == MODE_READ) {
                input = DataInputStream(FileInputStream(file))
                return input != null
            } else if (mode == MODE_WRITE) {
                output = DataOutputStream(FileOutputStream(file))
                return output != null
            } else if (mode == MODE_READ_WRITE) {
                // Input is opened first, so a missing file throws here and open returns false.
                input = DataInputStream(FileInputStream(file))
                output = DataOutputStream(FileOutputStream(file, true))

                return input != null && output != null
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return false
    }

    open fun writeLong(value: Long) {
        if (output != null) {
            output!!.writeLong(value)
            if (isAutoFlush) {
                output!!.flush()
            }
        }
    }

    open fun writeString(value: String) {
        if (output != null) {
            output!!.writeUTF(value)
            if (isAutoFlush) {
                output!!.flush()
            }
        }
    }
}
