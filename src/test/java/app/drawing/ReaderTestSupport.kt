/*
 * Helpers shared by the reader tests: a little-endian byte writer for building files, and a loader
 * that runs the load task to completion.
 */
package app.drawing

import android.net.Uri
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder

/** Little-endian writer for the readers' byte layouts. */
class LeOut {
    val out = ByteArrayOutputStream()
    /**
     * Each number goes through its own n-byte little-endian buffer, so i16 keeps only the low 16
     * bits and 0xFFFF becomes FF FF.
     */
    private fun put(n: Int, f: ByteBuffer.() -> Unit) = out.write(ByteBuffer.allocate(n).order(ByteOrder.LITTLE_ENDIAN).apply(f).array())
    fun i8(vararg v: Int) = v.forEach { out.write(it) }
    fun i16(vararg v: Int) = v.forEach { put(2) { putShort(it.toShort()) } }
    fun i32(vararg v: Int) = v.forEach { put(4) { putInt(it) } }
    fun f32(vararg v: Float) = v.forEach { put(4) { putFloat(it) } }
    fun f64(vararg v: Double) = v.forEach { put(8) { putDouble(it) } }
    fun zeros(n: Int) = out.write(ByteArray(n))
    /**
     * copyOf pads with zero bytes or cuts to n, so a fixed field is always exactly n bytes long.
     */
    fun text(s: String, n: Int = s.length) = out.write(s.toByteArray(Charsets.US_ASCII).copyOf(n))
    fun cstr(s: String) {
        // Lengths under 255 take one byte; longer ones are written as 255 followed by a 16-bit
        // length.
        if (s.length < 255) i8(s.length) else { i8(255); i16(s.length) }
        text(s)
    }
}

/** Loads [file] through CadLoadTask as MainActivity starts it; gives the document and the task's result. */
fun loadDrawing(file: File): Pair<CadDocument, Boolean?> {
    val doc = CadDocument(RuntimeEnvironment.getApplication(), Uri.fromFile(file))
    val task = CadLoadTask(doc)
    task.execute()
    val result = task.get()
    // Work the task posted to the main thread, such as toasts, runs only when the looper is idled.
    shadowOf(Looper.getMainLooper()).idle()
    return doc to result
}
