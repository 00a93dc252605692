/*
 * Resolves the app's working folders for PDFs, posters, images, upgrades, cache, errors and logs
 * under one root folder. The root sits on external storage when it is mounted and in the app's
 * internal cache otherwise, so the paths can move between the two as the mount state changes. Each
 * getter goes through getAppRootDir, which creates the root on demand, then creates its own
 * subfolder if missing and returns its path.
 */
package com.qihoo.mall.common.storage

import android.os.Environment
import com.qihoo.frame.utils.context.AppContext2
import com.qihoo.frame.utils.file.FileUtils2
import java.io.File

object CacheDirectories {
    private fun getCacheRoot(): File {
        val root = if (isExternalStorageMounted()) {
            getExternalStorageRoot()
        } else {
            AppContext2.context.cacheDir
        }
        return File(root.path)
    }

    private fun getExternalStorageRoot(): File {
        val root = Environment.getExternalStorageDirectory()
        return File(root.path)
    }

    fun getDirSize(name: String?): Long {
        // Measures from the app root, so each call also creates the root if it is missing.
        return FileUtils2.getSize(File(getAppRootDir()), name)
    }

    fun isExternalStorageMounted(): Boolean {
        return Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()
    }

    fun getAppRootDir(): String {
        val file = File(getCacheRoot().absolutePath + File.separator + "360mall")
        // If a plain file holds the root's name, it is deleted and replaced by a directory. mkdir
        // creates only this last level and relies on the parent already existing.
        if (!file.exists() || !file.isDirectory) {
            file.delete()
            file.mkdir()
        }
        return file.absolutePath
    }

    fun getPdfDir(): String {
        val file = File(getAppRootDir() + File.separator + "pdf")
        if (!file.exists()) {
            file.mkdirs()
        }
        return file.path
    }

    //海报
    fun getPosterDir(): String {
        val file = File(getAppRootDir() + File.separator + "poster")
        if (!file.exists()) {
            file.mkdirs()
        }
        return file.path
    }

    fun getOriginalImageDir(): String {
        // The subpath contains a forward slash, and mkdirs creates both image and original when
        // they are missing.
        val file = File(getAppRootDir() + File.separator + "image/original")
        if (!file.exists()) {
            file.mkdirs()
        }
        return file.path
    }

    fun getCompressImageDir(): String {
        val file = File(getAppRootDir() + File.separator + "image/compress")
        if (!file.exists()) {
            file.mkdirs()
        }
        return file.path
    }
    fun getUpgradeDir(): String {
        val file = File(getAppRootDir() + File.separator + "upgrade")
        if (!file.exists()) {
            file.mkdirs()
        }
        return file.path
    }

    fun getCacheDir(): String {
        val file = File(getAppRootDir() + File.separator + "cache")
        if (!file.exists()) {
            file.mkdirs()
        }
        return file.path
    }

    fun getErrorDir(): String {
        val file = File(getAppRootDir() + File.separator + "error")
        if (!file.exists()) {
            file.mkdirs()
        }
        return file.path
    }

    fun getLogDir(): String {
        val file = File(getAppRootDir() + File.separator + "log")
        if (!file.exists()) {
            file.mkdirs()
        }
        return file.path
    }
}
