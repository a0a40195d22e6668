// Stand-in for Google Play Billing's client: an in-memory store account (static) that knows no
// product and completes no payment unless a test says so.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    private static final Map<String, SkuDetails> products = new LinkedHashMap<>();
    private static final List<Purchase> owned = new ArrayList<>();
    private static boolean purchasesAllowed;
    private static int tokenCount;

    /** Test control: makes a product known to the store. */
    public static void addProduct(String sku, long priceAmountMicros, String currencyCode) {
        products.put(sku, new SkuDetails(sku, priceAmountMicros, currencyCode));
    }

    /** Test control: whether billing flows end in a payment (default false). */
    public static void allowPurchases(boolean allow) {
        purchasesAllowed = allow;
    }

    /** Test control: forgets products and owned purchases; purchases no longer allowed. */
    public static void reset() {
        products.clear();
        owned.clear();
        purchasesAllowed = false;
    }

    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        // The context is ignored here, while the Play Billing library connects through it.
        return new Builder();
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // ready turns true at once and setup always reports OK, while the library connects to the
        // Play Store service and can report an error.
        ready = true;
        post(() -> stateListener.onBillingSetupFinished(result(BillingResponseCode.OK)));
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        // skuType is ignored and every owned purchase comes back, while the library returns only
        // purchases of that type.
        return new Purchase.PurchasesResult(BillingResponseCode.OK, new ArrayList<>(owned));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener consumeListener) {
        String token = params.purchaseToken;
        boolean removed = owned.removeIf(p -> p.getPurchaseToken().equals(token));
        int code = removed ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        post(() -> consumeListener.onConsumeResponse(result(code), token));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener detailsListener) {
        List<SkuDetails> found = params.skus.stream().filter(products::containsKey).map(products::get).toList();
        post(() -> detailsListener.onSkuDetailsResponse(result(BillingResponseCode.OK), found));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String sku = params.skuDetails.getSku();
        if (owned.stream().anyMatch(p -> p.getSku().equals(sku))) {
            return result(BillingResponseCode.ITEM_ALREADY_OWNED);
        }
        if (purchasesAllowed && products.containsKey(sku)) {
            Purchase purchase = new Purchase(sku, "token-" + (++tokenCount), params.obfuscatedAccountId);
            owned.add(purchase);
            post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.OK),
                    Collections.singletonList(purchase)));
        } else {
            post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null));
        }
        return result(BillingResponseCode.OK);
    }

    private static BillingResult result(int code) {
        return new BillingResult(code, "");
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            // Builds even with no listener or without enablePendingPurchases, while the library's
            // build() throws.
            return new BillingClient(listener);
        }
    }
}
