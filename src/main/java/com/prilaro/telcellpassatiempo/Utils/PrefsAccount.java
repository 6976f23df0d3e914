/*
 * Keeps the signed-in user's session and the cached home and prize data as static calls over one
 * private SharedPreferences file, so callers need only a Context and no set-up step. Each setter
 * opens an editor, writes one key and calls apply(). apply() updates the in-memory values at once
 * and writes to disk in the background, so a getter called right after sees the new value. Getters
 * supply their own defaults: null for strings, 0 spins, true for first login and NO_ACTION for the
 * push redirect. Arrays and responses pass through Gson as JSON strings.
 */
package com.prilaro.telcellpassatiempo.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.google.gson.Gson;
import com.prilaro.telcellpassatiempo.Models.InfoPoints;
import com.prilaro.telcellpassatiempo.Models.Response.PrizesResponse;
import com.prilaro.telcellpassatiempo.Notifications.PushRedirectEnum;

/**
 * Account data kept in one preferences file. Where the callers use two names for one value
 * (save / set), both write the same key.
 */
public class PrefsAccount {

    /**
     * Names the file, not a key; KEY_ACCOUNT shares the text "account" without conflict, since
     * keys live inside the file.
     */
    private static final String PREFS_NAME = "account";

    private static final String KEY_TOKEN = "token";
    private static final String KEY_MSISDN = "msisdn";
    private static final String KEY_LOGIN_MSISDN = "login_msisdn";
    private static final String KEY_ACCOUNT = "account";
    private static final String KEY_BALANCE = "balance";
    private static final String KEY_SPINS = "available_spins";
    private static final String KEY_INFO_POINTS = "info_points";
    private static final String KEY_BEST_PLAN = "best_plan";
    private static final String KEY_USER_STATUS = "user_status";
    private static final String KEY_PRIZES = "prizes";
    private static final String KEY_PRIZES_VERSION = "prizes_version";
    private static final String KEY_FIRST_LOGIN = "first_login";
    private static final String KEY_PUSH_REDIRECT = "push_redirect";

    /**
     * MODE_PRIVATE keeps the file to this app, and Android hands back the same cached instance for
     * a name, so opening it on every call does not reread the disk.
     */
    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * A null value removes the key, since SharedPreferences treats putString(key, null) like
     * remove, so saveToken(null) leaves getToken returning null.
     */
    private static void putString(Context context, String key, String value) {
        getPrefs(context).edit().putString(key, value).apply();
    }

    private static String getString(Context context, String key) {
        return getPrefs(context).getString(key, null);
    }

    ///////////////////////////////////////
    //Token
    ///////////////////////////////////////

    public static void saveToken(Context context, String token) {
        putString(context, KEY_TOKEN, token);
    }

    /**
     * Null while no token is stored.
     */
    public static String getToken(Context context) {
        return getString(context, KEY_TOKEN);
    }

    public static void clearToken(Context context) {
        getPrefs(context).edit().remove(KEY_TOKEN).apply();
    }

    ///////////////////////////////////////
    //Numbers and account
    ///////////////////////////////////////

    /**
     * The user's own number, without the "52" country code.
     */
    public static void saveMsisdn(Context context, String msisdn) {
        putString(context, KEY_MSISDN, msisdn);
    }

    public static String getMsisdn(Context context) {
        return getString(context, KEY_MSISDN);
    }

    /**
     * The number last typed on the login screen.
     */
    public static void setLoginMsisdn(Context context, String msisdn) {
        putString(context, KEY_LOGIN_MSISDN, msisdn);
    }

    public static String getLoginMsisdn(Context context) {
        return getString(context, KEY_LOGIN_MSISDN);
    }

    public static void setAccount(Context context, String account) {
        putString(context, KEY_ACCOUNT, account);
    }

    public static String getAccountNumber(Context context) {
        return getString(context, KEY_ACCOUNT);
    }

    ///////////////////////////////////////
    //Home data
    ///////////////////////////////////////

    public static void saveBalance(Context context, float balance) {
        // Stored as a float, so it has to be read back with getFloat; reading this key with
        // another typed getter throws ClassCastException.
        getPrefs(context).edit().putFloat(KEY_BALANCE, balance).apply();
    }

