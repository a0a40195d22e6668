/*
 * Starts crash reporting at app launch with a string-resource key and debug mode on.
 */
package com.obvelix.three;

import android.app.Application;

import com.tencent.bugly.crashreport.CrashReport;

public class MyApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        CrashReport.initCrashReport(this, getString(R.string.crash_secret), true);
    }


}
