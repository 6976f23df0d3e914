/*
 * Holds the views of one contact row and switches the row between its selected and unselected
 * look. A holder is built with chained bind calls that look up the msisdn, name, arrow and
 * check-box views by id. Each of these fields stays null until its bind call runs, so the getters
 * and setSelectedState depend on those calls. setSelectedState swaps the name and msisdn
 * backgrounds through runPreservingPadding and sets the check box, and deselectAll applies the
 * unselected state to every holder in a list.
 */
package com.prilaro.telcellpassatiempo.Adapters;

import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilaro.telcellpassatiempo.R;

import java.util.List;

public class ContactViewHolder extends RecyclerView.ViewHolder {

    private TextView msisdnView;
    private TextView nameView;
    private ImageView arrowView;
    private CheckBox checkBox;
    /**
     * The whole row view, which receives the click listener set by setItemClickListener.
     */
    private View rootView;

    public ContactViewHolder(View itemView) {
        super(itemView);
        rootView = itemView;
    }

    // Setting a background resets the padding, so it is restored afterwards
    private static void runPreservingPadding(@NonNull View view, @NonNull BackgroundSetter setter) {
        int paddingBottom = view.getPaddingBottom();
        int paddingTop = view.getPaddingTop();
        int paddingLeft = view.getPaddingLeft();
        int paddingRight = view.getPaddingRight();

        setter.apply();

        // setPadding takes left, top, right, bottom, so the saved values are passed back in that
        // order rather than in the order they were read.
        view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    /**
     * Every holder in the list needs its name, msisdn and check-box views bound, because
     * setSelectedState uses all three.
     */
    public static void deselectAll(@NonNull List<ContactViewHolder> holders) {
        for (ContactViewHolder holder : holders)
            holder.setSelectedState(false);
    }

    private static void setBackgroundRes(@NonNull View view, @DrawableRes int res) {
        // The drawable is resolved through the view's own context, so the holder keeps no separate
        // context.
        view.setBackground(ContextCompat.getDrawable(view.getContext(), res));
    }

    @DrawableRes
    private static int msisdnBackground(boolean selected) {
        // true picks the selected drawable and false the normal one; nameBackground follows the
        // same rule for the name view.
        return selected ?
                R.drawable.dialog_list_item_msisdn_selected :
                R.drawable.dialog_list_item_msisdn_background;
    }

    @DrawableRes
    private static int nameBackground(boolean selected) {
        return selected ?
                R.drawable.dialog_list_item_name_selected :
                R.drawable.dialog_list_item_name_background;
    }

    private void updateMsisdnBackground(final boolean selected) {
        // selected is final so that the anonymous setter can still read it when
        // runPreservingPadding calls apply.
        runPreservingPadding(msisdnView, new BackgroundSetter() {
            @Override
            public void apply() {
                setBackgroundRes(msisdnView, msisdnBackground(selected));
            }
        });
    }

    private void updateNameBackground(final boolean selected) {
        runPreservingPadding(nameView, new BackgroundSetter() {
            @Override
            public void apply() {
                setBackgroundRes(nameView, nameBackground(selected));
            }
        });
    }

    public TextView getMsisdnView() {
        return msisdnView;
    }

    public TextView getNameView() {
        return nameView;
    }

    public void setItemClickListener(View.OnClickListener clickListener) {
        rootView.setOnClickListener(clickListener);
    }

    /**
     * Each bind method returns this so the lookups can be chained when the holder is built; an id
     * that is not found in the row leaves the field null.
     */
    public ContactViewHolder bindMsisdnView(@IdRes int viewIdRes) {
        msisdnView = (TextView) itemView.findViewById(viewIdRes);
        return this;
    }

    public ContactViewHolder bindNameView(@IdRes int viewIdRes) {
        nameView = (TextView) itemView.findViewById(viewIdRes);
        return this;
    }

    public ContactViewHolder bindArrowView(@IdRes int viewIdRes) {
        arrowView = (ImageView) itemView.findViewById(viewIdRes);
        return this;
    }

    public ContactViewHolder bindCheckBox(@IdRes int viewIdRes) {
        checkBox = (CheckBox) itemView.findViewById(viewIdRes);
        return this;
    }

    /**
     * The two backgrounds change first and the check box last; if the check box was never bound,
     * the last call fails.
     */
    public void setSelectedState(boolean selected) {
        updateNameBackground(selected);
        updateMsisdnBackground(selected);
        getCheckBox().setChecked(selected);
    }

    public ImageView getArrowView() {
        return arrowView;
    }

    public CheckBox getCheckBox() {
        return checkBox;
    }

    /**
     * Callback holding the background change that runPreservingPadding runs between saving and
     * restoring the padding.
     */
    private interface BackgroundSetter {
        void apply();
    }
}
