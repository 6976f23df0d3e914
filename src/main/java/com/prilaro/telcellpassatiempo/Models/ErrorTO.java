/*
 * Describes the outcome of a server call: a numeric code, a description and an error flag, filled
 * by Gson from the code, desc and error keys. Response models expose it through ErrorInterface.
 */
package com.prilaro.telcellpassatiempo.Models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ErrorTO implements Serializable {
    @SerializedName("code") private int code;
    @SerializedName("desc") private String desc;
    @SerializedName("error") private boolean error;

    /**
     * The no-argument state reads as success: code 0, no error.
     */
    public ErrorTO() {
        code = 0;
        desc = "SUCCESS";
        error = false;
    }

    public ErrorTO(int code, String desc, boolean error) {
        this.code  = code;
        this.desc  = desc;
        this.error = error;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setDesc (String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }

    public boolean isError() {
        return error;
    }

    /**
     * Lets callers check any response that implements it for failure in the same way.
     */
    public interface ErrorInterface {
        boolean isError();
        ErrorTO getErrorTO();
    }
}
