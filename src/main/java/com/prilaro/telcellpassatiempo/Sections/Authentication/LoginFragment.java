/*
 * Lets a user sign in with a phone number through a chain of three requests, each started from the
 * previous one's success callback. The login button validates the field and runs submitLogin,
 * whose success runs performLogin to register the device's push token, whose success saves the
 * session token and runs proceedToHome to fetch the user's home data. Each stage drops its result
 * if the fragment has lost its activity. Failures turn off the host's loading state and show a
 * dialog, and the login failure dialog is chosen by the server's error code.
 */
package com.prilaro.telcellpassatiempo.Sections.Authentication;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilaro.telcellpassatiempo.Activities.BaseActivity;
import com.prilaro.telcellpassatiempo.Activities.LoginActivity;
import com.prilaro.telcellpassatiempo.Activities.MainActivity;
import com.prilaro.telcellpassatiempo.Activities.TutorialActivity;
import com.prilaro.telcellpassatiempo.Components.Dialogs.MessageDialog;
import com.prilaro.telcellpassatiempo.Components.EditTextWithValidation;
import com.prilaro.telcellpassatiempo.Models.BaseResponseError;
import com.prilaro.telcellpassatiempo.Models.ErrorTO;
import com.prilaro.telcellpassatiempo.Models.Response.LoginResponse;
import com.prilaro.telcellpassatiempo.Models.Response.UserHomeResponse;
import com.prilaro.telcellpassatiempo.NetworkRequests.BaseRequest;
import com.prilaro.telcellpassatiempo.NetworkRequests.LoginBroker;
import com.prilaro.telcellpassatiempo.NetworkRequests.UserBroker;
import com.prilaro.telcellpassatiempo.Notifications.InstanceIDService;
import com.prilaro.telcellpassatiempo.R;
import com.prilaro.telcellpassatiempo.Utils.Enums.ResponseCodes;
import com.prilaro.telcellpassatiempo.Utils.PrefsAccount;
import com.prilaro.telcellpassatiempo.Utils.Utils;

// A login screen that offers login via MSISDN.
public class LoginFragment extends Fragment {

    // UI references.
    private EditTextWithValidation phoneField;
    /**
     * Clicking it validates the typed number before any request is sent.
     */
    private View loginButton;
    private View registerButton;

    /**
     * Number to prefill in the field: set in onCreateView from the arguments or the saved login
     * number, then applied and cleared by onResume.
     */
    private String msisdn;

    /**
     * Activity captured at attach time, so error callbacks that run after the fragment detaches
     * still have a host; read through getHostActivity.
     */
    private Activity hostActivity;

