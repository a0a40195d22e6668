package com.elletia.trigger;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.LinearLayout;

import com.android.billingclient.api.BillingClient;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.ironsource.mediationsdk.IronSource;
import com.obvelix.three.manager.BridgeManager;
import com.obvelix.three.utils.PreferenceUtil;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.GameServer;

/**
 * Launches MworldSdkMainActivity through the manifest against fresh stand-ins and a fresh game
 * server, as the game does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static final String LOGIN = "AppStart UnityCall_LoginCallback ";
    protected static final String PAY = "AppStart UnityCall_PayCallback ";
    protected static final String REWARD = "AppStart UnityCall_RewardAdCallback ";

    protected ActivityController<MworldSdkMainActivity> controller;
    protected MworldSdkMainActivity activity;
    protected LinearLayout bannerLayout;

    @Before
    public void launch() {
        GameServer.start();
        GameServer.reset();
        BillingClient.reset();
        IronSource.setFill(true);
        GoogleSignIn.signInForTest(null, null, null);
        com.facebook.login.LoginManager.signInForTest(null, null);
        UnityPlayer.messages.clear();
        AppEventsLogger.events.clear();
        controller = Robolectric.buildActivity(MworldSdkMainActivity.class).setup();
        activity = controller.get();
        bannerLayout = (LinearLayout) field(bridge(), "bannerLayout");
        // IronSource starts once the advertiser id lookup has run in the background.
        await(() -> bannerLayout.getChildCount() > 0);
    }

    @After
    public void close() {
        if (!activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    protected BridgeManager bridge() {
        return (BridgeManager) field(activity, "manager");
    }

    protected static Object field(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Runs the main looper until the condition holds, for at most 10 s counted in sleeps, since
     * Robolectric's clock stands still while the network threads run.
     */
    protected static void await(BooleanSupplier condition) {
        for (int i = 0; !condition.getAsBoolean(); i++) {
            assertTrue("timed out; the game got " + UnityPlayer.messages, i < 500);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static void awaitMessage(String message) {
        await(() -> UnityPlayer.messages.contains(message));
    }

    /**
     * Whether the game server got a request whose line holds every part.
     */
    protected static boolean serverGot(String... parts) {
        synchronized (GameServer.received) {
            return GameServer.received.stream().anyMatch(line -> Arrays.stream(parts).allMatch(line::contains));
        }
    }

    /**
     * A form request of the test's own to the game server, such as one an earlier run made.
     */
    protected static JSONObject post(String path, String form) throws Exception {
        RequestBody body = RequestBody.create(MediaType.get("application/x-www-form-urlencoded"), form);
        try (Response response = new OkHttpClient().newCall(new Request.Builder()
                .url("http://127.0.0.1:18090" + path).post(body).build()).execute()) {
            return new JSONObject(response.body().string());
        }
    }

    /**
     * The game's AndroidCall_DoInit: the visitor login. Returns the account the server made.
     */
    protected String login() {
        activity.AndroidCall_DoInit("AppStart");
        await(() -> UnityPlayer.messages.stream().anyMatch(m -> m.startsWith(LOGIN)));
        return PreferenceUtil.getString(activity, "account");
    }
}
