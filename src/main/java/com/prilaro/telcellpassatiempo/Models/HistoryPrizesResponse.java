/*
 * Gson-filled response listing past prizes with their dates, plus the ErrorTO that says whether
 * the call failed. Error checks go through ErrorInterface and delegate to that ErrorTO. Each
 * UserHistory entry formats its own date through the Utils singleton.
 */
package com.prilaro.telcellpassatiempo.Models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.prilaro.telcellpassatiempo.Utils.Utils;

import java.io.Serializable;

public class HistoryPrizesResponse implements ErrorTO.ErrorInterface, Serializable, Parcelable {

    @SerializedName("errorTO")
    private ErrorTO errorTO;
    @SerializedName("userHistory")
    private UserHistory[] userHistory;


    protected HistoryPrizesResponse(Parcel in) {
    }

    public static final Creator<HistoryPrizesResponse> CREATOR = new Creator<HistoryPrizesResponse>() {
        @Override
        public HistoryPrizesResponse createFromParcel(Parcel in) {
            return new HistoryPrizesResponse(in);
        }

        @Override
        public HistoryPrizesResponse[] newArray(int size) {
            return new HistoryPrizesResponse[size];
        }
    };

    /**
     * Delegates to the ErrorTO read from the errorTO key.
     */
    @Override
    public boolean isError() {
        return errorTO.isError();
    }

    @Override
    public ErrorTO getErrorTO() {
        return errorTO;
    }

    /**
     * Returns an empty array when the list was absent, so callers can loop without a null check.
     */
    public UserHistory[] getUserHistory() {
        if (userHistory == null)
            return new UserHistory[0];

        return userHistory;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    /**
     * Gson fills the date and prizeTitle fields of each entry in the userHistory list.
     */
    public class UserHistory implements Serializable {
        @SerializedName("date")
        private long date;
        @SerializedName("prizeTitle")
        private String prizeTitle;

        /**
         * Passes the raw date straight to formatDate, with no convertDate step.
         */
        public String getFormattedDate() {
            return Utils.getInstance().formatDate(date);
        }

        public String getPrizeTitle() {
            return prizeTitle;
        }
    }
}
