/*
 * Robolectric tests of the Firebase push services. MessagingService is started directly with
 * MESSAGING_EVENT intents, and its effects are read back from the shadow NotificationManager, the
 * redirect stored in PrefsAccount and local broadcasts on "PUSH_NOTIFICATION", whose delivery
 * depends on the process importance that deliver installs in the shadow ActivityManager.
 * InstanceIDService is started the same way to check that a refreshed token reaches the backend
 * only once a number is stored.
 */
package com.prilaro.telcellpassatiempo;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.prilaro.telcellpassatiempo.Notifications.InstanceIDService;
import com.prilaro.telcellpassatiempo.Notifications.MessagingService;
import com.prilaro.telcellpassatiempo.Notifications.PushRedirectEnum;
import com.prilaro.telcellpassatiempo.Utils.PrefsAccount;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends AppTest {
    /**
     * One application instance supplies the system services and preferences read by every
     * assertion.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    // A data message posts a notification, one without a redirect too; one for the wheel also stores the redirect to the wheel.
    @Test
    public void dataMessagePostsNotificationAndStoresRedirect() {
        // No "enum" extra, so the stored redirect is expected to stay NO_ACTION.
        Intent plain = new Intent(FirebaseMessagingService.MESSAGING_EVENT).putExtra("title", "Aviso").putExtra("message", "Sin destino");
        // startCommand with flags 0 and start id 1 hands the intent to the service as a started
        // command.
        Robolectric.buildService(MessagingService.class, plain).create().startCommand(0, 1);
        Notification first = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("Sin destino", first.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(PushRedirectEnum.NO_ACTION.getCode(), PrefsAccount.getPushRedirect(app));

        // "enum" "1" is the code the assertion below expects to be stored as SPIN_THE_WHEEL.
        Intent message = new Intent(FirebaseMessagingService.MESSAGING_EVENT)
                .putExtra("enum", "1").putExtra("title", "Giros").putExtra("message", "Tienes giros nuevos");
        Robolectric.buildService(MessagingService.class, message).create().startCommand(0, 1);
        assertEquals(PushRedirectEnum.SPIN_THE_WHEEL.getCode(), PrefsAccount.getPushRedirect(app));
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // After two messages only one notification is posted, carrying the second message's title
        // and text.
        assertEquals(1, posted.size());
        assertEquals("Giros", posted.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Tienes giros nuevos", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    // A notification message is broadcast to the open screens only while the app is in the foreground.
    @Test
    public void notificationMessageBroadcastOnlyInForeground() {
        final List<String> received = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent.getStringExtra("MESSAGE"));
            }
        }, new IntentFilter("PUSH_NOTIFICATION"));

        // IMPORTANCE_CACHED puts the app's process in the background, so no broadcast is expected.
        deliver("En segundo plano", ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        // LocalBroadcastManager delivers later on the main thread, so settle gives any broadcast
        // the chance to arrive before the list is read.
        settle();
        assertTrue(received.isEmpty());

        deliver("En primer plano", ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        settle();
        assertEquals(Collections.singletonList("En primer plano"), received);
    }

    // A refreshed token registers the device on the server for the stored number, and is dropped before login.
    @Test
    public void tokenRefreshRegistersDeviceForStoredNumber() {
        // No number is stored yet, so the refreshed token must not reach the backend.
        refreshToken();
        settle();
        assertNull(backend.user("5523456789").deviceToken);

        PrefsAccount.saveMsisdn(app, "5523456789");
        refreshToken();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return backend.user("5523456789").deviceToken != null;
            }
        });
        // The backend stores exactly the token FirebaseInstanceId currently reports.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), backend.user("5523456789").deviceToken);
    }

    /**
     * Installs a single running process for this package at the given importance, then starts
     * MessagingService with a notification body, so the message arrives while the app counts as
     * foreground or background.
     */
    private void deliver(String body, int importance) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, new String[]{app.getPackageName()});
        process.importance = importance;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        Intent message = new Intent(FirebaseMessagingService.MESSAGING_EVENT).putExtra(RemoteMessage.EXTRA_NOTIFICATION_BODY, body);
        Robolectric.buildService(MessagingService.class, message).create().startCommand(0, 1);
    }

    /**
     * Starts InstanceIDService with the instance-id event, as a token refresh would arrive.
     */
    private static void refreshToken() {
        Robolectric.buildService(InstanceIDService.class, new Intent(FirebaseInstanceIdService.INSTANCE_ID_EVENT)).create().startCommand(0, 1);
    }
}
