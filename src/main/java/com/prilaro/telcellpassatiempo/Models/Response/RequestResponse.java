/*
 * Maps a reply carrying a requester MSISDN, an array of destination MSISDNs and an error object.
 * The Parcel form carries the requester string and then the destination array, read back in the
 * same order through CREATOR. The error is left out of the Parcel.
 */
package com.prilaro.telcellpassatiempo.Models.Response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.prilaro.telcellpassatiempo.Models.ErrorTO;

import java.io.Serializable;

public class RequestResponse implements ErrorTO.ErrorInterface, Serializable, Parcelable {
    @SerializedName("errorTO")
    private ErrorTO error;

    @SerializedName("requesterMSISDN")
    private String requesterMsisdn;

    @SerializedName("destinationMSISDN")
    private String[] destinationMsisdns;

    @Override
    public ErrorTO getErrorTO() {
        return this.error;
    }

    @Override
    public boolean isError(){
        return this.error.isError();
    }

    /**
     * createStringArray rebuilds the array that writeStringArray wrote. The read order must
     * therefore stay requester first and destinations second.
     */
    protected RequestResponse(Parcel in) {
        requesterMsisdn = in.readString();
        destinationMsisdns = in.createStringArray();
    }

    public static final Creator<RequestResponse> CREATOR = new Creator<RequestResponse>() {
        @Override
        public RequestResponse createFromParcel(Parcel in) {
            return new RequestResponse(in);
        }

        @Override
        public RequestResponse[] newArray(int size) {
            return new RequestResponse[size];
        }
    };

    /**
     * Lets code create an instance directly, with every field null, besides the Parcel route.
     */
    public RequestResponse() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(requesterMsisdn);
        dest.writeStringArray(destinationMsisdns);
    }
}
