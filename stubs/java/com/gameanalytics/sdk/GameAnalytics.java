// Stand-in for the GameAnalytics SDK: configuration calls are only logged.
package com.gameanalytics.sdk;

import android.app.Activity;
import android.util.Log;

public class GameAnalytics {

    public static void configureBuild(String build) {
        Log.d("GameAnalytics", "configureBuild " + build);
    }

    public static void initializeWithGameKey(Activity activity, String gameKey, String secretKey) {
        Log.d("GameAnalytics", "initializeWithGameKey " + gameKey);
    }
}
