package com.prilaro.telcellpassatiempo.Sections.Help;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prilaro.telcellpassatiempo.Sections.WebViewFragment;

/**
 * Tutorial page loaded from a fixed address; arguments are not used.
 */
public class TutorialFragment extends WebViewFragment {

    public static TutorialFragment newInstance() {
        return new TutorialFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        // Reloaded every time the view is created, so any page the user navigated to is lost.
        String url = "http://portal.example/pim/app?p=10";
        super.loadUrl(url);
        return root;
    }
}
