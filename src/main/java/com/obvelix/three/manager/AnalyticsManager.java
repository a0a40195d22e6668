/*
 * Logs Facebook App Events for the game through one logger created from the Activity: a device
 * brand event at construction, registration, purchase start, cancel and completion, level
 * milestones, coin spending and earning, and achievements. Each method fills a fresh Bundle and
 * logs one event, or two for the milestone levels. Completed purchases are skipped on a test
 * server or when the sandbox preference is set.
 */
package com.obvelix.three.manager;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;

import com.android.billingclient.api.SkuDetails;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.obvelix.three.R;
import com.obvelix.three.constant.Constant;
import com.obvelix.three.net.bean.NetResultBean;
import com.obvelix.three.utils.LogUtil;
import com.obvelix.three.utils.PreferenceUtil;

import java.math.BigDecimal;
import java.util.Currency;

public class AnalyticsManager {

    private final AppEventsLogger logger;
    private Activity activity;

    AnalyticsManager(Activity context) {
        this.activity = context;
        logger = AppEventsLogger.newLogger(context);
        // Each new instance logs one Brand event with the device brand and model joined by a
        // hyphen.
        appLaunch();
    }

    private void appLaunch() {
        Bundle bundle = new Bundle();
        bundle.putString("brand", Build.BRAND + "-" + Build.MODEL);
        logger.logEvent("Brand", bundle);
    }

    //注册成功
    void registrationComplete(String method) {
        Bundle bundle = new Bundle();
        bundle.putString(AppEventsConstants.EVENT_PARAM_REGISTRATION_METHOD, method);
        logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION, bundle);
    }

    void purchase(NetResultBean.DataBean bean) {
        // A base URL containing "test1" counts as a test server, so no purchase is logged.
        if (activity.getString(R.string.base_url).contains("test1"))
            return;
        // A stored sandbox value of "1" also suppresses the purchase event.
        if ("1".equals(PreferenceUtil.getString(activity, Constant.SANDBOX))) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("product_id", bean.getSku_id());
        // Micros are divided by one million, so "4990000" logs as 4.99; a non-numeric amount or an
        // unknown currency code throws instead of logging.
        logger.logPurchase(BigDecimal.valueOf(Double.parseDouble(bean.getPrice_amount_micros()) / 1000000d),
                Currency.getInstance(bean.getPrice_currency_code()), bundle);
    }

    /**
     * 开始购买
     */
    void startPurchase(String productId) {
        Bundle bundle = new Bundle();
        bundle.putString("product_id", productId);
        logger.logEvent("Start Purchase", bundle);
    }

    void purchaseCanceled(SkuDetails skuDetails) {
        // A null SkuDetails logs nothing.
        if (skuDetails == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("iap_product_description", skuDetails.getDescription());
        bundle.putString("iap_product_title", skuDetails.getTitle());
        bundle.putString("iap_product_id", skuDetails.getSku());
        bundle.putString("iap_product_price", skuDetails.getPrice());
        bundle.putString("currency", skuDetails.getPriceCurrencyCode());
        logger.logEvent("Purchase Canceled", bundle);
    }

    //游戏里完成某个关卡  level achieved level 已完成的关卡
    void achievedLevel(String level) {
        LogUtil.logger("Doc-through", level);
        Bundle bundle = new Bundle();
        bundle.putString(AppEventsConstants.EVENT_PARAM_LEVEL, level);
        logger.logEvent(AppEventsConstants.EVENT_NAME_ACHIEVED_LEVEL, bundle);
        // The standard achieved-level event is always logged; levels 1, 10, 20 and 40 add a named
        // milestone event with the same bundle, and other levels add none.
        switch (level) {
            case "1":
                logger.logEvent("Level_1", bundle);
                break;
            case "10":
                logger.logEvent("Level_10", bundle);
                break;
            case "20":
                logger.logEvent("Level_20", bundle);
                break;
            case "40":
                logger.logEvent("Level_40", bundle);
                break;
        }
    }

    /**
     * 游戏中等级达到新里程碑时  level 游戏等级或完成的关卡
     */
    void levelUp(String level) {
        Bundle bundle = new Bundle();
        bundle.putString("level", level);
        logger.logEvent("Level Up", bundle);
        // Same milestones as achievedLevel, named Grade_ instead of Level_, after the generic
        // Level Up event.
        switch (level) {
            case "1":
                logger.logEvent("Grade_1", bundle);
                break;
            case "10":
                logger.logEvent("Grade_10", bundle);
                break;
            case "20":
                logger.logEvent("Grade_20", bundle);
                break;
            case "40":
                logger.logEvent("Grade_40", bundle);
                break;
        }
    }

    //spend 表示花费了多少钱币
    void spendCoin(String itemName, String value, String diamond) {
        Bundle bundle = new Bundle();
        bundle.putString("item_name", itemName);
        // Values are passed through as strings with no parsing.
        bundle.putString("value", value);
        bundle.putString("diamond", diamond);
        logger.logEvent("Spend", bundle);
    }

    //获取钱币
    void earnCoin(String value, String diamond) {
        Bundle bundle = new Bundle();
        bundle.putString("value", value);
        bundle.putString("diamond", diamond);
        logger.logEvent("Earn", bundle);
    }

    /**
     * 用户解锁新成就时 description 成就描述
     */
    void unlockedAchievement(String description) {
        Bundle bundle = new Bundle();
        bundle.putString(AppEventsConstants.EVENT_PARAM_DESCRIPTION, description);
        // The description is stored twice, under the standard description key and under
        // "achievement".
        bundle.putString("achievement", description);
        logger.logEvent(AppEventsConstants.EVENT_NAME_UNLOCKED_ACHIEVEMENT, bundle);
    }
}
