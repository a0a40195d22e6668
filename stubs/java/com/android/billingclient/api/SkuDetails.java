// Stand-in for Google Play Billing's product details, made from a sku, a price in micros and a currency.
package com.android.billingclient.api;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class SkuDetails {

    private final String sku;
    private final long priceAmountMicros;
    private final String currencyCode;

    SkuDetails(String sku, long priceAmountMicros, String currencyCode) {
        this.sku = sku;
        this.priceAmountMicros = priceAmountMicros;
        this.currencyCode = currencyCode;
    }

    public String getSku() {
        return sku;
    }

    /**
     * Gives the currency code plus two decimals, e.g. 990000 micros in USD becomes "USD 0.99", not
     * the store's localized price text.
     */
    public String getPrice() {
        return String.format(Locale.US, "%s %.2f", currencyCode, priceAmountMicros / 1_000_000.0);
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return currencyCode;
    }

    public String getTitle() {
        return sku;
    }

    public String getDescription() {
        return "Product " + sku;
    }

    @Override
    public String toString() {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("productId", sku);
        json.put("price", getPrice());
        json.put("price_amount_micros", priceAmountMicros);
        json.put("price_currency_code", currencyCode);
        json.put("title", getTitle());
        json.put("description", getDescription());
        return new JSONObject(json).toString();
    }
}
