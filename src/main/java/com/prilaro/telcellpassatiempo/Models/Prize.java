/*
 * Prize as sent by the server, filled by Gson and passed between Android components as a
 * Parcelable. The angle strings are parsed into ints on request, and the prize type picks a
 * drawable.
 */
package com.prilaro.telcellpassatiempo.Models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.prilaro.telcellpassatiempo.R;

import java.io.Serializable;

public class Prize implements Serializable, Parcelable {

    @SerializedName("prizeId")
    private int prizeId;
    @SerializedName("prizeDescription")
    private String prizeDescription;
    @SerializedName("prizeTitle")
    private String prizeTitle;
    @SerializedName("prizeAngles")
    private String[] prizeAngles;
    @SerializedName("prizeType")
    private int prizeType;
    @SerializedName("urlIcon")
    private String urlIcon;

    /**
     * Reads the fields in the same order writeToParcel writes them; changing one order without the
     * other scrambles the fields.
     */
    protected Prize(Parcel in) {
        prizeId = in.readInt();
        prizeDescription = in.readString();
        prizeTitle = in.readString();
        prizeAngles = in.createStringArray();
        prizeType = in.readInt();
        urlIcon = in.readString();
    }

    public static final Creator<Prize> CREATOR = new Creator<Prize>() {
        @Override
        public Prize createFromParcel(Parcel in) {
            return new Prize(in);
        }

        @Override
        public Prize[] newArray(int size) {
            return new Prize[size];
        }
    };

    /**
     * Parses each angle; entries that fail to parse become -1 and are later filled with the last
     * value that did parse. Example: ["10","x","30"] gives [10,-1,30], then [10,30,30].
     */
    public int[] getPrizeAngles() {
        int[] angles = new int[prizeAngles.length];

        // Ends as the last parsed value, or -1 when none parsed.
        int valueToFill = -1;
        for (int i = 0; i < angles.length; i++) {
            try {
                angles[i] = Integer.parseInt(prizeAngles[i]);
                valueToFill = angles[i];
            } catch (NumberFormatException e) {
                angles[i] = -1;
            }
        }

        // If nothing parsed, or the last parsed value is zero or below, only that one value is
        // returned: ["x"] or an empty list gives [-1], and ["10","0"] gives [0].
        if (valueToFill <= 0)
            return new int[]{valueToFill};

        for (int i = 0; i < angles.length; i++) {
            // A string that parsed to -1 is also replaced here.
            if (angles[i] == -1)
                angles[i] = valueToFill;
        }

        return angles;
    }

    public String getPrizeDescription() {
        return prizeDescription;
    }

    public int getIconResource() {
        // Types 1, 2 and 3 have their own drawables; any other type uses the games one.
        switch (prizeType) {
            case 1:
                return R.drawable.data;
            case 2:
                return R.drawable.videos;
            case 3:
                return R.drawable.points;
            default:
                return R.drawable.games;
        }
    }

    public int getPrizeId() {
        return prizeId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getUrlIcon() {
        return urlIcon;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(prizeId);
        dest.writeString(prizeDescription);
        dest.writeString(prizeTitle);
        dest.writeStringArray(prizeAngles);
        dest.writeInt(prizeType);
        dest.writeString(urlIcon);
    }
}
