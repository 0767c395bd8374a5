/*
 * Shows the progress layout in a plain dialog that ignores back presses and outside touches, so it
 * stays open until code dismisses it.
 */
package app.drawing

import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.fenverex.jw_cadviewer.R

class ProgressDialogFragment: DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            // The fragment must be attached to an activity here; otherwise this throws.
            val context = activity!!
            val dialog = Dialog(context)
            dialog.setContentView(R.layout.dialog_progress)
            dialog.setCancelable(false)
            dialog.setCanceledOnTouchOutside(false)
            return dialog
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
