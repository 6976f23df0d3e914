/*
 * Gson model of one points entry: a prize draw id, a number of points and a monetary value kept as
 * text.
 */
package com.prilaro.telcellpassatiempo.Models;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class InfoPoints implements Serializable {
    @SerializedName("prizeDrawId")
    private int prizeDrawId;
    @SerializedName("numberOfPoints")
    private int numberOfPoints;
    @SerializedName("monetaryValue")
    private String monetaryValue;

    /**
     * Serializes the whole array with Gson, so each element's keys are its SerializedName values,
     * such as prizeDrawId and numberOfPoints.
     */
    public static String toJson(InfoPoints[] infoPointsArray) {
        return new Gson().toJson(infoPointsArray);
    }

    public String getMonetaryValue() {
        return monetaryValue;
    }

    public int getNumberOfPoints() {
        return numberOfPoints;
    }

    public int getPrizeDrawId() {
        return prizeDrawId;
    }
}
