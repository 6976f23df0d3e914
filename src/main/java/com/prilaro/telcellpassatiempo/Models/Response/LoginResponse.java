/*
 * Maps the login reply. The "tokenId" key becomes the token and the "errorTO" key becomes the
 * error, and the object can pass between Android components as a Parcel through CREATOR.
 */
package com.prilaro.telcellpassatiempo.Models.Response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.prilaro.telcellpassatiempo.Models.ErrorTO;

import java.io.Serializable;

/**
 * Login reply whose token and error are parcelled.
 */
public class LoginResponse implements ErrorTO.ErrorInterface, Serializable, Parcelable {
    @SerializedName("errorTO")
    private ErrorTO error;

    @SerializedName("tokenId")
    private String token;

    @Override
    public ErrorTO getErrorTO() {
        return this.error;
    }

    @Override
    public boolean isError(){
        // Throws if "errorTO" is missing.
        return this.error.isError();
    }

    /**
     * Reads the token first and the error second, which is the same order writeToParcel writes
     * them. The error travels by Java serialization, so it comes back as a new ErrorTO object.
     */
    protected LoginResponse(Parcel in) {
        token = in.readString();
        error = (ErrorTO) in.readSerializable();
    }

    public static final Creator<LoginResponse> CREATOR = new Creator<LoginResponse>() {
        @Override
        public LoginResponse createFromParcel(Parcel in) {
            return new LoginResponse(in);
        }

        @Override
        public LoginResponse[] newArray(int size) {
            return new LoginResponse[size];
        }
    };

    /**
     * Returns null when the reply had no "tokenId" key; no default is applied here.
     */
    public String getToken() {
        return token;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(token);
        dest.writeSerializable(error);
    }
}
