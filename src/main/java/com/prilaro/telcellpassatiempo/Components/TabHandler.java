/*
 * Tab strip that builds one equal-width tab per TabInfo and swaps the matching fragment into a
 * given container when a tab is chosen. initTabs inflates the tab views, tags each one with "tab_"
 * plus its 1-based number, then selects and shows tab 1. A click on a tab label is decoded from
 * that tag and passed to setupTabs for the colors and to showFragment, which swaps the fragment
 * through CallManager. selectTab performs the same switch from a 0-based index.
 */
package com.prilaro.telcellpassatiempo.Components;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilaro.telcellpassatiempo.R;
import com.prilaro.telcellpassatiempo.Utils.CallManager;

public class TabHandler extends LinearLayout implements View.OnClickListener
{
    ///////////////////////////////////////
    //Private Members
    ///////////////////////////////////////

    private FragmentManager fragmentManager;
    private FrameLayout contentFrame;
    private LinearLayout tabContainer;
    /**
     * Set by initTabs. tabTexts and tabSeparators are sized to match it, with index i holding the
     * views for tab i+1.
     */
    private TabInfo[] tabs;
    private OnClickListener clickListener;
    private TextView[] tabTexts;
    private View[] tabSeparators;
    /**
     * 1-based number of the highlighted tab.
     */
    private int selectedTab;

    ///////////////////////////////////////
    //Public Methods
    ///////////////////////////////////////

    public TabHandler(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initViews();
    }

    public TabHandler(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initViews();
    }

    public TabHandler(Context context)
    {
        super(context);
        initViews();
    }

    ///////////////////////////////////////
    //Tab Methods
    ///////////////////////////////////////

    private void setupTabs(int selectedIndex) {
        // selectedIndex is 1-based while the arrays are 0-based, so tab 2 highlights array slot 1.
        // Every other tab gets the unselected text color and a transparent separator.
        for (int i = 0; i < tabSeparators.length; i++) {
            if (i == selectedIndex - 1) {
                tabSeparators[i].setBackgroundColor(ContextCompat.getColor(getContext(), R.color.tab_selected));
                tabTexts[i].setTextColor(ContextCompat.getColor(getContext(), R.color.tab_selected));

            } else {
                tabSeparators[i].setBackground(ContextCompat.getDrawable(getContext(), android.R.color.transparent));
                tabTexts[i].setTextColor(ContextCompat.getColor(getContext(), R.color.tab_unselected));
            }
        }

        selectedTab = selectedIndex;
    }

    public void selectTab(int index) {
        // Converts the 0-based index to the 1-based numbering that setupTabs and showFragment use,
        // e.g. selectTab(0) shows tab 1.
        setupTabs(index + 1);
        showFragment(index + 1);
    }

    public void initTabs(Context context, FragmentManager fragmentManager, FrameLayout contentFrame, TabInfo[] tabs) {
        tabContainer.removeAllViews();

        this.fragmentManager = fragmentManager;
        this.contentFrame = contentFrame;
        this.tabs = tabs;

        tabTexts = new TextView[this.tabs.length];
        tabSeparators = new View[this.tabs.length];
        // Width 0 with weight 1 gives every tab an equal share of the strip; the same params
        // object is reused for all tabs.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);

        for (int i = 0; i < this.tabs.length; i++) {
            // Inflated without a parent, so the layout params are set explicitly before the tab is
            // added.
            LinearLayout tabView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.tabs_tab_layout, null);

            tabTexts[i] = (TextView) tabView.findViewById(R.id.tab_text);
            tabTexts[i].setText(this.tabs[i].getTitle());
            tabTexts[i].setOnClickListener(this);

            tabSeparators[i] = tabView.findViewById(R.id.tab_separator);

            // The tag carries the 1-based tab number that onClick parses back, e.g. "tab_3" for i
            // = 2.
            String tag = "tab_" + (i + 1);

            tabTexts[i].setTag(tag);
            tabSeparators[i].setTag(tag);
            tabView.setTag(tag);

            tabView.setLayoutParams(params);
            tabContainer.addView(tabView);
        }

        selectedTab = 1;
        setupTabs(selectedTab);

        showFragment(selectedTab);
    }

    public void showFragment(int index) {
        // Before initTabs there is nothing to show, so the call does nothing.
        if (fragmentManager == null) return;

        // The index is 1-based. Every tab except the last uses the slide-from-left animation pair,
        // and only the last tab uses the slide-from-right pair; with three tabs, tabs 1 and 2 use
        // the left pair and tab 3 the right pair.
        if (index < tabs.length) {
            CallManager.getInstance().replaceFragment(fragmentManager, contentFrame, tabs[index - 1].getFragment(), tabs[index - 1].getTag(), R.anim.slide_in_left, R.anim.slide_out_right);
        } else {
            CallManager.getInstance().replaceFragment(fragmentManager, contentFrame, tabs[index - 1].getFragment(), tabs[index - 1].getTag(), R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    public void setOnClick(OnClickListener listener)
    {
        clickListener = listener;
    }

    ///////////////////////////////////////
    //Private Methods
    ///////////////////////////////////////

    private void initViews()
    {
        View view = LinearLayout.inflate(getContext(), R.layout.tabs_handler_layout, this);
        this.setOnClickListener(this);

        tabContainer = (LinearLayout) view.findViewById(R.id.tab_container);
    }

    ///////////////////////////////////////
    //OnClickListener Methods
    ///////////////////////////////////////

    @Override
    public void onClick(View v)
    {
        // The external listener is called first, on every click, before any tab switch.
        if(clickListener != null)
        {
            clickListener.onClick(v);
        }

        // All tab labels share the id tab_text, so a click on the strip itself only reaches the
        // forwarded listener.
        if (v.getId() == R.id.tab_text)
        {
            // Takes the number after the underscore, e.g. "tab_2" gives 2, which is already
            // 1-based.
            String tab = ((String) v.getTag()).split("_")[1];
            setupTabs(Integer.parseInt(tab));
            showFragment(Integer.parseInt(tab));
        }
    }
}
