/*
 * Lets the user pick a layer group, view that group's layers and return both edited lists to the
 * caller as an activity result. The caller's intent supplies the lists and the starting group.
 * Picking a group rebuilds the layer list from a 16-entry window of layers. Back and the up arrow
 * both call saveResult before the activity ends.
 */
package com.fenverex.jw_cadviewer

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.MenuItem
import android.widget.AdapterView
import android.widget.Button
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import app.drawing.LayerGroupData
import app.drawing.LayerListAdapter
import kotlinx.android.synthetic.main.activity_layer_setting.*

class LayerSettingActivity : AppCompatActivity() {
    var layerGroups: ArrayList<LayerGroupData>? = null
    var layers: ArrayList<LayerGroupData>? = null
    // Index of the chosen group. Only taps on the group list change it, and it is returned under
    // "selected_group".
    var selectedGroup: Int = 0

    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        if (event?.keyCode == KeyEvent.KEYCODE_BACK) {
            // Only the down half of a back press saves, so the result is set once, and before
            // super lets the system finish the activity.
            if (event.action == KeyEvent.ACTION_DOWN) saveResult()
        }
        return super.dispatchKeyEvent(event)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_layer_setting)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        layerGroups = intent.getParcelableArrayListExtra<LayerGroupData>("layer_groups")
        layers = intent.getParcelableArrayListExtra<LayerGroupData>("layers")
        selectedGroup = intent.getIntExtra("selected_group", 0)

        val groupListView: ListView = findViewById(R.id.lstGroup)
        groupListView.adapter = LayerListAdapter(this, layerGroups!!, true, selectedGroup)
        groupListView.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            val adapter = lstGroup.adapter as LayerListAdapter
            adapter.currentPosition = position
            selectedGroup = position
            adapter.notifyDataSetChanged()
            refreshLayerList()
        }

        findViewById<Button>(R.id.btnGroupSelectAll).setOnClickListener {
            val adapter = lstGroup.adapter as LayerListAdapter
            for (g in adapter.groups) g.show = true
            adapter.notifyDataSetChanged()
        }

        // Fills the layer list before its click listener is attached. It needs the group adapter
        // set above to be in place.
        refreshLayerList()

        val layerListView: ListView = findViewById(R.id.lstLayer)
        layerListView.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            val adapter = lstLayer.adapter as LayerListAdapter
            adapter.currentPosition = position
            // Layer taps only move the highlight. They change neither the selected group nor the
            // window of layers shown.
            adapter.notifyDataSetChanged()
        }

        findViewById<Button>(R.id.btnLayerSelectAll).setOnClickListener {
            val adapter = lstLayer.adapter as LayerListAdapter
            for (g in adapter.groups) g.show = true
            adapter.notifyDataSetChanged()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            saveResult()
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    fun saveResult() {
        val intent = Intent()
        intent.putExtra("layer_groups", layerGroups)
        intent.putExtra("layers", layers)
        intent.putExtra("selected_group", selectedGroup)
        setResult(RESULT_OK, intent)
    }

    fun refreshLayerList() {
        val adapter = lstGroup.adapter as LayerListAdapter
        val pos = adapter.currentPosition
        // Each group owns 16 consecutive layers, so group 2 shows layers 32 through 47. The layers
        // list must hold at least start + 16 entries, or slice throws.
        val start = pos * 16
        lstLayer.adapter = LayerListAdapter(this, layers!!.slice(start .. (start + 15)), false)

        val sc = adapter.groups[pos].scale.let {
            // Scales below 1 print as a ratio: 0.01 gives "1/100", and 0.3 gives "1/3" because
            // toInt truncates. Other scales print as N/1, so 2.0 gives "2/1".
            if (it < 1.0) "1/" + (1.0 / it).toInt().toString()
            else it.toInt().toString() + "/1"
        }
        txtScale.text = sc
    }
}
