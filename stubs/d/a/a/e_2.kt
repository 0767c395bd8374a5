// Stand-in for d.a.a.e_2, the notices dialog's WebChromeClient: a link that asks for a new window opens in a browser.
package d.a.a

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Message
import android.webkit.WebChromeClient
import android.webkit.WebView

class e_2(private val context: Context) : WebChromeClient() {
    override fun onCreateWindow(view: WebView, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message?): Boolean {
        val url = view.hitTestResult.extra ?: return false
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: ActivityNotFoundException) {
            return false
        }
        return false
    }
}
