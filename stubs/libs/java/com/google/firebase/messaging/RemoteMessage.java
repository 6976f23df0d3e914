// Stand-in for Firebase Cloud Messaging's received message: its data entries and, when the
// message carries a notification, that notification's body. Built by FirebaseMessagingService
// from an intent's extras, or directly by a host or test.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    /** Intent extra holding the notification body; every other String extra is a data entry. */
    public static final String EXTRA_NOTIFICATION_BODY = "notification_body";

    private final Map<String, String> data;
    private final Notification notification;

    /** @param body the notification body, or null for a message without a notification */
    public RemoteMessage(Map<String, String> data, String body) {
        this.data = data == null ? Collections.<String, String>emptyMap()
                : Collections.unmodifiableMap(new HashMap<String, String>(data));
        this.notification = body == null ? null : new Notification(body);
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    /**
     * Carries only the body; Firebase's notification also has a title and more.
     */
    public static class Notification {
        private final String body;

        Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}
