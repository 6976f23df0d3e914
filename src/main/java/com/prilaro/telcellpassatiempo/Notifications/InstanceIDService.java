/*
 * Re-registers the device with the backend through LoginBroker whenever Firebase issues a new
 * instance ID token, but only once an msisdn is stored in the account preferences. The token is
 * read fresh through getToken at the moment of registration, so the value sent is the latest one
 * Firebase holds.
 */
package com.prilaro.telcellpassatiempo.Notifications;

import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.prilaro.telcellpassatiempo.Models.ErrorTO;
import com.prilaro.telcellpassatiempo.NetworkRequests.LoginBroker;
import com.prilaro.telcellpassatiempo.Utils.PrefsAccount;

public class InstanceIDService extends FirebaseInstanceIdService {
    public static String getToken(){
        return FirebaseInstanceId.getInstance().getToken();
    }

    @Override
    public void onTokenRefresh() {
        String msisdn = PrefsAccount.getMsisdn(getApplicationContext());

        // With no stored msisdn there is nothing to register the token against, so this refresh is
        // ignored.
        if(TextUtils.isEmpty(msisdn))
            return;

        LoginBroker.registerDevice(getApplicationContext(), msisdn, getToken(), new Response.Listener<ErrorTO>() {
            @Override
            public void onResponse(ErrorTO response) {

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

    }
}
