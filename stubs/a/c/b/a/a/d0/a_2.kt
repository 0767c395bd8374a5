// Stand-in for Google Mobile Ads' minified RewardItem: the public RewardItem under its minified name.
package a.c.b.a.a.d0

import com.google.android.gms.ads.rewarded.RewardItem

interface a_2 : RewardItem
