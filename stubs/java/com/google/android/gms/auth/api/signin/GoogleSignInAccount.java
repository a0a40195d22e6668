// Stand-in for Google sign-in's account: id, email and display name.
package com.google.android.gms.auth.api.signin;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class GoogleSignInAccount {

    private final String id;
    private final String email;
    private final String displayName;

    GoogleSignInAccount(String id, String email, String displayName) {
        this.id = id;
        this.email = email;
        this.displayName = displayName;
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * Always null here, while the library returns a code when the sign-in options asked for one.
     */
    public String getServerAuthCode() {
        return null;
    }

    /** The account as JSON text (id, email, displayName). */
    public String zac() {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", id);
        json.put("email", email);
        json.put("displayName", displayName);
        return new JSONObject(json).toString();
    }
}
