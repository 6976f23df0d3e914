/*
 * Maps a reply carrying a prize id, a count of available spins, an array of InfoPoints and an
 * error object. Gson reads them from the keys shown. Only the two ints cross the Parcel, spins
 * first and prize id second.
 */
package com.prilaro.telcellpassatiempo.Models.Response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.prilaro.telcellpassatiempo.Models.ErrorTO;
import com.prilaro.telcellpassatiempo.Models.InfoPoints;

import java.io.Serializable;

public class SpinPrizeResponse implements ErrorTO.ErrorInterface, Serializable, Parcelable {
    @SerializedName("errorTO")
    private ErrorTO error;

    @SerializedName("prizeId")
    private int prizeId;

    @SerializedName("availableSpins")
    private int availableSpins;

    @SerializedName("infoPoints")
    private InfoPoints[] infoPoints;

    @Override
    public ErrorTO getErrorTO() {
        return this.error;
    }

    @Override
    public boolean isError(){
        return this.error.isError();
    }

    /**
     * Reads availableSpins before prizeId, matching writeToParcel. Reversing one side alone would
     * swap the values: spins 3 and prize 12 would come back as spins 12 and prize 3.
     */
    protected SpinPrizeResponse(Parcel in) {
        availableSpins = in.readInt();
        prizeId = in.readInt();
    }

    public static final Creator<SpinPrizeResponse> CREATOR = new Creator<SpinPrizeResponse>() {
        @Override
        public SpinPrizeResponse createFromParcel(Parcel in) {
            return new SpinPrizeResponse(in);
        }

        @Override
        public SpinPrizeResponse[] newArray(int size) {
            return new SpinPrizeResponse[size];
        }
    };

    public int getAvailableSpins() {
        return availableSpins;
    }

    /**
     * Returns null when "infoPoints" was absent, since no empty-array default is applied here.
     */
    public InfoPoints[] getInfoPoints() {
        return infoPoints;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getPrizeId() {
        // A reply without "prizeId" leaves the int at 0.
        return prizeId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(availableSpins);
        dest.writeInt(prizeId);
    }
}
