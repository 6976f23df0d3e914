/*
 * Embeds a WebViewFragment pointed at the REGISTER_NEW_ACCOUNT URL inside its register_container,
 * and offers two controls that both call goBack on the LoginActivity host. Any exception from that
 * call, such as a host of another type or a detached fragment, is caught, so the tap simply does
 * nothing.
 */
package com.prilaro.telcellpassatiempo.Sections;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.prilaro.telcellpassatiempo.Activities.LoginActivity;
import com.prilaro.telcellpassatiempo.R;
import com.prilaro.telcellpassatiempo.Utils.CallManager;
import com.prilaro.telcellpassatiempo.Utils.Enums.URL;

public class RegisterWebView extends BaseFragment {

    private View continueButton;

    public static RegisterWebView newInstance(){
        return new RegisterWebView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_register, container, false);

        // The web fragment is loaded through CallManager with this fragment's own fragment manager
        // and the tag REGISTER_WEBVIEW_FRAGMENT_CONTAINER; the type argument 0 has no effect.
        CallManager.getInstance()
                .loadFragment(getFragmentManager(),
                        (FrameLayout)rootView.findViewById(R.id.register_container),
                        WebViewFragment.newInstance(URL.REGISTER_NEW_ACCOUNT.toString(), 0),
                        "REGISTER_WEBVIEW_FRAGMENT_CONTAINER");

        // The label inside the continue button is set from code to the continue_here string.
        continueButton = rootView.findViewById(R.id.continue_button);
        ((TextView) continueButton.findViewById(R.id.request_text)).setText(getString(R.string.continue_here));

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ((LoginActivity) getActivity()).goBack();
                } catch (Exception e){
                }
            }
        });

        rootView.findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ((LoginActivity) getActivity()).goBack();
                } catch (Exception e){
                }
            }
        });

        return rootView;
    }
}