    /**
     * Last stage of the chain: fetches home data, caches it in account preferences, then hands the
     * login response to the host activity, which stores the account and opens the next screen.
     */
    private void proceedToHome(final String msisdn, final LoginResponse response) {

        UserBroker.getHome(getContext(), new Response.Listener<UserHomeResponse>() {

            @Override
            public void onResponse(UserHomeResponse homeResponse) {

                // Nothing more happens once the user left the screen.
                if (getActivity() == null)
                    return;

                // Number, plan, spins and points are stored before navigating, so the next screen
                // can read them from preferences.
                PrefsAccount.saveMsisdn(getActivity(), homeResponse.getMsisdn());
                PrefsAccount.saveBestPlan(getActivity(), homeResponse.getBestPlan());
                PrefsAccount.saveAvailableSpins(getActivity(), homeResponse.getAvailableSpins());
                PrefsAccount.saveInfoPoints(getActivity(), homeResponse.getInfoPoints());

                // The first-login flag is cleared before navigating, so only the first successful
                // login opens the tutorial and every later one goes straight to the main screen.
                if(PrefsAccount.isFirstLogin(getContext())) {

                    PrefsAccount.setFirstLoginDone(getContext());

                    ((LoginActivity) getActivity()).saveAccountAndNavigate(msisdn, response, TutorialActivity.class, getTag());
                }
                else {

                    ((LoginActivity) getActivity()).saveAccountAndNavigate(msisdn, response, MainActivity.class, getTag());
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                ((LoginActivity) getHostActivity()).setLoading(false);
                // The activity may have detached by now, so the dialog uses the activity captured
                // in onAttach; the loading state is turned off first.
                BaseRequest.showErrorDialog(getHostActivity(), getFragmentManager(), error.getMessage());
            }
        });
    }

    /**
     * Middle stage: registers the device's push token for this number, and only after that
     * succeeds stores the session token and continues to proceedToHome. Loading is set again here
     * because this runs from submitLogin's success callback.
     */
    private void performLogin(final String msisdn, final LoginResponse response) {

        // Show a progress spinner and kick off a background task to
        // perform the user login attempt.
        ((LoginActivity) getActivity()).setLoading(true);
        // The ErrorTO body is not read; a successful response alone lets the chain continue.
        LoginBroker.registerDevice(getContext(), msisdn, InstanceIDService.getToken(), new Response.Listener<ErrorTO>() {

            @Override
            public void onResponse(ErrorTO error) {

                if (getActivity() == null)
                    return;

                // Token and login number are written only once the device is registered; the saved
                // login number is what onCreateView prefills on a later visit when no arguments
                // are passed.
                PrefsAccount.saveToken(getActivity(), response.getToken());
                PrefsAccount.setLoginMsisdn(getActivity(), msisdn);
                proceedToHome(msisdn, response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                ((LoginActivity) getHostActivity()).setLoading(false);
                BaseRequest.showErrorDialog(getHostActivity(), getFragmentManager(), error.getMessage());
            }
        });
    }

    /**
     * Stores the number to prefill under the msisdn key; onCreateView reads it back, and it takes
     * precedence over the saved login number.
     */
    public static LoginFragment newInstance(final String msisdn) {

        final LoginFragment fragment = new LoginFragment();

        final Bundle bundle = new Bundle();
        bundle.putString("msisdn", msisdn);

        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Used by both the register button and the not-registered error dialog.
     */
    private void openRegisterScreen() {

        ((LoginActivity) getActivity()).openRegister();
    }

    /**
     * First stage: sends the typed number with a fixed prefix to the login request and, on
     * success, passes the unprefixed number along. For example, a field value of 5512345678 is
     * sent as 525512345678, while device registration and the saved login number get 5512345678.
     */
    private void submitLogin() {

        ((LoginActivity) getActivity()).setLoading(true);

        final String msisdn = phoneField.getText();

        LoginBroker.login((BaseActivity) getActivity(), "52" + msisdn, new Response.Listener<LoginResponse>() {

            @Override
            public void onResponse(LoginResponse response) {

                // Device registration starts before the event is logged; neither happens if the
                // fragment was detached while the request ran.
                if (getActivity() != null) {
                    performLogin(msisdn, response);
                    ((BaseActivity) getActivity()).logEventWithMsisdn("login_msisdn_success", msisdn);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                ((LoginActivity) getHostActivity()).setLoading(false);

                // The failure event is logged before the detach check, through the captured
                // activity, so it is recorded even when no dialog can be shown.
                if (getHostActivity() != null)
                    ((BaseActivity) getHostActivity()).logEventWithMsisdn("login_msisdn_failure", msisdn);

                // A detached fragment has no context or manager to show the dialog with.
                if (getActivity() == null)
                    return;

                final MessageDialog dialog;
                String dialogTag;

                // Only a BaseResponseError carries a server error code; any other Volley error
                // gets the generic retry dialog below.
                if (error instanceof BaseResponseError) {

                    final Bundle extras = new Bundle();
                    extras.putString("msisdn", msisdn);

                    // A number that is not registered gets a dialog whose button closes it and
                    // opens registration instead of retrying the login.
                    if (((BaseResponseError) error).getErrorCode() == ResponseCodes.USER_NOT_REGISTERED_IN_SSO.getCode()) {

                        dialog = new MessageDialog().initMessage(getContext(), R.string.error, R.string.not_registed);
                        dialog.setOkButton(getString(R.string.register_mi_telcel), new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {

                                dialog.getDialog().cancel();
                                openRegisterScreen();
                            }
                        });

                        dialogTag = "NOT_REGISTED_ERROR_DIALOG";
                    }
                    else if (((BaseResponseError) error).getErrorCode() == ResponseCodes.USER_NOT_RESPONDED_USSD.getCode()
                            || ((BaseResponseError) error).getErrorCode() == ResponseCodes.USER_RESPONDED_NO.getCode()) {

                        // When the user did not answer or declined the USSD prompt, the server's
                        // own message is shown with a button that sends the login again.
                        dialog = new MessageDialog().initMessage(getContext(), R.string.error, error.getMessage());
                        dialog.setCancelButton(getString(R.string.close));
                        dialog.setOkButton(getString(R.string.yes), new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {

                                // Retrying rereads the field, so an edited number is what gets
                                // sent; the dialog is dismissed after the new request has started.
                                submitLogin();
                                dialog.dismiss();
                            }
                        });

                        dialogTag = "USER_NOT_RESPONDED_USSD_ERROR_DIALOG";
                    }
                    else {

                        // Any other server code falls back to the same generic dialog used for
                        // non-server errors.
                        dialog = new MessageDialog().initMessage(getContext(), R.string.empty, R.string.generic_error);
                        dialog.setOkButton(getString(R.string.try_again), new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {

                                dialog.dismiss();
                                submitLogin();
                            }
                        });

                        dialogTag = "LOGIN_SSO_ERROR_DIALOG";
                    }
                } else {

                    dialog = new MessageDialog().initMessage(getContext(), R.string.empty, R.string.generic_error);
                    dialog.setOkButton(getString(R.string.try_again), new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {

                            dialog.dismiss();
                            submitLogin();
                        }
                    });

                    dialogTag = "LOGIN_SSO_ERROR_DIALOG";
                }

                // Each case is added to the fragment manager under its own tag.
                dialog.show(getFragmentManager(), dialogTag);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The prefilled number is applied once, so a later resume keeps what the user typed.
        if (msisdn != null)
            phoneField.setText(Utils.getInstance().formatMsisdn(msisdn));
        msisdn = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_login, container, false);

        // If the fragment has arguments, its number is taken from them even when that value is
        // null; the saved login number is read only when there are no arguments at all.
        msisdn = getArguments() != null ? getArguments().getString("msisdn") : PrefsAccount.getLoginMsisdn(getActivity());

        ((TextView) view.findViewById(R.id.copyright)).setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/helvetica_neue.ttf"));
        ((TextView) view.findViewById(R.id.login_title)).setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/telcelnova_obscura.ttf"));

        view.findViewById(R.id.help_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                ((LoginActivity) getActivity()).openHelp();
            }
        });

        registerButton = view.findViewById(R.id.register_button);
        registerButton.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.login_register_button_background));

        ((TextView) registerButton.findViewById(R.id.request_text)).setText(getString(R.string.register_mi_telcel));

        registerButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                openRegisterScreen();
            }
        });

        phoneField = (EditTextWithValidation) view.findViewById(R.id.phone_field);
        // Caps the field at 12 characters.
        phoneField.configureWithMaxLength(EditTextWithValidation.Type.Msisdn, getString(R.string.telcel_number), 12);

        loginButton = view.findViewById(R.id.login_button);
        ((TextView) loginButton.findViewById(R.id.request_text)).setText(getString(R.string.login));
        loginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Utils.getInstance().hideKeyboard(view, LoginFragment.this);

                // An invalid number only shows an error on the field and starts no request.
                if (Utils.getInstance().isValidMsisdn(phoneField.getText()))
                    submitLogin();
                else
                    phoneField.showError(getString(R.string.wrong_msisdn));
            }
        });

        // The visit event is logged each time the view is created.
        if (getActivity() != null)
            ((BaseActivity) getActivity()).logEvent("login_visit_counter", new Bundle());

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Stored as soon as the fragment attaches, because getActivity returns null after it
        // detaches.
        hostActivity = getActivity();
    }

    /**
     * Returns the current activity when attached, otherwise the one stored in onAttach, which is
     * null if the fragment never attached.
     */
    public Activity getHostActivity() {

        return getActivity() != null ? getActivity() : hostActivity;
    }
}
