package app.drawing

import android.app.Activity

/**
 * Holds the activity, the id and the loaded ad object, which starts as null; adUnitId simply
 * returns the id.
 */
class RewardAdHolder(activity: Activity, id : String) {
        public val activity : Activity = activity
        public val rewardId : String = id
        public val adUnitId : String get() = rewardId
        public var rewardedAd : a.c.b.a.a.d0.b_2? = null
}
