/*
 * Each constant pairs a fragment tag string with a string resource id, fixed at construction and
 * only read back. Fragment lookups key on the tag: FriendsTest finds the friends screen by
 * MenuSections.FRIENDS.getTag(), so editing a tag string changes what those lookups find.
 */
package com.prilaro.telcellpassatiempo.Utils.Enums;

import android.support.annotation.StringRes;

import com.prilaro.telcellpassatiempo.R;

/**
 * Sections of the main menu: the fragment tag each is shown under and its toolbar title.
 */
public enum MenuSections {
    TRANSFER_REQUEST("TRANSFER_REQUEST_FRAGMENT", R.string.home_base_title),
    TRANSFER("TRANSFER_FRAGMENT", R.string.menu_item_transfer),
    SPIN_THE_WHEEL("SPIN_THE_WHEEL_FRAGMENT", R.string.menu_item_spin),
    PRIZE_LIST("PRIZE_LIST_FRAGMENT", R.string.menu_item_prize_list),
    HISTORY("HISTORY_FRAGMENT", R.string.menu_item_history),
    FRIENDS("FRIENDS_FRAGMENT", R.string.menu_item_friends),
    TERMS_AND_CONDITIONS("TERMS_AND_CONDITIONS_FRAGMENT", R.string.menu_item_terms),
    TERMS_SUPPORT("TERMS_SUPPORT_FRAGMENT", R.string.menu_item_support);

    private final String tag;
    private final int titleRes;

    MenuSections(String tag, @StringRes int titleRes) {
        this.tag = tag;
        this.titleRes = titleRes;
    }

    public String getTag() {
        return tag;
    }

    @StringRes
    public int getTitleRes() {
        return titleRes;
    }
}
