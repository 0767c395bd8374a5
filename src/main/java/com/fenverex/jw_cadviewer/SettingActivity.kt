/*
 * Hosts the settings screen. It replaces the whole content view with a SettingsFragment, and the
 * action bar's up arrow finishes the activity.
 */
package com.fenverex.jw_cadviewer

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import app.drawing.SettingsFragment

class SettingActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // SettingsFragment를 android.R.id.content에 추가
        supportFragmentManager.beginTransaction()
            .replace(android.R.id.content, SettingsFragment())
            .commit()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item == null) return true
        return when (item.itemId) {
            // Up simply finishes the activity. No result is set, unlike in the layer screen.
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
