/*
 * Fetches the user's friends list and uploads phonebook contacts, both as token-carrying requests
 * on the shared RequestManager queue. Listing has no body and so is a GET. The upload sends a JSON
 * array and so is a POST.
 */
package com.prilaro.telcellpassatiempo.NetworkRequests;

import android.content.Context;

import com.android.volley.Response;
import com.prilaro.telcellpassatiempo.Models.Contact;
import com.prilaro.telcellpassatiempo.Models.Response.FriendsResponse;
import com.prilaro.telcellpassatiempo.Utils.Enums.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendsBroker {

    public static void getFriendsList(Context context, final Response.Listener<FriendsResponse> responseListener, final Response.ErrorListener errorListener) {
        BaseRequest<FriendsResponse> request =
                new BaseRequest<>(context, URL.FRIENDS_LIST.toString(), true, FriendsResponse.class, responseListener, errorListener);
        request.setTag("TelcelPasatiempo");
        RequestManager.getInstance(context).addToRequestQueue(request);
    }

    public static void updateFriends(Context context, Contact[] phonebook, final Response.Listener<FriendsResponse> responseListener, final Response.ErrorListener errorListener) {
        JSONArray objects = new JSONArray();
        try {
            // Each contact becomes {"friendName": name, "friendMsisdn": local number}. A
            // JSONException ends the loop, so later contacts are left out while those already
            // added are still sent.
            for (Contact c : phonebook) {
                JSONObject object = new JSONObject();
                object.put("friendName", c.getName());
                object.put("friendMsisdn", c.getLocalMsisdn());
                objects.put(object);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The array constructor always adds the token, and an empty phonebook still sends "[]" as
        // a POST.
        BaseRequest<FriendsResponse> request =
                new BaseRequest<>(context, URL.FRIENDS_UPADATE.toString(), objects, FriendsResponse.class, responseListener, errorListener);
        request.setTag("TelcelPasatiempo");
        RequestManager.getInstance(context).addToRequestQueue(request);
    }
}
