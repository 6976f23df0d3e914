/*
 * Hosts the transfer and request screens as two tabs, built with the child fragment manager inside
 * the container view. Index 1 is the request tab, which selectRequestTab switches to;
 * setTabsHidden shows or hides the tab bar. Both methods use tabHandler, which is set in
 * onCreateView, so they must be called after the view exists.
 */
package com.prilaro.telcellpassatiempo.Sections.TransferRequest;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.prilaro.telcellpassatiempo.Components.TabHandler;
import com.prilaro.telcellpassatiempo.Components.TabInfo;
import com.prilaro.telcellpassatiempo.R;
import com.prilaro.telcellpassatiempo.Sections.BaseFragment;

public class TransferRequestFragment extends BaseFragment {

    private TabHandler tabHandler;

    public static TransferRequestFragment create() {
        // No arguments are attached.
        return (new TransferRequestFragment());
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {

        final View rootView = layoutInflater.inflate(R.layout.fragment_transfer_request, container, false);

        tabHandler = (TabHandler) rootView.findViewById(R.id.fragmentTabHost);
        // New child fragments are built on each view creation; array order gives tab ids 0 and 1.
        TabInfo[] tabs = {
                new TabInfo(0, "TRANSFER_REQUEST_TRANSFER", getString(R.string.transfer), TransferFragment.newInstance()),
                new TabInfo(1, "TRANSFER_REQUEST_REQUEST", getString(R.string.request), RequestFragment.create())};
        tabHandler.initTabs(getContext(), getChildFragmentManager(), (FrameLayout) rootView.findViewById(R.id.container), tabs);
        return rootView;
    }

    // Passing true hides the tab bar
    public void setTabsHidden(boolean hidden) {
        tabHandler.setVisibility(hidden ? View.GONE : View.VISIBLE);
    }

    public void selectRequestTab() {
        tabHandler.selectTab(1);
    }
}
