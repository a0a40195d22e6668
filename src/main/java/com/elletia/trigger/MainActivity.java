/*
 * Hosts the Unity player and serves as the native end of a string-based bridge: Unity calls the
 * public AndroidCall_Do methods, and replies go back through UnityCall to the GameObject named in
 * mCallbackObjName. onCreate keeps the screen on, goes fullscreen and registers a battery
 * receiver. That receiver caches level and scale for AndroidCall_DoGetBatteryLevel. Payloads with
 * several values are joined and split on "&_&" by FormatParams and ParseParams. Most bridge
 * methods here have empty bodies or return empty strings, and MworldSdkMainActivity overrides
 * several of them.
 */
package com.elletia.trigger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class MainActivity extends UnityPlayerActivity {

    private final String LOG_TAG = "UnityPlugin_Main";

    // Unity定义的函数名(根据AndroidPlugin规范要求的命名，与原生代码的AndroidCall_DoXXXX要有对应)
    protected static final String UNITY_ONCLICK_BANNER_AD = "UnityCall_OnClickBannerAd";
    protected static final String UNITY_ONCLICK_INTERSTITIAL_AD = "UnityCall_OnClickInterstitialAd";

    protected static final String UNITY_INIT_CALLBACK = "UnityCall_InitCallback";
    protected static final String UNITY_LOGIN_CALLBACK = "UnityCall_LoginCallback";
    protected static final String UNITY_LOGOUT_CALLBACK = "UnityCall_LogoutCallback";
    protected static final String UNITY_EXIT_CALLBACK = "UnityCall_ExitCallback";
    protected static final String UNITY_PAY_CALLBACK = "UnityCall_PayCallback";
    protected static final String UNITY_REWARDAD_CALLBACK = "UnityCall_RewardAdCallback";
    protected static final String UNITY_GET_IAPKEY = "UnityCall_GetIAPKey";

    /**
     * String.split treats this as a regex, but it holds no metacharacters, so it matches
     * literally.
     */
    private static final String PARAM_SEPARATOR = "&_&";

    /**
     * Both stay 0 until the first ACTION_BATTERY_CHANGED broadcast. The receiver then overwrites
     * them with the intent's "level" and "scale" extras, falling back to 100 when an extra is
     * missing.
     */
    private int mBatteryLevel = 0;
    private int mBatteryScale = 0;
    /**
     * Target object for every UnityCall reply; starts as "AppStart" and is replaced by whatever
     * AndroidCall_DoInit receives.
     */
    protected String mCallbackObjName = "AppStart";
    private BroadcastReceiver mBatteryReceiver;

    @Override
    protected void onCreate(Bundle bundle) {
        Log.d(LOG_TAG, "UnityPlugin_Main onCreate");
        super.onCreate(bundle);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        RegisterBatteryReceiver();
    }

    // 注册电量广播接收器
    private void RegisterBatteryReceiver() {
        // 注册广播接收器
        mBatteryReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                    mBatteryLevel = intent.getIntExtra("level", 100);
                    mBatteryScale = intent.getIntExtra("scale", 100);
                }
            }
        };
        // 配置过滤器
        IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current
        // battery state to onReceive without waiting for the next change.
        registerReceiver(mBatteryReceiver, batteryFilter);
    }

    @Override
    protected void onDestroy() {
        // Released here too when the activity ends without KillApp.
        unregisterReceiver(mBatteryReceiver);
        super.onDestroy();
    }

    /**
     * Unregisters the battery receiver, finishes the activity and then kills the process;
     * System.exit runs only if killProcess has not already ended it.
     */
    protected void KillApp() {
        unregisterReceiver(mBatteryReceiver);
        this.finish();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    /**
     * Starts the package's own launch intent with FLAG_ACTIVITY_CLEAR_TOP, then kills this
     * process, so the launched activity comes up in a new process.
     */
    protected void RestartApp() {
        Intent intent = getBaseContext().getPackageManager()
                .getLaunchIntentForPackage(getBaseContext().getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Joins entries with no trailing separator: {"0", "sku1"} gives "0&_&sku1", a single entry is
     * returned as is, and an empty array gives "".
     */
    protected String FormatParams(String[] params) {
        String str = "";
        for (int i = 0; i < params.length; i++) {
            str += params[i];
            if (i < (params.length - 1))
                str += PARAM_SEPARATOR;
        }
        return str;
    }

    /**
     * Inverse of FormatParams: "0&_&sku1" gives {"0", "sku1"}. An empty string returns null rather
     * than an empty array, and split drops trailing empty fields, so "a&_&" gives {"a"}.
     */
    protected String[] ParseParams(String str) {
        if (str.isEmpty())
            return null;
        return str.split(PARAM_SEPARATOR);
    }

    // SDK初始化
    public void AndroidCall_DoInit(String param) {
        mCallbackObjName = param; // 用于C#代码识别消息来自哪个Gameobject
    }

    // 杀死App
    public void AndroidCall_DoKillApp(String param) {
        // 参数暂时不使用，需要时请自行解析
        KillApp();
    }

    // 重启App
    public void AndroidCall_DoRestartApp() {
        RestartApp();
    }

    // 获取设备电量（百分比）
    public String AndroidCall_DoGetBatteryLevel() {
        // Example: level 45 and scale 100 give 0.45, returned as "45"; the int cast truncates.
        // Before any broadcast both fields are 0, 0/0f is NaN, and the cast turns NaN into 0, so
        // the result is "0".
        float batteryPct = mBatteryLevel / (float) mBatteryScale;
        return String.valueOf((int) (batteryPct * 100));
    }

    // 支付
    public void AndroidCall_DoPay(String param) {
    }

    // 显示BannerAD
    public void AndroidCall_DoShowBannerAd(String param) {
    }

    // 隐藏BannerAD
    public void AndroidCall_DoHideBannerAd(String param) {
    }

    // 显示RewardAD
    public void AndroidCall_DoShowRewardAd(String param) {
    }

    // 显示插屏广告
    public void AndroidCall_DoShowInterstitialAd(String param) {
    }

    // 显示Facebook
    public void AndroidCall_DoShowFacebook(String param) {
    }

    // 显示客户服务中心
    public void AndroidCall_DoShowCustomerService(String param) {
    }

    public void AndroidCall_DoTrackVipLevelUp(String param) {
        // 目标SDK特有的相关事件埋点(VIP级别提升)
    }

    public void AndroidCall_DoTrackRoleLevelUp(String param) {
        // 目标SDK特有的相关事件埋点(玩家级别提升)
    }

    public void AndroidCall_DoTrackExitGame(String param) {
        // 目标SDK特有的相关事件埋点(退出游戏)
    }

    public void AndroidCall_DoTrackRoleLogin(String param) {
        // 目标SDK特有的相关事件埋点(角色登录)
    }

    public void AndroidCall_DoTrackSelectServer(String param) {
        // 目标SDK特有的相关事件埋点(选择服务器)
    }

    public void AndroidCall_DoTrackCreateRole(String param) {
        // 目标SDK特有的相关事件埋点(创建角色)
    }

    public void AndroidCall_DoTrackPurchase(String param) {
        // 目标SDK特有的相关事件埋点(充值结果)
    }

    public void AndroidCall_DoTrackFinishTutorial(String param) {
        // 目标SDK特有的相关事件埋点(完成新手引导)
    }

    public void AndroidCall_DoTrackLogout(String param) {
        // 目标SDK特有的相关事件埋点(退出登录)
    }

    // 获取服务器IP
    public String AndroidCall_DoGetServerIp() {
        return "";
    }

    // 获取App版本号
    public String AndroidCall_DoGetAppVersion() {
        return "";
    }

    // 登入
    public void AndroidCall_DoLogin(String param) {
    }

    // 登出
    public void AndroidCall_DoLogout(String param) {
    }

    // 震动手机
    public void AndroidCall_DoVibrate(String param) {
        // nMilliseconds：震动时间(毫秒)
        float nMilliseconds = Float.parseFloat(param);
        // param is parsed as a float and truncated to long, so "250.9" vibrates for 250 ms, and
        // non-numeric text throws NumberFormatException. API 26 and up use a one-shot
        // VibrationEffect at default amplitude; older versions use the duration overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            VibrationEffect effect = VibrationEffect.createOneShot((long) nMilliseconds,
                    VibrationEffect.DEFAULT_AMPLITUDE);
            ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(effect);
        } else {
            ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate((long) nMilliseconds);
        }
    }

    // 调用C#函数
    public void UnityCall(final String objName, final String msg, final String param) {
        // The send is posted to the UI thread, so any thread may call this; the message is queued
        // and not delivered before this method returns.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.e(LOG_TAG, "UnityCall " + objName + "," + msg + "," + param);
                UnityPlayer.UnitySendMessage(objName, msg, param);
            }
        });
    }
}
