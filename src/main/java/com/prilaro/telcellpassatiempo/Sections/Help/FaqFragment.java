/*
 * Shows the FAQ page in a web view placed inside the help layout: newInstance stores the FAQ
 * address in the arguments under FAQ_KEY, and onCreateView reads it back and loads it.
 */
package com.prilaro.telcellpassatiempo.Sections.Help;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.prilaro.telcellpassatiempo.R;
import com.prilaro.telcellpassatiempo.Sections.WebViewFragment;
import com.prilaro.telcellpassatiempo.Utils.Enums.URL;

public class FaqFragment extends WebViewFragment {

    public static FaqFragment newInstance() {
        return newInstance(null);
    }

    public static FaqFragment newInstance(Bundle arguments) {
        FaqFragment fragment = new FaqFragment();
        // A caller-supplied bundle is not copied, so FAQ_KEY is added to the caller's own Bundle
        // object.
        if (arguments == null) {
            arguments = new Bundle();
        }

        arguments.putString("FAQ_KEY", URL.FAQ.toString());
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_help_webview, container, false);
        View webViewRoot = super.onCreateView(inflater, container, savedInstanceState);
        // The web view's background is made transparent so the help layout behind it shows
        // through.
        webViewRoot.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
        ((LinearLayout) root.findViewById(R.id.container)).addView(webViewRoot);

        // Arguments are null only when the fragment was built without newInstance, and then no
        // page is loaded.
        if (getArguments() != null) {
            String url = getArguments().getString("FAQ_KEY", null);
            super.loadUrl(url);
        }

        return root;
    }
}
