/*
 * Handles start-up and sign-in calls: version check, device registration, token validation, and a
 * login whose outcome depends on a USSD prompt. Login wraps the caller's listeners so that only a
 * response with a token and a success code reaches responseListener. Every other outcome is mapped
 * to a ResponseCodes value with a localized text and sent to errorListener as a BaseResponseError.
 * Each outcome is also recorded through the activity's logEventWithMsisdn.
 */
package com.prilaro.telcellpassatiempo.NetworkRequests;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.prilaro.telcellpassatiempo.Activities.BaseActivity;
import com.prilaro.telcellpassatiempo.Models.BaseResponseError;
import com.prilaro.telcellpassatiempo.Models.ErrorTO;
import com.prilaro.telcellpassatiempo.Models.Response.LoginResponse;
import com.prilaro.telcellpassatiempo.Models.Response.ValidateToken;
import com.prilaro.telcellpassatiempo.Models.Response.VersionResponse;
import com.prilaro.telcellpassatiempo.R;
import com.prilaro.telcellpassatiempo.Utils.Enums.ResponseCodes;
import com.prilaro.telcellpassatiempo.Utils.Enums.URL;
import com.prilaro.telcellpassatiempo.Utils.PrefsAccount;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginBroker {

    public static void checkVersion(Context context, final Response.Listener<VersionResponse> responseListener, final Response.ErrorListener errorListener) {
        BaseRequest<VersionResponse> request =
                new BaseRequest<>(context, URL.CHECK_VERSION.toString(), VersionResponse.class, responseListener, errorListener);
        request.setTag("TelcelPasatiempo");
        RequestManager.getInstance(context).addToRequestQueue(request);
    }

    public static void registerDevice(Context context, String msisdn, String deviceId, final Response.Listener<ErrorTO> responseListener, final Response.ErrorListener errorListener) {
        // The device id is stored as the token before the call, so this request's own token header
        // already carries it.
        PrefsAccount.saveToken(context, deviceId);
        JSONObject json = new JSONObject();
        try {
            json.put("token", deviceId);
            json.put("msisdn", msisdn);
        } catch (JSONException ignore) {}

        // Posts {"token": deviceId, "msisdn": msisdn} and parses the reply straight into an
        // ErrorTO.
        BaseRequest<ErrorTO> request =
                new BaseRequest<>(context, URL.REGISTER_DEVICE_ID.toString(), null, true, json, ErrorTO.class, responseListener, errorListener);
        request.setTag("TelcelPasatiempo");
        RequestManager.getInstance(context).addToRequestQueue(request);
    }

    public static void login(final BaseActivity baseActivity, final String msisdn, final Response.Listener<LoginResponse> responseListener, final Response.ErrorListener errorListener) {
        // This map is passed as the headers argument, so MSISDN and acr_values go out as HTTP
        // headers, not in a body.
        Map<String, String> params = new HashMap<>();
        params.put("MSISDN", msisdn);
        params.put("acr_values", baseActivity.getString(R.string.acr_values));

        baseActivity.logEventWithMsisdn("ussd_sent", msisdn);

        BaseRequest<LoginResponse> request =
                new BaseRequest<LoginResponse>(baseActivity, URL.LOGIN.toString(), params, false, null, LoginResponse.class, new Response.Listener<LoginResponse>() {
                    @Override
                    public void onResponse(LoginResponse loginResponse) {
                        // A missing response or an empty token is handled in the outer else as the
                        // user not answering the prompt.
                        if (loginResponse != null && !TextUtils.isEmpty(loginResponse.getToken())) {
                            ErrorTO errorTO = loginResponse.getErrorTO();
                            // Both conditions must hold: the response is not flagged as an error
                            // and its code equals SUCCESS_CODE.
                            if (!errorTO.isError() && errorTO.getCode() == ResponseCodes.SUCCESS_CODE.getCode()) {
                                baseActivity.logEventWithMsisdn("ussd_success", msisdn);
                                responseListener.onResponse(loginResponse);
                            } else {
                                // This test must come before the plain USER_NOT_REGISTERED_IN_SSO
                                // branch. That code with description invalid_token means the user
                                // refused and is recoded to USER_RESPONDED_NO. With any other
                                // description the same code falls to the not-registered branch.
                                if (errorTO.getCode() == ResponseCodes.USER_NOT_REGISTERED_IN_SSO.getCode() && errorTO.getDesc() != null && errorTO.getDesc().equals("invalid_token")) {
                                    errorTO.setCode(ResponseCodes.USER_RESPONDED_NO.getCode());
                                    errorTO.setDesc(baseActivity.getString(R.string.user_clicked_no));
                                    baseActivity.logEventWithMsisdn("ussd_cancelled", msisdn);
                                } else if (errorTO.getCode() == ResponseCodes.USER_NOT_REGISTERED_IN_SSO.getCode()) {
                                    errorTO.setDesc(baseActivity.getString(R.string.user_not_registed));
                                    baseActivity.logEventWithMsisdn("ussd_not_registered", msisdn);
                                } else if (errorTO.getCode() == ResponseCodes.GENERIC_ERROR.getCode()) {
                                    errorTO.setDesc(baseActivity.getString(R.string.generic_error));
                                } else {
                                    // Any other code gets the generic text and is logged as both
                                    // dismissed and expired.
                                    errorTO.setDesc(baseActivity.getString(R.string.generic_error));
                                    baseActivity.logEventWithMsisdn("ussd_dismissed", msisdn);
                                    baseActivity.logEventWithMsisdn("ussd_expired", msisdn);
                                }

                                // The error is built with a NetworkResponse made from null data
                                // rather than from the server's reply.
                                errorListener.onErrorResponse(new BaseResponseError(errorTO, new NetworkResponse(null)));
                            }
                        } else {
                            // Built locally with the error flag set and the user-timeout text.
                            errorListener.onErrorResponse(new BaseResponseError(
                                    new ErrorTO(ResponseCodes.USER_NOT_RESPONDED_USSD.getCode(), baseActivity.getString(R.string.user_timeout), true),
                                    new NetworkResponse(null)));
                        }
                    }
                }, errorListener);

        request.setTag("TelcelPasatiempo");
        RequestManager.getInstance(baseActivity).addToRequestQueue(request);
    }

    public static void validateToken(Context context, final Response.Listener<ValidateToken> responseListener, final Response.ErrorListener errorListener) {
        BaseRequest<ValidateToken> request =
                new BaseRequest<>(context, URL.TOKEN_VALIDATE.toString(), true, ValidateToken.class, responseListener, errorListener);
        request.setTag("TelcelPasatiempo");
        RequestManager.getInstance(context).addToRequestQueue(request);
    }

}
