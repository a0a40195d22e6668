package com.obvelix.three.callback;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import org.json.JSONObject;

/**
 * Outcomes of the Google and Facebook sign-in that LoginManager runs.
 */
public interface LoginCallback {
    //userProfile holds the Facebook id and name
    void onFacebookLogin(JSONObject userProfile);

    void onFacebookError(String msg);

    void onFacebookLogout();

    //type is the login method code of Constant
    void onCancel(int type);

    void onGoogleLogin(GoogleSignInAccount account);

    void onGoogleError(String msg);

    void onGoogleLogout();

    //type is the result type that the logout would have had
    void onLogoutFail(int type, String errorMsg);
}
