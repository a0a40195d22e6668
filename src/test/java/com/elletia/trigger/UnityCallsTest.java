/*
 * Drives the launcher activity under Robolectric through the AndroidCall_* methods the game calls
 * and through lifecycle steps of the controller. It then checks the effects in shared static
 * state: UnityPlayer.messages for what the game receives, the requests the game server records,
 * the store's owned purchases and the banner views. Work the activity posts to the main thread
 * runs only when a test idles the main looper. Results that travel over HTTP are awaited instead
 * of checked at once. Tests that check account fields call login() first and use the account it
 * returns.
 */
package com.elletia.trigger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.SkuDetailsParams;
import com.facebook.appevents.AppEventsLogger;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.obvelix.three.MyApp;
import com.unity3d.player.UnityPlayer;

import io.reactivex.disposables.CompositeDisposable;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/**
 * The game's AndroidCall_* calls and the activity's lifecycle.
 */
public class UnityCallsTest extends AppTest {
    /**
     * Recorded once per resume, and launching counts as one, so a fresh activity already holds
     * exactly this entry.
     */
    private static final String FOREGROUND = "AppStart UnityCall_EnterForegroundCallback 0";

    @Test
    public void startBringsUpEveryPartAndEachResumeReportsForeground() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApp);
        assertTrue(AppEventsLogger.events.get(0).startsWith("Brand "));
        assertTrue(bannerLayout.getChildAt(0) instanceof IronSourceBannerLayout);
        // The banner is added at start but stays hidden until the game asks for it.
        assertEquals(View.GONE, bannerLayout.getVisibility());
        assertTrue(IronSource.isInterstitialReady() && IronSource.isRewardedVideoAvailable());
        assertEquals(List.of(FOREGROUND), UnityPlayer.messages);

        // A second resume adds a second entry rather than being merged with the first; idling lets
        // the posted message through.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(FOREGROUND, FOREGROUND), UnityPlayer.messages);
    }

    @Test
    public void initLogsInTheVisitorAndStartsTheHeartbeat() {
        String account = login();
        assertTrue(UnityPlayer.messages.contains(LOGIN + account));
        // The server records each GET as method, path and decoded query pairs joined by &, and the
        // heartbeat arrives as its own behaviour=heart point.
        await(() -> serverGot("GET /point", "openid=" + account, "behaviour=login")
                && serverGot("behaviour=heart"));
        assertTrue(serverGot("POST /upgrade"));
    }

    @Test
    public void payBuysConsumesChecksTheOrderAndReportsTheSku() {
        login();
        // 990000 micros is 0.99 USD; the same micros figure must reach the money point at the end.
        BillingClient.addProduct("gem_1", 990000, "USD");
        BillingClient.allowPurchases(true);
        activity.AndroidCall_DoPay("gem_1");
        // Success arrives as 0 and the sku; the failure cases below get 1 and 1 instead.
        awaitMessage(PAY + "0&_&gem_1");
        // Nothing left owned means the activity consumed the purchase; a fresh client reads the
        // same static store.
        assertTrue(newStoreClient().queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList().isEmpty());
        await(() -> serverGot("behaviour=money", "count=990000"));
    }

    @Test
    public void payForAnUnknownOrCancelledProductReportsFailure() {
        activity.AndroidCall_DoPay("unknown");
        awaitMessage(PAY + "1&_&1");
        UnityPlayer.messages.clear();
        // Known to the store, but the stand-in completes no payment: the user cancels.
        BillingClient.addProduct("gem_1", 990000, "USD");
        activity.AndroidCall_DoPay("gem_1");
        awaitMessage(PAY + "1&_&1");
        // state=1 equals BillingResponseCode.USER_CANCELED, the code this cancelled flow ends
        // with.
        await(() -> serverGot("POST /pay/error", "state=1"));
    }

    @Test
    public void bannerShowsReportsClicksAndHides() {
        activity.AndroidCall_DoShowBannerAd("");
        // Idling lets the show run before visibility is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, bannerLayout.getVisibility());
        bannerLayout.getChildAt(0).performClick();
        awaitMessage("AppStart UnityCall_OnClickBannerAd ");

        activity.AndroidCall_DoHideBannerAd("");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, bannerLayout.getVisibility());
        // Hiding removes the banner view, not only the layout's visibility.
        assertEquals(0, bannerLayout.getChildCount());

        // With no banner from IronSource the activity still starts, and showing the banner shows
        // an empty layout.
        controller.pause().stop().destroy();
        // The next activity gets no banner view from IronSource, so its start must survive a null
        // banner and report it in a toast.
        IronSource.returnNoBannerNext();
        controller = Robolectric.buildActivity(MworldSdkMainActivity.class).setup();
        activity = controller.get();
        await(() -> "IronSource.createBanner returned null".equals(ShadowToast.getTextOfLatestToast()));
        activity.AndroidCall_DoShowBannerAd("");
        shadowOf(Looper.getMainLooper()).idle();
        // bannerLayout is not reassigned here and still holds the destroyed activity's layout, so
        // the new one is read through the bridge.
        assertEquals(View.VISIBLE, ((View) field(bridge(), "bannerLayout")).getVisibility());
    }

    @Test
    public void rewardAdRewardsThenClosesAndSendsItsPoint() {
        String account = login();
        activity.AndroidCall_DoShowRewardAd("");
        awaitMessage(REWARD + "2");
        // The reward (0) must be reported before the close (2) that awaitMessage waited for.
        assertTrue(UnityPlayer.messages.indexOf(REWARD + "0") < UnityPlayer.messages.indexOf(REWARD + "2"));
        // openid ties the ad point to the signed-in account.
        await(() -> serverGot("openid=" + account, "behaviour=ad", "type=2"));
    }

    @Test
    public void interstitialClosesAndReportsClicks() {
        activity.AndroidCall_DoShowInterstitialAd("");
        awaitMessage(REWARD + "4");
        // As IronSource reports a click on the shown interstitial.
        ((InterstitialListener) field(bridge(), "adManager")).onInterstitialAdClicked();
        awaitMessage("AppStart UnityCall_OnClickInterstitialAd ");
    }

    @Test
    public void adsWithoutFillReportShowErrors() {
        // With no fill both show calls fail: 1 answers the reward ad and 3 the interstitial.
        IronSource.setFill(false);
        activity.AndroidCall_DoShowRewardAd("");
        activity.AndroidCall_DoShowInterstitialAd("");
        awaitMessage(REWARD + "1");
        awaitMessage(REWARD + "3");
    }

    @Test
    public void batteryLevelIsZeroBeforeABroadcastThenItsPercent() {
        // With no ACTION_BATTERY_CHANGED received yet, the level reads 0.
        assertEquals("0", activity.AndroidCall_DoGetBatteryLevel());
        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("level", 579).putExtra("scale", 1000));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("57", activity.AndroidCall_DoGetBatteryLevel());
    }

    @Test
    public void vibrateRunsForTheWholeMilliseconds() {
        // The string is parsed as a number and 150.7 becomes 150 ms: the fraction is dropped, not
        // rounded.
        activity.AndroidCall_DoVibrate("150.7");
        assertEquals(150, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE))
                .getMilliseconds());
    }

    @Test
    public void restartLaunchesTheAppAfreshAndEndsTheProcess() {
        activity.AndroidCall_DoRestartApp();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MworldSdkMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void resumeConsumesAnOwnedPurchaseAndReportsIt() throws Exception {
        // An earlier purchase that the app stopped before consuming: its order is on the server
        // and the item is still owned.
        BillingClient.addProduct("gem_1", 990000, "USD");
        BillingClient.allowPurchases(true);
        String order = post("/pay/order", "productId=gem_1&price_amount_micros=990000&price_currency_code=USD")
                .getString("order_sn");
        BillingClient store = newStoreClient();
        // Bought through this second client, whose listener ignores the update, so the item stays
        // owned and unconsumed.
        store.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(Collections.singletonList("gem_1"))
                        .setType(BillingClient.SkuType.INAPP).build(),
                (result, details) -> store.launchBillingFlow(activity, BillingFlowParams.newBuilder()
                        .setSkuDetails(details.get(0)).setObfuscatedAccountId(order).build()));
        shadowOf(Looper.getMainLooper()).idle();

        // On resume the activity must find the owned gem_1, report success and consume it.
        controller.pause().resume();
        awaitMessage(PAY + "0&_&gem_1");
        assertTrue(store.queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList().isEmpty());
    }

    @Test
    public void backIsSwallowedAndDestroyStopsHeartbeatAndBanner() {
        login();
        // Back is answered with false and does not finish the activity.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(activity.isFinishing());
        View banner = bannerLayout.getChildAt(0);
        // The heartbeat is the single subscription in netManager's CompositeDisposable; destroy
        // must empty it.
        CompositeDisposable heartbeats = (CompositeDisposable) field(field(bridge(), "netManager"), "mCompositeDisposable");
        assertEquals(1, heartbeats.size());

        controller.pause().stop().destroy();
        assertEquals(0, heartbeats.size());
        assertEquals(0, bannerLayout.getChildCount());
        UnityPlayer.messages.clear();
        // A click on the detached banner after destroy must send nothing to the game.
        banner.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(UnityPlayer.messages.isEmpty());
    }

    /**
     * A separate client over the same static store; its listener discards purchase updates.
     */
    private BillingClient newStoreClient() {
        return BillingClient.newBuilder(activity).setListener((result, purchases) -> { }).build();
    }
}
