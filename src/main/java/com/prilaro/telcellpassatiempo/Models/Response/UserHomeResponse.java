/*
 * Maps a reply carrying a user's MSISDN, available spins, InfoPoints, part counters, status,
 * balance and an error object. The array getters swap null for empty arrays. Only msisdn and
 * availableSpins are parcelled, in that order, and read back through CREATOR.
 */
package com.prilaro.telcellpassatiempo.Models.Response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.prilaro.telcellpassatiempo.Models.ErrorTO;
import com.prilaro.telcellpassatiempo.Models.InfoPoints;
import com.prilaro.telcellpassatiempo.Models.PartCounterTOList;

import java.io.Serializable;

public class UserHomeResponse implements ErrorTO.ErrorInterface, Serializable, Parcelable {
    @SerializedName("errorTO")
    private ErrorTO error;

    @SerializedName("msisdn")
    private String msisdn;

    @SerializedName("availableSpins")
    private int availableSpins;

    @SerializedName("infoPoints")
    private InfoPoints[] infoPoints;

    @SerializedName("partCounterTOList")
    private PartCounterTOList[] partCounters;

    @SerializedName("userStatus")
    private String userStatus;

    @SerializedName("balance")
    private float balance;

    @Override
    public ErrorTO getErrorTO() {
        return this.error;
    }

    @Override
    public boolean isError(){
        return this.error.isError();
    }

    /**
     * Reads msisdn and then availableSpins, the same order writeToParcel uses. The other fields
     * stay at their defaults after unparcelling.
     */
    protected UserHomeResponse(Parcel in) {
        msisdn = in.readString();
        availableSpins = in.readInt();
    }

    public static final Creator<UserHomeResponse> CREATOR = new Creator<UserHomeResponse>() {
        @Override
        public UserHomeResponse createFromParcel(Parcel in) {
            return new UserHomeResponse(in);
        }

        @Override
        public UserHomeResponse[] newArray(int size) {
            return new UserHomeResponse[size];
        }
    };

    public int getAvailableSpins() {
        return availableSpins;
    }

    /**
     * Null becomes an empty array, so callers can iterate without a check.
     */
    public InfoPoints[] getInfoPoints() {
        if(infoPoints == null)
            return new InfoPoints[]{};

        return infoPoints;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // Drops a leading "52" prefix from the number
    public String getMsisdn() {
        // Throws a NullPointerException when "msisdn" is absent. For example, "52123" gives "123",
        // while "3152" stays unchanged because only the start of the string is tested.
        if(msisdn.startsWith("52"))
            return msisdn.substring(2);

        return msisdn;
    }

    public PartCounterTOList[] getPartCounters() {
        // Applies the same empty-array default as getInfoPoints.
        return partCounters == null ? new PartCounterTOList[]{} : partCounters;
    }

    public String getUserStatus() {
        return userStatus;
    }

    /**
     * A reply without "balance" leaves the float at 0.0.
     */
    public float getBalance() {
        return balance;
    }

    public String getBestPlan(){
        return "Best Plan Ever";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(msisdn);
        dest.writeInt(availableSpins);
    }
}
