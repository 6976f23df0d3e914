/*
 * Sends help reports and suggestions as token-carrying requests, using the caller's JSON as the
 * body, queued on the shared RequestManager.
 */
package com.prilaro.telcellpassatiempo.NetworkRequests;

import android.content.Context;

import com.android.volley.Response;
import com.prilaro.telcellpassatiempo.Models.Response.HelpResponse;
import com.prilaro.telcellpassatiempo.Utils.Enums.URL;

import org.json.JSONObject;

public class HelpBroker {

    public static void reportHelp(Context context, JSONObject json, final Response.Listener<HelpResponse> responseListener, final Response.ErrorListener errorListener) {
        // The caller's object is sent as is, and a null object turns this into a GET with no body.
        BaseRequest<HelpResponse> request =
                new BaseRequest<>(context, URL.HELP_REPORT.toString(), null, true, json, HelpResponse.class, responseListener, errorListener);
        request.setTag("TelcelPasatiempo");
        RequestManager.getInstance(context).addToRequestQueue(request);
    }

    public static void sendSuggestions(Context context, JSONObject json, final Response.Listener<HelpResponse> responseListener, final Response.ErrorListener errorListener) {
        // Same shape as reportHelp, with only the endpoint differing.
        BaseRequest<HelpResponse> request =
                new BaseRequest<>(context, URL.HELP_SUGGESTIONS.toString(), null, true, json, HelpResponse.class, responseListener, errorListener);
        request.setTag("TelcelPasatiempo");
        RequestManager.getInstance(context).addToRequestQueue(request);
    }
}
