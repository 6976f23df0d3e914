/*
 * Builds and queues the balance and transfer calls as BaseRequests that carry the stored token,
 * each handed to the shared RequestManager queue. BaseRequest picks the method from the body: a
 * call without a body goes out as GET and one with a JSON body as POST. Every request gets the
 * same tag, which Volley's cancelAll can match. Results reach the caller only through the given
 * listeners.
 */
package com.prilaro.telcellpassatiempo.NetworkRequests;

import android.content.Context;

import com.android.volley.Response;
import com.prilaro.telcellpassatiempo.Models.Request.TransferRequestRequest;
import com.prilaro.telcellpassatiempo.Models.Response.BalanceRequestResponse;
import com.prilaro.telcellpassatiempo.Models.Response.RequestResponse;
import com.prilaro.telcellpassatiempo.Models.Response.TransferRequestResponse;
import com.prilaro.telcellpassatiempo.Utils.Enums.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class BalanceBroker {

    public static void getTransferHistory(Context context, int limit, int offset, final Response.Listener<TransferRequestResponse> responseListener, final Response.ErrorListener errorListener) {
        // The template gets offset first and limit second, the reverse of this method's parameter
        // order, so with limit 20 and offset 40 the first placeholder receives 40.
        String urlFormatted = String.format(URL.TRANSFER_HISTORY.toString(), offset, limit);
        BaseRequest<TransferRequestResponse> request =
                new BaseRequest<>(context, urlFormatted, true, TransferRequestResponse.class, responseListener, errorListener);
        request.setTag("TelcelPasatiempo");
        RequestManager.getInstance(context).addToRequestQueue(request);
    }

    public static void getBalance(Context context, final Response.Listener<BalanceRequestResponse> responseListener, final Response.ErrorListener errorListener) {
        // A null body makes this a GET, and null headers leave only the content-type and token
        // headers.
        BaseRequest<BalanceRequestResponse> request =
                new BaseRequest<>(context, URL.BALANCE.toString(), null, true, null, BalanceRequestResponse.class, responseListener, errorListener);
        request.setTag("TelcelPasatiempo");
        RequestManager.getInstance(context).addToRequestQueue(request);
    }

    public static void transfer(Context context, TransferRequestRequest transferRequestRequest, final Response.Listener<TransferRequestResponse> responseListener, final Response.ErrorListener errorListener) {
        // The serialized transfer object becomes the body, so this goes out as POST.
        BaseRequest<TransferRequestResponse> request =
                new BaseRequest<>(context, URL.TRANSFER.toString(), null, true, transferRequestRequest.toJson(), TransferRequestResponse.class, responseListener, errorListener);
        request.setTag("TelcelPasatiempo");
        RequestManager.getInstance(context).addToRequestQueue(request);
    }

    public static void requestMoney(Context context, String[] destMsisdn, final Response.Listener<RequestResponse> responseListener, final Response.ErrorListener errorListener) {
        JSONObject json = new JSONObject();
        JSONArray array = new JSONArray();
        // The numbers go out as one JSON array under destMSISDN, e.g.
        // {"destMSISDN":["123","456"]}. An empty array still yields a POST, and a thrown exception
        // is dropped while the request is still sent.
        try {
            for (String dest : destMsisdn) {
                array.put(dest);
            }
            json.put("destMSISDN", array);
        } catch (Exception ignore) {}

        BaseRequest<RequestResponse> request = new BaseRequest<>(context, URL.REQUEST.toString(), null, true, json, RequestResponse.class, responseListener, errorListener);
        request.setTag("TelcelPasatiempo");
        RequestManager.getInstance(context).addToRequestQueue(request);
    }

    public static void getTransferOptions(Context context, final Response.Listener<TransferRequestResponse> responseListener, final Response.ErrorListener errorListener) {
        // No body, so this is a GET with the token header.
        BaseRequest<TransferRequestResponse> request =
                new BaseRequest<>(context, URL.TRANSFER_OPTIONS.toString(), true, TransferRequestResponse.class, responseListener, errorListener);
        request.setTag("TelcelPasatiempo");
        RequestManager.getInstance(context).addToRequestQueue(request);
    }

}
