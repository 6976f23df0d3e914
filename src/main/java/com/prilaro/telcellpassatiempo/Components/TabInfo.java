/*
 * Immutable holder for one tab's title, its fragment, and the tag passed along when that fragment
 * is shown; TabHandler reads all three.
 */
package com.prilaro.telcellpassatiempo.Components;

import android.support.v4.app.Fragment;

public class TabInfo {
    private int position;
    private String tag;
    private String title;
    private Fragment fragment;

    public TabInfo(int position, String tag, String title, Fragment fragment) {
        this.fragment = fragment;
        this.position = position;
        this.title = title;
        this.tag = tag;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public String getTag() {
        return tag;
    }

    public String getTitle() {
        return title;
    }
}
