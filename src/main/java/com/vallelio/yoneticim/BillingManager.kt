/*
 * Wraps a Play Billing client to check, price and sell a single yearly subscription, and reports
 * every outcome only through the three constructor callbacks. start connects, or refreshes if
 * already connected. refresh fires two independent asynchronous queries: owned subscriptions,
 * which drive the entitlement flag, and product details, which drive the offer text. Both
 * loadOfferText and launchPurchase go through queryProductDetails, which resolves the product and
 * picks an offer token for the fixed base plan. Purchase results arrive in onPurchasesUpdated, and
 * a purchased entry found there or in the owned-purchases query is acknowledged before being
 * reported active.
 */
package com.vallelio.yoneticim

import android.app.Activity
import android.content.Context
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams

class BillingManager(
    context: Context,
    private val onSubscriptionStateChanged: (Boolean) -> Unit,
    private val onOfferTextChanged: (String) -> Unit,
    private val onMessage: (String) -> Unit
) : PurchasesUpdatedListener {
    /**
     * When this is null, launchPurchase refuses to open the purchase screen.
     */
    private val activity = findActivity(context)
    /**
     * Registers this object as the purchase listener, so the result of every billing flow lands in
     * onPurchasesUpdated.
     */
    private val billingClient = BillingClient.newBuilder(context.applicationContext)
        .setListener(this)
        .enablePendingPurchases(
            PendingPurchasesParams.newBuilder()
                .enableOneTimeProducts()
                .build()
        )
        .build()

    fun start() {
        // With a ready client it only re-runs the queries instead of opening a second connection.
        if (billingClient.isReady) {
            refresh()
            return
        }
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    refresh()
                } else {
                    // A failed setup reports not subscribed, so a stale true state is cleared.
                    onSubscriptionStateChanged(false)
                    onMessage("Google Play bağlantısı kurulamadı: ${billingResult.debugMessage}")
                }
            }

            // Only reports the loss; reconnection happens when start is called again, which
            // launchPurchase does whenever the client isn't ready.
            override fun onBillingServiceDisconnected() {
                onMessage("Google Play bağlantısı kesildi. Tekrar deneyebilirsiniz.")
            }
        })
    }

    /**
     * The two queries run independently, so their callbacks may arrive in either order; each
     * drives a different callback.
     */
    fun refresh() {
        queryActiveSubscription()
        loadOfferText()
    }

    fun launchPurchase() {
        val hostActivity = activity
        if (hostActivity == null) {
            onMessage("Satın alma ekranı açılamadı.")
            return
        }
        // This attempt is dropped rather than queued; the user must try again after the connection
        // from start completes.
        if (!billingClient.isReady) {
            onMessage("Google Play hazırlanıyor. Birkaç saniye sonra tekrar deneyin.")
            start()
            return
        }
        // Runs only when product details and an offer token were found; otherwise
        // queryProductDetails has already reported the problem.
        queryProductDetails { productDetails, offerToken ->
            val productParams = BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(productDetails)
                .setOfferToken(offerToken)
                .build()
            val flowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(listOf(productParams))
                .build()
            // A non-OK result means the sheet did not open; the outcome of a sheet that did open
            // arrives in onPurchasesUpdated.
            val result = billingClient.launchBillingFlow(hostActivity, flowParams)
            if (result.responseCode != BillingClient.BillingResponseCode.OK) {
                onMessage("Satın alma başlatılamadı: ${result.debugMessage}")
            }
        }
    }

    private fun queryActiveSubscription() {
        val params = QueryPurchasesParams.newBuilder()
            .setProductType(BillingClient.ProductType.SUBS)
            .build()
        // A query error counts as no subscription, so entitlement fails closed.
        billingClient.queryPurchasesAsync(params) { billingResult, purchases ->
            if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
                onSubscriptionStateChanged(false)
                return@queryPurchasesAsync
            }
            // Only a PURCHASED entry for PRODUCT_ID counts; pending purchases and other products
            // leave the state false.
            val activePurchase = purchases.firstOrNull {
                it.products.contains(PRODUCT_ID) && it.purchaseState == Purchase.PurchaseState.PURCHASED
            }
            if (activePurchase != null) {
                // Acknowledgement runs asynchronously, and its outcome does not change the true
                // state reported next.
                acknowledgeIfNeeded(activePurchase)
                onSubscriptionStateChanged(true)
            } else {
                onSubscriptionStateChanged(false)
            }
        }
    }

    private fun loadOfferText() {
        // Finds the offer chosen by queryProductDetails again through its token, to read that
        // offer's pricing phases.
        queryProductDetails { productDetails, offerToken ->
            val offer = productDetails.subscriptionOfferDetails
                ?.firstOrNull { it.offerToken == offerToken }
            val phases = offer?.pricingPhases?.pricingPhaseList.orEmpty()
            // Example: phases of 0 and 49990000 micros give hasFreePhase true and the second phase
            // as paidPhase, so the trial text with its formatted price is shown. A single paid
            // phase gives the price-only text, and no paid phase gives the fixed label.
            val hasFreePhase = phases.any { it.priceAmountMicros == 0L }
            val paidPhase = phases.lastOrNull { it.priceAmountMicros > 0L }
            val price = paidPhase?.formattedPrice.orEmpty()
            val text = when {
                hasFreePhase && price.isNotBlank() -> "14 gün ücretsiz • Sonrasında $price / yıl"
                price.isNotBlank() -> "$price / yıl"
                else -> "Yıllık abonelik"
            }
            onOfferTextChanged(text)
        }
    }

    /**
     * Every failure path reports a message and returns without calling onReady, so callers are
     * called back only on success.
     */
    private fun queryProductDetails(onReady: (ProductDetails, String) -> Unit) {
        val product = QueryProductDetailsParams.Product.newBuilder()
            .setProductId(PRODUCT_ID)
            .setProductType(BillingClient.ProductType.SUBS)
            .build()
        val params = QueryProductDetailsParams.newBuilder()
            .setProductList(listOf(product))
            .build()
        billingClient.queryProductDetailsAsync(params) { billingResult, result ->
            if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
                onMessage("Abonelik bilgisi alınamadı: ${billingResult.debugMessage}")
                return@queryProductDetailsAsync
            }
            // Only the first entry whose id matches PRODUCT_ID is used.
            val productDetails = result.productDetailsList.firstOrNull { it.productId == PRODUCT_ID }
            if (productDetails == null) {
                onMessage("Google Play'de $PRODUCT_ID aboneliği bulunamadı.")
                return@queryProductDetailsAsync
            }
            // Offers of other base plans are dropped; if none remain, the not-found message below
            // is sent.
            val offers = productDetails.subscriptionOfferDetails.orEmpty()
                .filter { it.basePlanId == BASE_PLAN_ID }
            // Prefer an offer with a free phase, otherwise take the first offer of the base plan
            val offer = offers.firstOrNull { it.pricingPhases.pricingPhaseList.any { phase -> phase.priceAmountMicros == 0L } }
                ?: offers.firstOrNull()
            if (offer == null) {
                onMessage("Yıllık abonelik teklifi bulunamadı.")
                return@queryProductDetailsAsync
            }
            onReady(productDetails, offer.offerToken)
        }
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                // Only the first purchase containing PRODUCT_ID is examined.
                val purchase = purchases?.firstOrNull { PRODUCT_ID in it.products }
                // A missing purchase or any other state falls to else and reports not subscribed.
                when (purchase?.purchaseState) {
                    Purchase.PurchaseState.PURCHASED -> {
                        acknowledgeIfNeeded(purchase)
                        onSubscriptionStateChanged(true)
                        onMessage("Aboneliğiniz etkinleştirildi.")
                    }
                    Purchase.PurchaseState.PENDING -> {
                        onSubscriptionStateChanged(false)
                        onMessage("Ödemeniz beklemede. Google Play işlemi tamamladığında erişim açılacaktır.")
                    }
                    else -> onSubscriptionStateChanged(false)
                }
            }
            BillingClient.BillingResponseCode.USER_CANCELED -> onMessage("Satın alma iptal edildi.")
            // Re-runs the owned-purchase query, which acknowledges the purchase if needed and
            // reports it active.
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> refresh()
            else -> onMessage("Satın alma işlemi tamamlanamadı: ${billingResult.debugMessage}")
        }
    }

    /**
     * Play Billing refunds purchases that are left unacknowledged. A failed acknowledgement is
     * only reported here, and a later refresh that finds the purchase again retries it.
     */
    private fun acknowledgeIfNeeded(purchase: Purchase) {
        if (purchase.isAcknowledged) return
        val params = AcknowledgePurchaseParams.newBuilder()
            .setPurchaseToken(purchase.purchaseToken)
            .build()
        billingClient.acknowledgePurchase(params) { result ->
            if (result.responseCode != BillingClient.BillingResponseCode.OK) {
                onMessage("Satın alma onayı tamamlanamadı: ${result.debugMessage}")
            }
        }
    }

    fun close() {
        // A client that is not ready, for example one still connecting, is left as it is.
        if (billingClient.isReady) {
            billingClient.endConnection()
        }
    }

    /**
     * These are the ids that the product query and the purchase filters match; a mismatch with the
     * Play listing leads to the not-found messages.
     */
    companion object {
        const val PRODUCT_ID = "annual_standard"
        const val BASE_PLAN_ID = "annual"
    }
}
