package com.prilaro.telcellpassatiempo.Activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.prilaro.telcellpassatiempo.Notifications.NotificationUtils;
import com.prilaro.telcellpassatiempo.Utils.CallManager;

import io.fabric.sdk.android.Fabric;

/**
 * Shared base for the activities: sets up crash reporting, analytics and the local broadcast
 * receiver, and leaves fragment display to each subclass.
 */
public abstract class BaseActivity extends AppCompatActivity
{
    private BroadcastReceiver registrationReceiver;
    private FirebaseAnalytics firebaseAnalytics;

    protected abstract void showFragment(Fragment f, String tag);

    public void logEvent( String eventName, Bundle params) {
        // Event names are normalised, e.g. "Spin Wheel" becomes "spin_wheel"; a null name throws
        // here.
        eventName = eventName.replace(" ", "_").toLowerCase();
        // firebaseAnalytics is set in onCreate, so calling this before onCreate throws a
        // NullPointerException.
        firebaseAnalytics.logEvent(eventName, params);
    }

    public void logEventWithMsisdn( String eventName, String msisdn) {
        eventName = eventName.replace(" ", "_").toLowerCase();
        Bundle bundle = new Bundle();
        bundle.putString("msisdn", msisdn);
        firebaseAnalytics.logEvent(eventName, bundle);
    }


    /**
     * Remove the given Fragment and run pending transactions
     * @param f
     */
    public void removeFragment(Fragment f)
    {
        // The second call runs the pending transaction straight away.
        getSupportFragmentManager().beginTransaction().remove(f).commit();
        getSupportFragmentManager().executePendingTransactions();
    }

    /**
     * Show a fragment with the given tag
     * @param f
     * @param tag
     */
    public void showFragmentWithTag(Fragment f, String tag)
    {
        showFragment(f, tag);
    }

    /**
     * Set up crash reporting, push receiver and analytics
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Crash reporting is started again in every activity that extends this class.
        Fabric.with(this, new Crashlytics());

        // The receiver is created once here and registered or unregistered in onResume and
        // onPause, so it only listens while the activity is in the foreground.
        registrationReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                // checking for type intent filter
                if (intent.getAction().equals("REGISTRATION_COMPLETE"))
                {
                    // topic success, subscribe to topic GLOBAL
                    FirebaseMessaging.getInstance().subscribeToTopic("GLOBAL");
                }
                else if (intent.getAction().equals("PUSH_NOTIFICATION"))
                {
                    // new push message received, nothing to do here
                }
            }
        };

        // Must stay in onCreate so the logEvent methods have an instance to use.
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
    }

    /**
     * Open the help screen
     */
    public void openHelp()
    {
        CallManager.getInstance().openActivity(this, HelpActivity.class);
    }

    @Override
    protected void onPause()
    {
        // unregister GCM registration complete receiver
        LocalBroadcastManager.getInstance(this).unregisterReceiver(registrationReceiver);
        // The receiver is removed before super.onPause(), pairing with the two registrations in
        // onResume.
        super.onPause();
    }

    @Override
    public void onResume()
    {
        // The same receiver is registered under two filters, so one unregister in onPause removes
        // both.
        super.onResume();

        // register GCM registration complete receiver
        LocalBroadcastManager.getInstance(this).registerReceiver(registrationReceiver, new IntentFilter("REGISTRATION_COMPLETE"));

        // Push notification received
        LocalBroadcastManager.getInstance(this).registerReceiver(registrationReceiver, new IntentFilter("PUSH_NOTIFICATION"));

        // Entire app resumed, clear status bar
        NotificationUtils.cancelAll(getApplicationContext());
    }
}
