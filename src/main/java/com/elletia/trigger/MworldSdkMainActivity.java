/*
 * Connects the Unity bridge methods to a BridgeManager and turns the manager's results back into
 * Unity messages. onCreate overlays an empty vertical LinearLayout at the bottom of the screen and
 * passes it to the manager, with this activity as both context and BridgeCallback. Pay and ad
 * requests are posted to the UI thread, and ad requests send fixed JSON whose "type" selects the
 * action. The manager answers through bridgeResult, which parses the JSON and dispatches on its
 * type to the login, pay, ad-click and reward callbacks. Pause, resume, destroy and activity
 * results are forwarded to the manager.
 */
package com.elletia.trigger;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.obvelix.three.callback.BridgeCallback;
import com.obvelix.three.manager.BridgeManager;
import com.obvelix.three.net.bean.NetResultBean;
import com.obvelix.three.utils.GsonUtil;

public class MworldSdkMainActivity extends MainActivity implements BridgeCallback {

    private final String LOG_TAG = "MworldSdkMainActivity";

    /**
     * Created in onCreate; onPause, onResume, onDestroy, onActivityResult and the bridge methods
     * dereference it, so they rely on onCreate having run.
     */
    private BridgeManager manager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(LOG_TAG, "MainActivity onCreate");
        super.onCreate(savedInstanceState);

        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        // 实例化布局参数（父控件宽度填充、底部对齐）
        FrameLayout.LayoutParams tLayoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tLayoutParams.gravity = Gravity.BOTTOM;
        // addContentView stacks this container over the Unity view instead of replacing it, at
        // full width, content height and bottom gravity.
        addContentView(linearLayout, tLayoutParams);

