package com.prilaro.telcellpassatiempo;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.prilaro.telcellpassatiempo.Activities.LoginActivity;
import com.prilaro.telcellpassatiempo.Activities.MainActivity;
import com.prilaro.telcellpassatiempo.Activities.SplashActivity;
import com.prilaro.telcellpassatiempo.Components.EditTextWithValidation;
import com.prilaro.telcellpassatiempo.Models.Response.PrizesResponse;
import com.prilaro.telcellpassatiempo.Utils.Enums.URL;
import com.prilaro.telcellpassatiempo.Utils.PrefsAccount;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartUpTest extends AppTest {
    private final Application app = RuntimeEnvironment.getApplication();

    // The carrier's number logs in automatically; a number the server refuses is handed to the login screen.
    @Test
    public void headerNumberLogsInAutomaticallyOrPrefillsLogin() {
        MainActivity main = launch("5512345678", MainActivity.class);
        assertEquals("5512345678", PrefsAccount.getMsisdn(main));
        assertEquals(FirebaseInstanceId.getInstance().getToken(), backend.user("5512345678").deviceToken);
        assertEquals(3, PrefsAccount.getAvailableSpins(main));

        PrefsAccount.clearAccount(app);
        LoginActivity login = launch("5578901234", LoginActivity.class);
        assertEquals("5578901234", ((EditTextWithValidation) login.findViewById(R.id.phone_field)).getText());
    }

    // A stored token that the server accepts skips login; a rejected one is wiped and login opens.
    @Test
    public void storedTokenIsValidatedOrCleared() {
        launch("5512345678", MainActivity.class);
        launch(null, MainActivity.class);

        backend.revokeTokens("5512345678");
        launch(null, LoginActivity.class);
        assertNull(PrefsAccount.getToken(app));
        assertNull(PrefsAccount.getMsisdn(app));
    }

    // Without a network the dialog offers settings; coming back connected resumes the chain.
    @Test
    public void noConnectionOffersSettingsAndRetriesOnReturn() {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager connectivity = shadowOf(manager);
        NetworkInfo mobile = manager.getActiveNetworkInfo(), wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        connectivity.setActiveNetworkInfo(null);
        ActivityController<SplashActivity> splash = start();
        DialogFragment dialog = dialog(splash.get().getSupportFragmentManager(), "splash_no_connection_dialog");
        assertTrue(texts(dialog.getDialog().getWindow().getDecorView()).contains(app.getString(R.string.no_connection)));

        dialog.getDialog().findViewById(R.id.dialog_button_ok).performClick();
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(splash.get()).getNextStartedActivity().getAction());
        connectivity.setActiveNetworkInfo(mobile);
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        splash.pause().resume();
        next(splash.get(), LoginActivity.class);
    }

    // An installed version other than the server's asks to update, opens the store and checks again on return.
    @Test
    public void versionMismatchAsksToUpdate() {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
        ActivityController<SplashActivity> splash = start();
        DialogFragment dialog = dialog(splash.get().getSupportFragmentManager(), "splash_wrong_app_version_dialog");
        assertTrue(texts(dialog.getDialog().getWindow().getDecorView()).contains(app.getString(R.string.wrong_version)));

        dialog.getDialog().findViewById(R.id.dialog_button_ok).performClick();
        Intent store = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().startsWith("market://details?id="));
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0";
        splash.pause().resume();
        next(splash.get(), LoginActivity.class);
    }

    // The prize list is fetched when none is cached or its version changed, and kept otherwise.
    @Test
    public void prizeListRefreshedOnlyWhenMissingOrChanged() {
        PrefsAccount.savePrizesVersion(app, "1");
        launch(null, LoginActivity.class);
        assertEquals(6, PrefsAccount.getPrizes(app).getPrizes().length);

        PrefsAccount.savePrizes(app, new Gson().fromJson("{\"prizeList\":[],\"wheelURL\":\"cached\"}", PrizesResponse.class));
        launch(null, LoginActivity.class);
        assertEquals("cached", PrefsAccount.getPrizes(app).getWheelUrl());

        PrefsAccount.savePrizesVersion(app, "0");
        launch(null, LoginActivity.class);
        assertEquals(6, PrefsAccount.getPrizes(app).getPrizes().length);
        assertEquals("1", PrefsAccount.getPrizesVersion(app));

        // A refresh that fails keeps the old version, so the next launch fetches again.
        PrefsAccount.savePrizesVersion(app, "0");
        ActivityController<SplashActivity> splash;
        synchronized (backend) {
            splash = start();
            URL.setBaseUrl("http://127.0.0.1:1/");
        }
        dialog(splash.get().getSupportFragmentManager(), "base_request_error_dialog");
        assertEquals("0", PrefsAccount.getPrizesVersion(app));
    }

    // A device without a mobile radio starts over wifi; with no carrier number to read, login opens.
    @Test
    public void wifiOnlyDeviceOpensLogin() {
        ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        connectivity.setActiveNetworkInfo(wifi);
        launch("5512345678", LoginActivity.class);
    }

    private ActivityController<SplashActivity> start() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return splash;
    }
}
