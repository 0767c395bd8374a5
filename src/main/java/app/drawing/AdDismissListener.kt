/*
 * Logs when a dialog is cancelled and changes no other state.
 */
package app.drawing

import android.content.DialogInterface
import android.util.Log

object AdDismissListener : DialogInterface.OnCancelListener {
    override fun onCancel(dialog: DialogInterface?) {
        Log.d("AdViewManage", "canceled")
    }
}
