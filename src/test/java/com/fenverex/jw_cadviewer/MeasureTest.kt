/*
 * Drives the measuring tool of MainActivity's drawing view under Robolectric. Each test opens the
 * two-line DXF from writeDxf through a view intent, starts measuring with the measure button, then
 * moves the line's handles with synthetic touches. Expected panel text comes from view.scale and
 * pxPerMm, and handle positions come from screenPoint, so the checks hold for whatever size and
 * zoom the view gets. Background work reaches the paused executor that setUp installs for
 * AsyncTask, runs only when settle drains it, and tearDown removes the override again.
 */
package com.fenverex.jw_cadviewer

import android.view.MotionEvent
import android.view.View
import android.widget.Switch
import android.widget.TextView
import app.drawing.Point2D
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.util.concurrent.PausedExecutorService
import org.robolectric.shadows.ShadowPausedAsyncTask
import kotlin.math.hypot

@RunWith(RobolectricTestRunner::class)
class MeasureTest {
    /**
     * Gives each test its own folder for the written drawing, deleted after the test.
     */
    @get:Rule
    val tmp = TemporaryFolder()
    /**
     * Queues background work instead of running it; openDrawing drains it through settle so the
     * load has finished before any check.
     */
    private val executor = PausedExecutorService()
    /**
     * Screen pixels per millimetre at scale 1. A pixel distance d becomes d / (view.scale *
     * pxPerMm) mm, so at scale 1 a 30 px move is 7.9375 mm and a 40 px move is about 10.58 mm.
     */
    private val pxPerMm = 3.7795275590551185

    /**
     * Installed before each test builds its activity, so the drawing load lands in the paused
     * queue.
     */
    @Before
    fun setUp() = ShadowPausedAsyncTask.overrideExecutor(executor)

    /**
     * Undoes the executor override so later tests get the default AsyncTask handling.
     */
    @After
    fun tearDown() = ShadowPausedAsyncTask.reset()

    @Test
    fun measuringLineShowsXYAndLengthWhileDraggedAndCloses() {
        val activity = openDrawing(writeDxf(tmp.newFile("plan.dxf")), executor)
        val view = activity.findViewById<CadView>(R.id.cadView)
        val panel = activity.findViewById<View>(R.id.measureInfo)
        val info = activity.findViewById<TextView>(R.id.infoView)
        activity.findViewById<View>(R.id.fabMeasure).performClick()
        // A draw pass comes before each read of the panel text, and every check of that text below
        // relies on it.
        drawView(view)
        assertEquals(View.VISIBLE, panel.visibility)
        val mmPerPx = 1 / (view.scale * pxPerMm)
        val x0 = view.width / 2f * mmPerPx
        // Right after starting, X equals L and Y is zero, so the line is horizontal and half the
        // view width long. With scale 1 and a 320 px wide view this would read X=42.33 Y=0.00
        // L=42.33.
        assertEquals(String.format("X=%.2f Y=%.2f\nL=%.2f", x0, 0.0, x0), info.text.toString())

        // Moving point 1 by (30, 40) px adds those pixels to X and Y, with Y positive downward as
        // on screen. At scale 1, X grows by 7.94 mm, Y becomes 10.58 mm, and L is their
        // hypotenuse.
        dragHandle(activity, 1, 30f, 40f)
        drawView(view)
        val x = (view.width / 2f + 30) * mmPerPx
        val y = 40 * mmPerPx
        assertEquals(String.format("X=%.2f Y=%.2f\nL=%.2f", x, y, hypot(x, y)), info.text.toString())

        // Closing both hides the panel and drops the measuring line from the document.
        activity.findViewById<View>(R.id.btnCloseInfo).performClick()
        assertEquals(View.GONE, panel.visibility)
        assertNull(activity.document.measureLine)
    }

    @Test
    fun withSnapOnAHandleDroppedNearALineEndLandsOnIt() {
        val activity = openDrawing(writeDxf(tmp.newFile("plan.dxf")), executor)
        activity.findViewById<View>(R.id.fabMeasure).performClick()
        // This same object is read again after the drags, so the drags must change its points in
        // place.
        val line = activity.document.measureLine!!

        // One click turns snap on; the second click further down turns it off again.
        activity.findViewById<Switch>(R.id.swSnap).performClick()
        // Per writeDxf, this is the start of layer A's line once the paper is centred.
        val end = Point2D(-100.0, -50.0)
        val target = screenPoint(activity, end)
        val start = screenPoint(activity, line.start)
        // Aims the start handle 3 px right of and 2 px above the line end. With snap on, the point
        // must land exactly on the end, not at the pixel offset.
        dragHandle(activity, 0, target.x - start.x + 3f, target.y - start.y - 2f)
        assertEquals(listOf(end.x, end.y), listOf(line.start.x, line.start.y))

        activity.findViewById<Switch>(R.id.swSnap).performClick()
        // With snap off, the same small offset from the end is kept, so the point no longer equals
        // the end.
        dragHandle(activity, 0, 3f, -2f)
        assertNotEquals(listOf(end.x, end.y), listOf(line.start.x, line.start.y))
    }

    @Test
    fun aPanWhoseFingerSlidesOverAHandleMovesTheDrawingNotTheHandle() {
        val activity = openDrawing(writeDxf(tmp.newFile("plan.dxf")), executor)
        val view = activity.findViewById<CadView>(R.id.cadView)
        activity.findViewById<View>(R.id.fabMeasure).performClick()
        val line = activity.document.measureLine!!
        val end = listOf(line.end.x, line.end.y)
        val sp = screenPoint(activity, line.end)
        // This is the same row as the box centre dragHandle uses, so only x decides whether the
        // finger is on the box.
        val y = sp.y + view.mTouchCursorDistance + view.handleSize / 2
        val x0 = view.translatePoint.x
        // The pan starts just beside the handle's box; its first step, under the touch slop, enters the box.
        val left = sp.x - view.handleSize / 2
        // The finger goes down 5 px left of the box, moves into it, moves 70 px further, then
        // lifts: 75 px of travel in all.
        for ((action, x) in listOf(MotionEvent.ACTION_DOWN to left - 5f, MotionEvent.ACTION_MOVE to left, MotionEvent.ACTION_MOVE to left + 70f, MotionEvent.ACTION_UP to left + 70f)) {
            view.dispatchTouchEvent(MotionEvent.obtain(0L, 0L, action, x, y, 0))
        }
        // The handle's point is unchanged even though the finger crossed its box.
        assertEquals(end, listOf(line.end.x, line.end.y))
        // The whole 75 px, including the part before the finger reached the box, moved the
        // drawing, so translatePoint.x grows from x0 to x0 + 75.
        assertEquals(x0 + 75f, view.translatePoint.x, 1e-3f)
    }
}
