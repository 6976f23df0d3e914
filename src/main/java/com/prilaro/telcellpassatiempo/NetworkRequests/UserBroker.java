/*
 * Queues the home-screen, spin and spin-history calls, each a GET with the stored token on the
 * shared RequestManager queue.
 */
package com.prilaro.telcellpassatiempo.NetworkRequests;

import android.content.Context;

import com.android.volley.Response;
import com.prilaro.telcellpassatiempo.Models.Response.SpinPrizeResponse;
import com.prilaro.telcellpassatiempo.Models.Response.UserHomeResponse;
import com.prilaro.telcellpassatiempo.Utils.Enums.URL;

public class UserBroker {

    public static void getSpinHistory(Context context, int limit, int offset, final Response.Listener<UserHomeResponse> responseListener, final Response.ErrorListener errorListener) {
        // Offset fills the first placeholder and limit the second, the reverse of the parameter
        // order, so limit 10 and offset 0 fill the template with 0 then 10.
        String urlFormatted = String.format(URL.SPIN_HISTORY.toString(), offset, limit);
        BaseRequest<UserHomeResponse> request =
                new BaseRequest<>(context, urlFormatted, true, UserHomeResponse.class, responseListener, errorListener);
        request.setTag("TelcelPasatiempo");
        RequestManager.getInstance(context).addToRequestQueue(request);
    }

    public static void getHome(Context context, final Response.Listener<UserHomeResponse> responseListener, final Response.ErrorListener errorListener) {
        BaseRequest<UserHomeResponse> request =
                new BaseRequest<>(context, URL.HOME.toString(), true, UserHomeResponse.class, responseListener, errorListener);
        request.setTag("TelcelPasatiempo");
        RequestManager.getInstance(context).addToRequestQueue(request);
    }

    public static void spinPrize(Context context, final Response.Listener<SpinPrizeResponse> responseListener, final Response.ErrorListener errorListener) {
        BaseRequest<SpinPrizeResponse> request =
                new BaseRequest<>(context, URL.SPIN_PRIZE.toString(), true, SpinPrizeResponse.class, responseListener, errorListener);
        request.setTag("TelcelPasatiempo");
        RequestManager.getInstance(context).addToRequestQueue(request);
    }
}
