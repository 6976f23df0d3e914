/*
 * Holds a server reply with friend and gift balances, their expiry dates and an error object that
 * answers isError. Gson fills it through the @SerializedName keys. It also moves between Android
 * components as a Parcel: writeToParcel writes the four strings and then the error, and the Parcel
 * constructor, reached through CREATOR, reads them back in that same order.
 */
package com.prilaro.telcellpassatiempo.Models.Response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.prilaro.telcellpassatiempo.Models.ErrorTO;

import java.io.Serializable;

/**
 * Gson-mapped reply carrying two balances and their expiry dates; these four strings and the error
 * travel through a Parcel.
 */
public class BalanceRequestResponse implements ErrorTO.ErrorInterface, Serializable, Parcelable {
    @SerializedName("errorTO")
    private ErrorTO error;

    @SerializedName("currentFriendBalance")
    private String currentFriendBalance;

    @SerializedName("currentGiftBalance")
    private String currentGiftBalance;

    @SerializedName("friendBalanceExpDate")
    private String friendBalanceExpDate;

    @SerializedName("giftBalanceExpDate")
    private String giftBalanceExpDate;

    @Override
    public ErrorTO getErrorTO() {
        return this.error;
    }

    @Override
    public boolean isError(){
        // Throws if the reply had no "errorTO" object.
        return this.error.isError();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Swapping any two reads would
     * put one string into another field. The error stays last because it is written with Java
     * serialization after the strings.
     */
    protected BalanceRequestResponse(Parcel in) {
        currentFriendBalance = in.readString();
        currentGiftBalance = in.readString();
        friendBalanceExpDate = in.readString();
        giftBalanceExpDate = in.readString();
        error = (ErrorTO) in.readSerializable();
    }

    public static final Creator<BalanceRequestResponse> CREATOR = new Creator<BalanceRequestResponse>() {
        @Override
        public BalanceRequestResponse createFromParcel(Parcel in) {
            return new BalanceRequestResponse(in);
        }

        @Override
        public BalanceRequestResponse[] newArray(int size) {
            return new BalanceRequestResponse[size];
        }
    };

    /**
     * A missing balance reads as "0" rather than null, so callers can show or parse it directly.
     * The expiry-date getters below apply no such default and can return null.
     */
    public String getCurrentFriendBalance() {
        return currentFriendBalance == null ? "0" : currentFriendBalance;
    }

    public String getCurrentGiftBalance() {
        return currentGiftBalance == null ? "0" : currentGiftBalance;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getFriendBalanceExpDate() {
        return friendBalanceExpDate;
    }

    public String getGiftBalanceExpDate() {
        return giftBalanceExpDate;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(currentFriendBalance);
        dest.writeString(currentGiftBalance);
        dest.writeString(friendBalanceExpDate);
        dest.writeString(giftBalanceExpDate);
        dest.writeSerializable(error);
    }
}
