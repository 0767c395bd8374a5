/*
 * Checks MainActivity's back-press dialog, snap dialog, floating menu and first-start preference
 * defaults. start builds and resumes the activity and then idles the main looper; each interaction
 * is followed by idle so dialogs show and listeners run before the assertions. latestDialog reads
 * whichever AlertDialog was shown last.
 */
package com.fenverex.jw_cadviewer

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import jahirfiquitiva.libs.fabsmenu.FABsMenu
import jahirfiquitiva.libs.fabsmenu.TitleFAB
import org.junit.Assert.assertArrayEquals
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
class MainScreenDialogsTest {
    private fun start(): MainActivity =
        Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun latestDialog() = ShadowAlertDialog.getLatestAlertDialog()

    @Test
    fun backAsksBeforeClosingAndOnlyOkCloses() {
        val activity = start()
        // Cancel only dismisses the dialog; the activity keeps running.
        @Suppress("DEPRECATION")
        activity.onBackPressed()
        idle()
        val dialog = latestDialog()
        assertEquals(activity.getString(R.string.message_close_app), shadowOf(dialog).message.toString())
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        assertFalse(dialog.isShowing)
        assertFalse(activity.isFinishing)

        @Suppress("DEPRECATION")
        activity.onBackPressed()
        idle()
        // A second back press opens a new dialog, and its OK finishes the activity.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun snapDialogShowsThreeCheckedItemsAndOkStoresTheFlag() {
        val activity = start()
        activity.findViewById<View>(R.id.btnSnapMenu).performClick()
        idle()
        val list = latestDialog().listView
        assertEquals(3, list.adapter.count)
        assertEquals(activity.getString(R.string.item_snap_center), list.adapter.getItem(1).toString())
        // All three snap items start checked; item 1 is the centre snap.
        assertArrayEquals(booleanArrayOf(true, true, true), BooleanArray(3) { list.isItemChecked(it) })

        // Clicking item 1 unchecks it before OK; the resulting flag is stored both in the
        // snap_flag preference and on the CadView.
        list.performItemClick(list.getChildAt(1), 1, 1L)
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(1 or 0x80, prefs(activity).getInt("snap_flag", 0))
        assertEquals(1 or 0x80, activity.findViewById<CadView>(R.id.cadView).snapFlag)
    }

    @Test
    fun floatingMenuOpensItsButtonsAndAButtonClosesIt() {
        val activity = start()
        val menu = activity.findViewById<FABsMenu>(R.id.fabsMenu)
        val setting = activity.findViewById<TitleFAB>(R.id.fabSetting)
        assertEquals(View.GONE, setting.visibility)

        // The last child of the FABsMenu is its main button; clicking it reveals the menu's
        // buttons.
        menu.getChildAt(menu.childCount - 1).performClick()
        assertEquals(View.VISIBLE, setting.visibility)
        assertEquals(View.VISIBLE, activity.findViewById<TitleFAB>(R.id.fabOpen).visibility)

        // Choosing a button collapses the menu again and starts SettingActivity.
        setting.performClick()
        assertEquals(View.GONE, setting.visibility)
        assertEquals(SettingActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun defaultsOfThePreferencesXmlAreWrittenOnceAtFirstStart() {
        val first = start()
        val prefs = prefs(first)
        // The preference XML's defaults are present after the first start, each with its own type:
        // booleans, strings and an int.
        assertTrue(prefs.getBoolean("scroll_use_bitmap", false))
        assertEquals("normal", prefs.getString("draw_pen_width_option", null))
        assertEquals("Shift_JIS", prefs.getString("dxf_encoding", null))
        assertEquals(40, prefs.getInt("touch_cursor_distance", 0))

        prefs.edit().remove("dxf_encoding").commit()
        // After a key is removed, a second start does not write it back, so the defaults are not
        // applied again on a later start.
        start()
        assertFalse(prefs.contains("dxf_encoding"))
    }
}
