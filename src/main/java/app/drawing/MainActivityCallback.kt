package app.drawing

import com.fenverex.jw_cadviewer.CadView
import com.fenverex.jw_cadviewer.MainActivity
import com.fenverex.jw_cadviewer.R

class MainActivityCallback(val mainActivity: MainActivity): CadLoadTask.ProgressListener {
    override fun onStart() {
        // start a progress
        mainActivity.recentFile = ProgressDialogFragment()
        val progressDialog = mainActivity.recentFile!!
        progressDialog.show(mainActivity.supportFragmentManager, "Loading")
    }

    override fun onCancel() {

    }

    override fun onFinish() {
        mainActivity.recentFile?.run {
            if (isCancelable) {
                dismiss()
            }
        }
        mainActivity.findViewById<CadView>(R.id.cadView)
            .setDocument(mainActivity.document)
        mainActivity.findViewById<CadView>(R.id.cadView)
            .invalidate()
    }

    override fun onProgress(percentage: Int) {
    }

}
