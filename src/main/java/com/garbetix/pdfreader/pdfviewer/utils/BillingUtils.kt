/*
 * Sells ad removal through Google Play Billing for one activity. The product is either a one-time
 * in-app item or a monthly subscription, chosen by AppsharedPreference.isSubscriptionAllowed.
 * Building the class creates the client and connects to the billing service. Once setup succeeds,
 * a coroutine loads the product details and then checks existing purchases. New purchases come
 * through purchasesUpdatedListener into handlePurchase, and ownership is saved in
 * AppsharedPreference flags. launchPurchaseFlow only works after querySkuDetails has found a
 * product, and onDestroy closes the connection.
 */
package com.garbetix.pdfreader.pdfviewer.utils

import android.app.AlertDialog
import android.util.Log
import androidx.lifecycle.lifecycleScope
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.acknowledgePurchase
import com.android.billingclient.api.querySkuDetails
import com.garbetix.pdfreader.pdfviewer.BaseActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The activity serves as the builder context, the coroutine scope, the dialog host and the window
 * the billing sheet opens over.
 */
class BillingUtils(mainActivity: BaseActivity) {
    private var mActivity: BaseActivity = mainActivity
    var billingClient: BillingClient
    /**
     * Holds the product that querySkuDetails matched; it stays null until a query returns a
     * matching id, and launchPurchaseFlow needs it to be set.
     */
    private var foundSkuDetail: SkuDetails? = null
    /**
     * Set to true only by a successful setup, and back to false on disconnect or in onDestroy.
     */
    private var isBillingReady = false
    /**
     * Product id queried as an in-app item when subscriptions are not allowed.
     */
    private var removeAdsSku: String = "remove_ads"
    /**
     * Product id queried as a subscription when isSubscriptionAllowed is true.
     */
    private var montly_offer: String = "monthly_offer"
    /**
     * Acts only on an OK result with a non-null list, so cancelled or failed purchase flows change
     * nothing.
     */
    private val purchasesUpdatedListener = PurchasesUpdatedListener { billingResult, purchases ->
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (purchase in purchases) {
                // handlePurchase suspends and this callback does not, so each purchase gets its
                // own coroutine on the activity's lifecycle scope.
                mActivity.lifecycleScope.launch { handlePurchase(purchase) }
            }
        }
    }

    /**
     * The listener must be set on the builder so purchases from launchPurchaseFlow reach
     * handlePurchase.
     */
    init {
        // Set up the billing client
        billingClient = BillingClient.newBuilder(mainActivity)
            .setListener(purchasesUpdatedListener)
            .enablePendingPurchases()
            .build()

        // Connect to the billing service, then load product details and existing purchases
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    isBillingReady = true
                    // Both calls run in one coroutine, so the purchase check starts only after
                    // querySkuDetails has returned.
                    mActivity.lifecycleScope.launch {
                        querySkuDetails()
                        queryPurchase()
                    }
                }

            }

            // Only the flag is cleared here; no reconnect is attempted.
            override fun onBillingServiceDisconnected() {
                isBillingReady = false
            }
        })
    }


    /**
     * Runs only for the PURCHASED state while the ad flag is still false, so a pending purchase or
     * a repeat update for an owned item shows no dialog. The flag is set before acknowledging, and
     * queryPurchase then stores the purchase token.
     */
    suspend fun handlePurchase(purchase: Purchase) {
        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED && !AppsharedPreference.isAdPurchased) {
            AppsharedPreference.isAdPurchased = true
            showCongratulationsDialog()
            if (!purchase.isAcknowledged) {
                val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.purchaseToken)

                // The suspend acknowledgePurchase extension runs on the IO dispatcher, and its
                // result is not checked.
                withContext(Dispatchers.IO) {
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams.build())
                }
            }
            queryPurchase()
        }
    }

    /**
     * The dialog cannot be cancelled, so Dismiss is the only way out. Dismiss finishes the
     * activity and starts it again with its own intent.
     */
    private fun showCongratulationsDialog() {
        // Show congratulations message after successful purchase
        val builder = AlertDialog.Builder(mActivity)
        builder.setCancelable(false)
        builder.setTitle("Congratulations !!!")
        builder.setMessage("Thanks for purchase.\nYou are now a premuim user enjoy ads free experiance.")
        builder.setPositiveButton("Dismiss") { dialog, which ->
            // Restart the activity so the ad-free state takes effect
            var mIntent = mActivity.intent
            mActivity.finish()
            mActivity.startActivity(mIntent)
        }
        builder.show()

    }

    /**
     * Requests details for exactly one id. For example, when isSubscriptionAllowed is true the
     * list is ["monthly_offer"] with type SUBS; otherwise it is ["remove_ads"] with type INAPP.
     */
    suspend fun querySkuDetails() = coroutineScope {
        var skuDetailsList: List<SkuDetails>? = null

        var params = SkuDetailsParams.newBuilder()
        val skuList: MutableList<String> = arrayListOf()
        if (AppsharedPreference.isSubscriptionAllowed) {
            skuList.add(montly_offer)
            params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS)
        } else {
            skuList.add(removeAdsSku)
            params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP)
        }
        // Query the available product details based on params

        val skuDetailsResult = withContext(Dispatchers.IO) {
            billingClient.querySkuDetails(params.build())
        }
        // If the query fails and the list is null, foundSkuDetail keeps its previous value.
        skuDetailsList = skuDetailsResult.skuDetailsList

        // Keep the first matching product for the purchase flow
        skuDetailsList?.let { list ->
            for (skuDetails in list) {
                // The first entry matching either id wins, and a later call replaces it.
                if (skuDetails.sku.equals(removeAdsSku) || skuDetails.sku.equals(montly_offer)) {
                    foundSkuDetail = skuDetails
                    break
                }
            }
        }
    }

    /**
     * On the first run it checks in-app purchases, and checks subscriptions only if the in-app
     * list is empty. If both lists are empty it clears isFirstTime and runs action. If a
     * subscription is owned it clears isFirstTime without running action. After the first run it
     * queries only the configured product type.
     */
    fun queryPurchase(action: (() -> Unit)? = null) {
        if (AppsharedPreference.isFirstTime) {
            isInAppPurchased { itemPurchased ->
                if (!itemPurchased) {
                    isSubscriptionPurchased { itemPurchased ->
                        AppsharedPreference.isFirstTime = false
                        if (!itemPurchased) {
                            action?.invoke()
                        }
                    }
                }
            }
        } else {
            val type = if (AppsharedPreference.isSubscriptionAllowed) {
                BillingClient.SkuType.SUBS
            } else {
                BillingClient.SkuType.INAPP
            }
            // Only the first PURCHASED item is recorded. A non-empty list with no PURCHASED item
            // changes no flag and does not run action.
            billingClient.queryPurchasesAsync(type) { billingResult, productList ->
                if (productList.isNotEmpty()) {
                    // Update the user's access to the product
                    productList.forEach {
                        if (it.purchaseState == Purchase.PurchaseState.PURCHASED) {
                            AppsharedPreference.purchaseToken = it.purchaseToken

                            AppsharedPreference.isAdPurchased = true
                            if (!it.isAcknowledged) {
                                val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(it.purchaseToken)
                                mActivity.lifecycleScope.launch {
                                    withContext(Dispatchers.IO) {
                                        billingClient.acknowledgePurchase(acknowledgePurchaseParams.build())
                                    }
                                }
                            }
                            // Returning from the query callback also ends the forEach, so later
                            // items are not examined.
                            return@queryPurchasesAsync
                        }

                    }
                } else {
                    // The user doesn't own the product, handle accordingly
                    AppsharedPreference.isAdPurchased = false
                    // action runs only when the list is empty, for example to offer the purchase.
                    action?.invoke()
                }
            }
        }

    }


    /**
     * Logs the debug message of an acknowledgement result.
     */
    private val acknowledgePurchaseResponseListener = object : AcknowledgePurchaseResponseListener {
        override fun onAcknowledgePurchaseResponse(billingResult: BillingResult) {
            Log.d("BillingUtils", "purhcase acknowledge " + " ${billingResult.debugMessage}")
        }
    }

    /**
     * For a purchased in-app item it stores the token, sets the ad flag, acknowledges it if needed
     * and clears isFirstTime. The callback gets false only when the in-app list is empty.
     */
    private fun isInAppPurchased(itemPurchased: (Boolean) -> Unit) {
        val type = BillingClient.SkuType.INAPP
        billingClient.queryPurchasesAsync(type) { billingResult, productList ->
            if (productList.isNotEmpty()) {
                // Update the user's access to the product
                productList.forEach {
                    if (it.purchaseState == Purchase.PurchaseState.PURCHASED) {
                        AppsharedPreference.purchaseToken = it.purchaseToken

                        AppsharedPreference.isAdPurchased = true
                        if (!it.isAcknowledged) {
                            val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(it.purchaseToken)
                            mActivity.lifecycleScope.launch {
                                withContext(Dispatchers.IO) {
                                    billingClient.acknowledgePurchase(acknowledgePurchaseParams.build())
                                }
                            }
                        }
                        AppsharedPreference.isAdPurchased = true
                        AppsharedPreference.isFirstTime = false

                        return@queryPurchasesAsync
                    }

                }
            } else {
                // The user doesn't own the product, handle accordingly
                itemPurchased(false)

            }
        }
    }

    /**
     * Same steps for subscriptions, but it reports true for the first purchased one and false when
     * the list is empty. isFirstTime is left to the caller.
     */
    private fun isSubscriptionPurchased(itemPurchased: (Boolean) -> Unit) {
        val type = BillingClient.SkuType.SUBS
        billingClient.queryPurchasesAsync(type) { billingResult, productList ->
            if (productList.isNotEmpty()) {
                // Update the user's access to the product
                productList.forEach {
                    if (it.purchaseState == Purchase.PurchaseState.PURCHASED) {
                        AppsharedPreference.purchaseToken = it.purchaseToken

                        AppsharedPreference.isAdPurchased = true
                        if (!it.isAcknowledged) {
                            val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(it.purchaseToken)
                            mActivity.lifecycleScope.launch {
                                withContext(Dispatchers.IO) {
                                    billingClient.acknowledgePurchase(acknowledgePurchaseParams.build())
                                }
                            }
                        }
                        AppsharedPreference.isAdPurchased = true
                        itemPurchased(true)
                        return@queryPurchasesAsync
                    }

                }
            } else {
                // The user doesn't own the product, handle accordingly
                itemPurchased(false)
            }
        }
    }

    /**
     * Opens the Play purchase sheet for foundSkuDetail, and does nothing while that is still null.
     * The outcome arrives asynchronously in purchasesUpdatedListener, not through a return value
     * here.
     */
    fun launchPurchaseFlow(skuDetail: SkuDetails? = null) {
        var responseCode: Int? = null
        if (foundSkuDetail != null) {
            var activityResult: BillingFlowParams =
                BillingFlowParams.newBuilder().setSkuDetails(foundSkuDetail!!).build()
            responseCode = billingClient.launchBillingFlow(mActivity, activityResult).responseCode
        }
    }

    /**
     * Call this when the activity is destroyed; the client cannot be used after endConnection.
     */
    fun onDestroy() {
        isBillingReady = false
        billingClient.endConnection()
    }
}
