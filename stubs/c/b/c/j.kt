// Stand-in for c.b.c.j, the minified AppCompatActivity: the minified members on top of androidx.appcompat.app.AppCompatActivity.
package c.b.c

import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate

open class j : AppCompatActivity() {
    /** getDelegate() */
    fun p(): AppCompatDelegate = AppCompatDelegate(this)

    /** getSupportActionBar() */
    fun q(): ActionBar? = supportActionBar

    /** validateRequestPermissionsRequestCode: only the lower 16 bits may be used. */
    fun o(requestCode: Int) {
        if (requestCode and -0x10000 != 0) {
            throw IllegalArgumentException("Can only use lower 16 bits for requestCode")
        }
    }
}
