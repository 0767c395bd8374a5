/*
 * Shared helpers for the Robolectric screen tests. They write a small DXF drawing, open it in
 * MainActivity through a view intent, drain the queued work of a load, map world points to view
 * pixels, and drive a measuring handle with touch events. openDrawing needs the paused executor
 * that the calling test installed for AsyncTask, because settle only runs what that executor
 * holds. screenPoint and dragHandle share one mapping, viewport.toScreen followed by the view's
 * scale and translation, so drags hit where the tests compute them.
 */
package com.fenverex.jw_cadviewer

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PointF
import android.net.Uri
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import app.drawing.Point2D
import androidx.preference.PreferenceManager
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.util.concurrent.PausedExecutorService
import java.io.File

/**
 * A 200 x 100 DXF drawing with layers A and B: a line on A from (0,0) to (100,0) and a line on B
 * from (0,100) to (200,100). Loading centres the paper, so the line ends land at (-100,-50),
 * (0,-50), (-100,50) and (100,50).
 */
fun writeDxf(file: File): File {
    // Alternating DXF group codes and values. The header limits give the 200 x 100 paper, the
    // table entries name layers A and B, and code 8 puts each LINE on its layer, with its start at
    // codes 10/20 and its end at 11/21.
    val tags = listOf(
        0, "SECTION", 2, "HEADER", 9, "\$LIMMIN", 10, "0.0", 20, "0.0", 9, "\$LIMMAX", 10, "200.0", 20, "100.0", 0, "ENDSEC",
        0, "SECTION", 2, "TABLES", 0, "TABLE", 2, "LAYER", 0, "LAYER", 2, "A", 62, "1", 0, "LAYER", 2, "B", 62, "3",
        0, "ENDTAB", 0, "ENDSEC",
        0, "SECTION", 2, "ENTITIES",
        0, "LINE", 8, "A", 10, "0.0", 20, "0.0", 11, "100.0", 21, "0.0",
        0, "LINE", 8, "B", 10, "0.0", 20, "100.0", 11, "200.0", 21, "100.0",
        0, "ENDSEC", 0, "EOF")
    file.writeText(tags.joinToString("\n", postfix = "\n"))
    return file
}

/**
 * A load can hand work back and forth between the main looper and the background executor. Three
 * rounds of both allow that many hand-offs, and the last idle runs whatever the final background
 * step posted.
 */
fun settle(executor: PausedExecutorService) {
    repeat(3) {
        shadowOf(Looper.getMainLooper()).idle()
        executor.runAll()
    }
    shadowOf(Looper.getMainLooper()).idle()
}

/**
 * These are the default shared preferences, where MainActivity keeps values such as current_path.
 */
fun prefs(context: Context) = PreferenceManager.getDefaultSharedPreferences(context)

/**
 * Returns only after settle, so the drawing has loaded, or failed to, by the time the caller
 * looks.
 */
fun openDrawing(file: File, executor: PausedExecutorService): MainActivity {
    val activity = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.fromFile(file))).setup().get()
    settle(executor)
    return activity
}

/** Where a world point shows on the drawing view, in view pixels. */
fun screenPoint(activity: MainActivity, p: Point2D): PointF {
    val view = activity.findViewById<CadView>(R.id.cadView)!!
    val sp = activity.document.viewport.toScreen(p)
    // toScreen gives unscaled view coordinates, and then the view's zoom and pan apply. For
    // example, sp = (10, 20) with scale 2 and translation (5, 5) gives (25, 45).
    return PointF(sp.x * view.scale + view.translatePoint.x, sp.y * view.scale + view.translatePoint.y)
}

/** Drags the handle of the measuring line's point [index] by its box, so the point moves by (dx, dy) pixels. */
fun dragHandle(activity: MainActivity, index: Int, dx: Float, dy: Float) {
    val view = activity.findViewById<CadView>(R.id.cadView)!!
    // Throws unless a measuring line exists and pointAt finds the index; MeasureTest uses index 0
    // for the line's start.
    val sp = screenPoint(activity, activity.document.measureLine!!.pointAt(index)!!)
    val x = sp.x
    // The touch lands at the centre of the handle's box, which sits mTouchCursorDistance plus half
    // a handle below the point.
    val y = sp.y + view.mTouchCursorDistance + view.handleSize / 2
    // There is one move straight to the end, then the lift, all at time 0. The finger keeps its
    // offset from the box, so the point moves by (dx, dy) unless snap moves it.
    for ((action, px, py) in listOf(Triple(MotionEvent.ACTION_DOWN, x, y), Triple(MotionEvent.ACTION_MOVE, x + dx, y + dy), Triple(MotionEvent.ACTION_UP, x + dx, y + dy))) {
        view.dispatchTouchEvent(MotionEvent.obtain(0L, 0L, action, px, py, 0))
    }
}

/**
 * Draws into a bitmap the size of the view, so the view must already be laid out; createBitmap
 * rejects a zero width or height.
 */
fun drawView(view: View) = view.draw(Canvas(Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)))
