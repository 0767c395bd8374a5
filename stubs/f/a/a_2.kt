// Stand-in for f.a.a_2, a permissions library's table: each permission mapped to the lowest SDK it exists on
// (permissions of API 1 are not listed).
package f.a

import android.Manifest

object a_2 {
    @JvmField
    val a: Map<String, Int?> = mapOf(
        Manifest.permission.READ_EXTERNAL_STORAGE to 16,
        Manifest.permission.READ_CALL_LOG to 16,
        Manifest.permission.WRITE_CALL_LOG to 16,
        Manifest.permission.BODY_SENSORS to 20,
        Manifest.permission.ANSWER_PHONE_CALLS to 26,
        Manifest.permission.READ_PHONE_NUMBERS to 26,
        Manifest.permission.ACCEPT_HANDOVER to 28,
        Manifest.permission.ACCESS_MEDIA_LOCATION to 29,
        Manifest.permission.ACTIVITY_RECOGNITION to 29,
        Manifest.permission.ACCESS_BACKGROUND_LOCATION to 29,
        Manifest.permission.BLUETOOTH_SCAN to 31,
        Manifest.permission.BLUETOOTH_CONNECT to 31,
        Manifest.permission.BLUETOOTH_ADVERTISE to 31,
        Manifest.permission.UWB_RANGING to 31,
        Manifest.permission.READ_MEDIA_IMAGES to 33,
        Manifest.permission.READ_MEDIA_VIDEO to 33,
        Manifest.permission.READ_MEDIA_AUDIO to 33,
        Manifest.permission.POST_NOTIFICATIONS to 33,
        Manifest.permission.NEARBY_WIFI_DEVICES to 33,
        Manifest.permission.BODY_SENSORS_BACKGROUND to 33,
        Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED to 34,
    )
}
