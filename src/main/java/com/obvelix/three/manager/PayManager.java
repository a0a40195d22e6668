/*
 * Wraps the Google Play Billing client to buy one-time in-app products and report each outcome to
 * a PayCallback. A caller first calls connect with a product bean, which opens the billing
 * connection if needed and runs doQuery. querySuccess then hands back the SkuDetails, and the
 * caller passes it with its own order number to doPay. doPay stores the order number in orderSn
 * and sends it to Play as the purchase's account id. Results come back through the listener built
 * in the constructor: purchased items are consumed in handlePurchase and reported with the account
 * id read back from the purchase. onResume uses checkHistory to consume purchases left over from
 * earlier sessions.
 */
package com.obvelix.three.manager;

import android.app.Activity;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.obvelix.three.R;
import com.obvelix.three.callback.PayCallback;
import com.obvelix.three.net.bean.ParamBean;
import com.obvelix.three.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class PayManager {

    /**
     * Holds the first product returned by the last successful doQuery; it is only passed back in
     * payCancel.
     */
    private SkuDetails sku;
    /**
     * Order number of the billing flow in progress. doPay sets it, and it is reset to "" after a
     * failure, a cancel, an already-owned result or a consumed purchase.
     */
    private String orderSn;
    private final BillingClient mBillingClient;
    private Activity activity;
    private PayCallback callback;

    public PayManager(Activity context, PayCallback callback) {
        this.activity = context;
        this.callback = callback;
        // Every purchase result from Play arrives here. The default branch covers any response
        // code not listed below, such as SERVICE_UNAVAILABLE, and reports payFail with the debug
        // message and code appended to the pay_fail text.
        PurchasesUpdatedListener purchasesUpdatedListener =
                (billingResult, purchases) -> {
                    LogUtil.logger("doc-state1", billingResult.getResponseCode() + "");
                    switch (billingResult.getResponseCode()) {
                        default:
                            callback.payFail(
                                    context.getString(R.string.pay_fail)
                                            + billingResult.getDebugMessage()
                                            + billingResult.getResponseCode() + ")", orderSn);
                            orderSn = "";
                            break;
                        case BillingClient.BillingResponseCode.OK:
                            // An OK result with a null list ends without any callback, and orderSn
                            // is kept.
                            if (purchases == null) {
                                return;
                            }
                            for (Purchase purchase : purchases) {
                                LogUtil.logger("doc-state2", purchase.getPurchaseState() + "");
                                if (purchase.getAccountIdentifiers() != null)
                                    LogUtil.logger("doc-order", purchase.getAccountIdentifiers().getObfuscatedAccountId());
                                // Only PURCHASED items are consumed here; PENDING ones are just
                                // logged and stay unconsumed until checkHistory finds them
                                // purchased.
                                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                    handlePurchase(purchase);
                                }
                            }
                            break;
                        case BillingClient.BillingResponseCode.USER_CANCELED:
                            callback.payCancel(orderSn, sku);
                            orderSn = "";
                            break;
                        // An already-owned item is reported as a cancel, orderSn is cleared, and
                        // then pending() is called.
                        case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                            callback.payCancel(orderSn, sku);
                            orderSn = "";
                            callback.pending();
                            break;
                    }
                };
        // Pending purchases are enabled, so a purchase can arrive in PENDING state, which the
        // listener above skips.
        mBillingClient = BillingClient.newBuilder(context).setListener(purchasesUpdatedListener)
                .enablePendingPurchases().build();
    }

    /**
     * Called on each resume to consume leftover purchases, connecting first if the client is not
     * ready.
     */
    public void onResume() {
        if (mBillingClient.isReady()) {
            checkHistory(null);
        } else {
            mBillingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingServiceDisconnected() {
                }


                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    // checkHistory runs even when setup did not return OK.
                    checkHistory(null);
                }
            });
        }
    }

    /**
     * Reads the cached INAPP purchases synchronously and consumes each PURCHASED one so it can be
     * bought again, then reports it through paySuccess. When skuDetails is given (the
     * already-owned retry from doPay) and a consumed purchase has the same SKU, the flow is
     * launched again with the current orderSn. Example: an unconsumed "gem_100" makes doPay return
     * ITEM_ALREADY_OWNED, so it is consumed here and doPay runs again for "gem_100".
     */
    private void checkHistory(SkuDetails skuDetails) {
        Purchase.PurchasesResult result = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
        List<Purchase> purchases = result.getPurchasesList();
        if (purchases != null && !purchases.isEmpty()
                && result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            LogUtil.logger("Doc-count", purchases.size() + "");
            for (Purchase item : purchases) {
                LogUtil.logger("Doc-state", item.getPurchaseState() + "");
                if (item.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    ConsumeParams consumeParams = ConsumeParams.newBuilder()
                            .setPurchaseToken(item.getPurchaseToken())
                            .build();
                    mBillingClient.consumeAsync(consumeParams, (billingResult, outToken) -> {
                        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            return;
                        }
                        AccountIdentifiers identifiers = item.getAccountIdentifiers();
                        // A consumed purchase without an account id is not reported.
                        if (identifiers != null && identifiers.getObfuscatedAccountId() != null) {
                            callback.paySuccess(item, identifiers.getObfuscatedAccountId());
                        }
                        if (skuDetails != null && item.getSku().equals(skuDetails.getSku())) {
                            doPay(skuDetails, orderSn);
                        }
                    });
                }
            }
        }

    }

    /**
     * A purchase without account identifiers returns early and stays unconsumed. orderId is the
     * order number doPay passed to Play, so success is tied to that order even if orderSn has
     * changed since.
     */
    private void handlePurchase(Purchase purchase) {
        if (purchase.getAccountIdentifiers() == null) {
            return;
        }
        String orderId = purchase.getAccountIdentifiers().getObfuscatedAccountId();
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
        ConsumeResponseListener listener = (billingResult, outToken) -> {
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                return;
            }
            callback.paySuccess(purchase, orderId);
            // orderSn is cleared only after a successful consume; a failed consume gives no
            // callback at all.
            orderSn = "";
        };
        mBillingClient.consumeAsync(consumeParams, listener);
    }

    /**
     * Package-private entry point that reuses a ready connection or opens one. A disconnect or a
     * setup failure is reported as payFail with an empty order number.
     */
    void connect(ParamBean.DataBean skuBean) {
        if (mBillingClient.isReady()) {
            doQuery(skuBean);
        } else {
            mBillingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingServiceDisconnected() {
                    callback.payFail(activity.getString(R.string.google_disconnect), "");
                }

                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        doQuery(skuBean);
                    } else {
                        callback.payFail(activity.getString(R.string.google_fail), "");
                    }
                }
            });
        }
    }

    /**
     * Queries a single INAPP SKU. An empty list gives queryFail; otherwise the first entry is
     * cached in sku and passed to querySuccess together with the original bean. A non-OK code or a
     * null list gives queryFail with the code appended.
     */
    private void doQuery(ParamBean.DataBean skuBean) {
        String skuId = skuBean.getSku_id();
        List<String> skuList = new ArrayList<>();
        skuList.add(skuId);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        mBillingClient.querySkuDetailsAsync(params.build(),
                (billingResult, skuDetailsList) -> {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                            && skuDetailsList != null) {
                        if (skuDetailsList.size() == 0) {
                            callback.queryFail(activity.getString(R.string.not_inquired));
                        } else {
                            sku = skuDetailsList.get(0);
                            callback.querySuccess(skuDetailsList.get(0), skuBean);
                            for (SkuDetails details : skuDetailsList) {
                                LogUtil.logger("detail", details.toString());
                            }
                        }
                    } else {
                        callback.queryFail(activity.getString(R.string.query_fail)
                                + billingResult.getResponseCode() + ")");
                    }
                });
    }

    /**
     * A null skuDetails gives payFail with the previous orderSn. Only the synchronous
     * ITEM_ALREADY_OWNED result is handled here; every other outcome arrives through the purchases
     * listener.
     */
    public void doPay(SkuDetails skuDetails, String orderSn) {
        if (skuDetails == null) {
            callback.payFail(activity.getString(R.string.not_inquired), this.orderSn);
            return;
        }
        this.orderSn = orderSn;
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails).setObfuscatedAccountId(orderSn).build();
        int responseCode = mBillingClient.launchBillingFlow(activity, billingFlowParams)
                .getResponseCode();
        switch (responseCode) {
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                // Consumes the owned copy, and checkHistory relaunches this purchase once the
                // consume succeeds.
                checkHistory(skuDetails);
                break;
        }
    }

}
