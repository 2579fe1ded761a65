/*
 * Lets the user choose one of three coin packs, buy it through Google Play Billing, report each
 * purchase state to the app's server and add the coins locally. onCreate builds the billing client
 * and connects. A successful setup queries the three in-app products, and their arrival triggers a
 * server check for a purchase token still pending. Tapping buy starts the billing flow; its result
 * reaches onPurchasesUpdated, is consumed, then posted and credited. The chosen product id lives
 * in a companion field, and the payment state in PreferenceStore.
 */
package com.gartalix.features.account.activities

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Toast
import app.base.BaseActivity
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.volley.Request
import com.android.volley.Response
import com.gartalix.App
import com.gartalix.R
import app.chat.model.CoinsAdded
import org.greenrobot.eventbus.EventBus
import network.FormPostRequest
import app.prefs.PreferenceStore
import app.util2.AppConstants
import app.util2.VolleyRequests

/**
 * The activity is its own click listener for the three pack images and the buy button, and its own
 * purchase listener, which onCreate hands to the billing client.
 */
class BuySoloCoins : BaseActivity(), View.OnClickListener, PurchasesUpdatedListener {

    /**
     * The packs for 50, 100 and 500 coins in that order; the selected one is drawn with zero
     * padding and its selected drawable, the other two with 12 pixels of padding.
     */
    private var order1: ImageView? = null
    private var order2: ImageView? = null
    private var order3: ImageView? = null

    /**
     * Nullable because they are filled from findViewById in onCreate; onClick dereferences them
     * with !!, so the layout must contain all of them.
     */
    private var buy: Button? = null
    private var progressBar: ProgressBar? = null
    /**
     * Built in onCreate before startBillingConnection is first called; being lateinit, any earlier
     * use throws.
     */
    private lateinit var billingClient: BillingClient
    /**
     * Starts empty and is replaced by the query result in querySkuDetails; while it is empty,
     * tapping buy finds no match and shows the connection error instead of a purchase flow.
     */
    private var skuDetails: List<SkuDetails> = mutableListOf()


    companion object {
        // Product id of the chosen pack, one of solo_50, solo_100 or solo_500. As a companion
        // field it is shared by every instance of the activity, so onCreate resets it. It is also
        // the fallback pack when a pending token has no stored product id.
        private var selectedSku = "solo_100"
    }

    private fun showConnectionError() {
        // Shown when the chosen product has no loaded details or the client is not ready.
        Toast.makeText(this,
                       "Please check your Internet Connection and retry",
                       Toast.LENGTH_SHORT).show()
        // Reconnecting reruns the setup chain, so a successful connection reloads the product
        // details and repeats the pending purchase check before the user taps buy again.
        startBillingConnection()
    }

