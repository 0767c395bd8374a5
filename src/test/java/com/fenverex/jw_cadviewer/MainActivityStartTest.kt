/*
 * Checks that a plain start of MainActivity lays out the toolbar, a visible CadView and the
 * floating button menu, and sets up an action bar.
 */
package com.fenverex.jw_cadviewer

import android.view.View
import androidx.appcompat.widget.Toolbar
import jahirfiquitiva.libs.fabsmenu.FABsMenu
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityStartTest {
    @Test
    fun mainScreenHoldsToolbarDrawingViewAndMenu() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertNotNull(activity.findViewById<Toolbar>(R.id.toolbar))
        assertEquals(View.VISIBLE, activity.findViewById<CadView>(R.id.cadView).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<FABsMenu>(R.id.fabsMenu).visibility)
        // actionBar here is the framework's, reached through getActionBar.
        assertNotNull(activity.actionBar)
    }
}
