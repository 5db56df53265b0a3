/*
 * Static helpers that check, delete and split file paths; every one returns false or null for an
 * empty path instead of touching the file system.
 */
package com.belvelio.fendano.podcast.file

import android.text.TextUtils
import android.util.Log
import java.io.File

object FileUtil2 {

    @JvmStatic
    fun fileExists(path: String): Boolean {
        if (TextUtils.isEmpty(path)) return false

        if(!File(path).exists()) {
            Log.e("FileUtil", "$path is not exist!")
            return false
        }

        return true
    }

    /**
     * 获取文件后缀
     */
    @JvmStatic
    fun getFileExtension(fileName: String): String? =
        if (TextUtils.isEmpty(fileName) || !fileName.contains(".")) null else fileName.substring(fileName.lastIndexOf("."))

    /**
     * The name is taken after the last slash, so "a/b/c.mp3" gives "c.mp3" and "dir/" gives an
     * empty string, while a path with no slash gives null.
     */
    @JvmStatic
    fun getFileName(filePath: String): String? =
        if (TextUtils.isEmpty(filePath) || !filePath.contains("/")) null else filePath.substring(filePath.lastIndexOf("/") + 1)

    @JvmStatic
    fun deleteFile(path: String): Boolean {
        if (TextUtils.isEmpty(path)) return false

        val file = File(path)
        // delete() is tried only when the file exists, so a missing file returns false.
        if (file.exists() && file.delete()) return true
        return false
    }
}
