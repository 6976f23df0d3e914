/*
 * Keeps one process-wide Volley queue that every broker adds its requests to, created from the
 * application context of the first caller.
 */
package com.prilaro.telcellpassatiempo.NetworkRequests;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class RequestManager {

    private static RequestManager instance;
    /**
     * Set by the first getInstance call, and later contexts are ignored.
     */
    private static Context appContext;
    private RequestQueue requestQueue;
    private RequestManager(Context context) {
        appContext = context;
        requestQueue = getRequestQueue();
    }

    /**
     * Synchronized so two threads cannot each build an instance with its own queue.
     */
    public static synchronized RequestManager getInstance(Context context) {
        if (instance == null)
            instance = new RequestManager(context);
        return instance;
    }

    /**
     * Builds the queue lazily. The constructor calls this, so the queue already exists once
     * getInstance returns.
     */
    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // The queue is built on the application context, not the caller's.
            requestQueue = Volley.newRequestQueue(appContext.getApplicationContext());
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }
}
