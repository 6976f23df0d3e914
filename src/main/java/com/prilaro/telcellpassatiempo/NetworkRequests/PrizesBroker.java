/*
 * Queues the prize requests on the shared RequestManager. The paged prize history is sent with the
 * stored token, while the prize list and total are sent without one. All three have no body and so
 * go out as GET.
 */
package com.prilaro.telcellpassatiempo.NetworkRequests;

import android.content.Context;

import com.android.volley.Response;
import com.prilaro.telcellpassatiempo.Models.HistoryPrizesResponse;
import com.prilaro.telcellpassatiempo.Models.Response.PrizesInformation;
import com.prilaro.telcellpassatiempo.Models.Response.PrizesResponse;
import com.prilaro.telcellpassatiempo.Utils.Enums.URL;

public class PrizesBroker {

    public static void getPrizeHistory(Context context, int offset, int limit, final Response.Listener<HistoryPrizesResponse> responseListener, final Response.ErrorListener errorListener) {
        BaseRequest<HistoryPrizesResponse> request =
                new BaseRequest<>(context, String.format(URL.PRIZE_HISTORY.toString(), offset, limit), true, HistoryPrizesResponse.class, responseListener, errorListener);
        request.setTag("TelcelPasatiempo");
        RequestManager.getInstance(context).addToRequestQueue(request);
    }

    public static void getPrizeList(Context context, final Response.Listener<PrizesResponse> responseListener, final Response.ErrorListener errorListener) {
        BaseRequest<PrizesResponse> request =
                new BaseRequest<>(context, URL.PRIZE_LIST.toString(), PrizesResponse.class, responseListener, errorListener);
        request.setTag("TelcelPasatiempo");
        RequestManager.getInstance(context).addToRequestQueue(request);
    }

    public static void getPrizeTotal(Context context, final Response.Listener<PrizesInformation> responseListener, final Response.ErrorListener errorListener) {
        BaseRequest<PrizesInformation> request =
                new BaseRequest<>(context, URL.PRIZE_TOTAL.toString(), PrizesInformation.class, responseListener, errorListener);
        request.setTag("TelcelPasatiempo");
        RequestManager.getInstance(context).addToRequestQueue(request);
    }
}
