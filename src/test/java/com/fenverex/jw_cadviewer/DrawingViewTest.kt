/*
 * Opens a drawing through MainActivity and checks how CadView fits it, how volume keys zoom, that
 * a tap is recognised and how full-screen mode sets the window flags. Loading runs through
 * AsyncTask, whose executor setUp replaces with a paused one that holds queued work until it is
 * run; openDrawing is handed that executor. tearDown restores the default so later tests are
 * unaffected.
 */
package com.fenverex.jw_cadviewer

import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.util.concurrent.PausedExecutorService
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowPausedAsyncTask
import kotlin.math.min

@RunWith(RobolectricTestRunner::class)
class DrawingViewTest {
    @get:Rule
    val tmp = TemporaryFolder()
    private val executor = PausedExecutorService()
    /**
     * Pixels per millimetre, used to turn the paper size into view pixels.
     */
    private val pxPerMm = 3.7795275590551185f

    @Before
    fun setUp() = ShadowPausedAsyncTask.overrideExecutor(executor)

    @After
    fun tearDown() = ShadowPausedAsyncTask.reset()

    private fun pressVolume(activity: MainActivity, keyCode: Int) =
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, keyCode))

    @Test
    fun loadedDrawingIsFittedAndCentredAndVolumeKeysZoomWhenTheSettingIsOn() {
        prefs(RuntimeEnvironment.getApplication()).edit().putBoolean("zoom_with_volume_key", true).commit()
        val activity = openDrawing(writeDxf(tmp.newFile("plan.dxf")), executor)
        val view = activity.findViewById<CadView>(R.id.cadView)
        // The expected fit treats the paper as 200 by 100 mm and takes the smaller ratio,
        // splitting leftover space evenly: in an 800 by 600 view the paper is 755.9 by 378 px at
        // scale 1, fit is 1.058, x offset 0 and y offset (600 - 400) / 2 = 100.
        val fit = min(view.width / (200 * pxPerMm), view.height / (100 * pxPerMm))
        assertEquals(fit, view.scale, 1e-5f)
        assertEquals((view.width - fit * 200 * pxPerMm) / 2, view.translatePoint.x, 1e-2f)
        assertEquals((view.height - fit * 100 * pxPerMm) / 2, view.translatePoint.y, 1e-2f)

        pressVolume(activity, KeyEvent.KEYCODE_VOLUME_UP)
        // Volume up multiplies the scale by 1.25 and volume down divides it back to the fitted
        // value.
        assertEquals(fit * 1.25f, view.scale, 1e-5f)
        pressVolume(activity, KeyEvent.KEYCODE_VOLUME_DOWN)
        assertEquals(fit, view.scale, 1e-5f)
    }

    @Test
    fun volumeKeysLeaveTheZoomWhenTheSettingIsOff() {
        val activity = openDrawing(writeDxf(tmp.newFile("plan.dxf")), executor)
        val view = activity.findViewById<CadView>(R.id.cadView)
        val scale = view.scale
        pressVolume(activity, KeyEvent.KEYCODE_VOLUME_UP)
        // With the setting left unset the key changes nothing, compared with zero tolerance.
        assertEquals(scale, view.scale, 0f)
    }

    @Test
    fun aOneFingerTapIsRecognisedOnFingerUp() {
        val view = openDrawing(writeDxf(tmp.newFile("plan.dxf")), executor).findViewById<CadView>(R.id.cadView)
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            // A down and up at the same point and time form a tap; it is detected through the
            // onSingleTapUp message logged under the GestureController tag, which ShadowLog
            // captures.
            view.dispatchTouchEvent(MotionEvent.obtain(0L, 0L, action, 50f, 50f, 0))
        }
        assertTrue(ShadowLog.getLogsForTag("GestureController").any { it.msg == "onSingleTapUp" })
    }

    @Test
    fun fullScreenModeSetsTheWindowFlagsOnStartAndFocus() {
        val prefs = prefs(RuntimeEnvironment.getApplication())
        prefs.edit().putBoolean("full_screen_mode", true).commit()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        // The flags are in place as soon as the activity has started.
        assertEquals(flags, activity.window.decorView.systemUiVisibility)

        prefs.edit().putBoolean("full_screen_mode", false).commit()
        // A focus change re-reads the setting, so turning it off clears the flags back to VISIBLE.
        activity.onWindowFocusChanged(true)
        assertEquals(View.SYSTEM_UI_FLAG_VISIBLE, activity.window.decorView.systemUiVisibility)
    }
}
