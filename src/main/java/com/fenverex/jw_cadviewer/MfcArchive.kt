/*
 * Reads little-endian primitives and a tagged, back-referencing object stream from one
 * InputStream. readObject creates or looks up an MfcObject, sets mVersion and lets that object's
 * serialize pull its fields through the read methods here. The primitive readers share one 8-byte
 * scratch buffer, and every read advances the same stream, so calls must follow the data's order
 * from one thread.
 */
package com.fenverex.jw_cadviewer

import androidx.annotation.Keep
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.charset.Charset

@Keep
fun readBytes(fs: InputStream, buf: ByteArray, bufSize: Int, start: Int = 0) {
    var offset = start
    while (offset < start + bufSize) {
        val s = fs.read(buf, offset, start + bufSize - offset)
        if (s < 0) break
        offset += s
    }
}

@Keep
class MfcArchive(val mFs: InputStream) {
    private var idCount = 1L
    private val idToObject = mutableMapOf<Long, CArchiveObject>()
    private val ___buf = Array<Byte>(8) { _ -> 0 }.toByteArray()
    var mVersion: Int = 0

    fun read(buf: ByteArray, bufferSize: Int): Int = mFs.read(buf, 0, bufferSize)

    fun readInt16(): Short {
        readBytes(mFs, ___buf, 2)
        return ByteBuffer.wrap(___buf)
            .order(ByteOrder.LITTLE_ENDIAN)
            .short
    }

    fun readInt32(): Int {
        readBytes(mFs, ___buf, 4)
        return ByteBuffer.wrap(___buf)
            .order(ByteOrder.LITTLE_ENDIAN)
            .int
    }

    fun readDouble(): Double {
        readBytes(mFs, ___buf, 8)
        return ByteBuffer.wrap(___buf)
            .order(ByteOrder.LITTLE_ENDIAN)
            .double
    }

    fun readLong(): Long {
        readBytes(mFs, ___buf, 8)
        return ByteBuffer.wrap(___buf)
            .order(ByteOrder.LITTLE_ENDIAN)
            .long
    }

    fun readByte(): Byte {
        readBytes(mFs, ___buf, 1)
        return ___buf[0]
    }

    fun readBytes(buf: ByteArray, offset: Int, bufSize: Int): Int {
        readBytes(mFs, buf, bufSize, offset)
        return bufSize
    }

    fun readCString(): String = CStringReader(this).ReadCString()

    fun seek(offset: Long) {
        // Skips forward offset bytes from the current position by reading into a throwaway array,
        // so the argument is relative rather than absolute.
        readBytes(mFs, ByteArray(offset.toInt()), offset.toInt())
    }

    fun copyToFile(outFile: File, byteLength: Int) {
        BufferedOutputStream(FileOutputStream(outFile)).use { os ->
            val buf = ByteArray(1024)
            var offset = 0
            while (offset < byteLength) {
                // For example, 2500 bytes are copied as 1024, 1024 and 452.
                val size = if (byteLength - offset < 1024) byteLength - offset else 1024
                val len = read(buf, size)
                if (len < 0) break
                os.write(buf, 0, len)
                offset += len
            }
            os.flush()
        }
    }

    fun readCount(): Int {
        var count = readInt16().toInt() and 0xFFFF
        // 0xFFFF is an escape value: the real count follows as a 32-bit value.
        if (count == 0xFFFF) {
            count = readInt32()
        }
        return count
    }

    private fun getObject(s: String) : MfcObject {
        // Resolves the name inside this package without running static initializers. The class
        // needs a public no-argument constructor for newInstance.
        val cls = Class.forName("com.fenverex.jw_cadviewer.$s", false, MfcObject::class.java.classLoader)
        if (!MfcObject::class.java.isAssignableFrom(cls)) throw ClassCastException(cls.name)
        return cls.newInstance() as MfcObject
    }

    private fun readClassName() : String {
        val length = readInt16().toInt().and(0xFFFF)
        var bytes = ByteArray(length)
        readBytes(mFs, bytes, length) // 클래스 이름 읽기
        return String(bytes, 0, length, Charset.defaultCharset())
    }

    fun readObject(deepCopy: Boolean) : MfcObject? {
        var obj: CArchiveObject? = null

        val cname = readInt16().toLong().and(0xFFFF)
        if (cname != 0L) {
            // A new class is followed by its version and name. The entry is stored under idCount,
            // which then advances by two, so the first new class gets id 1 and the next gets id 3.
            if (cname == 0xFFFFL) {
                val ver = readInt16()
                val className = readClassName()
                obj = CArchiveObject(getObject(className), ver)
                idToObject[idCount++] = obj
                idCount++
            } else if (cname.and(0x8000L) != 0L) {
                idCount++
                val objectId = cname.and(0x7FFFL)
                obj = idToObject[objectId]
            } else if (cname == 0x7FFFL) {
                val objectId = readInt32().toLong()
                if (objectId.and(0x80000000L) != 0L) {
                    obj = idToObject[objectId.and(0x7FFFFFFFL)]
                    idCount++
                }
            }
        }

        if (obj == null) return null

        // A deep copy serializes into a fresh instance of the same class. Otherwise serialize runs
        // on the very instance that idToObject holds.
        var result = if (deepCopy) {
            obj.mObject.javaClass.newInstance() as MfcObject
        } else obj.mObject

        mVersion = obj.mVersion.toInt()

        result.serialize(this)

        return result
    }
}
