/*
 * Maps a reply holding an error object and an array of favourite friends, which Gson reads from
 * the "favouriteFriendList" key. Each friend has a name and an MSISDN. isError and getErrorTO both
 * read the error field.
 */
package com.prilaro.telcellpassatiempo.Models.Response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.prilaro.telcellpassatiempo.Models.ErrorTO;

import java.io.Serializable;

public class FriendsResponse implements ErrorTO.ErrorInterface, Serializable, Parcelable {
    @SerializedName("errorTO")
    private ErrorTO error;

    @SerializedName("favouriteFriendList")
    private Friend[] friends;

    @Override
    public ErrorTO getErrorTO() {
        return this.error;
    }

    @Override
    public boolean isError(){
        // Throws a NullPointerException when the reply carried no "errorTO" object.
        return this.error.isError();
    }

    protected FriendsResponse(Parcel in) {
    }

    public static final Creator<FriendsResponse> CREATOR = new Creator<FriendsResponse>() {
        @Override
        public FriendsResponse createFromParcel(Parcel in) {
            return new FriendsResponse(in);
        }

        @Override
        public FriendsResponse[] newArray(int size) {
            return new FriendsResponse[size];
        }
    };

    /**
     * Returns an empty array instead of null when the reply had no friend list, so callers can
     * loop without a null check. A present list is returned as the stored array.
     */
    public Friend[] getFriends() {
        if (this.friends == null)
            return new Friend[]{};

        return this.friends;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    /**
     * Friend is a non-static inner class, so each instance belongs to an enclosing
     * FriendsResponse. Gson fills name and msisdn from "friendName" and "friendMsisdn".
     */
    public class Friend{
        @SerializedName("friendName")
        private String name;

        @SerializedName("friendMsisdn")
        private String msisdn;

        public String getMsisdn() {
            return msisdn;
        }

        public String getName() {
            return name;
        }
    }
}
