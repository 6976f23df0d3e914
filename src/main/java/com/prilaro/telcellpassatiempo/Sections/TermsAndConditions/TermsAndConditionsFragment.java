/*
 * Hosts the terms screen: it sets the activity title and fills a tab host with two tabs, each a
 * web page fragment for one terms document whose address comes from the URL enum. The tabs are
 * nested fragments, so they get the child fragment manager together with the container they are
 * shown in.
 */
package com.prilaro.telcellpassatiempo.Sections.TermsAndConditions;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.prilaro.telcellpassatiempo.Activities.MainActivity;
import com.prilaro.telcellpassatiempo.Components.TabHandler;
import com.prilaro.telcellpassatiempo.Components.TabInfo;
import com.prilaro.telcellpassatiempo.R;
import com.prilaro.telcellpassatiempo.Sections.BaseFragment;
import com.prilaro.telcellpassatiempo.Utils.Enums.MenuSections;
import com.prilaro.telcellpassatiempo.Utils.Enums.URL;

public class TermsAndConditionsFragment extends BaseFragment {

    private TabHandler tabHandler;

    public static TermsAndConditionsFragment create() {
        // With null, no arguments are attached; the shown code never reads them anyway.
        return TermsAndConditionsFragment.createWithArgs(null);
    }

    public static TermsAndConditionsFragment createWithArgs(Bundle args) {
        TermsAndConditionsFragment fragment = new TermsAndConditionsFragment();
        if (args != null) {
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = layoutInflater.inflate(R.layout.fragment_terms_and_conditions, container, false);
        // The title is set on every view creation, so it is set again whenever this screen's view
        // is rebuilt.
        this.selectMenuSection();

        // Each tab gets a new detail fragment every time the view is created; array order gives
        // tab ids 0 and 1.
        TabInfo[] tabs = new TabInfo[] {
                new TabInfo(0, "terms_service", getString(R.string.service_terms_service), TermsAndConditionsDetailFragment.createForTerms(URL.TERMS_AND_CONDITIONS_SERVICE.toString())),
                new TabInfo(1, "terms_spin", getString(R.string.service_terms_spin), TermsAndConditionsDetailFragment.createForTerms(URL.TERMS_AND_CONDITIONS_SPIN.toString()))
        };
        tabHandler = (TabHandler) rootView.findViewById(R.id.fragmentTabHostLogin);
        tabHandler.initTabs(getContext(), getChildFragmentManager(), (FrameLayout) rootView.findViewById(R.id.container), tabs);

        return rootView;
    }

    public void selectMenuSection() {
        // Skipped while detached; the cast assumes the host activity is MainActivity.
        if (getActivity() != null) {
            ((MainActivity) getActivity()).setTitleRes(MenuSections.TERMS_AND_CONDITIONS.getTitleRes());
        }
    }
}
