// Stand-in for Crashlytics crash reporting: no reporting service here. A kit for Fabric.with,
// and logException writes the exception to the log; nothing leaves the machine.
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    private static final String TAG = "Crashlytics";

    public static void logException(Throwable throwable) {
        Log.e(TAG, "logged exception", throwable);
    }
}
