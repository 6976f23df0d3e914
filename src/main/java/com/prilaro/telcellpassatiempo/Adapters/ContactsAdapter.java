/*
 * Contact list adapter that fills its rows from a cursor and lets the user mark one contact by
 * tapping its row.
 */
package com.prilaro.telcellpassatiempo.Adapters;

import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.prilaro.telcellpassatiempo.R;

public class ContactsAdapter extends BaseListAdapter {

    public ContactsAdapter(Cursor cursor) {
        super(cursor);
    }

    @Override
    public void bindContact(final ContactViewHolder holder, int position) {

        // Both values are final so the click listener below reports this row's own contact to
        // updateSelection.
        final String msisdn = super.getContact(position).getLocalMsisdn();
        final String name = super.getContact(position).getName();

        holder.getMsisdnView().setText(msisdn);
        holder.getNameView().setText(name);

        final CheckBox checkBox = holder.getCheckBox();

        // Each bind starts the box unchecked and not clickable, so only the row listener toggles
        // it: tapping an unchecked row passes true and selects it, and tapping a checked row
        // passes false and clears the selection.
        checkBox.setChecked(false);
        checkBox.setClickable(false);

        holder.setItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateSelection(holder, !checkBox.isChecked(), checkBox, name, msisdn);
            }
        });
    }

    @Override
    public ContactViewHolder createContactViewHolder(ViewGroup parent, int resId) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // No arrow view is bound here, so getArrowView returns null for these holders.
        return new ContactViewHolder(inflater.inflate(resId, parent, false))
                .bindMsisdnView(R.id.msisdn_text_view)
                .bindNameView(R.id.name_text_view)
                .bindCheckBox(R.id.item_check_box);
    }
}
