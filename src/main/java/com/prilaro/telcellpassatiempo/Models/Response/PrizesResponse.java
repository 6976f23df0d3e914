/*
 * Maps the reply listing prizes, each a Prize, together with a wheel URL and an error object.
 * writeToParcel writes the prizes as a typed array and then the URL. The Parcel constructor reads
 * them back in that order through Prize.CREATOR. The error is not part of the Parcel.
 */
package com.prilaro.telcellpassatiempo.Models.Response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.prilaro.telcellpassatiempo.Models.ErrorTO;
import com.prilaro.telcellpassatiempo.Models.Prize;

import java.io.Serializable;

public class PrizesResponse implements ErrorTO.ErrorInterface, Serializable, Parcelable {
    @SerializedName("errorTO")
    private ErrorTO error;

    @SerializedName("prizeList")
    private Prize[] prizes;

    @SerializedName("wheelURL")
    private String wheelUrl;

    @Override
    public ErrorTO getErrorTO() {
        return this.error;
    }

    @Override
    public boolean isError(){
        return this.error.isError();
    }

    /**
     * Lets code create an instance directly, with every field starting null.
     */
    public PrizesResponse() {
    }

    protected PrizesResponse(Parcel in) {
        prizes = in.createTypedArray(Prize.CREATOR);
        wheelUrl = in.readString();
    }

    public static final Creator<PrizesResponse> CREATOR = new Creator<PrizesResponse>() {
        @Override
        public PrizesResponse createFromParcel(Parcel in) {
            return new PrizesResponse(in);
        }

        @Override
        public PrizesResponse[] newArray(int size) {
            return new PrizesResponse[size];
        }
    };

    /**
     * Returns the stored array as is, so the result is null when "prizeList" was absent; no
     * empty-array default is applied.
     */
    public Prize[] getPrizes() {
        return prizes;
    }

    public String toJson() {
        return new Gson().toJson(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getWheelUrl() {
        return wheelUrl;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedArray(prizes, flags);
        dest.writeString(wheelUrl);
    }
}
