/*
 * Wraps Google Play sign-in and the Facebook login SDK behind one LoginCallback. Google sign-in
 * takes two calls: loginByGoogle opens the sign-in screen, and handleSignInResult must later get
 * the task read from the returned intent. Facebook login registers its handler on a
 * caller-supplied CallbackManager, then fetches the user's profile with a Graph request. Logouts
 * for both providers report through the same callback.
 */
package com.obvelix.three.manager;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.obvelix.three.R;
import com.obvelix.three.callback.LoginCallback;
import com.obvelix.three.constant.Constant;

import java.util.Collections;

/**
 * Google and Facebook sign-in for one activity. Each outcome goes to LoginCallback; the activity's
 * results must reach BridgeManager for the sign-in to finish.
 */
public class LoginManager {

    private final Activity activity;
    private final LoginCallback callback;
    /**
     * Built once with default sign-in plus email, so the account carries an email address; sign-in
     * and sign-out both use this client.
     */
    private final GoogleSignInClient googleClient;

    public LoginManager(Activity activity, LoginCallback callback) {
        this.activity = activity;
        this.callback = callback;
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail().build();
        googleClient = GoogleSignIn.getClient(activity, options);
    }

    /**
     * The result comes back to the activity under requestCode.
     */
    void loginByGoogle(int requestCode) {
        activity.startActivityForResult(googleClient.getSignInIntent(), requestCode);
    }

    /**
     * Turns a finished sign-in task into one callback: the account on success, onCancel with
     * LOGIN_GOOGLE when the user backed out, otherwise login_error with the status code appended
     * in parentheses.
     */
    void handleSignInResult(Task<GoogleSignInAccount> task) {
        try {
            callback.onGoogleLogin(task.getResult(ApiException.class));
        } catch (ApiException e) {
            if (e.getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
                callback.onCancel(Constant.LOGIN_GOOGLE);
            } else {
                callback.onGoogleError(activity.getString(R.string.login_error) + "(" + e.getStatusCode() + ")");
            }
        }
    }

    void googleSignOut() {
        // The listener is bound to the activity, so it is dropped if the activity stops before
        // sign-out completes.
        googleClient.signOut().addOnCompleteListener(activity, task -> {
            if (task.isSuccessful()) {
                callback.onGoogleLogout();
            } else {
                // 4 is the result type of a Google logout.
                callback.onLogoutFail(4, String.valueOf(task.getException()));
            }
        });
    }

    /**
     * On success the profile (id and name) is read before it is handed on.
     */
    void loginByFacebook(CallbackManager callbackManager) {
        com.facebook.login.LoginManager facebook = com.facebook.login.LoginManager.getInstance();
        // The handler must be registered before logInWithReadPermissions starts, and results only
        // arrive if the activity forwards them into this CallbackManager.
        facebook.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // The Me request runs asynchronously; a null object means the profile could not be
                // read and is reported as a login error.
                GraphRequest.newMeRequest(loginResult.getAccessToken(), (object, response) -> {
                    if (object == null) {
                        callback.onFacebookError(activity.getString(R.string.login_error));
                    } else {
                        callback.onFacebookLogin(object);
                    }
                }).executeAsync();
            }

            @Override
            public void onCancel() {
                callback.onCancel(Constant.LOGIN_FACEBOOK);
            }

            @Override
            public void onError(FacebookException error) {
                callback.onFacebookError(error.getMessage());
            }
        });
        facebook.logInWithReadPermissions(activity, Collections.singletonList("public_profile"));
    }

    /**
     * Facebook logout returns at once, so onFacebookLogout fires right away and has no failure
     * path.
     */
    void facebookLogout() {
        com.facebook.login.LoginManager.getInstance().logOut();
        callback.onFacebookLogout();
    }
}
