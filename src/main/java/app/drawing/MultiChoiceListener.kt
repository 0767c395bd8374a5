/*
 * Writes each multi-choice dialog toggle into the shared checked array at the clicked item's
 * index.
 */
package app.drawing

import android.content.DialogInterface

class MultiChoiceListener (val checked: BooleanArray) :
    DialogInterface.OnMultiChoiceClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int, isChecked: Boolean) {
            checked[which] = isChecked
        }
    }
