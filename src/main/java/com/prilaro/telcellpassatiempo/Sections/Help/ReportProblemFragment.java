/*
 * Problem-report form: the user picks a category, writes a message and gives an email. The send
 * button's handler validates the three inputs in a fixed order and either shows an error dialog or
 * calls sendReport. sendReport prefixes the message with the category code, gathers device and app
 * details into a HelpRequest and posts its JSON through HelpBroker.reportHelp. Loading is switched
 * on before the request; the success callback hands off to HelpFragment.showSuccessDialog, and the
 * error callback clears loading itself.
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
import android.widget.RadioGroup;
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

public class ReportProblemFragment extends BaseFragment {

    /**
     * The four view fields are set in onCreateView and read by the click handler and sendReport,
     * so those run only after the view exists.
     */
    private View reportButton;
    private EditText mailField;
    private RadioGroup radioGroup;
    private EditText messageField;

    /**
     * Maps the checked radio button to the prefix put before the message, e.g. option_c03 with the
     * message "app freezes" gives "C03*app freezes". Any other id, including -1 for no selection,
     * gives an empty prefix.
     */
    private String getOptionCode(int id) {
        switch (id) {
            case R.id.option_c01:
                return "C01*";
            case R.id.option_c02:
                return "C02*";
            case R.id.option_c03:
                return "C03*";
            case R.id.option_c04:
                return "C04*";
            case R.id.option_c05:
                return "C05*";
        }

        return "";
    }

    public static ReportProblemFragment newInstance() {
        return newInstance(null);
    }


    private void sendReport() {
        // The keyboard is hidden and loading is turned on before any work; both callbacks below
        // end the loading state, the success one through showSuccessDialog.
        Utils.getInstance().hideKeyboard(getActivity().getCurrentFocus(), this);
        ((HelpActivity) getActivity()).setLoading(true);
        String userMail = mailField.getText().toString();
        String requestContent = getOptionCode(radioGroup.getCheckedRadioButtonId()) + messageField.getText().toString();
        String subscriberId = PrefsAccount.getAccountNumber(getContext());
        String versionName = "";
        String versionCode = "";
        // A missing account number is sent as an empty string rather than null.
        if (subscriberId == null) {
            subscriberId = "";
        }

        // If the package lookup throws, both version values are sent as empty strings.
        try {
            versionName = getActivity().getPackageManager().getPackageInfo( getActivity().getPackageName(), 0 ).versionName;
            versionCode = String.valueOf(getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {}
        String userAgent = "";
        try {
            // The agent string is URL-encoded as ISO-8859-1 bytes and decoded as UTF-8; plain
            // ASCII text comes back unchanged.
            userAgent = URLDecoder.decode( URLEncoder.encode(System.getProperty("http.agent"), "iso8859-1"), "UTF-8");
        } catch (UnsupportedEncodingException ignored) {}

        // Argument order: device id, user agent, version code, version name, OS release,
        // subscriber id, email, then the prefixed message.
        HelpRequest mRequest = new HelpRequest(Utils.getInstance().getDeviceId(), userAgent, versionCode, versionName, Build.VERSION.RELEASE, subscriberId, userMail, requestContent);

        HelpBroker.reportHelp(getContext(), mRequest.toJson(),
                new Response.Listener<HelpResponse>() {
                    @Override
                    public void onResponse(HelpResponse response) {
                        HelpFragment.showSuccessDialog(ReportProblemFragment.this, R.string.help_fragment_report_problems_title);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ((HelpActivity) getActivity()).setLoading(false);
                        BaseRequest.showErrorDialog(getContext(), getFragmentManager(), error.getMessage());
                    }
                });
    }

    public static ReportProblemFragment newInstance(Bundle arguments) {
        ReportProblemFragment fragment = new ReportProblemFragment();
        if (arguments != null) {
            fragment.setArguments(arguments);
        }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_report_problem, container, false);
        mailField = (EditText) root.findViewById(R.id.mail_field);
        messageField = (EditText) root.findViewById(R.id.message);
        radioGroup = (RadioGroup) root.findViewById(R.id.radio_group);
        reportButton = root.findViewById(R.id.report_problem_button);

        TextView textView = ((TextView) reportButton.findViewById(R.id.request_text));
        textView.setText(getString(R.string.help_fragment_send));
        reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // True both for an empty field and for text that fails the email pattern.
                boolean emailError = mailField.getText().toString().isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(mailField.getText().toString()).matches();
                boolean radioError = radioGroup.getCheckedRadioButtonId() < 0;
                // Only an empty message counts; whitespace-only text passes.
                boolean messageError = messageField.getText().toString().isEmpty();
                boolean canSend = false;
                int errorMessage = R.string.help_fragment_missing_fields;
                // Checks run in order, so only the first failure is reported: all three empty
                // gives missing fields, then no option, then an empty message, then a bad email.
                // E.g. an option chosen, a message filled and the email "abc" gives invalid_mail;
                // no option with a valid email gives invalid_option.
                if (radioError && messageError && mailField.getText().toString().isEmpty()) {
                    errorMessage = R.string.help_fragment_missing_fields;
                }else if (radioError) {
                    errorMessage = R.string.invalid_option;
                }else if (messageError) {
                    errorMessage = R.string.invalid_fields;
                }else if (emailError) {
                    errorMessage = R.string.invalid_mail;
                }else {
                    canSend = true;
                }

                if (canSend) {
                    sendReport();
                }else {
                    HelpFragment.showErrorDialog(ReportProblemFragment.this, R.string.help_fragment_report_problems_title, errorMessage);
                }
            }
        });

        return root;
    }
}
