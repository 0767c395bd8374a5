/*
 * Initializes the mobile ads SDK and a banner, then sets the banner's visibility from two signed
 * timestamps kept in the "ad" preferences file. Each timestamp is stored beside a SHA-256 hex
 * signature and is trusted only when re-hashing it matches that signature. showBanner must be
 * called to apply the purchase and temporary-hide state, because construction alone leaves the
 * banner visible and loading.
 */
package app.drawing

import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import java.security.MessageDigest
import java.util.Date

class AdViewManager(
    activity: Activity,
    adContainerView: FrameLayout,
    adsBannerId: String,
    adsRewardId: String,
) {
    val rewardAdId : String
    val bannerManager : AdBannerLoader
    var adState: RewardAdHolder? = null

    companion object {
        private const val DEV_TEST_ID = "B3EEABB8EE11C2BE770B684D95219ECB"

        fun savePurchase(context: Context, paid: Boolean){
            // A purchase stores the current time and clearing stores 0. showBanner treats 0 as not
            // ad-free even though its signature still matches.
            writeSignedTimestamp(context, "ad", "purchased_date", if(paid) Date().time else 0L)
        }

        fun writeSignedTimestamp(context: Context, name:String, keyVal: String, timestamp: Long){
            context.run {
                val prefs = getSharedPreferences(name, Context.MODE_PRIVATE)
                val tsString = timestamp.toString()
                val result = this.run {
                    // The hashed text is a fixed prefix followed by the decimal timestamp, so each
                    // timestamp has exactly one matching signature.
                    val sign = "YOUR_SIGNING_SALT${tsString}"
                    // digest
                    val bytes = MessageDigest.getInstance("SHA-256").digest(sign.toByteArray())
                    // Each byte becomes two uppercase hex digits, giving a 64-character string.
                    bytes.joinToString("") {
                        "%02X".format(it)
                    }
                }
                with(prefs.edit()) {
                    putLong(keyVal, timestamp)
                    // The signature is saved under the value's key with "_p" appended, which is
                    // where readPurchaseState looks for it.
                    putString("${keyVal}_p", result)
                    apply()
                }
            }
        }
        fun readPurchaseState(context: Context, name:String, keyVal: String): Pair<Long, Boolean> {
            context.run{
                val pref = getSharedPreferences(name, Context.MODE_PRIVATE)
                val timeStamp = pref.getLong(keyVal, 0L)
                // A missing entry reads as timestamp 0 and an empty signature, which never equals
                // the 64-character hash, so the returned flag is false.
                val stored = pref.getString("${keyVal}_p", "")
                val tsString = "$timeStamp"
                val result = this.run {
                    val sign = "YOUR_SIGNING_SALT${tsString}"
                    // digest
                    val bytes = MessageDigest.getInstance("SHA-256").digest(sign.toByteArray())
                    bytes.joinToString("") {
                        "%02X".format(it)
                    }
                }
                return Pair(timeStamp, result == stored)
            }
        }
    }
    var bannerHidden = false
    private var adFree : Boolean = false
    val isAdFree: Boolean get() = adFree
    val isBannerHidden: Boolean get() = bannerHidden

    init {
        this.rewardAdId = adsRewardId
        val testDevices = listOf(DEV_TEST_ID)
        // The test device list is set before initialize, and the banner is created only after the
        // SDK is initialized.
        MobileAds.setRequestConfiguration(
            RequestConfiguration.Builder().setTestDeviceIds(testDevices)
                .build()
        )
        MobileAds.initialize(activity)
        // initialize banner
        bannerManager = AdBannerLoader(activity, adContainerView, adsBannerId)
    }

    fun showBanner(context: Context){
        val pair = readPurchaseState(context, "ad", "purchased_date")
        // The user is ad-free only when a nonzero purchase time carries a matching signature.
        adFree = pair.first != 0L && pair.second
        Log.d("AdViewManager", "showBanner:adfree=${adFree}")
        bannerHidden = false
        if (!adFree){
            val p = readPurchaseState(context, "ad", "t")
            Log.d("AdViewManager", "t:${p.first} d:${Date().time}")
            // The banner is hidden only while the "t" timestamp has a valid signature and is not
            // yet past. For example, a value one hour ahead of now hides it for that hour.
            if (p.second && p.first - Date().time >= 0) {
                bannerHidden = true
            }
        }
        // A hidden or ad-free state collapses the banner with GONE, so it also gives up its layout
        // space.
        if(bannerHidden || adFree) {
            bannerManager.adView.visibility = View.GONE
        } else {
            bannerManager.adView.visibility = View.VISIBLE
        }

    }
}
