/*
 * Ties a CadLoadTask's progress callbacks to MainActivity. onStart creates a progress dialog,
 * stores it in progressDialog and shows it; onFinish takes it down and hands the activity's
 * document to the CadView. The cancel and progress callbacks do nothing.
 */
package app.drawing

import com.fenverex.jw_cadviewer.CadView
import com.fenverex.jw_cadviewer.MainActivity
import com.fenverex.jw_cadviewer.R

class DocumentLoadListener(val mainActivity: MainActivity): CadLoadTask.ProgressListener {
    override fun onStart() {
        // start a progress
        mainActivity.progressDialog = ProgressDialogFragment()
        val progressDialog = mainActivity.progressDialog!!
        progressDialog.show(mainActivity.supportFragmentManager, "Loading")
    }

    override fun onCancel() {

    }

    override fun onFinish() {
        mainActivity.progressDialog?.run {
            // The dialog is dismissed only while it is cancelable; otherwise it stays on screen.
            if (isCancelable) {
                dismiss()
            }
        }
        // setDocument comes before invalidate, so the redraw uses the loaded document.
        mainActivity.findViewById<CadView>(R.id.cadView)
            .setDocument(mainActivity.document)
        mainActivity.findViewById<CadView>(R.id.cadView)
            .invalidate()
    }

    override fun onProgress(percentage: Int) {
    }

}
