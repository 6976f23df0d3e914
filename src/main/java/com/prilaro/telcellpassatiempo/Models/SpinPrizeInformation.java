/*
 * Result of a spin as Gson maps it: the prize won, the spins still available and the points
 * entries, built either from JSON or through the constructor.
 */
package com.prilaro.telcellpassatiempo.Models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SpinPrizeInformation implements Serializable {
    @SerializedName("prizeReceived")
    private Prize prizeReceived;
    @SerializedName("availableSpins")
    private int availableSpins;
    @SerializedName("infoPoints")
    private InfoPoints[] infoPoints;

    public SpinPrizeInformation(Prize prizeReceived, int availableSpins, InfoPoints[] infoPointsArray) {
        this.prizeReceived = prizeReceived;
        this.infoPoints = infoPointsArray;
        this.availableSpins = availableSpins;
    }

    public int getAvailableSpins() {
        return availableSpins;
    }

    /**
     * Returns the held array itself, not a copy, so changes made by the caller show here.
     */
    public InfoPoints[] getInfoPoints() {
        return infoPoints;
    }

    public Prize getPrizeReceived() {
        return prizeReceived;
    }
}
