/*
 * Shows the device's phone contacts in a searchable list dialog. init loads a cursor over
 * phone-number rows sorted by display name, then builds the view through ListDialog.setupView. The
 * cursor stays open while the adapter uses it and is closed in onDestroy.
 */
package com.prilaro.telcellpassatiempo.Components.Dialogs;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.prilaro.telcellpassatiempo.Adapters.BaseListAdapter;
import com.prilaro.telcellpassatiempo.Adapters.ContactsAdapter;

public class ContactsDialog extends ListDialog {
    private Context context;
    private String title;
    private Cursor cursor;
    private ContactsAdapter adapter;

    @Override
    public void onDestroy() {
        if (cursor != null) {
            cursor.close();
        }
        super.onDestroy();
    }

    /**
     * The title must be resolved before setupView, because setupView reads getTitle to fill the
     * header.
     */
    public ContactsDialog init(Context context, int titleRes) {
        this.context = context;
        this.title = this.context.getString(titleRes);
        // The query may return null; hasItems treats that the same as zero rows.
        cursor = this.context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, "display_name ASC");

        setupView(context);

        return this;
    }

    @Override
    public BaseListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public boolean hasItems() {
        // False makes ListDialog show the empty label and skip createAdapter.
        return cursor != null && cursor.getCount() != 0;
    }

    @Override
    public void createAdapter() {
        adapter = new ContactsAdapter(cursor);
    }
}
