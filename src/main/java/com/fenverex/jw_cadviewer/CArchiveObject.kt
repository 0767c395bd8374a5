/*
 * Pairs an MfcObject with a Short version.
 */
package com.fenverex.jw_cadviewer

import androidx.annotation.Keep

@Keep
data class CArchiveObject (var mObject: MfcObject, var mVersion: Short) {
    override fun toString() = "CArchiveObject(mObject=$mObject, mVersion=$mVersion)"
}
