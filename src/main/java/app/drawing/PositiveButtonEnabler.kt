/*
 * Function object that enables the given AlertDialog's positive button each time it is invoked.
 */
package app.drawing

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog

// PositiveButtonを活性化する
class PositiveButtonEnabler(
		val dialog: AlertDialog
	) : () -> Unit
{
	override fun invoke() {
		val button = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
		button.isEnabled = true
	}
}
