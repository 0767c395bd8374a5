// Stand-in for Play Billing's minified logging and response-bundle helper.
package a.c.b.a.e.e

import android.os.Bundle
import android.util.Log

object a_2 {
    fun a(tag: String, msg: String) {
        Log.v(tag, msg)
    }

    fun b(tag: String, msg: String) {
        Log.w(tag, msg)
    }

    fun d(bundle: Bundle?, tag: String): Int {
        if (bundle == null) {
            b(tag, "Unexpected null bundle received!")
            return 6
        }
        return when (val code = bundle.get("RESPONSE_CODE")) {
            // A missing code gives 0 (OK) here without the verbose log line the library writes.
            null -> 0
            is Int -> code
            else -> {
                b(tag, "Unexpected type for bundle response code: " + code.javaClass.name)
                6
            }
        }
    }

    fun e(bundle: Bundle?, tag: String): String = bundle?.getString("DEBUG_MESSAGE") ?: ""
}
