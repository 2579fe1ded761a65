package app.billing

import android.content.Context
import com.facebook.appevents.iap.InAppPurchaseBillingClientWrapper as c_2
import com.facebook.appevents.iap.InAppPurchaseLoggerManager as e_2
import com.facebook.appevents.iap.InAppPurchaseUtils as h_2
import com.facebook.internal.instrument.crashshield.CrashShieldHandler as a_2

object PurchaseLogger {
    @JvmStatic
    fun initialize(context: Context) {
        if (a_2.isObjectCrashing(PurchaseLogger::class.java)) return
        // Any Throwable goes to a_2.handleThrowable instead of reaching the caller.
        try {
            // Stops before registering anything when this billing class name resolves to null.
            if (h_2.getClass("com.android.billingclient.api.Purchase") == null) return
            val tracker = c_2.Companion
            val tracker2 = tracker.getOrCreateInstance(context)
            // Registers only when tracker2 exists and the billing service is connected.
            if (tracker2 != null && tracker.isServiceConnected.get()) {
                // Both branches pass "inapp" and a Runnable that calls flushEvents. Only the
                // method chosen on tracker2 differs.
                if (e_2.eligibleQueryPurchaseHistory()) {
                    tracker2.queryPurchaseHistory("inapp", object : Runnable {
                        public override fun run() {
                            if (a_2.isObjectCrashing(this)) return
                            try {
                                flushEvents()
                            } catch (t: Throwable) {
                                a_2.handleThrowable(t, this)
                            }
                        }
                    })
                } else tracker2.queryPurchase("inapp", object : Runnable {
                    public override fun run() {
                        if (a_2.isObjectCrashing(this)) return
                        try {
                            flushEvents()
                        } catch (t: Throwable) {
                            a_2.handleThrowable(t, this)
                        }
                    }
                })
            }
        } catch (t: Throwable) {
            a_2.handleThrowable(t, PurchaseLogger::class.java)
        }
    }

    private fun flushEvents() {
        if (a_2.isObjectCrashing(this)) return
        try {
            val tracker = c_2.Companion
            // The purchase map must be handed over before it is cleared, or filterPurchaseLogging would get it already emptied.
            e_2.filterPurchaseLogging(tracker.purchaseDetailsMap, tracker.skuDetailsMap)
            tracker.purchaseDetailsMap.clear()
        } catch (t: Throwable) {
            a_2.handleThrowable(t, this)
        }
    }
}
