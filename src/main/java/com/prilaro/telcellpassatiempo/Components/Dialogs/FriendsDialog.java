/*
 * Lists a given array of Contact objects in a searchable list dialog with a fixed title. The
 * array-taking init stores the contacts and then runs the shared view setup.
 */
package com.prilaro.telcellpassatiempo.Components.Dialogs;

import android.content.Context;

import com.prilaro.telcellpassatiempo.Adapters.BaseListAdapter;
import com.prilaro.telcellpassatiempo.Adapters.FriendsAdapter;
import com.prilaro.telcellpassatiempo.Models.Contact;
import com.prilaro.telcellpassatiempo.R;

import java.util.Arrays;
import java.util.LinkedList;

public class FriendsDialog extends ListDialog {
    private Context context;
    private Contact[] contacts;
    private FriendsAdapter adapter;

    /**
     * Without a prior array, contacts stays null, so hasItems is false and the empty label is
     * shown; titleRes is not used because getTitle returns a fixed string.
     */
    public FriendsDialog init(Context context, int titleRes) {
        this.context = context;

        setupView(context);

        return this;
    }

    public FriendsDialog init(Context context, Contact[] friends) {
        // Stored before delegating, so hasItems and createAdapter see the array during setupView.
        this.contacts = friends;
        return init(context, -1);
    }

    @Override
    public BaseListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public String getTitle() {
        return context.getString(R.string.add_contact);
    }

    @Override
    public boolean hasItems() {
        return contacts != null && contacts.length != 0;
    }

    @Override
    public void createAdapter() {
        // Arrays.asList gives a fixed-size view of the array; wrapping it in a LinkedList hands
        // the adapter a resizable copy.
        adapter = new FriendsAdapter(new LinkedList<>(Arrays.asList(contacts)), null);
    }
}
