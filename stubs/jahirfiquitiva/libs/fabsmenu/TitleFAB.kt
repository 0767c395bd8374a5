// Stand-in for jahirfiquitiva.libs.fabsmenu.TitleFAB (FABsMenu library): a titled Button of a FABsMenu, shown while the
// menu is open unless hidden with p() (hide); r() shows it again.
package jahirfiquitiva.libs.fabsmenu

import android.content.Context
import android.util.AttributeSet
import android.widget.Button

class TitleFAB @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : Button(context, attrs) {
    private var hidden = false

    /** hide() */
    fun p() {
        hidden = true
        visibility = GONE
    }

    /** show() */
    fun r() {
        hidden = false
        showIn((parent as? FABsMenu)?.isExpanded ?: true)
    }

    internal fun showIn(menuOpen: Boolean) {
        visibility = if (menuOpen && !hidden) VISIBLE else GONE
    }
}
