// Stand-in for jahirfiquitiva.libs.fabsmenu.FABsMenu (FABsMenu library): a vertical LinearLayout whose own "+" button
// at the bottom opens and closes the list of its TitleFAB children.
package jahirfiquitiva.libs.fabsmenu

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout

class FABsMenu @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private val menuButton = Button(context)
    private var listener: FABsMenuListener? = null

    var isExpanded = false
        private set

    init {
        orientation = VERTICAL
        gravity = Gravity.END
        menuButton.text = "+"
        menuButton.setOnClickListener { a(!isExpanded) }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        addView(menuButton, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        showButtons()
    }

    fun setMenuListener(listener: FABsMenuListener) {
        this.listener = listener
    }

    /** Opens (true) or closes (false) the menu. */
    fun a(expand: Boolean) {
        if (expand == isExpanded) return
        isExpanded = expand
        menuButton.text = if (expand) "\u00d7" else "+"
        showButtons()
        if (expand) listener?.a(this)
    }

    private fun showButtons() {
        for (index in 0 until childCount) {
            (getChildAt(index) as? TitleFAB)?.showIn(isExpanded)
        }
    }
}
