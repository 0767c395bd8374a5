// Stand-in for Play Billing's ProxyBillingActivity, the activity a buy intent is handed to. There is no
// store here, so no buy intent ever reaches it.
package com.android.billingclient.api

import android.app.Activity

class ProxyBillingActivity : Activity()
