/*
 * Checks SettingActivity, a framework preference list, and that MainActivity picks up what it
 * changes at its next start. click finds a row by its preference key, taps it, and drains the main
 * looper. The tests chain such clicks, the dialogs they open, and fresh MainActivity builds, then
 * read the effect from Viewport or from the new activity's document.
 */
package com.fenverex.jw_cadviewer

import android.content.Intent
import android.graphics.Color
import android.os.Looper
import android.webkit.WebView
import android.widget.ListView
import android.widget.TextView
import app.drawing.Viewport
import jahirfiquitiva.libs.fabsmenu.FABsMenu
import jahirfiquitiva.libs.fabsmenu.TitleFAB
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun openSettings(): Pair<SettingActivity, ListView> {
        val activity = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        idle()
        // The preference rows live in the list with the framework id android.R.id.list.
        return activity to activity.findViewById<ListView>(android.R.id.list)
    }

    /** Clicks the row of the preference with [key], as a tap on the settings list does. */
    private fun click(list: ListView, key: String) {
        // Rows that hold no Preference are skipped, and a key with no row makes first throw, which
        // fails the test.
        val position = (0 until list.adapter.count).first { (list.adapter.getItem(it) as? android.preference.Preference)?.key == key }
        // Passes the adapter's item id, as a real tap would.
        list.performItemClick(null, position, list.adapter.getItemId(position))
        idle()
    }

    @Test
    fun settingChangedOnTheScreenIsWhatMainActivityReadsAtItsNextStart() {
        // A first start loads the settings into Viewport's static flag, which is off at this
        // point.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        assertFalse(Viewport.zoomWithVolumeKey)
        val (_, list) = openSettings()
        assertTrue((0 until list.adapter.count).any { (list.adapter.getItem(it) as? android.preference.Preference)?.key == "dxf_encoding" })
        // One click turns zoom_with_volume_key on, and the next start reads it into Viewport.
        click(list, "zoom_with_volume_key")

        Robolectric.buildActivity(MainActivity::class.java).setup()
        assertTrue(Viewport.zoomWithVolumeKey)
    }

    @Test
    fun backgroundColourChosenOnTheScreenPaintsThePaperAtTheNextStart() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val menu = main.findViewById<FABsMenu>(R.id.fabsMenu)
        // Clicks the menu's last child first, then the settings button. The intent that button
        // starts is then used to build SettingActivity, so the test follows the path from the main
        // screen.
        menu.getChildAt(menu.childCount - 1).performClick()
        main.findViewById<TitleFAB>(R.id.fabSetting).performClick()
        val settings = Robolectric.buildActivity(SettingActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        idle()
        val list = settings.findViewById<ListView>(android.R.id.list)
        click(list, "specify_background_color")
        // specify_background_color is turned on first. background_color then opens a list dialog
        // in which row 1 is expected to give black.
        click(list, "background_color")
        ShadowAlertDialog.getLatestAlertDialog().listView.performItemClick(null, 1, 1)
        // Leaving with back and idling lets the screen finish before the next MainActivity reads
        // the saved colour.
        settings.onBackPressed()
        idle()

        val next = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The paper colour comes from the saved preference at start.
        assertEquals(Color.BLACK, next.document.viewport.backgroundColor)
    }

    @Test
    fun aboutContactAndNoticesEntriesOpenTheirDialogOrChooser() {
        val (activity, list) = openSettings()
        click(list, "preference_info")
        val about = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(about.isShowing)
        // The about dialog uses a TextView as its custom view rather than a plain message.
        assertTrue((shadowOf(about).view as TextView).text.startsWith("CAD Viewer"))

        click(list, "preference_contact")
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // This two-argument getParcelableExtra exists only from API 33, so the test needs a
        // Robolectric SDK of at least 33.
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        // The chooser wraps a send intent whose selector carries a mailto: address, which narrows
        // the choice to mail apps.
        assertEquals("mailto", send.selector!!.data!!.scheme)

        click(list, "preference_osl")
        val notices = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(notices.isShowing)
        assertEquals(activity.getString(R.string.notices_title), shadowOf(notices).title.toString())
        // The notices are HTML loaded into the dialog's WebView with loadDataWithBaseURL; the
        // shadow keeps the last such load.
        val html = shadowOf(shadowOf(notices).view as WebView).lastLoadDataWithBaseURL.data
        assertTrue(html.contains("Kotlin Standard Library") && html.contains("Apache Software License 2.0"))
    }
}
