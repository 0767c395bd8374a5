/*
 * Base type that readObject instantiates by name and then fills through serialize.
 */
package com.fenverex.jw_cadviewer

import androidx.annotation.Keep

@Keep
abstract class MfcObject {
    abstract fun serialize(s: MfcArchive)
}
