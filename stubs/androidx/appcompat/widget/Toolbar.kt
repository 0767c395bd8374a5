// Stand-in for androidx.appcompat.widget.Toolbar (AppCompat): the framework android.widget.Toolbar.
package androidx.appcompat.widget

import android.content.Context
import android.util.AttributeSet

/**
 * app:title and similar attributes are ignored here, unlike AppCompat.
 */
open class Toolbar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    android.widget.Toolbar(context, attrs)
