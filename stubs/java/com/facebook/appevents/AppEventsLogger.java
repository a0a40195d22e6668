// Stand-in for Facebook's app events logger: events are printed and kept as "name {key=value, ...}".
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class AppEventsLogger {

    /** Events logged so far (test read-out). */
    public static final List<String> events = Collections.synchronizedList(new ArrayList<>());

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    /**
     * Sends nothing: the event is printed and added to events with its params sorted by key, e.g.
     * "name {a=1, b=2}".
     */
    public void logEvent(String name, Bundle params) {
        Map<String, Object> sorted = new TreeMap<>();
        if (params != null) {
            for (String key : params.keySet()) {
                sorted.put(key, params.get(key));
            }
        }
        String text = name + " " + sorted;
        System.out.println("AppEventsLogger " + text);
        events.add(text);
    }

    public void logPurchase(BigDecimal amount, Currency currency, Bundle params) {
        Bundle copy = params == null ? new Bundle() : new Bundle(params);
        copy.putString("fb_currency", currency.getCurrencyCode());
        copy.putString("amount", amount.toPlainString());
        logEvent("fb_mobile_purchase", copy);
    }
}