    public static void saveAvailableSpins(Context context, int spins) {
        getPrefs(context).edit().putInt(KEY_SPINS, spins).apply();
    }

    public static int getAvailableSpins(Context context) {
        // 0 before any home data has been saved, and again after clearAccount.
        return getPrefs(context).getInt(KEY_SPINS, 0);
    }

    /**
     * Stored as the Gson JSON array of the points.
     */
    public static void saveInfoPoints(Context context, InfoPoints[] infoPoints) {
        putString(context, KEY_INFO_POINTS, InfoPoints.toJson(infoPoints));
    }

    /**
     * Empty array when nothing is stored, as UserHomeResponse gives.
     */
    public static InfoPoints[] getInfoPoints(Context context) {
        // Gson returns null for a null string, which is what getString gives when the key is
        // absent, for example after clearAccount.
        InfoPoints[] infoPoints = new Gson().fromJson(getString(context, KEY_INFO_POINTS), InfoPoints[].class);
        return infoPoints == null ? new InfoPoints[]{} : infoPoints;
    }

    public static void saveBestPlan(Context context, String bestPlan) {
        putString(context, KEY_BEST_PLAN, bestPlan);
    }

    public static void setUserStatus(Context context, String userStatus) {
        putString(context, KEY_USER_STATUS, userStatus);
    }

    ///////////////////////////////////////
    //Prizes
    ///////////////////////////////////////

    /**
     * Stored as the response's Gson JSON.
     */
    public static void savePrizes(Context context, PrizesResponse prizes) {
        putString(context, KEY_PRIZES, prizes.toJson());
    }

    /**
     * Null while no list is cached.
     */
    public static PrizesResponse getPrizes(Context context) {
        // Parses with the same class savePrizes wrote, so the JSON from prizes.toJson() maps back
        // field by field.
        return new Gson().fromJson(getString(context, KEY_PRIZES), PrizesResponse.class);
    }

    public static void savePrizesVersion(Context context, String version) {
        putString(context, KEY_PRIZES_VERSION, version);
    }

    public static String getPrizesVersion(Context context) {
        return getString(context, KEY_PRIZES_VERSION);
    }

    ///////////////////////////////////////
    //App state
    ///////////////////////////////////////

    /**
     * The installed app's version name; nothing stores it.
     */
    public static String getAppVersion(Context context) {
        try {
            // Flag 0 asks for no extra package details; only versionName is read.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An empty string rather than null when the lookup fails, so callers can compare or
            // concatenate it without a null check.
            return "";
        }
    }

    public static boolean isFirstLogin(Context context) {
        // Defaults to true, so a fresh install or wiped data counts as a first login until
        // setFirstLoginDone runs.
        return getPrefs(context).getBoolean(KEY_FIRST_LOGIN, true);
    }

    public static void setFirstLoginDone(Context context) {
        getPrefs(context).edit().putBoolean(KEY_FIRST_LOGIN, false).apply();
    }

    /**
     * A PushRedirectEnum code; NO_ACTION when none is stored.
     */
    public static void setPushRedirect(Context context, int redirect) {
        getPrefs(context).edit().putInt(KEY_PUSH_REDIRECT, redirect).apply();
    }

    public static int getPushRedirect(Context context) {
        // After clearPushRedirect the key is absent, so this falls back to NO_ACTION's code.
        return getPrefs(context).getInt(KEY_PUSH_REDIRECT, PushRedirectEnum.NO_ACTION.getCode());
    }

    public static void clearPushRedirect(Context context) {
        getPrefs(context).edit().remove(KEY_PUSH_REDIRECT).apply();
    }

    /**
     * Wipes the session: token, number, account and home data. The login number, the prize cache,
     * the first-login flag and a pending push redirect stay.
     */
    public static void clearAccount(Context context) {
        // One editor carries every removal, so the in-memory values change together and no reader
        // sees half a cleared session.
        getPrefs(context).edit()
                .remove(KEY_TOKEN)
                .remove(KEY_MSISDN)
                .remove(KEY_ACCOUNT)
                .remove(KEY_BALANCE)
                .remove(KEY_SPINS)
                .remove(KEY_INFO_POINTS)
                .remove(KEY_BEST_PLAN)
                .remove(KEY_USER_STATUS)
                .apply();
    }
}
