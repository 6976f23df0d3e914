package com.prilaro.telcellpassatiempo.Utils;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.prilaro.telcellpassatiempo.Notifications.InstanceIDService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shared helpers: phone numbers, keyboard, view state, dates and remote images.
 */
public class Utils {

    /**
     * Runs work off the main thread, e.g. the carrier number lookup.
     */
    public static final ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * Built eagerly. The class holds no per-call state, so every caller shares this one.
     */
    private static final Utils instance = new Utils();

    private Utils() {
    }

    public static Utils getInstance() {
        return instance;
    }

    ///////////////////////////////////////
    //Msisdn
    ///////////////////////////////////////

    /**
     * The ten-digit national number from any form of it: non-digits are dropped, then the "52"
     * country code and the old mobile "1" when more than ten digits remain. "+52 1 55 1234 5678"
     * gives "5512345678". Null stays null.
     */
    public String formatMsisdn(String msisdn) {
        if (msisdn == null)
            return null;

        // Non-digits go first, including '+', so "+52 55..." and "5255..." take the same path.
        String digits = removeCountryCode(msisdn.replaceAll("\\D", ""));
        // Only above ten digits. "15512345678" loses the 1, while a ten-digit "1234567890" keeps
        // it.
        if (digits.startsWith("1") && digits.length() > 10)
            digits = digits.substring(1);

        // May still not be ten digits: "12345" stays "12345". Check the result with isValidMsisdn.
        return digits;
    }

    /**
     * A valid number is exactly ten digits, without country code or spaces.
     */
    public boolean isValidMsisdn(String msisdn) {
        // matches() must cover the whole string, so "55123456789" (11 digits) fails without
        // anchors.
        return msisdn != null && msisdn.matches("\\d{10}");
    }

    /**
     * Drops a leading "+" and, on numbers longer than ten digits, the "52" country code; the old
     * mobile "1" is left to the caller. "5215512345678" gives "15512345678". Null stays null.
     */
    public String removeCountryCode(String msisdn) {
        if (msisdn == null)
            return null;

        if (msisdn.startsWith("+"))
            msisdn = msisdn.substring(1);

        // The length guard keeps a ten-digit number starting with 52 whole, so "5212345678" is
        // untouched.
        if (msisdn.startsWith("52") && msisdn.length() > 10)
            msisdn = msisdn.substring(2);

        return msisdn;
    }

    ///////////////////////////////////////
    //Views
    ///////////////////////////////////////

    public void hideKeyboard(View view, Fragment fragment) {
        hideKeyboard(view, fragment.getActivity());
    }

    /**
     * The view only gives the window; without one (no focus) the activity's window is used.
     */
    public void hideKeyboard(View view, Activity activity) {
        // Any view in the window gives the same token, so the decor view stands in for a missing
        // one.
        View windowView = view != null ? view : activity.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(windowView.getWindowToken(), 0);
    }

    /**
     * True greys the view out and disables it; false restores it.
     */
    public void setViewDisabled(View view, boolean disabled) {
        view.setEnabled(!disabled);
        // Half alpha is the only sign of disabled state shown to the user.
        view.setAlpha(disabled ? 0.5f : 1f);
    }

    ///////////////////////////////////////
    //Dates
    ///////////////////////////////////////

    /**
     * Milliseconds since the epoch as "dd/MM/yyyy".
     */
    public String formatDate(long date) {
        // A new formatter each call, since SimpleDateFormat is not thread-safe. The device's
        // default time zone decides the day, so times near midnight may show a different date
        // elsewhere.
        return new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date(date));
    }

    /**
     * Transfer and spin dates come in seconds since the epoch; this gives milliseconds.
     */
    public long convertDate(long date) {
        // 1500000000 seconds gives 1500000000000 milliseconds.
        return date * 1000L;
    }

    ///////////////////////////////////////
    //Images
    ///////////////////////////////////////

    public void loadImage(Context context, ImageView imageView, String url) {
        Glide.with(context).load(url).into(imageView);
    }

    public void loadImage(Context context, ImageView imageView, String url, int width, int height, RequestListener<String, GlideDrawable> listener) {
        // Width and height are in pixels. fitCenter scales the image within them and keeps its
        // aspect ratio.
        Glide.with(context).load(url).fitCenter().override(width, height).listener(listener).into(imageView);
    }

    /**
     * Folder of the remote images for the screen density, e.g. "xhdpi".
     */
    public String getImageFolder(Context context) {
        int density = context.getResources().getDisplayMetrics().densityDpi;

        // Bounds are inclusive: 240 dpi gives hdpi and 241 gives xhdpi. Everything above 480 gives
        // xxxhdpi, and low densities share mdpi.
        if (density <= DisplayMetrics.DENSITY_MEDIUM)
            return "mdpi";
        if (density <= DisplayMetrics.DENSITY_HIGH)
            return "hdpi";
        if (density <= DisplayMetrics.DENSITY_XHIGH)
            return "xhdpi";
        if (density <= DisplayMetrics.DENSITY_XXHIGH)
            return "xxhdpi";

        return "xxxhdpi";
    }

    /**
     * The device id is the push instance token, the same id that device registration sends.
     */
    public String getDeviceId() {
        return InstanceIDService.getToken();
    }
}
