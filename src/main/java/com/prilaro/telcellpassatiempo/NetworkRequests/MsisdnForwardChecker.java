/*
 * Loads a page that lists the request's headers as HTML and pulls out the digits of the
 * phone-number header, using OkHttp on a background executor. The page is flattened by removing
 * all whitespace and then matched against one regular expression. A non-success status, an empty
 * body, a mismatch or any exception yields null through the one-method listener.
 */
package com.prilaro.telcellpassatiempo.NetworkRequests;

import android.content.Context;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.prilaro.telcellpassatiempo.Utils.Enums.URL;
import com.prilaro.telcellpassatiempo.Utils.Utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MsisdnForwardChecker {

    public interface MsisdnForwardedResultListener {
        void onMsisdnForwarded(String msisdn);
    }

    public void checkMsisdnForwarded(final Context context, final MsisdnForwardedResultListener listener) {
        // Runs off the caller's thread because execute() blocks, and the listener is called on the
        // executor's thread.
        Utils.executor.submit(new Runnable() {
            @Override
            public void run() {
                String msisdn = null;
                try {
                    // Build request.
                    Request request = new Request.Builder()
                            .url(URL.HEADER_ENRICHMENT.toString())
                            .get()
                            .build();
                    // A new client is created for every check.
                    OkHttpClient client = new OkHttpClient();

                    // Execute request.
                    Response response = client.newCall(request).execute();
                    // The body is read, and so closed, whatever the status; a failed or empty
                    // response leaves the listener with null.
                    String responseString = response.body() != null? response.body().string() : "";

                    // Based on HTML string, obtain value of header X-NOKIA-MSISDN.
                    if (response.isSuccessful() && !responseString.isEmpty()) {
                        // The pattern is written for whitespace-free text, so <td width="50%">
                        // appears as <tdwidth="50%">. The whole page must match, and group 1 takes
                        // the digits in the span after the header-name cell, so
                        // ...<span>12345</span>... gives "12345".
                        Pattern MY_PATTERN = Pattern.compile(".*<span>X-NOKIA-MSISDN</span></div></td><tdwidth=\"50%\"><divclass=\"TextHTML5\"style=\"display:inline;\"><span>(\\d+)</span>.*");
                        Matcher m = MY_PATTERN.matcher(responseString.replaceAll("\\s+", ""));
                        if (m.matches())
                            msisdn = m.group(1);
                    }
                } catch (Exception ignore) {}

                // Reached after a match, a mismatch or any caught exception, with msisdn still
                // null unless a match set it.
                listener.onMsisdnForwarded(msisdn);
            }
        });
    }
}
