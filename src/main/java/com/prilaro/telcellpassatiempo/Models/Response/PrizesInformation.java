/*
 * Maps a prize catalogue: an error object plus a list of prize types. Each type has a title and
 * its own prizes, and each prize has a name and a total count. Gson builds the nested arrays from
 * "listPrizeTypes" and "prizeList". The Parcel form holds both top-level fields as Java-serialized
 * objects, error first and groups second.
 */
package com.prilaro.telcellpassatiempo.Models.Response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.prilaro.telcellpassatiempo.Models.ErrorTO;

import java.io.Serializable;

/**
 * Prize catalogue grouped by type; the error and the groups travel through a Parcel.
 */
public class PrizesInformation implements ErrorTO.ErrorInterface, Serializable, Parcelable {
    @SerializedName("errorTO")
    private ErrorTO error;

    @SerializedName("listPrizeTypes")
    private PrizeInfo[] prizeInfos;

    @Override
    public ErrorTO getErrorTO() {
        return this.error;
    }

    @Override
    public boolean isError(){
        return this.error.isError();
    }

    /**
     * Reads the error and then the groups, in the order writeToParcel writes them. The groups come
     * back as one serialized array that is cast to PrizeInfo[].
     */
    protected PrizesInformation(Parcel in) {
        error = (ErrorTO) in.readSerializable();
        prizeInfos = (PrizeInfo[]) in.readSerializable();
    }

    public static final Creator<PrizesInformation> CREATOR = new Creator<PrizesInformation>() {
        @Override
        public PrizesInformation createFromParcel(Parcel in) {
            return new PrizesInformation(in);
        }

        @Override
        public PrizesInformation[] newArray(int size) {
            return new PrizesInformation[size];
        }
    };

    /**
     * Null becomes an empty array, so a reply without "listPrizeTypes" yields zero groups rather
     * than a NullPointerException in callers.
     */
    public PrizeInfo[] getPrizeInfos() {
        if (this.prizeInfos == null)
            return new PrizeInfo[]{};

        return this.prizeInfos;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(error);
        dest.writeSerializable(prizeInfos);
    }

    public class PrizeInfo implements Serializable {
        @SerializedName("prizeTitle")
        private String title;

        @SerializedName("prizeList")
        private Prizes[] prizes;

        /**
         * Applies the same empty-array default as getPrizeInfos, but for each group's own prize
         * list.
         */
        public Prizes[] getPrizes() {
            if (this.prizes == null)
                return new PrizesInformation.Prizes[]{};

            return prizes;
        }

        public String getTitle() {
            return title;
        }
    }

    public class Prizes implements Serializable {
        @SerializedName("prizeName")
        private String name;

        @SerializedName("total")
        private int total;

        public String getName() {
            return this.name;
        }

        /**
         * Converts the int count to text, so a total of 7 returns "7". A missing "total" key
         * leaves the int at 0, which returns "0".
         */
        public String getTotal() {
            return String.valueOf(this.total);
        }
    }
}
