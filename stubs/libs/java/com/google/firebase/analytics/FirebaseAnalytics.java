// Stand-in for Firebase Analytics: no analytics service here. Events are kept in memory and
// logged; nothing leaves the machine.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Each event becomes one line of name and key=value pairs, listed and logged; getInstance ignores
 * its Context.
 */
public class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;

    private final List<String> events = new ArrayList<String>();

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null)
            instance = new FirebaseAnalytics();
        return instance;
    }

    public synchronized void logEvent(String name, Bundle params) {
        StringBuilder event = new StringBuilder(name);
        if (params != null)
            for (String key : params.keySet())
                event.append(' ').append(key).append('=').append(params.get(key));
        events.add(event.toString());
        Log.i(TAG, "event " + event);
    }
}
