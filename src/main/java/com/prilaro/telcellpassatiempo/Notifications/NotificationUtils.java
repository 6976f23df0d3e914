/*
 * Builds and posts the app's status-bar notification, plays the default notification sound, and
 * tells whether the app's process is in the foreground. showNotification wraps the caller's intent
 * in a PendingIntent, hands it to postNotification and then plays the sound itself. Every post
 * uses the same id, so a newer notification replaces the one still shown instead of adding
 * another. cancelAll clears the app's notifications through the system notification service.
 */
package com.prilaro.telcellpassatiempo.Notifications;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.prilaro.telcellpassatiempo.R;

import java.util.List;

/**
 * Class to show a notification to the user.
 */
public class NotificationUtils {
    /**
     * Used for system services, resources and building the PendingIntent; it is kept for the life
     * of this instance.
     */
    private Context context;

    public NotificationUtils(Context context) {
        this.context = context;
    }
    /**
     * Removes every notification this app has posted, including the one with id 100.
     */
    public static void cancelAll(Context context){
        NotificationManager notifManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        notifManager.cancelAll();
    }

    /**
     * The small icon is set first; telcel_notifs, set after it, is the one that shows.
     */
    private void postNotification(NotificationCompat.Builder builder, int smallIcon, String tickerText, String contentText, PendingIntent intent, Uri sound){
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The ticker text also becomes the title, and with setAutoCancel a tap both fires the
        // content intent and removes the notification.
        NotificationCompat.Builder mBuilder = builder.setSmallIcon(smallIcon).setTicker(tickerText).setWhen(0L).setSmallIcon(R.drawable.telcel_notifs)
                .setColor(ContextCompat.getColor(context, R.color.app_main_blue)).setContentTitle(tickerText).setContentText(contentText).setAutoCancel(true).setSound(sound).setContentIntent(intent);

        Notification push = mBuilder.build();

        // A fixed id means each call replaces the previous notification rather than stacking a new
        // one.
        int notifyId = 100;
        notificationManager.notify(notifyId, push);
    }

    /**
     * Returns true unless this package is found in the foreground: on API 21 and later a
     * foreground process must list it, and on older APIs the top activity of the most recent task
     * must belong to it.
     */
    @SuppressWarnings("deprecation")
    public static boolean isAppInBackground(Context context){
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        boolean isInBackground = true;

        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            List<ActivityManager.RunningAppProcessInfo> runningProcesses= am.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
                if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    for(String activeProcess : processInfo.pkgList) {
                        if(activeProcess.equals(context.getPackageName())) {
                            // The assignment yields false, so the method returns as soon as the
                            // first match is found.
                            return isInBackground = false;
                        }
                    }
                }
            }
        } else {
            // Only the single most recent task is requested, and its top activity alone decides
            // the result.
            List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
            ComponentName componentInfo = taskInfo.get(0).topActivity;
            if(componentInfo.getPackageName().equals(context.getPackageName())) {
                return isInBackground = false;
            }
        }

        return isInBackground;
    }

    public void playNotificationSound(){
        // Any failure getting or playing the ringtone is caught here, so the caller sees no
        // exception.
        try {
            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(context, alarmSound);
            r.play();
        } catch (Exception e){

        }
    }

    public void showNotification(String title, String message, Intent intent){
        // A null or empty message posts nothing and plays no sound, while a null title is still
        // allowed.
        if(TextUtils.isEmpty(message))
            return;

        // These flags are added to whatever the caller set, such as NEW_TASK and CLEAR_TASK from
        // the messaging service.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Request code 0 with FLAG_CANCEL_CURRENT cancels the earlier PendingIntent, so only the
        // latest intent and its extras reach the activity.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        postNotification(mBuilder, R.mipmap.ic_launcher, title, message, resultPendingIntent, alarmSound);
        playNotificationSound();
    }
}
