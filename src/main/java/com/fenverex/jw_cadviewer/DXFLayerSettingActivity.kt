/*
 * Shows the layer groups passed in the "layers" intent extra as a list in which items can be
 * selected and every group can be made visible. The layers list held here is returned as the
 * result on the back key or the up button.
 */
package com.fenverex.jw_cadviewer

import app.drawing.LayerGroupData
import app.drawing.LayerListAdapter

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.ListView

import androidx.appcompat.app.AppCompatActivity

class DXFLayerSettingActivity : AppCompatActivity() {
    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        if (event != null) {
            // Only sets the result here; the default back handling that follows finishes the
            // activity.
            if(event.getKeyCode() === KeyEvent.KEYCODE_BACK && event.getAction() === KeyEvent.ACTION_DOWN) {
                val resultIntent = Intent()
                resultIntent.putExtra("layers", layers)
                setResult(RESULT_OK, resultIntent)
            }
        }
        return super.dispatchKeyEvent(event)
    }
    private var layers : java.util.ArrayList<LayerGroupData>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dxf_layer_setting)
        supportActionBar?.let { it.setDisplayHomeAsUpEnabled(true) }

        // The launching intent must carry "layers"; if it is missing, the !! on the next lines
        // throws.
        layers =getIntent().getParcelableArrayListExtra<LayerGroupData>("layers")

        var lv : ListView = findViewById(R.id.lstLayer)
        lv.setAdapter(LayerListAdapter(this, layers!!,false,0,false))
        findViewById<ListView>(R.id.lstLayer).setOnItemClickListener(object: AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                var lv : ListView = findViewById(R.id.lstLayer)
                var a  = lv.adapter as LayerListAdapter
                // Tapping a row only marks it as the adapter's current position and redraws the
                // list.
                a.currentPosition = position
                a.notifyDataSetChanged()
            }
        })
        findViewById<Button>(R.id.btnLayerSelectAll).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                var lv : ListView = findViewById(R.id.lstLayer)
                var a  = lv.adapter as LayerListAdapter
                // Sets show on every group the adapter holds, then refreshes the rows.
                a.groups.forEach { it.show = true }
                a.notifyDataSetChanged()
            }
        })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when(item.itemId) {
            // The up arrow returns the same result as the back key, but finishes the activity
            // itself.
            android.R.id.home-> {
                val resultIntent = Intent()
                resultIntent.putExtra("layers", layers)
                setResult(RESULT_OK, resultIntent)
                finish()
                return true
            }
            else->return super.onOptionsItemSelected(item)
        }
    }
}