        manager = new BridgeManager(this, this, linearLayout);
    }

    /**
     * 初始化
     */
    @Override
    public void AndroidCall_DoInit(String msg) {
        // The name sent from Unity is ignored, so replies always go to "AppStart". Login starts at
        // once on the calling thread, not through runOnUiThread.
        mCallbackObjName = "AppStart"; // 用于CS代码识别消息来自哪个Gameobject
        manager.login();
    }

    /**
     * 支付
     */
    @Override
    public void AndroidCall_DoPay(String msg) {
        Log.d(LOG_TAG, "AndroidCall_DoPay");
        // msg is handed unchanged to BridgeManager.pay on the UI thread.
        runOnUiThread(() -> manager.pay(msg));
    }

    /**
     * 展示 bannerAd{"data":{},"type":18}
     */
    @Override
    public void AndroidCall_DoShowBannerAd(String msg) {
        Log.d(LOG_TAG, "AndroidCall_DoShowBannerAd");
        runOnUiThread(() -> {
            // The Unity argument is unused; the manager gets a fixed request with empty data and
            // type 18. The other ad methods differ only in that number: 33 to hide the banner, 20
            // for a reward ad, 19 for an interstitial.
            manager.receiveParam("{ \n" +
                    "     \"data\":{},\n" +
                    "     \"type\":18\n" +
                    "}");
        });
    }

    /**
     * 隐藏 bannerAd {"data":{},"type":33}
     */
    @Override
    public void AndroidCall_DoHideBannerAd(String msg) {
        Log.d(LOG_TAG, "AndroidCall_DoHideBannerAd");
        runOnUiThread(() -> {
            manager.receiveParam("{ \n" +
                    "     \"data\":{},\n" +
                    "     \"type\":33\n" +
                    "}");
        });
    }

    /**
     * 展示 rewardAd {"data":{},"type":20}
     */
    @Override
    public void AndroidCall_DoShowRewardAd(String msg) {
        Log.d(LOG_TAG, "AndroidCall_DoShowRewardAd");
        runOnUiThread(() -> {
            manager.receiveParam("{ \n" +
                    "     \"data\":{},\n" +
                    "     \"type\":20\n" +
                    "}");
        });
    }

    /**
     * 展示 interstitial {"data":{},"type":19}
     */
    @Override
    public void AndroidCall_DoShowInterstitialAd(String msg) {
        Log.d(LOG_TAG, "AndroidCall_DoShowInterstitialAd");
        runOnUiThread(() -> {
            manager.receiveParam("{ \n" +
                    "     \"data\":{},\n" +
                    "     \"type\":19\n" +
                    "}");
        });
    }

    @Override
    protected void onPause() {
        Log.d(LOG_TAG, "MainActivity onPause");
        super.onPause();
        // The manager is paused after the Unity activity; onResume and onDestroy follow the same
        // order of super first, then the manager.
        manager.onPause();
    }

    @Override
    protected void onStart() {
        Log.d(LOG_TAG, "MainActivity onStart");
        super.onStart();
    }

    @Override
    protected void onResume() {
        Log.d(LOG_TAG, "MainActivity onResume");
        super.onResume();
        manager.onResume();
        // Sent on every resume, including the first one after onCreate. It goes to the fixed
        // "AppStart" object with param "0" rather than to mCallbackObjName.
        UnityCall("AppStart", "UnityCall_EnterForegroundCallback", "0");
    }

    @Override
    protected void onRestart() {
        Log.d(LOG_TAG, "MainActivity onRestart");
        super.onRestart();
    }

    @Override
    public void onBackPressed() {
        Log.d(LOG_TAG, "MainActivity onBackPressed");
        super.onBackPressed();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.d(LOG_TAG, "MainActivity onResume");
        super.onNewIntent(intent);
    }

    @Override
    protected void onStop() {
        Log.d(LOG_TAG, "MainActivity onStop");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Log.d(LOG_TAG, "MainActivity onDestroy");
        super.onDestroy();
        // super.onDestroy unregisters the battery receiver first; the manager is released
        // afterwards.
        manager.destroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.d(LOG_TAG,
                "MainActivity onActivityResult(" + requestCode + "," + resultCode + "," + intent + ")");
        super.onActivityResult(requestCode, resultCode, intent);
        // Only the Google login request code reaches handleGoogleLoginResult, while every result,
        // whatever its code, also goes to handleFacebookResult.
        if (requestCode == BridgeManager.GOOGLE_LOGIN) {
            manager.handleGoogleLoginResult(intent);
        }
        manager.handleFacebookResult(requestCode, resultCode, intent);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.d(LOG_TAG, "MainActivity onSaveInstanceState");
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d(LOG_TAG, "MainActivity onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
    }

    /**
     * 屏蔽back键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false for the back key skips the superclass handler, so back presses are not
        // passed on through this method.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void bridgeResult(String param) {
        // The JSON is mapped to NetResultBean and its type is checked in order; each branch sends
        // at most one Unity message and returns. Type 6 sends the account as the login reply, and
        // type 25 is dropped with no reply.
        NetResultBean netResultBean = GsonUtil.getInstance().jsonToBean(param, NetResultBean.class);
        // 登录回调
        if (netResultBean.getType() == 6) {
            UnityCall(mCallbackObjName, UNITY_LOGIN_CALLBACK, netResultBean.getAccount());
            return;
        }
        if (netResultBean.getType() == 25) {
            return;
        }
        //支付回调
        if (netResultBean.getType() == 3) {
            // Status 200 reports success as "0&_&<sku_id>"; any other status sends the fixed
            // failure "1&_&1".
            if (netResultBean.getStatus() == 200) {
                String pay = FormatParams(new String[]{"0", netResultBean.getData().getSku_id()});
                UnityCall(mCallbackObjName, UNITY_PAY_CALLBACK, pay);
            } else {
                String pay = FormatParams(new String[]{"1", "1"});
                UnityCall(mCallbackObjName, UNITY_PAY_CALLBACK, pay);
            }
            return;
        }
        // banner点击
        if (netResultBean.getType() == 21) {
            // Banner clicks (21) and interstitial clicks (22) send an empty param.
            UnityCall(mCallbackObjName, UNITY_ONCLICK_BANNER_AD, "");
            return;
        }
        // 插屏广告点击
        if (netResultBean.getType() == 22) {
            UnityCall(mCallbackObjName, UNITY_ONCLICK_INTERSTITIAL_AD, "");
            return;
        }
        //接收rewardAd 是否观看完成广告
        String rewardCode = "";
        // Reward ad results map to codes this way: 27 gives "1", 28 gives "0", 29 gives "2", 30
        // gives "4", 31 gives "3". Any other type leaves rewardCode empty, and no reward callback is
        // sent.
        switch (netResultBean.getType()) {
            case 27:
                rewardCode = "1";
                break;
            case 28:
                rewardCode = "0";
                break;
            case 29:
                rewardCode = "2";
                break;
            case 30:
                rewardCode = "4";
                break;
            case 31:
                rewardCode = "3";
                break;
        }
        if (!rewardCode.equals("")) {
            UnityCall(mCallbackObjName, UNITY_REWARDAD_CALLBACK, rewardCode);
        }

    }
}
