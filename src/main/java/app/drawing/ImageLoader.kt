/*
 * Reads an image count from the archive, then a name and a byte size for each image, and writes
 * those bytes into the app cache directory. Names with a gz extension first go to a shared temp
 * file and are then unzipped into a file named by the text before the first dot. Any exception
 * ends the loop, so the later entries stay unread, and the message is shown in a toast posted to
 * the main thread.
 */
package app.drawing

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import app.geometry.ArcFactory
import com.fenverex.jw_cadviewer.MfcArchive
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.GZIPInputStream

class ImageLoader {

    /**
     * Extracts the images embedded in the archive into the cache directory,
     * decompressing gzip-compressed ones.
     */
    @Throws(IOException::class)
    fun loadImages(ar: MfcArchive, doc: CadDocument, header: DrawingDocument) {
        ArcFactory.ensureCacheDir(doc.context)

        var name: String;var cachedFile: File;var file: File;var buf: ByteArray;var s: String
        val cnt: Int = ar.readInt32()

        for(i in 0 until cnt){
            try {
                name = ar.readCString()
                val size = ar.readInt32()
                // For example, "plan.png.gz" is unzipped to "plan", while "plan.png" is copied
                // under its own name.
                if (File(name).extension != "gz") {
                    cachedFile = resolveInDir(doc.context.cacheDir, name)
                    ar.copyToFile(cachedFile, size)
                }else{
                    // Every compressed entry overwrites this same temp file.
                    val gzFile = File(doc.context.cacheDir, "image.tmp")
                    ar.copyToFile(gzFile, size)
                    GZIPInputStream(BufferedInputStream(FileInputStream(gzFile))).use{ zin->
                        file = resolveInDir(doc.context.cacheDir, name.indexOf(".").let{ if (it != -1) name.substring(0, it) else name })
                        BufferedOutputStream(FileOutputStream(file)).use { fout->
                            buf = ByteArray(1024)
                            while (true) {
                                val len = zin.read(buf)
                                // read returns -1 at the end of the stream, which ends the copy.
                                if (len <= 0)
                                    break
                                fout.write(buf, 0, len)
                            }
                            fout.flush()
                        }

                    }
                }


            }catch(e: Exception){
                s = e.toString()
                Handler(Looper.getMainLooper()).post { Toast.makeText(doc.context, "Error:Included Image::$s", Toast.LENGTH_LONG).show() }
                break
            }
        }
        return
    }

    @Throws(IOException::class)
    private fun resolveInDir(dir: File, name: String): File {
        val base = dir.canonicalFile
        val target = File(base, name).canonicalFile
        // Both paths are canonical, so a name such as "../x" that resolves outside the cache
        // directory fails this prefix test and throws. The catch in loadImages then stops the
        // loop.
        if (!target.path.startsWith(base.path + File.separator)) {
            throw IOException("Invalid image name: $name")
        }
        return target
    }
}
