package com.fenverex.jw_cadviewer

import androidx.annotation.Keep
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.nio.charset.Charset

@Keep
class CStringReader(val fs: MfcArchive) {
    // Length prefix: one byte, escaped to 16 bits by 0xFF, then to 32 bits by 0xFFFF; 0xFFFE marks a wide string
    @Throws(IOException::class)
    private fun ReadStringLength(ar: MfcArchive): Int {
        var len = ar.readByte().toInt() and 0xFF
        if (len < 255)
            return len

        len = ar.readInt16().toInt() and 0xFFFF
        if (len == 0xFFFE)
            // -1 tells the caller a wide-string marker was read. It is not a real length.
            return -1

        if (len == 0xFFFF)
            // A 32-bit length can be negative here. ReadCString rejects it.
            return ar.readInt32()

        return len
    }

    @Throws(IOException::class)
    fun ReadCString() : String {
        var nBytes = ReadStringLength(fs)
        // True means the length counts bytes. It is cleared only after the wide marker.
        var fIgnoreFirstChar = true
        if (-1 == nBytes)
        {
            // The marker is followed by a second length prefix. A second marker yields an empty
            // string.
            nBytes = ReadStringLength(fs)
            if (-1 == nBytes)
                return ""

            fIgnoreFirstChar = false
        }

        if (nBytes < 0)
            throw IOException("Invalid string length: $nBytes")

        // After the wide-string marker the length counts two-byte characters
        val longSize = if (fIgnoreFirstChar) nBytes.toLong() else nBytes.toLong() * 2
        // Doubling can exceed the Int range, so it is checked before converting. For example,
        // 1,200,000,000 characters need 2,400,000,000 bytes.
        if (longSize > Int.MAX_VALUE)
            throw IOException("Invalid string length: $longSize")
        val size = longSize.toInt()
        var text = ""
        // A zero length returns an empty string without reading the stream.
        if (nBytes != 0) {
            val r = readBytesInChunks(size)
            // After the wide-string marker the body is UTF-16LE; otherwise Shift_JIS bytes
            val charset = if (fIgnoreFirstChar) Charset.forName("Shift_JIS") else Charsets.UTF_16LE
            text = String(r, 0, size, charset)
        }
        return text
    }

    // Reads the string body in pieces so that memory grows only with the data actually present
    @Throws(IOException::class)
    private fun readBytesInChunks(size: Int): ByteArray {
        // Buffers start at no more than CHUNK_SIZE bytes, so a large declared length is not
        // allocated before any data is read.
        val out = ByteArrayOutputStream(minOf(size, CHUNK_SIZE))
        val chunk = ByteArray(minOf(size, CHUNK_SIZE))
        var remaining = size
        while (remaining > 0) {
            val n = minOf(remaining, chunk.size)
            fs.readBytes(chunk, 0, n)
            out.write(chunk, 0, n)
            remaining -= n
        }
        return out.toByteArray()
    }

    private companion object {
        const val CHUNK_SIZE = 8192
    }
}
