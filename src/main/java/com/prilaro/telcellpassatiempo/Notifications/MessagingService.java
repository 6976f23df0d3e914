package com.prilaro.telcellpassatiempo.Notifications;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.prilaro.telcellpassatiempo.Activities.SplashActivity;
import com.prilaro.telcellpassatiempo.Utils.PrefsAccount;

import java.util.Map;

/**
 * Class to handle FCM messages in the app.
 */
public class  MessagingService extends FirebaseMessagingService {
    private NotificationUtils notificationUtils;

    private void showNotification(Context context, String title, String message, Intent intent){
        notificationUtils = new NotificationUtils(context);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);

        notificationUtils.showNotification(title, message, intent);
    }

    /**
     * Any exception here is swallowed and no notification is shown.
     */
    private void handleDataPayload(Map<String, String> data){
        try {
            String title = data.get("title");
            String message = data.get("message");
            int pushRedirect = PushRedirectEnum.NO_ACTION.getCode();
            // An absent key reads as "null". Only "1" maps to a redirect; any other value keeps
            // NO_ACTION.
            switch(String.valueOf(data.get("enum"))){
                case "1":
                    pushRedirect = PushRedirectEnum.SPIN_THE_WHEEL.getCode();

                    break;
                default:

            }
            // The redirect code is stored in preferences so SplashActivity can read it when the
            // notification is tapped.
            PrefsAccount.setPushRedirect(getApplicationContext(), pushRedirect);
            Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
            showNotification(getApplicationContext(), title, message, intent);

        } catch (Exception e) {
        }
    }

    /**
     * The broadcast and sound happen only while the app is in the foreground.
     */
    private void broadcastMessage(String message){
        if(!NotificationUtils.isAppInBackground(getApplicationContext())){
            //prepare the intent with a broadcastMessage to be launched
            Intent pushNotification = new Intent("PUSH_NOTIFICATION");
            pushNotification.putExtra("MESSAGE", message);
            //send broadcastMessage
            LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);
            //let notification play sound if app in foreground
            new NotificationUtils(getApplicationContext()).playNotificationSound();
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        //Broadcast message unless app on background
        if (remoteMessage.getNotification() != null) {
            // Notification payload and data payload are handled independently, so a message
            // carrying both can broadcast and also post a notification.
            broadcastMessage(remoteMessage.getNotification().getBody());
        }
        //if message contains data payload
        if (remoteMessage.getData().size() > 0) {
            try {
                handleDataPayload(remoteMessage.getData());
            } catch (Exception e) {

            }
        }
    }
}
