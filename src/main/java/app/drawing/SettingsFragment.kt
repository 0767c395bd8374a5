/*
 * Builds the settings screen by inflating R.xml.preferences straight into the base fragment's
 * preference manager, then gives three preferences click listeners. Each listener is one
 * PreferenceClickListener with a kind code: 0 shows an about dialog built from raw HTML, 1 opens
 * an email chooser, and any other value shows a notices dialog. The code reads and writes
 * PreferenceFragmentCompat fields (mPreferenceManager, mHavePrefs, mInitDone, mHandler), so it
 * only works once the base class has set them up.
 */
package app.drawing

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.util.Xml
import android.webkit.WebView
import android.widget.TextView
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.fenverex.jw_cadviewer.R
import java.io.BufferedReader
import org.xmlpull.v1.XmlPullParser

class SettingsFragment : PreferenceFragmentCompat() {
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // Throws when mPreferenceManager is still null, which per the message means super.onCreate has not run yet.
        val manager = mPreferenceManager ?: throw RuntimeException("This should be called after super.onCreate.")
        val context = requireContext()

        // The current screen is passed in, and the result is compared with it by identity. Only a
        // different screen replaces the old one and counts as a change.
        val screenDialog = manager.inflateFromResource(context, R.xml.preferences, mPreferenceManager.mPreferenceScreen)
        val shouldRecreateMainFragment = (if (screenDialog !== manager.mPreferenceScreen) {
            // Detach the old screen first.
            manager.mPreferenceScreen?.onDetached()

            manager.mPreferenceScreen = screenDialog
            true
        } else {
            false
        })

        // mHavePrefs is set only when the screen was replaced, so an inflate that returns the same
        // screen changes no flags.
        if (shouldRecreateMainFragment) {
            mHavePrefs = true
            // Message 1 is posted only when mInitDone is set and none is queued, so repeated calls do not
            // stack it.
            if (mInitDone && !mHandler.hasMessages(1)) {
                mHandler.obtainMessage(1).sendToTarget()
            }
        }

        // The screen is read again here so that the lookups see the screen as it stands after any
        // replacement.
        val ap = mPreferenceManager.mPreferenceScreen
        val p1 = ap.findPreference<Preference>("preference_info")
        // findPreference returns null for a key that is not on the screen, and the safe call then
        // skips the listener.
        p1?.onPreferenceClickListener = PreferenceClickListener(0, this)

        val p2 = ap.findPreference<Preference>("preference_contact")
        p2?.onPreferenceClickListener = PreferenceClickListener(1, this)

        val p3 = ap.findPreference<Preference>("preference_osl")
        p3?.onPreferenceClickListener = PreferenceClickListener(2, this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * kind picks the action taken on click, and owner supplies the activity. Every branch uses
     * activity!!, which throws if the fragment is not attached when the preference is clicked.
     */
    class PreferenceClickListener(private val kind: Int, private val owner: SettingsFragment) : Preference.OnPreferenceClickListener {
        override fun onPreferenceClick(preference: Preference): Boolean {
            when (kind) {
                0 -> {
                    val context = owner.activity!!
                    val aboutText =
                        context.resources.openRawResource(R.raw.about_application).bufferedReader()
                            .use(BufferedReader::readText)

                    val tv = TextView(context)
                    // On API 24 and later the two-argument fromHtml is called with the legacy mode
                    // flag. Older releases only have the one-argument form.
                    tv.text = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N)
                        Html.fromHtml(aboutText, Html.FROM_HTML_MODE_LEGACY)
                    else
                        Html.fromHtml(aboutText)
                    // Without LinkMovementMethod, links in the HTML would show but could not be
                    // tapped.
                    tv.movementMethod = LinkMovementMethod.getInstance()
                    val scale = 1
                    // setPadding takes pixels, so with scale at 1 the text gets 12 pixels on every
                    // side.
                    tv.setPadding(scale*12, scale*12, scale*12, scale*12)
                    tv.setTextColor(Color.BLACK)
                    val b = androidx.appcompat.app.AlertDialog.Builder(context)
                    b.setView(tv)
                    // With no listener, OK only closes the dialog.
                    b.setPositiveButton("OK", null)
                    val d = b.create()
                    d.show()
                }
                1 -> {
                    val context = owner.activity!!
                    val intent = Intent(Intent.ACTION_SENDTO).apply {
                        data = Uri.parse("mailto:")
                    }
                    val sendIntent = Intent(Intent.ACTION_SEND).apply {
                        // The subject comes from contact_mail_title, with the app name as its
                        // format argument.
                        putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.contact_mail_title, context.getString(R.string.app_name)))
                        putExtra(Intent.EXTRA_EMAIL, arrayOf("contact@viewer.example"))
                    }
                    // The SENDTO mailto intent is set as the selector, so the chooser lists only
                    // apps that handle mailto. The SEND intent still carries the subject and the
                    // recipient.
                    sendIntent.selector = intent
                    context.startActivity(Intent.createChooser(sendIntent, "Send email..."))
                }
                else -> {
                    val context = owner.activity!!
                    val title = context.getString(R.string.notices_title)
                    val close = context.getString(R.string.notices_close)
                    val style = context.getString(R.string.notices_default_style)
                    val x = R.raw.notices.let { id ->
                        if (id == null) throw IllegalStateException("Notices have to be provided, see setNotices")
                        else
                            try {
                                context.resources.let {
                                    // A resource of any type other than raw is rejected before it
                                    // is opened.
                                    if ("raw" != it.getResourceTypeName(id)) {
                                        throw IllegalStateException("not a raw resource")
                                    }
                                    // The parser reads with namespace processing off and a null
                                    // encoding, which leaves detection to the parser. nextTag
                                    // moves to the first start tag before readLicenseXml gets the
                                    // parser, and use closes the stream afterwards.
                                    it.openRawResource(id).use { inputStream ->
                                        Xml.newPullParser().apply {
                                            setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false)
                                            setInput(inputStream, null)
                                            nextTag()
                                        }.let(::readLicenseXml)
                                    }
                                }
                            } catch (e: Exception) {
                                // Any failure here, including the raw-type check above, is
                                // rethrown wrapped in an IllegalStateException.
                                throw IllegalStateException(e)
                            }
                    }

                    d.a.a.f_2.a(context, x, false, true, style).let { content ->
                        d.a.a.f_2(context, content, title, close, 0, 0, null)
                    }.also { noticesDialog ->
                        WebView(context).apply {
                            // The WebView loads the HTML as UTF-8 text/html with no base URL.
                            settings.setSupportMultipleWindows(true)
                            webChromeClient = d.a.a.e_2(context)
                            loadDataWithBaseURL(null, noticesDialog.c, "text/html", "utf-8", null)
                        }.let { webView ->
                            AlertDialog.Builder(noticesDialog.a).run {
                                setTitle(noticesDialog.b)
                                setView(webView)
                                setPositiveButton(noticesDialog.d, d.a.a.b_2(noticesDialog))

                                create()
                            }
                        }.also { alertDialog ->
                            alertDialog.setOnDismissListener(d.a.a.c_2(noticesDialog))
                            alertDialog.setOnShowListener(d.a.a.d_2(noticesDialog, alertDialog))
                        }.show()
                    }
                }
            }
            
            // true marks the click as handled for every kind.
            return true
        }
    }
}
