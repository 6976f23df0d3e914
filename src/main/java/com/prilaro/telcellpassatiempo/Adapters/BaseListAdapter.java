package com.prilaro.telcellpassatiempo.Adapters;

import android.database.Cursor;
import android.provider.ContactsContract;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.prilaro.telcellpassatiempo.Models.Contact;
import com.prilaro.telcellpassatiempo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Base RecyclerView adapter for a list of contacts.
 * <p/>
 * It keeps two lists: one with all the contacts, which never changes, and the one
 * actually shown, which filter() narrows down by name.
 * <p/>
 * getSelectedContact() returns the selected contact, or null if there is none.
 */
public abstract class BaseListAdapter extends RecyclerView.Adapter<ContactViewHolder> {

    /**
     * Every holder ever created, so a new selection can clear the look of all of them.
     */
    private List<ContactViewHolder> holders;
    private List<Contact> contacts;
    private List<Contact> allContacts;
    private Contact selectedContact;

    /**
     * Set the list of contacts that will be shown on the user contact list.
     *
     * @param cursor Cursor with the contacts' display names and numbers
     */
    public BaseListAdapter(Cursor cursor) {

        holders = new ArrayList<>();
        selectedContact = null;
        contacts = new ArrayList<>();
        allContacts = new ArrayList<>();

        while (cursor.moveToNext()) {
            // The id is always 0; only name and number come from the cursor.
            Contact contact = new Contact(0, cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)), cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
            contacts.add(contact);
            allContacts.add(contact);
        }
    }

    public BaseListAdapter(List<Contact> contacts) {
        holders = new ArrayList<>();
        selectedContact = null;
        // The given list is kept and filter() clears it in place, so the caller's list changes
        // too; allContacts is a separate copy.
        this.contacts = contacts;
        this.allContacts = new ArrayList<>();
        for (Contact contact : this.contacts) {
            this.allContacts.add(contact);
        }
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        ContactViewHolder holder = createContactViewHolder(parent, R.layout.base_dialog_list_item);
        holders.add(holder);

        return holder;
    }

    @Override
    public void onBindViewHolder(ContactViewHolder holder, int position) {
        bindContact(holder, position);
    }

    protected abstract void bindContact(ContactViewHolder holder, int position);

    protected abstract ContactViewHolder createContactViewHolder(ViewGroup parent, @LayoutRes int resId);

    protected Contact getContact(int position) {
        return contacts.get(position);
    }

    /**
     * Clears every holder first, so a single contact stays selected; deselecting sets the selected
     * contact to null.
     */
    protected void updateSelection(ContactViewHolder holder, boolean select, CheckBox itemCheckBox, String name, String msisdn) {

        ContactViewHolder.deselectAll(holders);
        holder.setSelectedState(select);

        // A new Contact with id 0 is stored, not the listed instance.
        selectedContact = select ? new Contact(0, name, msisdn) : null;

        itemCheckBox.setChecked(select);
    }

    public Contact getSelectedContact() {
        return selectedContact;
    }

    /**
     * Filters the shown contacts to those whose name contains the given value, ignoring case.
     * A null or empty value restores the complete list.
     *
     * @param value String used to filter the contacts by name
     */
    public void filter(String value) {

        if (value != null && !value.isEmpty()) {

            // Filtered entries are new copies with id 0, built from allContacts, so repeated
            // filters never lose contacts.
            contacts.clear();

            for (Contact contact : allContacts)
                if (contact.getName().toUpperCase().contains(value.toUpperCase()))
                    contacts.add(new Contact(0, contact.getName(), contact.getLocalMsisdn()));

        } else
            contacts = new ArrayList<>(allContacts);

        notifyDataSetChanged();
    }
}
