// Stand-in for Google Play Billing's purchase record: a purchased sku with its token and account id.
package com.android.billingclient.api;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Purchase {

    public static final class PurchaseState {
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    public static class PurchasesResult {
        private final int responseCode;
        private final List<Purchase> purchases;

        PurchasesResult(int responseCode, List<Purchase> purchases) {
            this.responseCode = responseCode;
            this.purchases = purchases;
        }

        public int getResponseCode() {
            return responseCode;
        }

        public List<Purchase> getPurchasesList() {
            return purchases;
        }
    }

    private final String sku;
    private final String purchaseToken;
    private final String obfuscatedAccountId;
    private final long purchaseTime = System.currentTimeMillis();

    Purchase(String sku, String purchaseToken, String obfuscatedAccountId) {
        this.sku = sku;
        this.purchaseToken = purchaseToken;
        this.obfuscatedAccountId = obfuscatedAccountId;
    }

    public String getOriginalJson() {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("productId", sku);
        json.put("purchaseToken", purchaseToken);
        json.put("purchaseState", getPurchaseState());
        json.put("obfuscatedAccountId", obfuscatedAccountId);
        json.put("purchaseTime", purchaseTime);
        return new JSONObject(json).toString();
    }

    /**
     * Not a real signature, only the token with a prefix, so it will not verify against a public
     * key as the library's signature does.
     */
    public String getSignature() {
        return "sig-" + purchaseToken;
    }

    /**
     * Always PURCHASED here, whereas the library reports PENDING for purchases still awaiting
     * payment.
     */
    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getSku() {
        return sku;
    }

    public AccountIdentifiers getAccountIdentifiers() {
        return obfuscatedAccountId == null ? null : new AccountIdentifiers(obfuscatedAccountId);
    }
}
