/*
 * Checks how MainActivity gets a drawing: through its file chooser dialog, through a view intent,
 * after a failed open, and across recreate. Also checks the storage permission request at start.
 * Background work queued through AsyncTask waits on the paused executor installed in setUp, so
 * each path ends with settle before anything is checked. assertLoaded then compares the document's
 * uri, its two shapes from writeDxf, and the view's document. The chooser's folder is kept in the
 * default shared preferences under current_path; the chooser test both seeds that key and reads it
 * back.
 */
package com.fenverex.jw_cadviewer

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ListView
import android.widget.Switch
import android.widget.TextView
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPausedAsyncTask
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class OpenFileTest {
    @get:Rule
    val tmp = TemporaryFolder()
    private val executor = PausedExecutorService()

    @Before
    fun setUp() = ShadowPausedAsyncTask.overrideExecutor(executor)

    @After
    fun tearDown() = ShadowPausedAsyncTask.reset()

    /**
     * Reads each row's label by asking the adapter to build the row's view afresh, with no view to
     * reuse, and taking its text. Every row must therefore be a TextView.
     */
    private fun labels(list: ListView) =
        (0 until list.adapter.count).map { (list.adapter.getView(it, null, list) as TextView).text.toString() }

    @Test
    fun chooserListsFoldersAndDrawingsThenLoadsTheChosenOneAndRemembersTheFolder() {
        val dir = tmp.newFolder("plans")
        File(dir, "sub").mkdir()
        val drawing = writeDxf(File(dir, "a.dxf"))
        File(dir, "b.jww").writeText("")
        File(dir, "notes.txt").writeText("x")
        // Seeds the chooser's starting folder; commit writes at once, before the activity reads
        // it.
        prefs(RuntimeEnvironment.getApplication()).edit().putString("current_path", dir.path).commit()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        activity.findViewById<View>(R.id.fabOpen).performClick()
        // Other dialogs may also have been shown, so the chooser is taken as the last AlertDialog
        // whose custom view is a ListView.
        val dialog = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().last { shadowOf(it).view is ListView }
        val list = shadowOf(dialog).view as ListView
        // '..' comes first, then the folder, then the two drawings; notes.txt is not listed.
        assertEquals(listOf("..", "sub", "a.dxf", "b.jww"), labels(list))
        // Position 1 is sub, which is empty, so only '..' remains.
        list.performItemClick(null, 1, 0)
        assertEquals(listOf(".."), labels(list))
        // '..' leads back to plans, which shows the same rows as before.
        list.performItemClick(null, 0, 0)
        assertEquals(listOf("..", "sub", "a.dxf", "b.jww"), labels(list))

        // Position 2 is a.dxf. Choosing it closes the dialog and starts the load, which settle
        // finishes.
        list.performItemClick(null, 2, 0)
        settle(executor)
        assertFalse(dialog.isShowing)
        // The saved folder is still plans, the folder the drawing came from.
        assertEquals(dir.path, prefs(activity).getString("current_path", null))
        assertLoaded(activity, drawing)
    }

    /** The drawing is the activity's document, with its two lines, and the view shows it. */
    private fun assertLoaded(activity: MainActivity, drawing: File) {
        assertEquals(Uri.fromFile(drawing), activity.document.uri)
        // The two shapes are the two LINE entities of writeDxf, one per layer.
        assertEquals(2, activity.document.shapes.shapes.size)
        assertSame(activity.document, activity.findViewById<CadView>(R.id.cadView).mDocument)
    }

    @Test
    fun viewIntentLoadsTheDrawing() {
        // The extension is upper case, so both the intent match and the load must accept it.
        val drawing = writeDxf(tmp.newFile("plan.DXF"))
        val view = Intent(Intent.ACTION_VIEW, Uri.fromFile(drawing))
        // Asks the package manager which activities accept this view intent; MainActivity must be
        // the only one.
        val handlers = RuntimeEnvironment.getApplication().packageManager.queryIntentActivities(view, 0)
        assertEquals(listOf(MainActivity::class.java.name), handlers.map { it.activityInfo.name })
        assertLoaded(openDrawing(drawing, executor), drawing)
    }

    @Test
    fun aDrawingThatCannotBeOpenedIsReportedAsNotFound() {
        // These names are never created, and each has a different extension.
        for (name in listOf("gone.jww", "gone.jwc", "gone.dxf")) {
            openDrawing(File(tmp.root, name), executor)
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("FILE NOT FOUND:"))
            // Clears toasts so the next name's check cannot pass on this name's toast.
            ShadowToast.reset()
        }
    }

    @Test
    fun recreateLoadsTheSameFileAndKeepsSnapModeAndMeasuringLine() {
        val drawing = writeDxf(tmp.newFile("plan.dxf"))
        // The controller is kept so the same activity can be recreated.
        val controller = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.fromFile(drawing))).setup()
        settle(executor)
        val before = controller.get()
        // Turns snap on and starts a measuring line before recreating.
        before.findViewById<Switch>(R.id.swSnap).performClick()
        before.findViewById<View>(R.id.fabMeasure).performClick()
        val line = before.document.measureLine!!

        // Recreate replaces the activity with a new one built from saved state. Its reload is
        // queued again and needs another settle.
        controller.recreate()
        settle(executor)
        val after = controller.get()
        assertNotSame(before, after)
        assertEquals(Uri.fromFile(drawing), after.document.uri)
        assertEquals(2, after.document.shapes.shapes.size)
        // Snap must be restored both in the view and in the switch.
        assertTrue(after.findViewById<CadView>(R.id.cadView).snapMode)
        assertTrue(after.findViewById<Switch>(R.id.swSnap).isChecked)
        val restored = after.document.measureLine!!
        // The restored line must have the same coordinates, not just exist.
        assertEquals(listOf(line.start.x, line.start.y, line.end.x, line.end.y),
            listOf(restored.start.x, restored.start.y, restored.end.x, restored.end.y))
    }

    @Test
    fun storagePermissionIsAskedAtStartUnlessGranted() {
        // A fresh activity without the permission asks for READ_EXTERNAL_STORAGE alone, with
        // request code 0.
        val request = shadowOf(Robolectric.buildActivity(MainActivity::class.java).setup().get()).lastRequestedPermission
        assertArrayEquals(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), request.requestedPermissions)
        assertEquals(0, request.requestCode)

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        // Once the permission is granted, a new activity asks for nothing.
        assertEquals(null, shadowOf(Robolectric.buildActivity(MainActivity::class.java).setup().get()).lastRequestedPermission)
    }
}
