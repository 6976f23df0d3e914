/*
 * Gson model of one dated counter value, with the date turned into display text on demand.
 */
package com.prilaro.telcellpassatiempo.Models;

import com.google.gson.annotations.SerializedName;
import com.prilaro.telcellpassatiempo.Utils.Utils;

import java.io.Serializable;

public class PartCounterTOList implements Serializable {
    @SerializedName("cDate")
    private Long cDate;
    @SerializedName("value")
    private int value;

    /**
     * Runs cDate through convertDate before formatDate.
     */
    public String getFormattedDate() {
        return Utils.getInstance().formatDate(Utils.getInstance().convertDate(cDate));
    }

    public int getValue() {
        return value;
    }
}
