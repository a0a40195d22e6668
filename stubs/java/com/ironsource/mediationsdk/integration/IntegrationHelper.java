// Stand-in for IronSource's integration checker: only logs.
package com.ironsource.mediationsdk.integration;

import android.app.Activity;
import android.util.Log;

public class IntegrationHelper {

    public static void validateIntegration(Activity activity) {
        Log.d("IntegrationHelper", "validateIntegration: stub SDK, nothing to check");
    }
}
