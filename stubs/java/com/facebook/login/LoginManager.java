// Stand-in for Facebook's login manager: a login "succeeds" only for the user a test has signed in.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {

    private static final int LOGIN_REQUEST_CODE = 64206;
    private static final LoginManager INSTANCE = new LoginManager();

    private static String testUserId;
    private static String testUserName;

    /** Test control: the user a login returns (null id forgets it). */
    public static void signInForTest(String id, String name) {
        testUserId = id;
        testUserName = id == null ? null : name;
    }

    /** Stub plumbing for GraphRequest: the test user's name if the id is theirs, else null. */
    public static String testUserName(String userId) {
        return userId != null && userId.equals(testUserId) ? testUserName : null;
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        ((CallbackManager.Impl) callbackManager).registerCallback(LOGIN_REQUEST_CODE, () -> {
            if (testUserId == null) {
                callback.onCancel();
                return;
            }
            callback.onSuccess(new LoginResult(new AccessToken("fb-token-" + testUserId, testUserId)));
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(new Intent("com.facebook.STUB_LOGIN"), LOGIN_REQUEST_CODE);
    }

    public void logOut() {
    }
}
