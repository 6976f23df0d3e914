/*
 * Wraps a Volley JsonRequest so every server call shares one way of choosing the HTTP method,
 * adding headers, decoding JSON with Gson and turning error payloads into failures. The public
 * constructors all funnel into the private one. There a null body means GET and any body means
 * POST, and it sets the bodyless and withToken flags that getHeaders reads later.
 * parseNetworkResponse may swap a parsed success for a BaseResponseError, while deliverResponse
 * hands successes to the caller's listener. showErrorDialog is a static helper that shows a
 * connectivity-aware error message.
 */
package com.prilaro.telcellpassatiempo.NetworkRequests;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.prilaro.telcellpassatiempo.Components.Dialogs.BaseDialog;
import com.prilaro.telcellpassatiempo.Components.Dialogs.MessageDialog;
import com.prilaro.telcellpassatiempo.Models.BaseResponseError;
import com.prilaro.telcellpassatiempo.Models.ErrorTO;
import com.prilaro.telcellpassatiempo.R;
import com.prilaro.telcellpassatiempo.Utils.PrefsAccount;

import java.lang.reflect.Type;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaseRequest<T> extends JsonRequest<T> {

    /**
     * Used to read the saved token when headers are built.
     */
    private Context appContext;
    /**
     * The caller's map. getHeaders writes into this same map, not into a copy.
     */
    private Map<String, String> headers;
    /**
     * Target type for Gson, which may be a plain class or any reflected Type.
     */
    private Type responseType;
    private Gson gson = new Gson();
    private boolean withToken;
    private Response.Listener<T> listener;
    private Response.ErrorListener errorListener;
    /**
     * True when there is no body, which also means GET, and it picks the content-type header key.
     */
    private boolean bodyless;

    public BaseRequest(final Context context, String url, Class<T> responseClass, final Response.Listener<T> responseListener, final Response.ErrorListener errorListener) {
        // No token and no body, which gives a GET without authentication.
        this(context, url, false, responseClass, responseListener, errorListener);
    }

    public BaseRequest(final Context context, String url, boolean withToken, Class<T> responseClass, final Response.Listener<T> responseListener, final Response.ErrorListener errorListener) {
        // The cast selects the JSONObject overload, because a bare null would be ambiguous against
        // the private String-body constructor.
        this(context, url, null, withToken, (JSONObject) null, responseClass, responseListener, errorListener);
    }

    public BaseRequest(final Context context, String url, Map<String, String> headers, boolean withToken, JSONObject body, Type responseClass, final Response.Listener<T> responseListener, final Response.ErrorListener errorListener) {
        // The object is serialized here, and a null object stays null and so yields a GET.
        this(context, url, headers, withToken, body == null ? null : body.toString(), responseClass, responseListener, errorListener);
    }

    public BaseRequest(final Context context, String url, JSONArray body, Class<T> responseClass, final Response.Listener<T> responseListener, final Response.ErrorListener errorListener) {
        // Array bodies always send the token and never take extra headers. Any non-null array,
        // even an empty "[]", makes a POST.
        this(context, url, null, true, body == null ? null : body.toString(), responseClass, responseListener, errorListener);
    }

    private BaseRequest(final Context context, String url, Map<String, String> headers, boolean withToken, String body, Type responseClass, final Response.Listener<T> responseListener, final Response.ErrorListener errorListener) {
        // The method follows from the body alone: null gives GET and anything else POST. No
        // constructor here builds a POST without a body.
        super(body == null ? Method.GET : Method.POST,
                url,
                body,
                responseListener, errorListener);
        this.bodyless = body == null;
        this.headers = headers;
        this.appContext = context;
        this.listener = responseListener;
        this.errorListener = errorListener;
        this.responseType = responseClass;
        this.withToken = withToken;
        // 30 second timeout per attempt, with Volley's default retry count and backoff multiplier.
        setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    @Override
    public Map<String, String> getHeaders() {
        // When the caller supplied a map, the entries below are written into it, so reusing that
        // map for another request carries them along.
        Map<String, String> headers = this.headers;
        if (headers == null)
            headers = new HashMap<>();

        // GET requests use the key Content-Type and requests with a body use the key contentType.
        // Both carry application/json.
        headers.put(bodyless?"Content-Type":"contentType", "application/json");

        if (withToken)
            headers.put("token", PrefsAccount.getToken(appContext));

        return headers;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        // Bytes are decoded with the device's default charset, not with one taken from the
        // response headers.
        StringBuilder json = new StringBuilder(response.data.length);
        //noinspection CharsetObjectCanBeUsed
        json.append(Charset.defaultCharset().decode(ByteBuffer.wrap(response.data, 0, response.data.length)));
        json.trimToSize();
        // The parse result is wrapped as a success first, with the cache entry coming from
        // parseCacheHeaders below.
        Response<T> returnResponse = Response.success(gson.fromJson(json.toString(), responseType), parseCacheHeaders(response));

        // Only results whose type implements ErrorTO.ErrorInterface can turn into errors. For
        // other types the cast throws, the exception is swallowed and the success stands. A null
        // parse result also ends in the catch, because calling isError on it throws.
        try {
            ErrorTO.ErrorInterface baseResp = (ErrorTO.ErrorInterface) returnResponse.result;
            if (baseResp.isError()) {
                ErrorTO error = baseResp.getErrorTO();
                // The raw network response is passed along with the error object.
                return Response.error(new BaseResponseError(error, response));
            }
        } catch (Exception ignore) {
        }

        return returnResponse;
    }

    @Override
    protected void deliverResponse(T response) {
        // Hands the parsed result straight to the listener given at construction. Volley calls
        // this only for successes.
        listener.onResponse(response);
    }

    public static void showErrorDialog(final Context context, FragmentManager fragmentManager, String message) {
        // Delegates with no click listener, so the dialog gets a plain close button.
        showErrorDialog(context, fragmentManager, message, null);
    }

    public static void showErrorDialog(final Context context, FragmentManager fragmentManager, String message, View.OnClickListener onClickListener) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // The message argument is replaced: with a connected network the text is the generic
        // error, otherwise the no-connection text.
        int messageId = networkInfo != null && networkInfo.isConnected() ?
                R.string.generic_error:
                R.string.no_connection;
        message = context.getString(messageId);

        BaseDialog dialog = new MessageDialog().initMessage(context, R.string.error, message);
        if (onClickListener != null)
            dialog.setCancelButton(context.getString(R.string.close), onClickListener);
        else
            dialog.setCancelButton(context.getString(R.string.close));
        try {
            // If showing throws, the exception is reported to Crashlytics and the click listener
            // runs with a throwaway View, so the caller's close logic still happens.
            dialog.show(fragmentManager, "base_request_error_dialog");
        } catch (Exception e) {
            Crashlytics.logException(e);
            if (onClickListener != null)
                onClickListener.onClick(new View(context));
        }
    }

    public Cache.Entry parseCacheHeaders(NetworkResponse response) {
        long now = System.currentTimeMillis();

        Map<String, String> headers = response.headers;
        // Stays 0 when the response has no Date header.
        long serverDate = 0;
        String serverEtag = null;
        String headerValue;

        headerValue = headers.get("Date");
        if (headerValue != null) {
            serverDate = HttpHeaderParser.parseDateAsEpoch(headerValue);
        }

        // Null when the server sends no ETag.
        serverEtag = headers.get("ETag");

        // Both expiry times are "now", so the entry is stale right away.
        long cacheHitButRefreshed = 0 * 1000;
        long cacheExpired = 0 * 1000;
        long softExpire = now + cacheHitButRefreshed;
        long ttl = now + cacheExpired;

        // Keeps the raw body and all response headers alongside the timestamps computed above.
        Cache.Entry entry = new Cache.Entry();
        entry.data = response.data;
        entry.etag = serverEtag;
        entry.ttl = ttl;
        entry.softTtl = softExpire;
        entry.serverDate = serverDate;
        entry.responseHeaders = headers;

        return entry;
    }
}
