/*
 * Lists the permission for reading external storage, exposed through JvmField as a plain static
 * field.
 */
package app.drawing

import android.Manifest

internal object PermissionConstants {
    @JvmField
    val readStoragePermissions = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
}
