/*
 * Wraps a server ErrorTO in a VolleyError so Volley error listeners get the server's code and
 * description.
 */
package com.prilaro.telcellpassatiempo.Models;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

public class BaseResponseError extends VolleyError {
    ErrorTO errorTObject;

    public BaseResponseError(ErrorTO errorTObject, NetworkResponse response) {
        super(response);
        this.errorTObject = errorTObject;
    }

    public int getErrorCode() {
        return errorTObject.getCode();
    }

    /**
     * Replaces Volley's own message with the server description.
     */
    @Override
    public String getMessage() {
        return errorTObject.getDesc();
    }
}
