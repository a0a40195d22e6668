// Stand-in for Facebook's Graph API request: "me" answers with the test user matching the token.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.login.LoginManager;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    /**
     * Makes no network call: the object is built from the matching test user, or is null if none
     * matches, and is posted to the main thread.
     */
    public void executeAsync() {
        String userId = accessToken == null ? null : accessToken.getUserId();
        String name = LoginManager.testUserName(userId);
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", userId);
        json.put("name", name);
        JSONObject me = name == null ? null : new JSONObject(json);
        new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(me, new GraphResponse()));
    }
}
