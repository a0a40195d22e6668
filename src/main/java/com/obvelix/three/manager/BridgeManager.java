/*
 * Routes JSON commands from the host into login, billing, networking, dialog, analytics and ad
 * managers, and turns each manager's callback into a NetResultBean serialized to JSON for
 * BridgeCallback.bridgeResult. receiveParam dispatches on the numeric type, and the callback
 * overrides chain the purchase steps: querySuccess passes to createOrder, onCreateSuccess to
 * doPay, and paySuccess to orderCheck. The session lives in preferences under "token", "account"
 * and "sandbox". While an upgrade prompt is pending, needUpdate and message defer commands 1 and
 * 12 until cancelUpdate replays them. The Handler's delayed tasks are dropped by destroy and
 * clickChange.
 */
package com.obvelix.three.manager;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.facebook.CallbackManager;
import com.gameanalytics.sdk.GameAnalytics;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.obvelix.three.R;
import com.obvelix.three.callback.AdCallback;
import com.obvelix.three.callback.BridgeCallback;
import com.obvelix.three.callback.DialogCallback;
import com.obvelix.three.callback.LoginCallback;
import com.obvelix.three.callback.NetCallback;
import com.obvelix.three.callback.PayCallback;
import com.obvelix.three.constant.Constant;
import com.obvelix.three.net.bean.NetResultBean;
import com.obvelix.three.net.bean.ParamBean;
import com.obvelix.three.utils.GsonUtil;
import com.obvelix.three.utils.LogUtil;
import com.obvelix.three.utils.PreferenceUtil;
import com.obvelix.three.utils.SystemUtils;
import com.obvelix.three.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BridgeManager implements LoginCallback, PayCallback, NetCallback, DialogCallback, AdCallback {

    /**
     * Request code handed to loginByGoogle in clickGGLogin. The host routes the matching activity
     * result to handleGoogleLoginResult.
     */
    public static final int GOOGLE_LOGIN = 18;
    private Activity activity;

    private LoginManager loginManager;
    private PayManager payManager;
    private NetManager netManager;
    private DialogManager dialogManager;
    private AnalyticsManager analyticsManager;
    private AdManager adManager;

    private BridgeCallback callback;
    private LinearLayout bannerLayout;
    private CallbackManager facebookManager;
    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so the type 12
     * runnable runs on that thread.
     */
    private Handler handler = new Handler();
    /**
     * Set by needUpdate and cleared by cancelUpdate. While it is true, commands of type 1 and 12
     * are stored in message instead of being run.
     */
    private boolean needUpdate = false;
    /**
     * Holds only the latest deferred command JSON. A second deferred command overwrites the first,
     * so only one is replayed.
     */
    private String message;

    /**
     * Each manager except analytics gets this instance as its callback, so their results come back
     * to the overrides below. The managers must exist before any host command arrives.
     */
    public BridgeManager(Activity activity, BridgeCallback callback, LinearLayout bannerLayout) {
        this.activity = activity;
        this.bannerLayout = bannerLayout;
        this.callback = callback;
        this.facebookManager = CallbackManager.Factory.create();
        loginManager = new LoginManager(activity, this);
        payManager = new PayManager(activity, this);
        netManager = new NetManager(activity, this);
        dialogManager = new DialogManager(activity, this);
        analyticsManager = new AnalyticsManager(activity);
        adManager = new AdManager(activity, bannerLayout, this);

        // The empty-string concatenation turns the int version code into the build label, so code
        // 12 becomes "12". The build is set before GameAnalytics is initialized.
        GameAnalytics.configureBuild("" + SystemUtils.getVersionCode(activity));
        GameAnalytics.initializeWithGameKey(activity,
                activity.getResources().getString(R.string.ga_key),
                activity.getResources().getString(R.string.ga_secret));
    }

    /**
     * Delegates the version check to the network layer. An upgrade result reaches needUpdate,
     * which sets the deferral flag.
     */
    private void checkUpdate() {
        netManager.checkUpdate();
    }

    /**
     * Stops the heartbeat and releases ads. It also clears the Handler queue, so a pending type 12
     * runnable cannot fire after the host is torn down.
     */
    public void destroy() {
        netManager.cancelHeart();
        adManager.destroy();
        handler.removeCallbacksAndMessages(null);
    }

    public void onPause() {
        adManager.onPause();
    }

    public void onResume() {
        adManager.onResume();
        payManager.onResume();
    }

    /**
     * Dispatches on bean.getType(). Types without a case are ignored, since the switch has no
     * default.
     */
    public void receiveParam(String json) {
        LogUtil.logger("receive", json);
        ParamBean bean = GsonUtil.getInstance().jsonToBean(json, ParamBean.class);
        ParamBean.DataBean data = bean.getData();
        int type = bean.getType();
        switch (type) {
            // Opens the login selection. A logout point is sent to the server only when a token is
            // stored, and the heartbeat stops before the dialog appears.
            case 1:
                // Deferred during an upgrade prompt. cancelUpdate replays the same JSON once the
                // prompt is dismissed.
                if (needUpdate) {
                    this.message = json;
                    return;
                }
                if (!TextUtils.isEmpty(PreferenceUtil.getString(activity, "token"))) {
                    netManager.loginPoint("logout");
                }
                netManager.cancelHeart();
                dialogManager.showSelectDialog();
                break;
            // Same purchase path as pay(), but the order fields come from the host's data instead
            // of being built locally.
            case 3:
                dialogManager.showLoadingDialog();
                analyticsManager.startPurchase(data.getSku_id());
                payManager.connect(data);
                break;
            case 4:
                //google登出
                loginManager.googleSignOut();
                break;
            case 5:
                //facebook登出
                loginManager.facebookLogout();
                break;
            // Only clears the stored token. Unlike cases 1, 4 and 5, no logout point is sent and
            // the heartbeat is not cancelled.
            case 11:
                showToast(activity.getString(R.string.logout_success));
                //登出
                PreferenceUtil.remove(activity, "token");
                break;
            case 12:
                if (needUpdate) {
                    this.message = json;
                    return;
                }
                // Shows the in-progress dialog for the named user. After 2000 ms it restarts the
                // heartbeat, silently logs in with the stored token and reports type 12 with
                // status 200. A clickChange within those 2 s removes the runnable.
                dialogManager.showIngDialog(data.getName());
                handler.postDelayed(() -> {
                    netManager.cancelHeart();
                    netManager.loginPoint("login");
                    netManager.heartPoint();
                    netManager.silentLogin(PreferenceUtil.getString(activity, "token"));
                    NetResultBean resultBean = getResultBean();
                    resultBean.setStatus(200);
                    resultBean.setMsg("用户未切换");
                    resultBean.setType(12);
                    callback.bridgeResult(GsonUtil.getInstance().beanToJson(resultBean));
                    dialogManager.dismiss(false);
                }, 2000);
                break;
            case 13:
                analyticsManager.achievedLevel(data.getThrough());
                break;
            case 14:
                analyticsManager.levelUp(data.getLevel());
                break;
            case 15:
                analyticsManager.spendCoin(data.getItem_name(), data.getCoin(), data.getDiamond());
                break;
            case 16:
                analyticsManager.earnCoin(data.getCoin(), data.getDiamond());
                break;
            case 18:
                adManager.showBannerAd();
                break;
            // Shows the interstitial and sends ad point 6 right away, without waiting for the ad
            // to display.
            case 19:
                adManager.showInterAd();
                netManager.adPoint(6);
                break;
            case 20:
                adManager.showVideoAd();
                break;
            case 32:
                //跳转应用市场
                SystemUtils.launchAppDetail(activity, activity.getPackageName());
                break;
            // Clears and hides the banner container. It only shows again through showBannerAd in
            // case 18.
            case 33:
                //removeBanner
                bannerLayout.removeAllViews();
                bannerLayout.setVisibility(View.GONE);
                break;
            case 34:
                analyticsManager.unlockedAchievement(data.getAchievement());
                break;
        }
    }

    /**
     * Takes the result Intent of the GOOGLE_LOGIN request, extracts the sign-in Task and hands it
     * to LoginManager.
     */
    public void handleGoogleLoginResult(Intent data) {
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        loginManager.handleSignInResult(task);
    }

    /**
     * The Facebook CallbackManager must receive the activity result for the callbacks registered
     * through loginByFacebook to fire.
     */
    public void handleFacebookResult(int requestCode, int resultCode, Intent data) {
        facebookManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Starts the update check and a visitor login together. The check does not hold back the
     * login.
     */
    public void login() {
        checkUpdate();
        clickVTLogin();
    }

    /**
     * Builds the order locally. out_trade_no is the stored account followed by the current millis,
     * so account "u42" at 1000 ms gives "u421000". Time comes from a second clock read, so it can
     * differ slightly from that suffix.
     */
    public void pay(String skuId) {
        String account = PreferenceUtil.getString(activity, "account");
        ParamBean.DataBean dataBean = new ParamBean.DataBean();
        String out_trade_no = account + System.currentTimeMillis();
        dataBean.setOut_trade_no(out_trade_no);
        dataBean.setTime(System.currentTimeMillis() + "");
        dataBean.setSku_id(skuId);
        dialogManager.showLoadingDialog();
        analyticsManager.startPurchase(dataBean.getSku_id());
        payManager.connect(dataBean);
    }

    @Override
    public void onLoginSuccess(int loginType, NetResultBean netResultBean, String nickName) {
        dialogManager.dismiss(true);
        dialogManager.dismissLoading();
        String token = netResultBean.getToken();
        String account = netResultBean.getAccount();
        PreferenceUtil.putString(activity, "token", token);
        PreferenceUtil.putString(activity, "account", account);
        PreferenceUtil.putString(activity, "sandbox", netResultBean.getSandbox());
        netManager.loginPoint("login");
        netManager.heartPoint();
        NetResultBean resultBean = getResultBean();
        resultBean.setStatus(200);
        resultBean.setMsg("登录成功");
        resultBean.setAccount(account);
        resultBean.setName(nickName);
        resultBean.setIs_register(netResultBean.getIs_register());
        String loginSource = "email";
        switch (loginType) {
            case Constant.LOGIN_USER:
                loginSource = "email";
                resultBean.setType(7);
                break;
            case Constant.LOGIN_GOOGLE:
                loginSource = "google";
                resultBean.setType(8);
                break;
            case Constant.LOGIN_FACEBOOK:
                loginSource = "facebook";
                resultBean.setType(9);
                break;
            case Constant.LOGIN_VISITOR:
                loginSource = "visitor";
                resultBean.setType(6);
        }
        if (netResultBean.getIs_register() == 1) {
            analyticsManager.registrationComplete(loginSource);
        }
        callback.bridgeResult(GsonUtil.getInstance().beanToJson(resultBean));
    }

    @Override
    public void onLoginFail(int type, String message) {
        dialogManager.dismissLoading();
        NetResultBean resultBean = getResultBean();
        resultBean.setStatus(200);
        resultBean.setMsg("登录失败");
        resultBean.setType(25);
        callback.bridgeResult(GsonUtil.getInstance().beanToJson(resultBean));
    }

    private void showToast(String message) {
        ToastUtils.showToast(activity, message);
    }

    @Override
    public void onFacebookLogin(JSONObject userProfile) {
        dialogManager.dismiss(true);
        netManager.doLogin(Constant.LOGIN_FACEBOOK, userProfile.optString("id"), null, userProfile, false);
    }

    @Override
    public void onFacebookError(String msg) {
        showToast(msg);
    }

    @Override
    public void onFacebookLogout() {
        netManager.loginPoint("logout");
        netManager.cancelHeart();
        PreferenceUtil.remove(activity, "token");
        NetResultBean resultBean = getResultBean();
        resultBean.setStatus(200);
        resultBean.setMsg("退出成功");
        resultBean.setType(5);
        callback.bridgeResult(GsonUtil.getInstance().beanToJson(resultBean));
    }

    @Override
    public void onCancel(int type) {
        showToast(activity.getString(R.string.cancel_login));
    }

    @Override
    public void onGoogleLogin(GoogleSignInAccount account) {
        JSONObject user = null;
        try {
            user = new JSONObject(account.zac());
            if (account.getServerAuthCode() != null) {
                user.put("serverAuthCode", account.getServerAuthCode());
            }
            dialogManager.dismiss(true);
            netManager.doLogin(Constant.LOGIN_GOOGLE, account.getId(), null, user, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onGoogleError(String msg) {
        showToast(msg);
    }

    @Override
    public void onGoogleLogout() {
        netManager.loginPoint("logout");
        netManager.cancelHeart();
        PreferenceUtil.remove(activity, "token");
        NetResultBean resultBean = getResultBean();
        resultBean.setStatus(200);
        resultBean.setMsg("退出成功");
        resultBean.setType(4);
        callback.bridgeResult(GsonUtil.getInstance().beanToJson(resultBean));
    }

    @Override
    public void onLogoutFail(int type, String errorMsg) {
        NetResultBean resultBean = getResultBean();
        resultBean.setStatus(213);
        resultBean.setMsg(errorMsg);
        resultBean.setType(type);
        callback.bridgeResult(GsonUtil.getInstance().beanToJson(resultBean));
        showToast(errorMsg);
    }

    @Override
    public void onException(String errorMsg, int errorCode, int errorLevel) {
        netManager.uploadError(errorMsg, errorCode, errorLevel);
    }

    @Override
    public void paySuccess(Purchase purchase, String orderId) {
        netManager.orderCheck(purchase, orderId);
    }

    @Override
    public void payFail(String message, String out_trade_no) {
        dialogManager.dismissLoading();
        netManager.payError(out_trade_no, 2);
        NetResultBean resultBean = getResultBean();
        resultBean.setStatus(206);
        resultBean.setMsg(message);
        resultBean.setType(3);
        callback.bridgeResult(GsonUtil.getInstance().beanToJson(resultBean));
        showToast(message);
    }

    @Override
    public void queryFail(String message) {
        dialogManager.dismissLoading();
        NetResultBean resultBean = getResultBean();
        resultBean.setStatus(205);
        resultBean.setMsg(message);
        resultBean.setType(3);
        callback.bridgeResult(GsonUtil.getInstance().beanToJson(resultBean));
        showToast(message);
    }

    @Override
    public void querySuccess(SkuDetails skuDetails, ParamBean.DataBean dataBean) {
        netManager.createOrder(skuDetails, dataBean);
    }

    @Override
    public void payCancel(String out_trade_no, SkuDetails skuDetails) {
        analyticsManager.purchaseCanceled(skuDetails);
        netManager.payError(out_trade_no, 1);
        NetResultBean resultBean = getResultBean();
        resultBean.setStatus(207);
        resultBean.setMsg("取消支付");
        resultBean.setType(3);
        callback.bridgeResult(GsonUtil.getInstance().beanToJson(resultBean));
    }

    @Override
    public void pending() {
        ToastUtils.showToast(activity, activity.getString(R.string.wait_complete));
        dialogManager.dismissLoading();
    }

    @Override
    public void registerSuccess(String email, String password) {
        analyticsManager.registrationComplete("email");
        netManager.doLogin(Constant.LOGIN_USER, email, password, null, false);
    }

    @Override
    public void registerFail(String errorMsg) {
        showToast(errorMsg);
    }

    @Override
    public void onBan() {
        dialogManager.showBanDialog();
    }

    @Override
    public void onCreateSuccess(SkuDetails skuDetails, String orderSn) {
        dialogManager.dismissLoading();
        payManager.doPay(skuDetails, orderSn);
    }

    @Override
    public void onCreateFail(String errorMsg) {
        dialogManager.dismissLoading();
        NetResultBean resultBean = getResultBean();
        resultBean.setStatus(203);
        resultBean.setMsg(errorMsg);
        resultBean.setType(3);
        callback.bridgeResult(GsonUtil.getInstance().beanToJson(resultBean));
        showToast(errorMsg);
    }

    @Override
    public void onCheckSuccess(NetResultBean.DataBean dataBean) {
        NetResultBean resultBean = getResultBean();
        resultBean.setStatus(200);
        resultBean.setMsg("支付成功");
        resultBean.setType(3);
        resultBean.setData(dataBean);
        callback.bridgeResult(GsonUtil.getInstance().beanToJson(resultBean));
        netManager.payPoint(Long.parseLong(dataBean.getPrice_amount_micros()), dataBean.getPrice_currency_code());
        analyticsManager.purchase(dataBean);
    }

    @Override
    public void onCheckFail(String errorMsg, String out_trade_no) {
        netManager.payError(out_trade_no, 2);
        NetResultBean resultBean = getResultBean();
        resultBean.setStatus(204);
        resultBean.setMsg(errorMsg);
        resultBean.setType(3);
        callback.bridgeResult(GsonUtil.getInstance().beanToJson(resultBean));
        showToast(errorMsg);
    }

    @Override
    public void needUpdate(boolean success, boolean forceUpdate, String url) {
        needUpdate = true;
        dialogManager.showUpgradeDialog(forceUpdate, url);
    }

    @Override
    public void cancelUpdate() {
        // Replays the deferred command, if any, once: message is cleared before the replay.
        needUpdate = false;
        // A null or empty message means no command was deferred.
        if (TextUtils.isEmpty(message)) {
            return;
        }
        String json = message;
        message = null;
        // needUpdate is false by now, so the replayed command runs at once instead of being stored
        // again.
        receiveParam(json);
    }

    /**
     * Each call returns a fresh bean, so fields set for one result never carry into another.
     */
    private NetResultBean getResultBean() {
        return new NetResultBean();
    }

    @Override
    public void clickGGLogin() {
        loginManager.loginByGoogle(GOOGLE_LOGIN);
    }

    @Override
    public void clickFBLogin() {
        loginManager.loginByFacebook(facebookManager);
    }

    @Override
    public void clickVTLogin() {
        dialogManager.dismiss(true);
        netManager.doLogin(Constant.LOGIN_VISITOR, null, null, null, false);
    }

    @Override
    public void clickUserLogin(String account, String password) {
        dialogManager.showLoadingDialog();
        netManager.doLogin(Constant.LOGIN_USER, account, password, null, false);
    }

    @Override
    public void clickRegister(String account, String password) {
        netManager.doRegister(account, password);
    }

    @Override
    public void clickChange() {
        handler.removeCallbacksAndMessages(null);
        netManager.cancelLogin();
    }

    @Override
    public void showError() {
        NetResultBean resultBean = getResultBean();
        resultBean.setStatus(214);
        resultBean.setMsg("加载失败");
        resultBean.setType(27);
        callback.bridgeResult(GsonUtil.getInstance().beanToJson(resultBean));
        netManager.adPoint(3);
    }

    @Override
    public void getReward() {
        NetResultBean resultBean = getResultBean();
        resultBean.setStatus(200);
        resultBean.setMsg("获得奖励");
        resultBean.setType(28);
        callback.bridgeResult(GsonUtil.getInstance().beanToJson(resultBean));
        netManager.adPoint(2);
    }

    @Override
    public void adClose(boolean isReward) {
        NetResultBean resultBean = getResultBean();
        resultBean.setStatus(200);
        resultBean.setMsg("用户关闭");
        resultBean.setType(29);
        callback.bridgeResult(GsonUtil.getInstance().beanToJson(resultBean));
        if (!isReward) {
            netManager.adPoint(4);
        }
    }

    @Override
    public void interClose() {
        NetResultBean resultBean = getResultBean();
        resultBean.setStatus(200);
        resultBean.setMsg("用户关闭");
        resultBean.setType(30);
        callback.bridgeResult(GsonUtil.getInstance().beanToJson(resultBean));
        netManager.adPoint(7);
    }

    @Override
    public void interShowError() {
        NetResultBean resultBean = getResultBean();
        resultBean.setStatus(200);
        resultBean.setMsg("插屏展示失败");
        resultBean.setType(31);
        callback.bridgeResult(GsonUtil.getInstance().beanToJson(resultBean));
    }

    @Override
    public void adClick(String key) {
        NetResultBean resultBean = getResultBean();
        resultBean.setStatus(200);
        if (key.contains("banner")) {
            resultBean.setType(21);
            callback.bridgeResult(GsonUtil.getInstance().beanToJson(resultBean));
        } else if (key.contains("inter")) {
            resultBean.setType(22);
            callback.bridgeResult(GsonUtil.getInstance().beanToJson(resultBean));
        }
        if ("video".equals(key)) {
            netManager.adPoint(1);
        }
    }

    @Override
    public void adImpression(String key) {
        NetResultBean resultBean = getResultBean();
        resultBean.setStatus(200);
        if (key.contains("banner")) {
            resultBean.setType(23);
            callback.bridgeResult(GsonUtil.getInstance().beanToJson(resultBean));
        } else if (key.contains("inter")) {
            resultBean.setType(24);
            callback.bridgeResult(GsonUtil.getInstance().beanToJson(resultBean));
        }
    }

    @Override
    public void request(String key) {

    }

    @Override
    public void fill(String key, long time) {
        if ("video".equals(key)) {
            netManager.adPoint(5, time);
        }
        LogUtil.logger("BridgeManager", "fill:" + key);
    }
}
