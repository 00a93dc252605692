/*
 * Computes MD5 hashes of files, strings and byte arrays as lowercase hex. md5File and
 * md5Text(text) go through md5Bytes, while md5Text(text, size) digests on its own and picks the
 * 32- or 16-digit form. Each public entry point returns an empty string when an exception occurs.
 */
package com.qihoo.frame.utils.util

import java.io.File
import java.io.FileInputStream
import java.security.MessageDigest

object Md5Util {

    /**
     * digest 转16进制字符串（16位）
     * @param digest 输入的digest
     * @return hex
     */
    private fun digestToHex16(digest: MessageDigest): String {
        val sb = StringBuilder()
        for (b in digest.digest()) {
            // Each byte yields two hex digits, high nibble then low, so leading zeros are kept:
            // 0x0A gives "0a".
            sb.append(Integer.toHexString(b.toInt() shr 4 and 15))
            sb.append(Integer.toHexString(b.toInt() and 15))
        }
        // Keeps characters 5 through 20 of the 32-digit hex, giving 16 digits.
        return sb.toString().substring(5, 21).lowercase()
    }

    /**
     * digest 转16进制字符串（32位）
     * @param digest 输入的digest
     * @return hex
     */
    private fun digestToHex(digest: MessageDigest): String {
        val sb = StringBuilder()
        for (b in digest.digest()) {
            sb.append(Integer.toHexString(b.toInt() shr 4 and 15))
            sb.append(Integer.toHexString(b.toInt() and 15))
        }
        return sb.toString().lowercase()
    }

    /**
     * 获取文件 md5 值
     * @param file 文件
     * @return 返回字符串“”说明获取失败
     */
    fun md5File(file: File): String {
        var fis: FileInputStream? = null
        try {
            fis = FileInputStream(file)
            val buffer = ByteArray(fis.available())
            fis.read(buffer, 0, buffer.size)
            return md5Bytes(buffer)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            fis?.close()
        }
        // Reached only when opening or reading the file threw.
        return ""
    }

    /**
     * 获取文本字符串 md5 值
     * @param text 字符串
     * @return md5字符串
     */
    fun md5Text(text: String): String {
        return try {
            md5Bytes(text.toByteArray(Charsets.UTF_8))
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * 获取文本字符串 md5 值
     * @param text 字符串
     * @param size 指定 md5 长度 （16|32）
     * @return md5字符串
     */
    fun md5Text(text: String, size: Int): String {
        return try {
            val digest = MessageDigest.getInstance("MD5")
            digest.update(text.toByteArray(charset("utf-8")))
            // Any size other than 16, including 32, returns the full 32-digit form.
            if (size == 16) digestToHex16(digest) else digestToHex(digest)
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    /**
     * 获取字节数组的 md5 值
     * @param bytes 字节数组
     * @return 字符串
     */
    fun md5Bytes(bytes: ByteArray): String {
        var digestString = ""
        try {
            val digest = MessageDigest.getInstance("MD5").digest(bytes)
            val md5Str = StringBuffer()
            // A Byte counter is enough because an MD5 digest is 16 bytes.
            var i: Byte = 0
            var tmp: Int
            while (i < digest.size) {
                tmp = digest[i.toInt()].toInt()
                // Bytes are signed, so adding 256 maps -1 to 255, printed as "ff"; values under 16
                // get a leading 0, so 10 becomes "0a".
                if (tmp < 0) tmp += 256
                if (tmp < 16) md5Str.append("0")
                md5Str.append(Integer.toString(tmp, 16))
                i++
            }
            digestString = md5Str.toString()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return digestString
    }
}
