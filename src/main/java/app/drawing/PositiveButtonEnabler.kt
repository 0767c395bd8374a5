package app.drawing

import android.content.DialogInterface
import c.b.c.i

// PositiveButtonを活性化する
class PositiveButtonEnabler(
		val dialog: i
	) : () -> Unit
{
	// This only ever enables the button and never disables it.
	override fun invoke() {
		val button = dialog.c(DialogInterface.BUTTON_POSITIVE)
		button.isEnabled = true
	}
}
