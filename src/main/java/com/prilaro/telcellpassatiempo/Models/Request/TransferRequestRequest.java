/*
 * Request body for a transfer of a value to a destination number, sent as JSON from toJson and
 * passed between Android components as a Parcelable.
 */
package com.prilaro.telcellpassatiempo.Models.Request;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class TransferRequestRequest implements Serializable, Parcelable {
    @SerializedName("msisdn")
    private String msisdn;
    @SerializedName("value")
    private String value;

    /**
     * Reads msisdn then value, the order writeToParcel writes them.
     */
    protected TransferRequestRequest(Parcel in) {
        msisdn = in.readString();
        value = in.readString();
    }

    public static final Creator<TransferRequestRequest> CREATOR = new Creator<TransferRequestRequest>() {
        @Override
        public TransferRequestRequest createFromParcel(Parcel in) {
            return new TransferRequestRequest(in);
        }

        @Override
        public TransferRequestRequest[] newArray(int size) {
            return new TransferRequestRequest[size];
        }
    };

    /**
     * Both are Strings; passing them in swapped order compiles but sends the number as the amount.
     */
    public TransferRequestRequest(String msisdn, String value) {
        this.msisdn = msisdn;
        this.value = value;
    }

    /**
     * Uses its own keys, transferValue and destinationMsisdn, rather than the msisdn and value
     * names on the fields, so Gson and toJson produce different JSON for the same object.
     */
    public JSONObject toJson() {
        JSONObject data = new JSONObject();

        try {
            data.put("transferValue", value);
            data.put("destinationMsisdn", msisdn);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(msisdn);
        dest.writeString(value);
    }
}
