/*
 * Each test drives the real activity that AppTest starts and checks three outputs: the recorded
 * bridge results, the messages the game gets through UnityPlayer, and the request lines the game
 * server logged. Dialogs are read by reflection from the BridgeManager's dialogManager, so a test
 * clicks the very views the user would. Work that waits on a server reply runs on network threads,
 * so those checks go through await or result, which poll the main looper. Commands reach
 * receiveParam as JSON that send builds from a type number and the inside of the data object.
 */
package com.elletia.trigger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.obvelix.three.R;
import com.obvelix.three.callback.BridgeCallback;
import com.obvelix.three.manager.BridgeManager;
import com.obvelix.three.utils.PreferenceUtil;
import com.unity3d.player.UnityPlayer;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import standin.GameServer;

/**
 * BridgeManager commands as the host sends them, and the login dialogs as a user drives them.
 * Every bridge result is recorded on its way to the activity.
 */
public class BridgeCommandsTest extends AppTest {
    /**
     * Field order matches the values given to fill: account, then password, then the confirmation
     * when registering.
     */
    private static final int[] LOGIN_FIELDS = {R.id.et_account, R.id.et_password};
    private static final int[] REGISTER_FIELDS = {R.id.et_register_account, R.id.et_register_password,
            R.id.et_register_confirm};

    /**
     * A thread-safe list, so it can be read while results are still being added.
     */
    private final List<JSONObject> results = new CopyOnWriteArrayList<>();

    /**
     * JUnit runs AppTest's launch first, so bridge() already returns the live manager; each result
     * is recorded and still forwarded to the activity so the game's messages appear as before.
     */
    @Before
    public void recordResults() throws ReflectiveOperationException {
        Field callback = BridgeManager.class.getDeclaredField("callback");
        callback.setAccessible(true);
        callback.set(bridge(), (BridgeCallback) json -> {
            try {
                results.add(new JSONObject(json));
            } catch (JSONException e) {
                // Every bridge result must be valid JSON; anything else fails the test at the
                // point where it was sent.
                throw new AssertionError(e);
            }
            activity.bridgeResult(json);
        });
    }

    @Test
    public void switchAccountThenVisitorLogsInAgain() {
        String account = login();
        // Clears the first login's results so only those of the switch are checked.
        results.clear();
        send(1, "");
        assertTrue(showing("selectDialog"));
        click("selectDialog", R.id.ll_visitor);
        // The visitor login started from the select dialog must come back with the same account as
        // the first login.
        assertEquals(account, result(6).optString("account"));
        // The game must now have that same login message twice, once for each visitor login.
        await(() -> UnityPlayer.messages.stream().filter((LOGIN + account)::equals).count() == 2);
        assertFalse(showing("selectDialog"));
        // A token was stored, so the switch reported a logout.
        await(() -> serverGot("/point", "openid=" + account, "behaviour=logout"));
    }

    @Test
    public void emailLoginThroughLoginDialogReportsType7() throws Exception {
        // The account is made directly on the server, so the dialog under test only has to log in.
        assertEquals(200, post("/user/register", "email=ann@ex.com&password=pw1").getInt("status"));
        send(1, "");
        click("selectDialog", R.id.ll_user);
        fill("loginDialog", R.id.tv_login, LOGIN_FIELDS, "ann@ex.com", "pw1");
        // The loading dialog appears at once, before the server replies.
        assertTrue(showing("loadingDialog"));
        JSONObject result = result(7);
        assertEquals("ann@ex.com", result.optString("account"));
        assertEquals("ann@ex.com", result.optString("name"));
        assertFalse(showing("loadingDialog") || showing("loginDialog") || showing("selectDialog"));
        assertEquals("ann@ex.com", PreferenceUtil.getString(activity, "account"));
    }

    @Test
    public void registerDialogRegistersThenLogsIn() {
        send(1, "");
        click("selectDialog", R.id.ll_user);
        click("loginDialog", R.id.ll_register);
        // Password and confirmation match, so the register request goes out and a login follows
        // it.
        fill("registerDialog", R.id.tv_register, REGISTER_FIELDS, "bob@ex.com", "pw2", "pw2");
        assertEquals("bob@ex.com", result(7).optString("account"));
        assertTrue(serverGot("POST /user/register", "email=bob@ex.com", "password=pw2"));
        // account_type=1 marks an email login in the request that follows registering.
        assertTrue(serverGot("POST /user/login", "account_type=1", "account=bob@ex.com", "password=pw2"));
        assertFalse(showing("registerDialog") || showing("loginDialog") || showing("selectDialog"));
    }

