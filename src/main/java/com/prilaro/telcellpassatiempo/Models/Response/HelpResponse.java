/*
 * Maps a reply whose only field is the error object under "errorTO". isError and getErrorTO both
 * read it, and isError throws a NullPointerException if the reply had none. The Parcel constructor
 * and writeToParcel carry no fields, so an instance built through CREATOR starts with its error
 * unset.
 */
package com.prilaro.telcellpassatiempo.Models.Response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.prilaro.telcellpassatiempo.Models.ErrorTO;

import java.io.Serializable;

public class HelpResponse implements ErrorTO.ErrorInterface, Serializable, Parcelable {

    @SerializedName("errorTO")
    private ErrorTO error;

    @Override
    public ErrorTO getErrorTO() {
        return this.error;
    }

    @Override
    public boolean isError(){
        return this.error.isError();
    }

    protected HelpResponse(Parcel in) {
    }

    public static final Creator<HelpResponse> CREATOR = new Creator<HelpResponse>() {
        @Override
        public HelpResponse createFromParcel(Parcel in) {
            return new HelpResponse(in);
        }

        @Override
        public HelpResponse[] newArray(int size) {
            return new HelpResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
}
