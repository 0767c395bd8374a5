/*
 * Drives the two layer screens: the DXF one opened from MainActivity and the JWW one started
 * directly with extras. Intents pass through a Parcel both ways, so only what survives marshalling
 * reaches a screen and comes back. A paused AsyncTask executor holds loading work for openDrawing,
 * and read access to external storage is granted before each test.
 */
package com.fenverex.jw_cadviewer

import android.Manifest
import android.content.Intent
import android.os.Looper
import android.os.Parcel
import android.view.KeyEvent
import android.view.View
import android.widget.ListView
import android.widget.Switch
import android.widget.TextView
import app.drawing.LayerGroupData
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.util.concurrent.PausedExecutorService
import org.robolectric.shadows.ShadowPausedAsyncTask
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LayerScreenTest {
    @get:Rule
    val tmp = TemporaryFolder()
    private val executor = PausedExecutorService()

    @Before
    fun setUp() {
        ShadowPausedAsyncTask.overrideExecutor(executor)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
    }

    @After
    fun tearDown() = ShadowPausedAsyncTask.reset()

    /** Sends the intent through a parcel, as it would go between processes. */
    private fun parcelled(intent: Intent): Intent {
        val parcel = Parcel.obtain()
        intent.writeToParcel(parcel, 0)
        // Rewinds the parcel so reading starts at what was just written; it is recycled only after
        // the copy has been read.
        parcel.setDataPosition(0)
        return Intent.CREATOR.createFromParcel(parcel).also { parcel.recycle() }
    }

    /**
     * Builds a fresh row view from the adapter rather than using one on screen; clicks on its
     * switch still change the data the screen returns.
     */
    private fun row(list: ListView, position: Int): View = list.adapter.getView(position, null, list)

    private fun pressBack(activity: android.app.Activity) =
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))

    @Test
    fun layerSwitchedOffOnTheDxfLayerScreenIsHiddenOnReturn() {
        val main = openDrawing(writeDxf(tmp.newFile("plan.dxf")), executor)
        main.findViewById<View>(R.id.fabLayer).performClick()
        val started = shadowOf(main).nextStartedActivityForResult
        // The layer button starts the DXF layer screen for a result instead of changing layers in
        // place.
        assertEquals(DXFLayerSettingActivity::class.java.name, started.intent.component!!.className)

        val screen = Robolectric.buildActivity(DXFLayerSettingActivity::class.java, parcelled(started.intent)).setup().get()
        val list = screen.findViewById<ListView>(R.id.lstLayer)
        val rowB = row(list, 1)
        // Row 1 is layer B, labelled with its index in parentheses.
        assertEquals("(1):B", rowB.findViewById<TextView>(R.id.txtName)!!.text.toString())
        rowB.findViewById<Switch>(R.id.swShow)!!.performClick()
        pressBack(screen)
        // The screen's result code and parcelled result intent are handed back to MainActivity as
        // the system would return them.
        shadowOf(main).receiveResult(started.intent, shadowOf(screen).resultCode, parcelled(shadowOf(screen).resultIntent))

        // After layer B was switched off, only lineB is rejected by the viewport.
        val (lineA, lineB) = main.document.shapes.shapes
        assertTrue(main.document.viewport.acceptShape(lineA))
        assertFalse(main.document.viewport.acceptShape(lineB))
    }

    @Test
    fun jwwLayerScreenSwitchesGroupsShowsTheScaleAndReturnsTheChanges() {
        // 16 groups of 16 layers make 256; group 2 has scale 0.01 and the others 2.0.
        val groups = ArrayList((0..15).map { LayerGroupData("G$it", true, if (it == 2) 0.01 else 2.0) })
        val layers = ArrayList((0..255).map { LayerGroupData("L$it", true) })
        val intent = Intent(RuntimeEnvironment.getApplication(), LayerSettingActivity::class.java)
            .putParcelableArrayListExtra("layer_groups", groups)
            .putParcelableArrayListExtra("layers", layers)
            .putExtra("selected_group", 0)
        val screen = Robolectric.buildActivity(LayerSettingActivity::class.java, parcelled(intent)).setup().get()
        val groupList = screen.findViewById<ListView>(R.id.lstGroup)
        val layerList = screen.findViewById<ListView>(R.id.lstLayer)
        val scale = screen.findViewById<TextView>(R.id.txtScale)
        // Scale 2.0 reads as "2/1"; after selecting group 2 its 0.01 reads as "1/100".
        assertEquals("2/1", scale.text.toString())

        groupList.performItemClick(null, 2, 0)
        assertEquals("1/100", scale.text.toString())
        // With group 2 selected the list shows its layers, so row 10 is layer 2 * 16 + 10 = 42,
        // and its label shows the row number in hex, A.
        val row = row(layerList, 10)
        assertEquals("(A):L42", row.findViewById<TextView>(R.id.txtName)!!.text.toString())
        row.findViewById<Switch>(R.id.swShow)!!.performClick()
        row(groupList, 5).findViewById<Switch>(R.id.swShow)!!.performClick()
        // Back sets the result: the selected group plus the full layer and group lists with their
        // show flags.
        pressBack(screen)

        val result = parcelled(shadowOf(screen).resultIntent)
        assertEquals(2, result.getIntExtra("selected_group", -1))
        val shownLayers = result.getParcelableArrayListExtra<LayerGroupData>("layers")!!.map { it.show }
        // Only layer 42 and group 5 were switched off; every other flag stays true.
        assertEquals((0..255).map { it != 42 }, shownLayers)
        val shownGroups = result.getParcelableArrayListExtra<LayerGroupData>("layer_groups")!!.map { it.show }
        assertEquals((0..15).map { it != 5 }, shownGroups)

        // The select-all buttons turn every group and layer back on, and the second back press
        // replaces the result.
        screen.findViewById<View>(R.id.btnGroupSelectAll).performClick()
        screen.findViewById<View>(R.id.btnLayerSelectAll).performClick()
        pressBack(screen)
        val all = parcelled(shadowOf(screen).resultIntent)
        assertTrue(all.getParcelableArrayListExtra<LayerGroupData>("layers")!!.all { it.show })
        assertTrue(all.getParcelableArrayListExtra<LayerGroupData>("layer_groups")!!.all { it.show })
    }

    @Test
    fun withNoDrawingTheLayerButtonSaysTheLayersAreEmpty() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.fabLayer).performClick()
        // The toast is posted, so the main looper must be idled before reading it.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(main.getString(R.string.layer_empty), ShadowToast.getTextOfLatestToast())
        // Without a drawing no layer screen is started.
        assertEquals(null, shadowOf(main).nextStartedActivityForResult)
    }
}
