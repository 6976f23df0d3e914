/*
 * Web view screen that always loads the tutorial address from the URL enum right after the parent
 * builds its view.
 */
package com.prilaro.telcellpassatiempo.Sections.Help;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prilaro.telcellpassatiempo.Sections.WebViewFragment;
import com.prilaro.telcellpassatiempo.Utils.Enums.URL;

/**
 * Tutorial page loaded from the URL enum's tutorial address; arguments are not used.
 */
public class TutorialFragment extends WebViewFragment {

    public static TutorialFragment newInstance() {
        return new TutorialFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Unlike the FAQ screen, the parent's view is returned directly, without a wrapping layout
        // or background change.
        View root = super.onCreateView(inflater, container, savedInstanceState);
        String url = URL.TUTORIAL.toString();
        super.loadUrl(url);
        return root;
    }
}