    /**
     * Establishes a connection to the billing client.
     */
    private fun startBillingConnection() {
        // The connection is asynchronous; the product query and pending check wait for this
        // callback.
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // Only a successful setup continues the chain; any other code is dropped without a
                // message, leaving skuDetails as it was.
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    Log.i(logTag(),"Billing client successfully set up")
                    // Product details are queried only here, once the client is connected.
                    querySkuDetails()
                }
            }

            override fun onBillingServiceDisconnected() {
                // No reconnect starts here; the next one comes from showConnectionError after a
                // buy tap fails.
                Log.i(logTag(),"Billing service disconnected")
            }

        })
    }

    /**
     * Posts the user id to the server and receives the purchase token
     * of a pending purchase, if there is one.
     */
    private fun checkPendingPurchases() {
        var preferenceStore = PreferenceStore(this)
        // nothing to do if we have no pending purchases
        if (preferenceStore.getPaymentState() == 1) {
            // State 1 means the last reported purchase was settled, so the server is not asked;
            // any other stored state leads on to the server check.
            return
        }
        // The response body is treated as a purchase token unless it is empty or "0"; both of
        // those mean nothing is pending and set the local state to 1.
        val stringRequest = object : FormPostRequest(Request.Method.POST,
                                                     AppConstants.BASE_URL + AppConstants.PENDING_PURCHASE_PATH,
                                                     Response.Listener
                                                     { response ->
                                                         if (!response.isNullOrEmpty()) {
                                                             if (response != "0") {
                                                                 // The consume result decides the outcome:
                                                                 // ITEM_NOT_OWNED marks the purchase as not
                                                                 // purchased, OK marks it purchased and credits the
                                                                 // pack, and any other code leaves the stored state
                                                                 // untouched so the next check retries.
                                                                 val consumeParams = ConsumeParams.newBuilder()
                                                                         .setPurchaseToken(response).build()
                                                                 billingClient.consumeAsync(
                                                                         consumeParams
                                                                 ) { billingResult, _ ->
                                                                     when (
                                                                             billingResult.responseCode) {
                                                                         BillingClient.BillingResponseCode.ITEM_NOT_OWNED -> {
                                                                             // Reports -1 to the server; the local state ends at
                                                                             // -1 whichever of the two writes runs last.
                                                                             postPaymentState(
                                                                                     -1,
                                                                                     response)
                                                                             preferenceStore
                                                                                     .setPaymentState(
                                                                                             -1)
                                                                         }

                                                                         BillingClient.BillingResponseCode.OK -> {
                                                                             postPaymentState(
                                                                                     1,
                                                                                     response)
                                                                             // don't forget to
                                                                             // update shared pref !
                                                                             preferenceStore
                                                                                     .setPaymentState(
                                                                                             1)
                                                                             // The pack is looked up by the token in the
                                                                             // activity's private preferences, where
                                                                             // handlePurchase stored it while the purchase was
                                                                             // pending; with no entry the current selection is
                                                                             // credited. For example a token saved with solo_500
                                                                             // credits 500 coins even if solo_100 is selected
                                                                             // now. The !! holds because the default is a
                                                                             // non-null string.
                                                                             onPaymentSuccess(getPreferences(MODE_PRIVATE).getString(response, selectedSku)!!)
                                                                         }

                                                                         else -> Unit
                                                                     }
                                                                 }
                                                             } else {
                                                                 // A "0" answer means the server has no pending
                                                                 // token, so the state is marked settled and the next
                                                                 // setup skips the check.
                                                                 preferenceStore
                                                                         .setPaymentState(
                                                                                 1)
                                                             }
                                                         } else {
                                                             // we have nothing pending
                                                             preferenceStore
                                                                     .setPaymentState(
                                                                             1)
                                                         }
                                                     },
                                                     Response.ErrorListener
                                                     { error ->
                                                         error.printStackTrace()
                                                     }) {
            // Supplies the form body; the user id comes from the PreferenceStore created at the
            // start of checkPendingPurchases.
            override fun getParams(): Map<String, String>? {
                val params: MutableMap<String, String> = HashMap()
                params.put("userid", preferenceStore.getUserId())
                return params
            }
        }
        // Queued through the shared Volley helper, so the response handling above runs later,
        // after this method has returned.
        VolleyRequests.addStringRequest(stringRequest)
    }

    /**
     * Consumes the purchase when it is purchased and reports it to the server;
     * a pending purchase is reported to the server as pending.
     * @param purchase purchase, can't be null
     */
    private fun handlePurchase(purchase: Purchase) {

        // Only non-null purchases from onPurchasesUpdated arrive here, through processPurchase.
        when (purchase.purchaseState) {
            Purchase.PurchaseState.PURCHASED -> {
                // Hides the spinner that an earlier pending update may have shown.
                progressBar?.visibility = View.GONE
                val consumeParams = ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.purchaseToken)
                        .build()
                // Consuming lets the same pack be bought again; coins are credited and the server
                // told only when the consume reports OK, so a failed consume credits and reports
                // nothing.
                billingClient.consumeAsync(consumeParams
                                      ) { billingResult, _ ->
                    when (billingResult.responseCode){
                        BillingClient.BillingResponseCode.OK -> {
                            val token = purchase.purchaseToken // null checks done earlier
                            postPaymentState(1, token)
                            // Credits the purchase's first product id rather than selectedSku, so
                            // changing the selection during the flow does not change the pack
                            // credited.
                            onPaymentSuccess(purchase.products.first())
                        }
                    }
                }
            }
            Purchase.PurchaseState.PENDING -> {
                Toast.makeText(App.factory.getContext(),
                               "Please wait on this screen while we are " + "checking the payment..",
                               Toast.LENGTH_LONG).show()
                // The spinner stays visible until a later PURCHASED update hides it.
                progressBar?.visibility = View.VISIBLE
                // tell the server that the purchase is pending
                val token = purchase.purchaseToken //null checked earlier
                // the pack is credited by the pending purchase check once it is paid
                getPreferences(MODE_PRIVATE).edit().putString(token, purchase.products.first()).apply()
                // Storing the token's product id first lets checkPendingPurchases credit the right
                // pack later; state 0 is also stored locally, so the next setup asks the server
                // about this token.
                postPaymentState(0, token)
            }
            // An unspecified state is neither credited nor reported.
            Purchase.PurchaseState.UNSPECIFIED_STATE -> {
                // nothing much to do here !
            }
        }

    }

    /**
     * Handles a purchase from the purchase updates, skipping missing ones.
     */
    private fun processPurchase(purchase: Purchase?) {
        if (purchase != null) {
            handlePurchase(purchase)
        }
    }

    /**
     * Post purchase state to our server and store it in the preferences.
     * @param paymentState state of payment transaction (1 purchased, 0 pending, -1 not purchased)
     * @param purchaseToken token received from acknowledged purchase
     */
    private fun postPaymentState(paymentState: Int, purchaseToken: String) {
        // The listeners only log, so a failed post is not retried; the local state is written in
        // getParams regardless of the response.
        val stringRequest = object : FormPostRequest(Request.Method.POST,
                                                     AppConstants.BASE_URL + AppConstants.PAYMENT_STATE_PATH,
                                                     Response.Listener
                                                     { response ->
                                                         Log.i(logTag(),"postPaymentRequest: paymentstate:$paymentState purchaseToken:$purchaseToken")
                                                     },
                                                     Response.ErrorListener
                                                     { error ->
                                                         error.printStackTrace()
                                                         Log.i(logTag(),"postPaymentRequest:failure")
                                                     }) {
            // Besides building the body from user id, state and token, this stores paymentState in
            // PreferenceStore, so the local state changes when the request asks for its
            // parameters, not when postPaymentState is called.
            override fun getParams(): MutableMap<String, String> {

                val params: MutableMap<String, String> = HashMap()
                var preferenceStore = PreferenceStore(this@BuySoloCoins)
                params.put("userid", preferenceStore!!.getUserId())
                params.put("state", paymentState.toString())
                params.put("purchaseToken", purchaseToken)
                preferenceStore.setPaymentState(paymentState)
                return params
            }
        }
        VolleyRequests.addStringRequest(stringRequest)
    }

    /**
     * Custom callback when payment is success. Adds the coins of the bought pack
     * and sends a custom signal to other parts of the app if there are any
     * listeners.
     */
    private fun onPaymentSuccess(sku: String) {
        // The default bus delivers the event to whatever subscribers are registered for
        // CoinsAdded.
        val eventBus = EventBus.getDefault()
        val preferenceStore = PreferenceStore(this)
        // Maps the product id to the coins added and the event payload: solo_100, for example,
        // adds 100 to the stored balance and yields CoinsAdded("100"); an unknown id adds nothing
        // and gives null.
        val coinsAdded = when (sku) {
            "solo_50" -> {
                preferenceStore.addCoins(50)
                CoinsAdded("50")
            }
            "solo_100" -> {
                preferenceStore.addCoins(100)
                CoinsAdded("100")
            }
            "solo_500" -> {
                preferenceStore.addCoins(500)
                CoinsAdded("500")
            }
            else -> null
        }
        eventBus.post(coinsAdded)
        // Uses the context from App.factory rather than the activity.
        Toast.makeText(App.factory.getContext(), "Payment Successful", Toast.LENGTH_SHORT).show()
    }

    /**
     * Queries the sku details of the coin packages, then checks for pending purchases.
     */
    private  fun querySkuDetails() {
        // These ids must match those in onClick and onPaymentSuccess; a product the store does not
        // return has no entry, and tapping buy for its pack shows the connection error.
        val skuList = listOf("solo_50",
                             "solo_100",
                             "solo_500")
        val params = SkuDetailsParams.newBuilder()
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP)
        // The first callback argument is a BillingResult despite its name and is only logged; only
        // the list decides what happens next.
        billingClient.querySkuDetailsAsync(params.build()){ responseCode, skuDetailsList ->
           Log.i(logTag(),"onSkuDetailsResponse ${responseCode.responseCode}")
            if (skuDetailsList != null) {
               // Replaces the previous list, so each reconnect refreshes the details.
               this.skuDetails = skuDetailsList
               // The pending check runs after every successful query, so each successful setup
               // repeats it.
               checkPendingPurchases()
           } else {
                // With no list, skuDetails keeps its previous content and no pending check runs.
                Log.i(logTag(),"No skus found from query")
            }
        }

    }

    /**
     * Receives the purchase updates from the billing client.
     * @param billingResult result of the purchase flow
     * @param purchases purchases made
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        // An OK result with a null list falls through to the error log below.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (purchase in purchases) {
                // Each purchase in the update is handled on its own, so several purchases in one
                // update are each consumed and credited.
                processPurchase(purchase)
            }
        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            Log.i(logTag(),"User cancelled purchase flow.")
        } else {
            Log.i(logTag(),"onPurchaseUpdated error: ${billingResult.responseCode}")
        }
    }

    /**
     * Handles clicks on the coin packages and the buy button
     */
    override fun onClick(view: View) {
        // Tapping a pack updates selectedSku, the three images, their padding and the buy label;
        // tapping buy acts on whatever selectedSku holds at that moment.
        when (view.id) {
            R.id.order1 -> {
                selectedSku = "solo_50"
                order1!!.setImageResource(R.drawable.coins50selected)
                // Zero padding lets the selected image fill its view, while the other two get 12
                // pixels on every side.
                order1!!.setPadding(0,
                                    0,
                                    0,
                                    0)
                order2!!.setPadding(12,
                                    12,
                                    12,
                                    12)
                order3!!.setPadding(12,
                                    12,
                                    12,
                                    12)
                order2!!.setImageResource(R.drawable.coins100)
                order3!!.setImageResource(R.drawable.coins500)
                buy!!.setText(R.string.buy_50_solo_coins)
            }

            R.id.order2 -> {
                buy!!.setText(R.string.buy_100_solo_coins)
                selectedSku = "solo_100"
                order1!!.setImageResource(R.drawable.coins50)
                order2!!.setPadding(0,
                                    0,
                                    0,
                                    0)
                order1!!.setPadding(12,
                                    12,
                                    12,
                                    12)
                order3!!.setPadding(12,
                                    12,
                                    12,
                                    12)
                order2!!.setImageResource(R.drawable.coins100selected)
                order3!!.setImageResource(R.drawable.coins500)
            }

            R.id.order3 -> {
                buy!!.setText(R.string.buy_500_solo_coins)
                selectedSku = "solo_500"
                order1!!.setImageResource(R.drawable.coins50)
                order3!!.setPadding(0,
                                    0,
                                    0,
                                    0)
                order2!!.setPadding(12,
                                    12,
                                    12,
                                    12)
                order1!!.setPadding(12,
                                    12,
                                    12,
                                    12)
                order2!!.setImageResource(R.drawable.coins100)
                order3!!.setImageResource(R.drawable.coins500selected)
            }
            R.id.buy -> {
                // Set when any loaded detail matches the selection; it stays false while the list
                // is empty or lacks that product.
                var isSelectedSkuPresend = false
                for (skuDetail in skuDetails) {
                    if (skuDetail.sku == selectedSku) {
                        // Every matching entry launches a flow, so duplicate details for one id
                        // would start more than one flow.
                        launchPurchaseFlow(skuDetail)
                        isSelectedSkuPresend = true
                    }
                }
                if (!isSelectedSkuPresend)
                    // Missing details lead to a reconnect, which reloads them, instead of a
                    // purchase.
                    showConnectionError()
            }
        }
    }

    /**
     * Start purchase flow with the selected sku
     * @param skuDetails details of the selected sku
     */
    private fun launchPurchaseFlow(skuDetails : SkuDetails) {
        // The flow is built from the queried details object, so it needs querySkuDetails to have
        // succeeded.
        val purchaseParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .build()
        // When the client is not ready, no flow is launched and a reconnect starts instead.
        if (billingClient.isReady) {
            // The outcome of the purchase arrives later in onPurchasesUpdated; this result only
            // tells whether the flow could start, and is only logged.
            val responseCode : BillingResult = billingClient.launchBillingFlow(this, purchaseParams)
            Log.i(logTag(),"launchPurchaseFlow result $responseCode")
        }
        else
            showConnectionError()
    }

    /**
     * Initializes the layout for this activity
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.buysolocoins)
        // Resets the shared selection to match the 100 coin pack highlighted below, whatever an
        // earlier instance left in it.
        selectedSku = "solo_100"

        // The casts are to nullable types, so a missing view gives null here and fails only later
        // at a !! in onClick.
        order1 = findViewById<View>(R.id.order1) as ImageView?
        order2 = findViewById<View>(R.id.order2) as ImageView?
        order3 = findViewById<View>(R.id.order3) as ImageView?

        buy = findViewById<View>(R.id.buy) as Button?
        progressBar = findViewById<View>(R.id.progressBar) as ProgressBar?

        //listen to events
        order1?.setOnClickListener(this)
        order2?.setOnClickListener(this)
        order3?.setOnClickListener(this)
        buy?.setOnClickListener(this)

        // Starting highlight for the default solo_100 pack: zero padding on it, 12 pixels on the
        // others, as onClick does.
        order2?.setPadding(0,
                           0,
                           0,
                           0)
        order1?.setPadding(12,
                           12,
                           12,
                           12)
        order3?.setPadding(12,
                           12,
                           12,
                           12)
        // enablePendingPurchases lets purchases arrive in the PENDING state that handlePurchase
        // reports, and setListener routes every purchase update to onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build()
        // Starts the chain of setup, product query and pending purchase check.
        startBillingConnection()
    }


}
