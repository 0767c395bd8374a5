/*
 * Renders one start of MainActivity to a PNG instead of asserting anything, with the window size
 * fixed by the w360dp-h640dp qualifier and background work held in a paused executor until the
 * method runs it.
 */
package com.fenverex.jw_cadviewer

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.util.concurrent.PausedExecutorService
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowPausedAsyncTask
import java.io.File

/**
 * Starts the app in Robolectric as the launcher would (or with ACTION_VIEW for the drawing named by
 * -Dfile=...), lets the load finish and writes a picture of the window to target/screen.png.
 * Not a test: surefire's patterns skip it; run it with -Dtest=Launch (see README).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
class Launch {
    @Test
    fun launch() {
        val executor = PausedExecutorService()
        ShadowPausedAsyncTask.overrideExecutor(executor)
        val file = System.getProperty("file")
        val intent = if (file.isNullOrEmpty()) {
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        } else {
            Intent(Intent.ACTION_VIEW, Uri.fromFile(File(file).absoluteFile))
        }
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        // Each round runs main-thread messages, then all queued background tasks, so a task
        // started from a callback in one round runs in the next; three rounds are run.
        repeat(3) {
            shadowOf(Looper.getMainLooper()).idle()
            executor.runAll()
        }
        // A last idle delivers the final tasks' results to the main thread before drawing.
        shadowOf(Looper.getMainLooper()).idle()
        val view = activity.window.decorView
        // The bitmap takes the decor view's laid-out size, so the whole window is captured.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val out = File("target/screen.png").absoluteFile
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Prints the image's absolute path.
        println(out.path)
    }
}
