package app.billing

import android.content.Context
import com.facebook.appevents.iap.InAppPurchaseBillingClientWrapper
import com.facebook.appevents.iap.InAppPurchaseLoggerManager
import com.facebook.appevents.iap.InAppPurchaseUtils
import com.facebook.internal.instrument.crashshield.CrashShieldHandler

object PurchaseLogger {
    @JvmStatic
    fun initialize(context: Context) {
        if (CrashShieldHandler.isObjectCrashing(PurchaseLogger::class.java)) return
        // Any Throwable goes to CrashShieldHandler.handleThrowable instead of reaching the caller.
        try {
            // Stops before registering anything when this billing class name resolves to null.
            if (InAppPurchaseUtils.getClass("com.android.billingclient.api.Purchase") == null) return
            val tracker = InAppPurchaseBillingClientWrapper.Companion
            val billingClientWrapper = tracker.getOrCreateInstance(context)
            // Registers only when billingClientWrapper exists and the billing service is connected.
            if (billingClientWrapper != null && tracker.isServiceConnected.get()) {
                // Both branches pass "inapp" and a Runnable that calls flushEvents. Only the
                // method chosen on billingClientWrapper differs.
                if (InAppPurchaseLoggerManager.eligibleQueryPurchaseHistory()) {
                    billingClientWrapper.queryPurchaseHistory("inapp", object : Runnable {
                        public override fun run() {
                            if (CrashShieldHandler.isObjectCrashing(this)) return
                            try {
                                flushEvents()
                            } catch (t: Throwable) {
                                CrashShieldHandler.handleThrowable(t, this)
                            }
                        }
                    })
                } else billingClientWrapper.queryPurchase("inapp", object : Runnable {
                    public override fun run() {
                        if (CrashShieldHandler.isObjectCrashing(this)) return
                        try {
                            flushEvents()
                        } catch (t: Throwable) {
                            CrashShieldHandler.handleThrowable(t, this)
                        }
                    }
                })
            }
        } catch (t: Throwable) {
            CrashShieldHandler.handleThrowable(t, PurchaseLogger::class.java)
        }
    }

    private fun flushEvents() {
        if (CrashShieldHandler.isObjectCrashing(this)) return
        try {
            val tracker = InAppPurchaseBillingClientWrapper.Companion
            // The purchase map must be handed over before it is cleared, or filterPurchaseLogging would get it already emptied.
            InAppPurchaseLoggerManager.filterPurchaseLogging(tracker.purchaseDetailsMap, tracker.skuDetailsMap)
            tracker.purchaseDetailsMap.clear()
        } catch (t: Throwable) {
            CrashShieldHandler.handleThrowable(t, this)
        }
    }
}