    @Test
    public void loginAndRegisterChecksShowToastAndSendNothing() throws InterruptedException {
        // The buttons drop taps within 3 s of the last one; this clock lets the test move past that.
        TestScheduler clock = new TestScheduler();
        // Moves computation-scheduler work, which the tap throttling uses, onto the test clock.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        try {
            send(1, "");
            click("selectDialog", R.id.ll_user);
            // No dot after the @, so the email check refuses it.
            refused(clock, R.string.check_email, "loginDialog", R.id.tv_login, LOGIN_FIELDS, "ann@ex", "pw");
            refused(clock, R.string.password_empty, "loginDialog", R.id.tv_login, LOGIN_FIELDS, "ann@ex.com", "");
            click("loginDialog", R.id.ll_register);
            String reg = "registerDialog";
            refused(clock, R.string.check_email, reg, R.id.tv_register, REGISTER_FIELDS, "bob.ex.com", "a", "a");
            refused(clock, R.string.password_empty, reg, R.id.tv_register, REGISTER_FIELDS, "bob@ex.com", "", "a");
            refused(clock, R.string.confirm_password_empty, reg, R.id.tv_register, REGISTER_FIELDS, "bob@ex.com", "a", "");
            // The trailing space makes the confirmation differ, so the mismatch message shows.
            refused(clock, R.string.disaccord, reg, R.id.tv_register, REGISTER_FIELDS, "bob@ex.com", "a", "a ");
        } finally {
            // Reset in finally so the handler cannot reach later tests even when an assertion
            // fails.
            RxJavaPlugins.setComputationSchedulerHandler(null);
        }
        // Refused input never opens the loading dialog.
        assertFalse(showing("loadingDialog"));
        // Gives any stray request time to reach the server before asserting that none arrived.
        Thread.sleep(300);
        assertFalse(serverGot("/user/"));
    }

    @Test
    public void googleSignInReportsType8() {
        // Sets the id, email and display name the next Google sign-in returns.
        GoogleSignIn.signInForTest("42", "gil@ex.com", "Gil");
        // The request code from the select dialog must be GOOGLE_LOGIN so the activity hands the
        // result back to Google handling.
        assertEquals(BridgeManager.GOOGLE_LOGIN, signIn(R.id.rl_gg_login));
        JSONObject result = result(8);
        // The reported account gets a g prefix, while the login request below carries the bare id.
        assertEquals("g42", result.optString("account"));
        // For Google the reported name is the email, not the display name.
        assertEquals("gil@ex.com", result.optString("name"));
        assertTrue(serverGot("POST /user/login", "account_type=2", "account=42", "gil@ex.com"));
        assertFalse(showing("selectDialog"));
    }

    @Test
    public void facebookSignInReportsType9() {
        com.facebook.login.LoginManager.signInForTest("77", "Fay");
        signIn(R.id.rl_fb_login);
        JSONObject result = result(9);
        // The f prefix marks Facebook; the name is the profile's name.
        assertEquals("f77", result.optString("account"));
        assertEquals("Fay", result.optString("name"));
        assertTrue(serverGot("POST /user/login", "account_type=3", "account=77"));
        assertFalse(showing("selectDialog"));
    }

    @Test
    public void cancelledSignInShowsToastAndSendsNothing() {
        // launch cleared the Google account, so answering the screen with OK ends as a cancelled
        // sign-in.
        signIn(R.id.rl_gg_login);
        assertEquals("Login cancelled", ShadowToast.getTextOfLatestToast());
        assertTrue(results.isEmpty());
        assertFalse(serverGot("/user/login"));
    }

    @Test
    public void payWithGivenDataReportsSuccessToUnity() {
        // 990000 micros is 0.99 USD.
        BillingClient.addProduct("gem_1", 990000, "USD");
        BillingClient.allowPurchases(true);
        // Command 3 pays: sku_id picks the product, and out_trade_no and time go into the order
        // request.
        bridge().receiveParam("{\"type\":3,\"data\":{\"sku_id\":\"gem_1\",\"out_trade_no\":\"x\",\"time\":\"1\"}}");
        // The game gets 0&_& and the product id, with 0 for a purchase that succeeded.
        awaitMessage(PAY + "0&_&gem_1");
        assertTrue(serverGot("POST /pay/order", "out_trade_no=x", "time=1", "productId=gem_1"));
        assertFalse(showing("loadingDialog"));
    }

    @Test
    public void logoutsDropTheTokenAndReportLogoutOnlyWithAnAccount() {
        // A token with no account stored; logout 4 must still clear it.
        PreferenceUtil.putString(activity, "token", "t");
        send(4, "");
        assertEquals(200, result(4).optInt("status"));
        assertEquals("", token());
        String account = login();
        send(5, "");
        assertEquals(200, result(5).optInt("status"));
        assertEquals("", token());
        // Logout 5, made with an account stored, sends a logout point for that account.
        await(() -> serverGot("/point", "openid=" + account, "behaviour=logout"));
        PreferenceUtil.putString(activity, "token", "t");
        // Command 11 clears the token as well, and shows a toast.
        send(11, "");
        assertEquals("Logged out", ShadowToast.getTextOfLatestToast());
        assertEquals("", token());
        // Only the logout made with an account stored reached the server.
        synchronized (GameServer.received) {
            assertEquals(1, GameServer.received.stream().filter(l -> l.contains("behaviour=logout")).count());
        }
    }

    @Test
    public void autoLoginShowsLoggingDialogAndItsChangeButtonCancelsIt() {
        login();
        String token = token();
        // The name from the command is put before the logging text.
        send(12, "\"name\":\"Ann\"");
        assertEquals("Ann" + activity.getString(R.string.logging),
                ((TextView) view("ingDialog", R.id.tv_logging)).getText().toString());
        click("ingDialog", R.id.tv_change);
        assertTrue(showing("selectDialog"));
        assertFalse(showing("ingDialog"));
        // Two seconds of looper time pass: enough for a running auto login to report, yet the
        // cancelled one reports nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(got(12));

        send(12, "\"name\":\"Ann\"");
        assertTrue(showing("ingDialog"));
        // This time the wait lets the auto login finish with the token that login() stored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(200, result(12).optInt("status"));
        assertFalse(showing("ingDialog"));
        await(() -> serverGot("POST /user/silentlogin", "token=" + token));
    }

    @Test
    public void analyticsCommandsLogFacebookEvents() {
        // Clears events logged during launch, so the list holds only these commands.
        AppEventsLogger.events.clear();
        send(13, "\"through\":\"10\"");
        send(13, "\"through\":\"11\"");
        send(14, "\"level\":\"1\"");
        send(15, "\"item_name\":\"sword\",\"coin\":\"5\",\"diamond\":\"2\"");
        send(16, "\"coin\":\"5\",\"diamond\":\"2\"");
        send(34, "\"achievement\":\"boss\"");
        // coin is logged as value, and level 10 gets a second, named event that level 11 does not.
        assertEquals(Arrays.asList(
                "fb_mobile_level_achieved {fb_level=10}", "Level_10 {fb_level=10}",
                "fb_mobile_level_achieved {fb_level=11}",
                "Level Up {level=1}", "Grade_1 {level=1}",
                "Spend {diamond=2, item_name=sword, value=5}",
                "Earn {diamond=2, value=5}",
                "fb_mobile_achievement_unlocked {achievement=boss, fb_description=boss}"),
                new ArrayList<>(AppEventsLogger.events));
    }

    @Test
    public void storePageOpens() {
        // Command 32 opens this app's store page.
        send(32, "");
        assertStorePageStarted();
    }

    @Test
    public void forcedUpgradeDialogCannotBeLeftAndOpensTheStore() {
        // The next version check answers with version 14 as a forced update.
        GameServer.offerVersion(14, true);
        activity.AndroidCall_DoInit("AppStart");
        await(() -> showing("upgradeDialog"));
        // Forced: no cancel button, and back cannot dismiss the dialog.
        assertEquals(View.GONE, view("upgradeDialog", R.id.tv_cancel).getVisibility());
        assertFalse(shadowOf(dialog("upgradeDialog")).isCancelable());
        click("upgradeDialog", R.id.tv_upgrade);
        assertStorePageStarted();
        // Upgrading leaves the dialog up, so the game stays blocked.
        assertTrue(showing("upgradeDialog"));
    }

    @Test
    public void optionalUpgradeHoldsTheLatestLoginCommandUntilCancel() {
        GameServer.offerVersion(14, false);
        login();
        // The version check follows the login and shows the dialog on its own.
        await(() -> showing("upgradeDialog"));
        assertTrue(shadowOf(dialog("upgradeDialog")).isCancelable());
        send(12, "\"name\":\"Ann\"");
        send(1, "");
        // While the optional upgrade dialog is open, both login commands are held and neither
        // dialog is created.
        assertNull(dialog("ingDialog"));
        assertNull(dialog("selectDialog"));
        // Cancelling runs only the latest held command, 1, so select shows and the auto-login
        // dialog never appears.
        click("upgradeDialog", R.id.tv_cancel);
        assertFalse(showing("upgradeDialog"));
        assertTrue(showing("selectDialog"));
        assertNull(dialog("ingDialog"));
    }

    @Test
    public void bannedAccountGetsBanDialogThenBackToSelect() {
        // Bans v1, the account this first visitor login on a fresh server gets.
        GameServer.ban("v1");
        activity.AndroidCall_DoInit("AppStart");
        await(() -> showing("banDialog"));
        click("banDialog", R.id.tv_sure);
        assertFalse(showing("banDialog"));
        assertTrue(showing("selectDialog"));
        // A ban produces no bridge result.
        assertTrue(results.isEmpty());
    }

    @Test
    public void failedLoginUploadsTheErrorAndReportsType25() {
        // The login endpoint now answers with HTTP 500.
        GameServer.fail("/user/login");
        activity.AndroidCall_DoInit("AppStart");
        // Type 25 tells the host of the failure while the error upload runs in the background.
        assertEquals(200, result(25).optInt("status"));
        // The uploaded error carries the HTTP status text.
        await(() -> serverGot("POST /UploadError", "type=4", "code=202", "HTTP 500"));
        assertFalse(UnityPlayer.messages.stream().anyMatch(m -> m.startsWith(LOGIN)));

        // A reply whose body breaks off fails with the read error itself.
        GameServer.cutShort("/user/login");
        activity.AndroidCall_DoInit("AppStart");
        await(() -> serverGot("POST /UploadError", "code=202", "unexpected end of stream"));
    }

    /**
     * data is the inside of the data object, so send(4, "") sends {"type":4,"data":{}}.
     */
    private void send(int type, String data) {
        bridge().receiveParam("{\"type\":" + type + ",\"data\":{" + data + "}}");
    }

    /**
     * The first result of that type, or null; it does not wait.
     */
    private JSONObject got(int type) {
        return results.stream().filter(r -> r.optInt("type") == type).findFirst().orElse(null);
    }

    /**
     * Waits as long as await allows, failing with the game's messages if no such result comes.
     */
    private JSONObject result(int type) {
        await(() -> got(type) != null);
        return got(type);
    }

    private String token() {
        return PreferenceUtil.getString(activity, "token");
    }

    /**
     * Read by reflection from the dialog manager; null until the manager has made that dialog.
     */
    private Dialog dialog(String name) {
        return (Dialog) field(field(bridge(), "dialogManager"), name);
    }

    private boolean showing(String name) {
        Dialog dialog = dialog(name);
        return dialog != null && dialog.isShowing();
    }

    private View view(String dialog, int id) {
        return dialog(dialog).findViewById(id);
    }

    /**
     * Checking that the dialog shows first keeps a click on a hidden dialog's view from passing
     * unnoticed.
     */
    private void click(String dialog, int id) {
        assertTrue(dialog + " is not showing", showing(dialog));
        view(dialog, id).performClick();
    }

    /** Types the values into the fields and taps the button. */
    private void fill(String dialog, int button, int[] fields, String... values) {
        // values needs at least as many entries as fields; extra values are ignored.
        for (int i = 0; i < fields.length; i++) {
            ((TextView) view(dialog, fields[i])).setText(values[i]);
        }
        click(dialog, button);
    }

    /**
     * After the refusal the clock moves 3 s, so the next tap is not dropped by the throttling.
     */
    private void refused(TestScheduler clock, int message, String dialog, int button, int[] fields, String... values) {
        fill(dialog, button, fields, values);
        assertEquals(activity.getString(message), ShadowToast.getTextOfLatestToast());
        clock.advanceTimeBy(3, TimeUnit.SECONDS);
    }

    /** Opens the select dialog, taps a sign-in button and answers the sign-in screen with OK. */
    private int signIn(int button) {
        send(1, "");
        click("selectDialog", button);
        // The select dialog's tap started the sign-in screen for a result; its request code is
        // read here.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // OK with an empty intent, so the outcome depends only on the account the test set up.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent());
        return started.requestCode;
    }

    private void assertStorePageStarted() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The package in the store URI is this app's own id.
        assertEquals("market://details?id=com.elletia.trigger", intent.getDataString());
    }
}
