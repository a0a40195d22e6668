// Stand-in for Google sign-in's entry point: signs in only the account a test has set.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {

    static GoogleSignInAccount account;

    /** Test control: the account the next sign-in returns (null id forgets it). */
    public static void signInForTest(String id, String email, String displayName) {
        account = id == null ? null : new GoogleSignInAccount(id, email, displayName);
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (account != null) {
            return Task.forResult(account);
        }
        return Task.forException(new ApiException(GoogleSignInStatusCodes.SIGN_IN_CANCELLED, "Sign in cancelled"));
    }
}
