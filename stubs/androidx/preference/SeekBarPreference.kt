// Stand-in for androidx.preference.SeekBarPreference (AndroidX Preference), on android.preference.DialogPreference:
// an Int from 0 to android:max, persisted under its key and chosen with a SeekBar in a dialog.
package androidx.preference

import android.content.Context
import android.content.res.TypedArray
import android.preference.DialogPreference
import android.util.AttributeSet
import android.view.View
import android.widget.SeekBar

@Suppress("DEPRECATION")
class SeekBarPreference(context: Context, attrs: AttributeSet?) : DialogPreference(context, attrs) {
    private val max = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.max)).let {
        val m = it.getInt(0, 100)
        it.recycle()
        m
    }
    private var value = 0
    private var seekBar: SeekBar? = null

    override fun onGetDefaultValue(a: TypedArray, index: Int): Any = a.getInt(index, 0)

    override fun onSetInitialValue(restorePersistedValue: Boolean, defaultValue: Any?) {
        setValue(if (restorePersistedValue) getPersistedInt(value) else defaultValue as Int)
    }

    private fun setValue(newValue: Int) {
        value = newValue.coerceIn(0, max)
        persistInt(value)
        // AndroidX's SeekBarPreference leaves the summary as set; this one replaces it with the
        // value.
        summary = value.toString()
    }

    override fun onCreateDialogView(): View = SeekBar(context).also {
        it.max = max
        it.progress = value
        seekBar = it
    }

    override fun onDialogClosed(positiveResult: Boolean) {
        val progress = seekBar?.progress ?: value
        seekBar = null
        if (positiveResult && callChangeListener(progress)) {
            setValue(progress)
        }
    }
}
