// Stand-in for the notice model of the licence-notices dialog library (d.a.a): one <notice> of R.raw.notices.
package d.a.a

class Notice(val name: String, val url: String, val copyright: String, val license: String)
