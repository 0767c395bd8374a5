/*
 * Builds list rows for layer groups, each with a label and a switch tied to the group's show flag.
 * Rows are recycled through a ViewHolder stored in the view's tag. When highlighting is on, the
 * current row and any checked rows get a cyan background, and the others get white.
 */
package app.drawing

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.Switch
import android.widget.TextView
import com.fenverex.jw_cadviewer.R

internal class LayerListAdapter(context: Context, groups: List<LayerGroupData>, checked: Boolean,
                                currentPosition: Int=0, showIndices: Boolean=true
)
    : ArrayAdapter<LayerGroupData?>(context, 0, groups) {
    private val inflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    var currentPosition: Int = currentPosition
    private val highlightChecked: Boolean = checked
    var groups: List<LayerGroupData> = groups
    private val showIndices: Boolean = showIndices

    private data class ViewHolder(
            val txtName: TextView,
            val swShow: Switch
    )
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        val holder: ViewHolder
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.view_layer, null)
            holder = ViewHolder(
                     convertView.findViewById<TextView>(R.id.txtName)!!,
                     convertView.findViewById<Switch>(R.id.swShow)!!
            )
            convertView.tag = holder
        } else {
            holder = convertView.tag as ViewHolder
        }
        /**
         * The parent must be a ListView, because it is cast here to read which items are checked.
         */
        val lv: ListView = parent as ListView
        if(highlightChecked) {
            if (position == currentPosition || lv.isItemChecked(position)) {
                convertView.setBackgroundColor(Color.rgb(192, 255, 255))
            } else {
                convertView.setBackgroundColor(Color.rgb(255, 255, 255))
            }
        }
        /**
         * The listener is set before isChecked is assigned below. On a recycled row, that
         * assignment then triggers this position's listener and not the one left from the row's
         * earlier position.
         */
        holder.swShow.setOnCheckedChangeListener { buttonView, isChecked ->
            groups[position].show = isChecked
        }

        val data = getItem(position) as LayerGroupData
        if(showIndices) {
            // IndexLabels.labels needs an entry for every position shown. Without showIndices, the
            // row is numbered instead, for example "(3):" followed by the name.
            holder.txtName.text = "("+IndexLabels.labels[position] + "):" + data.name
        }
        else
        {
            holder.txtName.text = "(" + position + "):" + data.name
        }
        holder.swShow.isChecked = data.show
        return convertView
    }

}
