/*
 * Sends the app's backend requests and routes their results to a NetCallback. The requests cover
 * registration, login, silent login, creating and checking billing orders, update checks, error
 * upload and analytics points. Each request builds a parameter map and calls an ApiService method,
 * runs on the io scheduler and delivers results on the Android main thread. The main requests go
 * through RetrofitClient with HttpUtil headers, and the analytics points go through PointClient.
 * Only the login and heartbeat subscriptions are kept, so cancelLogin and cancelHeart can stop
 * them; every other call runs to completion on its own.
 */
package com.obvelix.three.manager;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.obvelix.three.R;
import com.obvelix.three.callback.NetCallback;
import com.obvelix.three.constant.Constant;
import com.obvelix.three.net.ApiService;
import com.obvelix.three.net.PointClient;
import com.obvelix.three.net.RetrofitClient;
import com.obvelix.three.net.bean.NetResultBean;
import com.obvelix.three.net.bean.ParamBean;
import com.obvelix.three.utils.HttpUtil;
import com.obvelix.three.utils.PreferenceUtil;
import com.obvelix.three.utils.StringUtils;
import com.obvelix.three.utils.SystemUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 后台接口
 */

class NetManager {

    private static final String TAG = NetManager.class.getSimpleName();
    /**
     * Holds the most recent doLogin subscription, which cancelLogin disposes.
     */
    private Disposable loginDis;
    /**
     * Holds the most recent heartbeat request started by request(); each new request overwrites
     * it.
     */
    private Disposable heartDis;
    private Activity activity;
    private NetCallback callback;
    /**
     * Holds the repeating heartbeat timer from heartPoint until cancelHeart clears it.
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    NetManager(Activity activity, NetCallback callback) {
        this.callback = callback;
        this.activity = activity;
    }

    /**
     * A status of 200 in the response body counts as success, and the submitted credentials are
     * passed back to the callback. Any other status passes on the server's message. A transport
     * error first reports an exception and then a failure message, made of a localized prefix
     * followed by HttpUtil's error text.
     */
    void doRegister(String account, String password) {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("email", account);
        param.put("password", password);

        RetrofitClient.getInstance(activity).create(ApiService.class)
                .register(param, HttpUtil.getHeader(activity))
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    if (result.getStatus() == 200) {
                        if (callback != null) {
                            callback.registerSuccess(account, password);
                        }
                    } else {
                        if (callback != null) {
                            callback.registerFail(result.getMsg());
                        }
                    }
                }, throwable -> {
                    if (callback != null && throwable != null) {
                        callback.onException(throwable.toString(), 10, 201);
                        callback.registerFail(activity.getString(R.string.register_error) + HttpUtil.getErrorMsg(throwable));
                    }
                });
    }

    /**
     * Works out a display name for the login type before sending. LOGIN_USER keeps userName. The
     * two third-party types read "email" or "name" from json and fall back to a fixed string if
     * the key is missing. Visitor login uses a localized string, and any other type yields "user".
     * For example, a type matching no case yields "user" whatever userName is.
     */
    void doLogin(int type, String userName, String password, JSONObject json, boolean delay) {
        String name = userName;
        switch (type) {
            case Constant.LOGIN_USER:
                name = userName;
                break;
            case Constant.LOGIN_GOOGLE:
                try {
                    name = json.getString("email");
                } catch (JSONException e) {
                    e.printStackTrace();
                    name = "google";
                }
                break;
            case Constant.LOGIN_FACEBOOK:
                try {
                    name = json.getString("name");
                } catch (JSONException e) {
                    e.printStackTrace();
                    name = "facebook";
                }
                break;
            case Constant.LOGIN_VISITOR:
                name = activity.getString(R.string.visitor);
                break;
            default:
                name = "user";
                break;
        }

        // When delay is true, the result is held for 2 s before it is delivered. The request
        // itself still starts at once, and this operator does not delay errors by default.
        int delayTime = 0;
        if (delay) {
            delayTime = 2;
        }
        // account_type is always sent. The other keys are added only when their value is non-null,
        // with json sent as a string under "info".
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("account_type", type);
        if (userName != null) {
            param.put("account", userName);
        }
        if (password != null) {
            param.put("password", password);
        }
        if (json != null) {
            param.put("info", json.toString());
        }

        // The lambda needs an effectively final copy, because name is reassigned in the switch.
        String finalName = name;
        loginDis = RetrofitClient.getInstance(activity).create(ApiService.class)
                .login(param, HttpUtil.getHeader(activity))
                .delay(delayTime, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    // Three outcomes: 200 means success and carries the computed name, 402 goes to
                    // onBan, and any other status passes on the server message.
                    if (result.getStatus() == 200) {
                        if (callback != null) {
                            callback.onLoginSuccess(type, result, finalName);
                        }
                    } else if (result.getStatus() == 402) {
                        callback.onBan();
                    } else {
                        callback.onLoginFail(type, result.getMsg());
                    }
                }, throwable -> {
                    if (callback != null && throwable != null) {
                        callback.onException(throwable.toString(), type, 202);
                        callback.onLoginFail(type, activity.getString(R.string.login_error) + HttpUtil.getErrorMsg(throwable));
                    }
                });
    }

    void silentLogin(String token) {
        // Without a token no request is made, and when one is sent its result is not acted on.
        if (TextUtils.isEmpty(token)) {//无登录信息
            return;
        }
        HashMap<String, String> param = new HashMap<>();
        param.put("token", token);
        RetrofitClient.getInstance(activity).create(ApiService.class)
                .silentLogin(param, HttpUtil.getHeader(activity))
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {

                }, throwable -> {

                });
    }

    void payError(String orderSN, int state) {
        // An empty order number means nothing is sent; otherwise only transport errors reach the
        // callback.
        if (TextUtils.isEmpty(orderSN)) {
            return;
        }
        HashMap<String, Object> param = new HashMap<>();
        param.put("order_sn", orderSN);
        param.put("state", state);
        RetrofitClient.getInstance(activity).create(ApiService.class)
                .payError(param, HttpUtil.getHeader(activity))
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {

                }, throwable -> {
                    if (callback != null && throwable != null) {
                        callback.onException(throwable.toString(), 3, 203);
                    }
                });
    }

    /**
     * 支付下单接口
     */
    void createOrder(SkuDetails skuDetails, ParamBean.DataBean bean) {
        // out_trade_no and time from the server's bean are added only when non-empty, and the
        // remaining keys come from the SkuDetails. price_amount_micros is the price in millionths
        // of a unit, for example 1990000 for 1.99.
        String out_trade_no = bean.getOut_trade_no();
        String time = bean.getTime();
        HashMap<String, Object> paramsMap = new HashMap<String, Object>();
        if (!TextUtils.isEmpty(out_trade_no)) {
            paramsMap.put("out_trade_no", out_trade_no);
        }
        if (!TextUtils.isEmpty(time)) {
            paramsMap.put("time", time);
        }
        // zone is read from preferences under the key "us".
        paramsMap.put("zone", PreferenceUtil.getInt(activity, "us"));
        paramsMap.put("productId", skuDetails.getSku());
        paramsMap.put("price", skuDetails.getPrice());
        paramsMap.put("pay_type", 1);//支付类型：google支付
        paramsMap.put("price_amount_micros", skuDetails.getPriceAmountMicros());
        paramsMap.put("price_currency_code", skuDetails.getPriceCurrencyCode());
        paramsMap.put("title", skuDetails.getTitle());
        paramsMap.put("description", skuDetails.getDescription());

        RetrofitClient.getInstance(activity).create(ApiService.class)
                .createOrder(paramsMap, HttpUtil.getHeader(activity))
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    if (result.getStatus() == 200) {
                        // On success, the server's order_sn goes to the callback together with the
                        // same SkuDetails.
                        callback.onCreateSuccess(skuDetails, result.getOrder_sn());
                    } else {
                        callback.onCreateFail(result.getMsg());
                    }
                }, throwable -> {
                    if (callback != null && throwable != null) {
                        callback.onException(throwable.toString(), 3, 203);
                        callback.onCreateFail(activity.getString(R.string.order_error) + HttpUtil.getErrorMsg(throwable));
                    }
                });
    }

    /**
     * 验证订单接口
     */
    void orderCheck(Purchase purchase, String order_sn) {
        // Sends the purchase's original JSON and its signature along with order_sn. Failure
        // callbacks carry order_sn back so the caller can tell which order failed.
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("order_sn", order_sn);
        paramsMap.put("purchase_data", purchase.getOriginalJson());
        paramsMap.put("signature", purchase.getSignature());

        RetrofitClient.getInstance(activity).create(ApiService.class)
                .orderCheck(paramsMap, HttpUtil.getHeader(activity))
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    if (result.getStatus() == 200) {
                        if (callback != null) {
                            callback.onCheckSuccess(result.getData());
                        }
                    } else {
                        if (callback != null) {
                            callback.onCheckFail(result.getMsg(), order_sn);
                        }
                    }
                }, throwable -> {
                    if (callback != null && throwable != null) {
                        callback.onException(throwable.toString(), 3, 204);
                        callback.onCheckFail(activity.getString(R.string.order_check_error) + HttpUtil.getErrorMsg(throwable), order_sn);
                    }
                });
    }

    /**
     * 更新检测接口
     */
    void checkUpdate() {
        RetrofitClient.getInstance(activity).create(ApiService.class)
                .upgrade(HttpUtil.getHeader(activity))
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    NetResultBean.DataBean data = result.getData();
                    // A response with no data ends here without calling the callback.
                    if (data == null)
                        return;

                    // An update is reported only if the status is 200, a url is present and the
                    // server's version is greater than the installed versionCode. For example, 12
                    // against an installed 11 reports an update, and 11 against 11 reports
                    // nothing.
                    if (result.getStatus() == 200 && data.getUrl() != null && data.getVersion() > SystemUtils.getVersionCode(activity)) {
                        // An is_force of 0 marks the update as optional, and any other value marks
                        // it as forced.
                        if (data.getIs_force() == 0) {
                            callback.needUpdate(true, false, data.getUrl());
                        } else {
                            callback.needUpdate(true, true, data.getUrl());
                        }
                    }
                }, throwable -> {
                    if (callback != null && throwable != null) {
                        callback.onException(throwable.toString(), 17, 204);
                    }
                });
    }

    /**
     * 错误上报接口
     */
    void uploadError(String msg, int type, int code) {
        // Numbers are sent as strings, no HttpUtil header is attached, and both the result and any
        // error are ignored.
        HashMap<String, String> params = new HashMap<>();
        params.put("content", msg);
        params.put("type", type + "");
        params.put("code", code + "");
        RetrofitClient.getInstance(activity).create(ApiService.class)
                .uploadError(params)
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {

                }, throwable -> {

                });
    }

    /**
     * 打点
     */
    void loginPoint(String behaviour) {
        // openid is the stored "account" preference, so nothing is sent before an account has been
        // saved. Requests go to the path in the point_path string resource, and failures are only
        // logged.
        String openId = PreferenceUtil.getString(activity, "account");
        if (TextUtils.isEmpty(openId)) {
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("openid", openId);
        params.put("channel", 201);//渠道号
        params.put("behaviour", behaviour);//行为
        params.put("localtime", StringUtils.getLocalTime());//客户端用户本地时间
        params.put("timezone", StringUtils.getGmtTimeZone());//用户所在时区

        PointClient.getInstance(activity).create(ApiService.class)
                .recordPoint(activity.getResources().getString(R.string.point_path), params)
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(body -> {
                }, throwable -> {
                    Log.e("throwable", throwable.toString());
                });
    }

    void adPoint(int type, long cost) {
        String openId = PreferenceUtil.getString(activity, "account");
        if (TextUtils.isEmpty(openId)) {
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("openid", openId);
        params.put("channel", 201);//渠道号
        params.put("behaviour", "ad");//行为：广告
        // cost is sent only when type is 5; for every other type the key is left out.
        if (type == 5) {
            params.put("cost", cost);
        }
        params.put("type", type);
        params.put("localtime", StringUtils.getLocalTime());//客户端用户本地时间
        params.put("timezone", StringUtils.getGmtTimeZone());//用户所在时区

        PointClient.getInstance(activity).create(ApiService.class)
                .recordPoint(activity.getResources().getString(R.string.point_path), params)
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(body -> {
                }, throwable -> {
                    Log.e("throwable", throwable.toString());
                });
    }

    void adPoint(int type) {
        // Passes a cost of 0, which is never sent because cost is included only for type 5.
        adPoint(type, 0);
    }

    void payPoint(long cost, String currencyCode) {
        String openId = PreferenceUtil.getString(activity, "account");
        if (TextUtils.isEmpty(openId)) {
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("openid", openId);
        params.put("channel", 201);//渠道号
        params.put("behaviour", "money");//行为：付费
        // The paid amount is sent under the key "count", next to its currency code.
        params.put("count", cost);
        params.put("price_currency_code", currencyCode);
        params.put("localtime", StringUtils.getLocalTime());//客户端用户本地时间
        params.put("timezone", StringUtils.getGmtTimeZone());//用户所在时区

        PointClient.getInstance(activity).create(ApiService.class)
                .recordPoint(activity.getResources().getString(R.string.point_path), params)
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(body -> {
                }, throwable -> {
                    Log.e("throwable", throwable.toString());
                });
    }

    //打心跳
    void heartPoint() {
        // Sends one heartbeat at once and then one every 10 s, for example at 0 s, 10 s and 20 s,
        // until cancelHeart clears the composite.
        String openId = PreferenceUtil.getString(activity, "account");
        if (TextUtils.isEmpty(openId)) {
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("openid", openId);
        params.put("channel", 201);//渠道号
        params.put("behaviour", "heart");//行为：心跳
        params.put("localtime", StringUtils.getLocalTime());//客户端用户本地时间
        params.put("timezone", StringUtils.getGmtTimeZone());//用户所在时区
        Observable<ResponseBody> heart = PointClient.getInstance(activity).create(ApiService.class)
                .recordPoint(activity.getResources().getString(R.string.point_path), params);
        request(heart);
        // The same params map is reused on every tick, and only localtime is refreshed. Each call
        // to heartPoint adds another interval to the composite.
        mCompositeDisposable.add(Observable.interval(10, TimeUnit.SECONDS)
                .doOnNext(aLong -> {
                    try {
                        params.put("localtime", StringUtils.getLocalTime());//客户端用户本地时间
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Observable<ResponseBody> heartBag = PointClient.getInstance(activity).create(ApiService.class)
                            .recordPoint(activity.getResources().getString(R.string.point_path), params);
                    request(heartBag);
                })
                .subscribe()
        );
    }

    private void request(Observable<ResponseBody> observable) {
        // Every call replaces heartDis, so cancelHeart can dispose only the latest single request
        // directly; the timer itself is stopped through the composite.
        heartDis = observable
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(body -> {
                }, throwable -> {
                    Log.e("throwable", throwable.toString());
                });
    }

    void cancelLogin() {
        // Disposing stops the pending login result from reaching the callback, including while it
        // is held by the 2 s delay.
        if (loginDis != null) {
            loginDis.dispose();
        }
    }

    void cancelHeart() {
        if (heartDis != null) {
            heartDis.dispose();
        }

        // clear disposes the timer but leaves the composite usable, so heartPoint can start again
        // later.
        mCompositeDisposable.clear();
    }
}
