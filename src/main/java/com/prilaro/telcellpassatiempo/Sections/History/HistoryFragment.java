/*
 * Inflates the history screen, sets the activity title and gives a TabHandler three tab
 * definitions, which it shows in the container view through the child fragment manager.
 */
package com.prilaro.telcellpassatiempo.Sections.History;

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

/**
 * Container that hosts the history sections as tabs: transactions, spins and prizes.
 */
public class HistoryFragment extends BaseFragment {
    private TabHandler tabHandler;

    public static HistoryFragment newInstance() {
        return newInstance(null);
    }


    public static HistoryFragment newInstance(Bundle bundle) {
        HistoryFragment fragment = new HistoryFragment();

        if (bundle != null)
            fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_history, container, false);

        // The title is set on every view creation, not only the first.
        selectMenuSection();

        tabHandler = v.findViewById(R.id.fragmentTabHostHistory);
        // Each TabInfo carries an index, a tag string and a localized title; the transactions tab
        // comes from its factory, while the other two are built directly.
        tabHandler.initTabs(
                getContext(),
                getChildFragmentManager(),
                (FrameLayout) v.findViewById(R.id.container),
                new TabInfo[]{
                        new TabInfo(0, "HISTORY_TRANSACTION", getString(R.string.history_transaction_title), HistoryTransactionsFragment.newInstance()),
                        new TabInfo(1, "HISTORY_SPINS", getString(R.string.history_spins_title), new HistorySpinsFragment()),
                        new TabInfo(2, "HISTORY_PRIZES", getString(R.string.history_prizes_title), new HistoryPrizesFragment()),
                });

        return v;
    }

    public void selectMenuSection() {
        if (getActivity() != null) {
            ((MainActivity) getActivity()).setTitleRes(MenuSections.HISTORY.getTitleRes());
        }
    }
}
