/*
 * Gson model of one past transfer, with an id, a date, a destination, an amount kept as text and a
 * spin count.
 */
package com.prilaro.telcellpassatiempo.Models;

import com.google.gson.annotations.SerializedName;
import com.prilaro.telcellpassatiempo.Utils.Utils;

import java.io.Serializable;

public class TransferTO implements Serializable {

    @SerializedName("id")
    private String id;
    @SerializedName("date")
    private long date;
    @SerializedName("destination")
    private String destination;
    @SerializedName("amount")
    private String amount;
    @SerializedName("spins")
    private int spins;

    public String getAmount() {
        return amount;
    }

    /**
     * Runs the raw date through convertDate before formatDate.
     */
    public String getFormattedDate() {
        return Utils.getInstance().formatDate(Utils.getInstance().convertDate(date));
    }

    public String getDestination() {
        return destination;
    }

    public String getId() {
        return id;
    }

    /**
     * Turns the int count into text, so 3 comes back as "3".
     */
    public String getSpins() {
        return String.valueOf(spins);
    }
}
