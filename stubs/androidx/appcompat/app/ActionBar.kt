// Stand-in for androidx.appcompat.app.ActionBar (AppCompat), handing on to the window's android.app.ActionBar.
package androidx.appcompat.app

class ActionBar(private val bar: android.app.ActionBar) {
    fun setDisplayHomeAsUpEnabled(showHomeAsUp: Boolean) {
        bar.setDisplayHomeAsUpEnabled(showHomeAsUp)
    }

    fun setDisplayShowTitleEnabled(showTitle: Boolean) {
        bar.setDisplayShowTitleEnabled(showTitle)
    }
}
