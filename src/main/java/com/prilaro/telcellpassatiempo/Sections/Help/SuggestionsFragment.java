/*
 * Suggestion form with an email field and a message field. The send button checks both inputs and
 * either shows an error dialog or calls sendReport, which gathers device and app details with the
 * message into a HelpRequest and posts its JSON through HelpBroker.sendSuggestions. Loading is
 * switched on before the request. Success hands off to HelpFragment.showSuccessDialog, which
 * clears loading and later removes this form, and failure clears loading and shows the request's
 * error message.
 */
package com.prilaro.telcellpassatiempo.Sections.Help;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilaro.telcellpassatiempo.Activities.HelpActivity;
import com.prilaro.telcellpassatiempo.Models.Request.HelpRequest;
import com.prilaro.telcellpassatiempo.Models.Response.HelpResponse;
import com.prilaro.telcellpassatiempo.NetworkRequests.BaseRequest;
import com.prilaro.telcellpassatiempo.NetworkRequests.HelpBroker;
import com.prilaro.telcellpassatiempo.R;
import com.prilaro.telcellpassatiempo.Sections.BaseFragment;
import com.prilaro.telcellpassatiempo.Utils.PrefsAccount;
import com.prilaro.telcellpassatiempo.Utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class SuggestionsFragment extends BaseFragment {

    /**
     * Set in onCreateView and read by the click handler and sendReport, which therefore run only
     * after the view exists.
     */
    private View sendButton;
    private EditText mailField;
    private EditText messageField;

    public static SuggestionsFragment newInstance() {
        return newInstance(null);
    }

    private void sendReport() {
        // Same flow as the problem report, except that the message is sent without a category
        // prefix and the suggestions endpoint is used.
        Utils.getInstance().hideKeyboard(getActivity().getCurrentFocus(), this);
        ((HelpActivity) getActivity()).setLoading(true);
        String userMail = mailField.getText().toString();
        String userMessage = messageField.getText().toString();
        String subscriberId = PrefsAccount.getAccountNumber(getContext());
        String versionName = "";
        String versionCode = "";
        // A missing account number is sent as an empty string.
        if (subscriberId == null) {
            subscriberId = "";
        }

        // On a failed package lookup both version values stay empty strings.
        try {
            versionName = getActivity().getPackageManager().getPackageInfo( getActivity().getPackageName(), 0 ).versionName;
            versionCode = String.valueOf(getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {}

        String userAgent = "";
        try {
            // Encodes the agent as ISO-8859-1 and decodes it as UTF-8; ASCII text is unchanged by
            // the round trip.
            userAgent = URLDecoder.decode( URLEncoder.encode(System.getProperty("http.agent"), "iso8859-1"), "UTF-8");
        } catch (UnsupportedEncodingException ignored) {}

        HelpRequest mRequest = new HelpRequest(Utils.getInstance().getDeviceId(), userAgent, versionCode, versionName, Build.VERSION.RELEASE, subscriberId, userMail, userMessage);

        HelpBroker.sendSuggestions(getContext(), mRequest.toJson(),
                new Response.Listener<HelpResponse>() {
                    @Override
                    public void onResponse(HelpResponse response) {
                        HelpFragment.showSuccessDialog(SuggestionsFragment.this, R.string.help_fragment_suggestions_title);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ((HelpActivity) getActivity()).setLoading(false);
                        // Loading is cleared here because the error path never reaches
                        // showSuccessDialog.
                        BaseRequest.showErrorDialog(getContext(), getFragmentManager(), error.getMessage());
                    }
                });
    }

    public static SuggestionsFragment newInstance(Bundle arguments) {
        SuggestionsFragment fragment = new SuggestionsFragment();
        if (arguments != null) {
            fragment.setArguments(arguments);
        }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_suggestions, container, false);
        mailField = (EditText) root.findViewById(R.id.mail_field);
        messageField = (EditText) root.findViewById(R.id.message);
        sendButton = root.findViewById(R.id.send_button);

        TextView textView = ((TextView) sendButton.findViewById(R.id.request_text));
        textView.setText(getString(R.string.help_fragment_send));
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Covers both an empty field and text not matching the email pattern.
                boolean emailError = mailField.getText().toString().isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(mailField.getText().toString()).matches();
                boolean messageError = messageField.getText().toString().isEmpty();
                boolean canSend = false;
                int errorMessage = R.string.help_fragment_missing_fields;
                // Unlike the problem report, email is checked before the message: both empty gives
                // missing fields, then a bad or empty email, then an empty message. E.g. the email
                // "x" with an empty message gives invalid_mail, while a valid email with an empty
                // message gives invalid_fields.
                if (messageError && mailField.getText().toString().isEmpty()) {
                    errorMessage = R.string.help_fragment_missing_fields;
                }else if (emailError) {
                    errorMessage = R.string.invalid_mail;
                }else if (messageError) {
                    errorMessage = R.string.invalid_fields;
                }else {
                    canSend = true;
                }

                if (canSend) {
                    sendReport();
                }else {
                    HelpFragment.showErrorDialog(SuggestionsFragment.this, R.string.help_fragment_suggestions_title, errorMessage);
                }
            }
        });

        return root;
    }
}
