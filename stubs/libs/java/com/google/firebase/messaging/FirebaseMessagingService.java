// Stand-in for Firebase Cloud Messaging's service base class: no push service here. The host (or
// a test) delivers a message by starting the service with an intent whose action is
// MESSAGING_EVENT: every String extra becomes a data entry, except the one under
// RemoteMessage.EXTRA_NOTIFICATION_BODY ("notification_body"), which becomes the notification's
// body. onMessageReceived runs on the main thread, then the service stops itself.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

public class FirebaseMessagingService extends Service {
    public static final String MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && MESSAGING_EVENT.equals(intent.getAction())) {
            Map<String, String> data = new HashMap<String, String>();
            String body = null;
            Bundle extras = intent.getExtras();
            if (extras != null) {
                for (String key : extras.keySet()) {
                    String value = extras.getString(key);
                    if (value == null)
                        continue;
                    if (RemoteMessage.EXTRA_NOTIFICATION_BODY.equals(key))
                        body = value;
                    else
                        data.put(key, value);
                }
            }
            // Runs on the main thread here; Firebase calls it on a background thread.
            onMessageReceived(new RemoteMessage(data, body));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
