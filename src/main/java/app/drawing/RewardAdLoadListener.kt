/*
 * Load callback with two outcomes. On failure it clears the holder's ad and shows a short toast
 * with the error code. On success it stores the received object in the holder and then runs the
 * handler.
 */
package app.drawing

import android.util.Log
import android.widget.Toast

// : Class to handle loading of the RewardedAd completes or fails ...
    class RewardAdLoadListener (holder : RewardAdHolder, handler: ()->Unit) : a.c.b.a.a.d0.c_2() {
        private val holder  : RewardAdHolder = holder
        private val handler : ()->Unit = handler
        
        override fun a(p0: a.c.b.a.a.l) {
            // Handle the error.
            Log.d(this::class.java.simpleName, "onAdFailedToLoad")
            holder.rewardedAd = null
            Toast.makeText(holder.activity,"Sorry ,failed to load. This function is not work.(error code:${p0.a_5})",Toast.LENGTH_SHORT).show()
        }

        override fun b(p0: Any) {
            // This cast is unchecked, so an object of any other type throws before the holder
            // changes.
            var adRe    = p0 as a.c.b.a.a.d0.b_2
            Log.d(this::class.java.simpleName, "onAdLoaded")
            holder.rewardedAd = adRe
            handler()
        }

    }
