// Stand-in for Google Play Billing's purchase-flow parameters: the product and the obfuscated account id.
package com.android.billingclient.api;

public class BillingFlowParams {

    SkuDetails skuDetails;
    String obfuscatedAccountId;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setSkuDetails(SkuDetails skuDetails) {
            params.skuDetails = skuDetails;
            return this;
        }

        public Builder setObfuscatedAccountId(String obfuscatedAccountId) {
            params.obfuscatedAccountId = obfuscatedAccountId;
            return this;
        }

        /**
         * build hands back the builder's own instance, so setters called later still change it.
         */
        public BillingFlowParams build() {
            return params;
        }
    }
}
