/*
 * Shows a list of friend contacts in one of two modes. By default each row shows a check box, and
 * tapping the row toggles the single selection kept by the base adapter. After enableArrowMode,
 * rows show an arrow instead, and tapping the arrow passes that row's contact and position to the
 * OnContactClick listener. bindContact reads the mode on each bind, so rows already bound keep
 * their old mode until they are bound again.
 */
package com.prilaro.telcellpassatiempo.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilaro.telcellpassatiempo.Models.Contact;
import com.prilaro.telcellpassatiempo.R;

import java.util.List;

public class FriendsAdapter extends BaseListAdapter {

    /**
     * This class only ever sets it to true; nothing here turns it back off.
     */
    private boolean arrowMode = false;
    /**
     * May be null; arrow taps are then ignored.
     */
    private OnContactClick contactClickListener;

    public FriendsAdapter(List<Contact> contacts, OnContactClick listener) {
        super(contacts);
        this.contactClickListener = listener;
    }

    public void enableArrowMode() {
        this.arrowMode = true;
    }

    @Override
    public void bindContact(final ContactViewHolder holder, final int position) {

        final Contact contact = super.getContact(position);

        final TextView msisdnView = holder.getMsisdnView();
        final TextView nameView = holder.getNameView();

        final CheckBox checkBox = holder.getCheckBox();
        final ImageView arrowView = holder.getArrowView();

        msisdnView.setText(contact.getLocalMsisdn());
        nameView.setText(contact.getName());

        if (!arrowMode) {

            checkBox.setVisibility(View.VISIBLE);
            arrowView.setVisibility(View.GONE);

            // Each bind starts the row unchecked and keeps the box itself unclickable, so the row
            // listener alone changes it.
            checkBox.setChecked(false);

            checkBox.setClickable(false);

            holder.setItemClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Name and msisdn are read from the row's text views when the tap happens;
                    // they still hold the values this bind set for the contact.
                    updateSelection(
                            holder,
                            !checkBox.isChecked(),
                            checkBox,
                            nameView.getText().toString(),
                            msisdnView.getText().toString());
                }
            });

        } else {

            checkBox.setVisibility(View.GONE);
            arrowView.setVisibility(View.VISIBLE);

            checkBox.setFocusable(false);
            checkBox.setFocusableInTouchMode(false);

            // Only the arrow is clickable in this mode, so a row recycled from the other mode
            // loses its click listener.
            holder.setItemClickListener(null);
            // contact and position are captured at bind time; after filter() calls
            // notifyDataSetChanged, rows are bound again with the new values.
            arrowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (contactClickListener != null)
                        contactClickListener.onContactClick(contact, position);
                }
            });
        }
    }

    @Override
    public ContactViewHolder createContactViewHolder(ViewGroup parent, int resId) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // All four views are bound because bindContact shows or hides both the check box and the
        // arrow in either mode.
        return new ContactViewHolder(inflater.inflate(resId, parent, false))
                .bindMsisdnView(R.id.msisdn_text_view)
                .bindNameView(R.id.name_text_view)
                .bindCheckBox(R.id.item_check_box)
                .bindArrowView(R.id.item_arrow);
    }

    /**
     * Called with the contact and its adapter position when the arrow of a row is tapped in arrow
     * mode.
     */
    public interface OnContactClick {
        void onContactClick(Contact contact, int position);
    }
}
