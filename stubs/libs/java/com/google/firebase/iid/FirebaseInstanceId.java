// Stand-in for Firebase Instance ID: no push service here. The token is a random UUID made once
// per install, kept in SharedPreferences and returned as it is; nothing leaves the machine.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /**
     * Never null here; Firebase returns null until a token is generated.
     */
    public synchronized String getToken() {
        SharedPreferences prefs = application().getSharedPreferences("firebase_iid_stand_in", Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString("token", token).apply();
        }
        return token;
    }

    /** Callers pass no Context, so the running application is asked of the framework each time. */
    private static Context application() {
        try {
            Context app = (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            if (app == null)
                throw new IllegalStateException("no application is running");
            return app;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
