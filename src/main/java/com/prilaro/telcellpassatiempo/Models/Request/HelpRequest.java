/*
 * Builds a help message request: an app id plus a help block holding the user's mail, a message
 * and an info block of device and app versions and user id. The public constructor spreads its
 * arguments across the nested Help and Info objects, and toJson turns that tree into nested
 * JSONObjects with fixed keys. The object also crosses Android components as a Parcelable, with
 * the help tree passed as one Serializable.
 */
package com.prilaro.telcellpassatiempo.Models.Request;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class HelpRequest implements Serializable, Parcelable {
    @SerializedName("appId")
    private String appId;
    @SerializedName("help")
    private Help help;

    /**
     * Nested classes hold their fields without SerializedName; the JSON keys come only from their
     * toJson methods.
     */
    private static class Help implements Serializable {
        private String userMail;
        /**
         * Info must be Serializable too, since it travels inside Help through writeSerializable.
         */
        private Info info;
        private String message;

        public Help(String userAgent, String appVersionCode, String appVersionName, String soVersion, String userId, String userMail, String message) {
            this.userMail = userMail;
            this.message = message;
            info = new Info(userAgent, appVersionCode, appVersionName, soVersion, userId);
        }

        /**
         * A JSONException is printed and the object built so far is returned, so the caller gets a
         * JSONObject that may be missing keys.
         */
        public JSONObject toJson() {
            JSONObject data = new JSONObject();

            try {
                // org.json removes a key whose value is null, so an absent mail or message leaves
                // no key in the output.
                data.put("userMail", userMail);
                data.put("info", info.toJson());
                data.put("message", message);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return data;
        }
    }

    private static class Info implements Serializable {
        private String userAgent;
        private String versionCode;
        private String versionName;
        private String soVersion;
        private String userId;

        /**
         * The app version arguments land in versionCode and versionName, the keys toJson later
         * writes.
         */
        public Info(String userAgent, String appVersionCode, String appVersionName, String soVersion, String userId) {
            this.userAgent = userAgent;
            this.versionCode = appVersionCode;
            this.versionName = appVersionName;
            this.soVersion = soVersion;
            this.userId = userId;
        }

        public JSONObject toJson() {
            JSONObject data = new JSONObject();

            try {
                data.put("userAgent", userAgent);
                data.put("versionCode", versionCode);
                data.put("versionName", versionName);
                data.put("soVersion", soVersion);
                data.put("userId",userId);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return data;
        }
    }

    /**
     * appId and help go through the parcel, help as a Serializable.
     */
    protected HelpRequest(Parcel in) {
        appId = in.readString();
        help = (Help) in.readSerializable();
    }

    public static final Creator<HelpRequest> CREATOR = new Creator<HelpRequest>() {
        @Override
        public HelpRequest createFromParcel(Parcel in) {
            return new HelpRequest(in);
        }

        @Override
        public HelpRequest[] newArray(int size) {
            return new HelpRequest[size];
        }
    };

    /**
     * Argument order matters: all eight are Strings, so swapped arguments compile but fill the
     * wrong keys.
     */
    public HelpRequest(String appId, String userAgent, String appVersionCode, String appVersionName, String soVersion, String userId, String userMail, String message) {
        this.appId = appId;
        help = new Help(userAgent, appVersionCode, appVersionName, soVersion, userId, userMail, message);
    }

    /**
     * Produces {appId, help:{userMail, info:{userAgent, versionCode, versionName, soVersion,
     * userId}, message}}.
     */
    public JSONObject toJson() {
        JSONObject data = new JSONObject();

        try {
            data.put("appId", appId);
            data.put("help", help.toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Must stay in step with the Parcel constructor, which reads appId, then help.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appId);
        dest.writeSerializable(help);
    }
}
