// Stand-in for the licence-notices library's XML reader (readLicenseXml, called unqualified by SettingsFragment):
// reads <notices><notice><name/><url/><copyright/><license/></notice>...</notices> from a parser on <notices>.
package app.drawing

import d.a.a.Notice
import org.xmlpull.v1.XmlPullParser

fun readLicenseXml(parser: XmlPullParser): List<Notice> {
    val notices = ArrayList<Notice>()
    parser.require(XmlPullParser.START_TAG, null, "notices")
    while (parser.next() != XmlPullParser.END_TAG) {
        if (parser.eventType != XmlPullParser.START_TAG) continue
        if (parser.name == "notice") notices.add(readNotice(parser)) else skipTag(parser)
    }
    return notices
}

private fun readNotice(parser: XmlPullParser): Notice {
    val fields = HashMap<String, String>()
    while (parser.next() != XmlPullParser.END_TAG) {
        if (parser.eventType != XmlPullParser.START_TAG) continue
        val name = parser.name
        if (name == "name" || name == "url" || name == "copyright" || name == "license") {
            // The licence stays the tag's trimmed text, where the library resolves it as a licence
            // name. Missing fields become empty strings rather than null.
            fields[name] = parser.nextText().trim()
        } else {
            skipTag(parser)
        }
    }
    return Notice(fields["name"] ?: "", fields["url"] ?: "", fields["copyright"] ?: "", fields["license"] ?: "")
}

private fun skipTag(parser: XmlPullParser) {
    var depth = 1
    while (depth != 0) {
        when (parser.next()) {
            XmlPullParser.START_TAG -> depth++
            XmlPullParser.END_TAG -> depth--
        }
    }
}
