/*
 * Maps a reply with an app version string, a prize version string and an error object, unlike the
 * other replies here it is neither Serializable nor Parcelable. isError throws a
 * NullPointerException if the reply had no "errorTO" object, and the version getters return null
 * when their keys are absent.
 */
package com.prilaro.telcellpassatiempo.Models.Response;

import com.google.gson.annotations.SerializedName;
import com.prilaro.telcellpassatiempo.Models.ErrorTO;

public class VersionResponse implements ErrorTO.ErrorInterface{
    @SerializedName("errorTO")
    private ErrorTO error;

    @SerializedName("appVersion")
    private String appVersion;

    @SerializedName("prizeVersion")
    private String prizeVersion;

    @Override
    public ErrorTO getErrorTO() {
        return this.error;
    }

    @Override
    public boolean isError(){
        return this.error.isError();
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getPrizeVersion() {
        return prizeVersion;
    }
}
