/*
 * Drives the coin shop screen under Robolectric and checks that coins are credited only for a
 * completed purchase. Before each test, start opens a StubServer, seeds a balance of 3 coins and
 * registers the test on the default EventBus, so onCoinsAdded records every CoinsAdded amount.
 * After each test, stop undoes these steps in reverse. The unpaid test only clicks through the
 * packs. The paid test swaps the activity's private billingClient for PaidBillingClient by
 * reflection and feeds a purchase straight into onPurchasesUpdated.
 */
package com.gartalix.features.account.activities

import android.app.Activity
import android.os.Looper
import android.widget.Button
import app.chat.model.CoinsAdded
import app.prefs.PreferenceStore
import com.android.billingclient.api.*
import com.gartalix.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testutil.StubServer

@RunWith(RobolectricTestRunner::class)
class BuySoloCoinsTest {
    private lateinit var server: StubServer
    /**
     * Built with a null context and created on first use, which is start's setCoins call, so the
     * balance each test reads is the one it seeded.
     */
    private val prefs by lazy { PreferenceStore(null) }
    /**
     * JUnit makes a new instance for each test, so this list only holds the amounts posted during
     * the current test, in arrival order.
     */
    private val added = mutableListOf<String>()

    @Subscribe
    fun onCoinsAdded(event: CoinsAdded) {
        added += event.coinsadded
    }

    @Before
    fun start() {
        server = StubServer()
        prefs.setCoins("3")
        EventBus.getDefault().register(this)
    }

    @After
    fun stop() {
        // The default EventBus is process-wide. Without this it would keep every finished test
        // instance registered and keep delivering events to it.
        EventBus.getDefault().unregister(this)
        server.close()
    }

    @Test
    fun showsThePacksAndUnpaidAddsNoCoins() {
        val activity = Robolectric.buildActivity(BuySoloCoins::class.java).setup().get()
        val buy = activity.findViewById<Button>(R.id.buy)
        assertEquals("Buy 100 Solo coins", buy.text)
        // Selecting the order3 pack relabels the same buy button, as the next assertion shows.
        activity.findViewById<android.view.View>(R.id.order3).performClick()
        assertEquals("Buy 500 Solo coins", buy.text)
        buy.performClick()
        // Idling the main looper runs whatever the click posted before the balance is checked.
        shadowOf(Looper.getMainLooper()).idle()
        // No purchase was reported, so the seeded 3 must be unchanged and no CoinsAdded event may
        // have been posted.
        assertEquals(3, prefs.coins)
        assertEquals(emptyList<String>(), added)
    }

    @Test
    fun paidAddsTheBoughtPacksCoinsOnce() {
        val activity = Robolectric.buildActivity(BuySoloCoins::class.java).setup().get()
        // The swap happens after setup, so the consume that follows a purchase answers OK
        // synchronously instead of needing a real billing service.
        BuySoloCoins::class.java.getDeclaredField("billingClient").apply { isAccessible = true }.set(activity, PaidBillingClient())
        val ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build()
        activity.onPurchasesUpdated(ok, listOf(Purchase("""{"productId":"solo_50","purchaseToken":"t1","purchaseState":0}""", "")))
        shadowOf(Looper.getMainLooper()).idle()
        // 3 seeded coins plus the 50 from solo_50 gives 53. A single "50" event shows the purchase
        // was credited exactly once.
        assertEquals(53, prefs.coins)
        assertEquals(listOf("50"), added)
    }

    // set to paid by this test alone: a connected billing service that consumes every purchase it is given
    private class PaidBillingClient : BillingClient() {
        /**
         * One OK result shared by every override that returns or reports a result.
         */
        private val ok = BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build()
        /**
         * Answers within the call, passing back the consumed purchase's token, so any crediting
         * done in the listener completes before consumeAsync returns.
         */
        override fun consumeAsync(params: ConsumeParams, listener: ConsumeResponseListener) =
            listener.onConsumeResponse(ok, params.purchaseToken)
        override fun isReady() = true
        override fun getConnectionState() = ConnectionState.CONNECTED
        /**
         * Reports setup finished at once, so connecting never waits.
         */
        override fun startConnection(listener: BillingClientStateListener) = listener.onBillingSetupFinished(ok)
        override fun endConnection() {}
        override fun isFeatureSupported(feature: String) = ok
        override fun launchBillingFlow(activity: Activity, params: BillingFlowParams) = ok
        override fun showInAppMessages(a: Activity, p: InAppMessageParams, l: InAppMessageResponseListener) = ok
        /**
         * These overrides do nothing and never call their listeners. The tests do not rely on
         * them.
         */
        override fun acknowledgePurchase(p: AcknowledgePurchaseParams, l: AcknowledgePurchaseResponseListener) {}
        override fun launchPriceChangeConfirmationFlow(a: Activity, p: PriceChangeFlowParams, l: PriceChangeConfirmationListener) {}
        override fun queryProductDetailsAsync(p: QueryProductDetailsParams, l: ProductDetailsResponseListener) {}
        override fun queryPurchaseHistoryAsync(p: QueryPurchaseHistoryParams, l: PurchaseHistoryResponseListener) {}
        override fun queryPurchaseHistoryAsync(t: String, l: PurchaseHistoryResponseListener) {}
        override fun queryPurchasesAsync(p: QueryPurchasesParams, l: PurchasesResponseListener) {}
        override fun queryPurchasesAsync(t: String, l: PurchasesResponseListener) {}
        override fun querySkuDetailsAsync(p: SkuDetailsParams, l: SkuDetailsResponseListener) {}
    }
}
