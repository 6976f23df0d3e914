/*
 * Shows a single terms page inside the inherited web view fragment. createForTerms stores the page
 * address in the arguments bundle. onCreateView lets the parent build its view, reads the address
 * back and loads it, then gives the view a white background and fixed margins.
 */
package com.prilaro.telcellpassatiempo.Sections.TermsAndConditions;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.prilaro.telcellpassatiempo.Sections.WebViewFragment;

public class TermsAndConditionsDetailFragment extends WebViewFragment {

    public static TermsAndConditionsDetailFragment createForTerms(String url) {

        TermsAndConditionsDetailFragment fragment = new TermsAndConditionsDetailFragment();

        // A null address leaves the fragment without arguments, so onCreateView skips loading and
        // the view stays empty.
        if (url != null) {
            Bundle bundle = new Bundle();
            bundle.putString("TERMS_AND_CONDITIONS_KEY", url);
            fragment.setArguments(bundle);
        }

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {

        View view = super.onCreateView(layoutInflater, container, savedInstanceState);
        if (getArguments() != null) {
            String url = getArguments().getString("TERMS_AND_CONDITIONS_KEY", null);
            super.loadUrl(url);
        }

        float valuePadding16Px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getContext().getResources().getDisplayMetrics());

        view.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.white));
        // The cast expects the view to already carry FrameLayout params from its parent. Margins
        // are left 10, top 16, right 10 and bottom 38 dp, each converted to pixels and truncated;
        // at density 2.0 the bottom margin becomes 76 px.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        params.setMargins((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                getContext().getResources().getDisplayMetrics())

             , (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getContext().getResources().getDisplayMetrics())

             , (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                getContext().getResources().getDisplayMetrics())

             , (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 38,
                getContext().getResources().getDisplayMetrics()));

        view.setLayoutParams(params);

        return view;
    }
}
