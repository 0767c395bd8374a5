/*
 * Logs the press of a dialog's cancel button and takes no other action.
 */
package app.drawing

import android.content.DialogInterface
import android.util.Log

object AdCancelClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        Log.d("AdViewManager", "button cancel")
    }
}
