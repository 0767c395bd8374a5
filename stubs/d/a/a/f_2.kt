// Stand-in for d.a.a.f_2, the minified licence-notices dialog of an outside library: a(...) writes the notices as HTML;
// an instance holds the context a, title b, HTML c and close-button text d that the caller puts in an AlertDialog.
package d.a.a

import android.content.Context
import android.content.DialogInterface
import android.text.TextUtils

class f_2(
    @JvmField val a: Context,
    @JvmField val c: String,
    @JvmField val b: String,
    @JvmField val d: String,
    @JvmField val themeResourceId: Int,
    @JvmField val dividerColor: Int,
    @JvmField val onDismissListener: DialogInterface.OnDismissListener?,
) {
    companion object {
        /**
         * The notices as an HTML page in the given CSS style: each one's name with its link, then its copyright
         * and licence. Without fullText only the licence's first paragraph is shown. ownNotice is the library's
         * wish to list its own notice; the stand-in has none.
         */
        @JvmStatic
        @Suppress("UNUSED_PARAMETER")
        fun a(context: Context, notices: List<Notice>, fullText: Boolean, ownNotice: Boolean, style: String): String {
            val html = StringBuilder("<!DOCTYPE html><html><head><style type=\"text/css\">")
                .append(style).append("</style></head><body>")
            for (notice in notices) {
                val url = TextUtils.htmlEncode(notice.url)
                html.append("<ul><li>").append(TextUtils.htmlEncode(notice.name))
                if (notice.url.isNotEmpty()) {
                    html.append(" (<a href=\"").append(url).append("\" target=\"_blank\">").append(url).append("</a>)")
                }
                html.append("</li></ul><pre>")
                if (notice.copyright.isNotEmpty()) {
                    html.append(TextUtils.htmlEncode(notice.copyright)).append("<br/><br/>")
                }
                val license = if (fullText) notice.license else notice.license.substringBefore("\n\n")
                html.append(TextUtils.htmlEncode(license)).append("</pre>")
            }
            return html.append("</body></html>").toString()
        }
    }
}
