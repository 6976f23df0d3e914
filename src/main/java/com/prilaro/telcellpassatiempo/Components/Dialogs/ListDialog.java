/*
 * Adds a searchable RecyclerView list to BaseDialog. A subclass's init method calls setupView,
 * which asks the subclass for a title, whether there are items, and an adapter. It then hands the
 * inflated layout to BaseDialog as the content view. When there are no items, an empty label
 * replaces the list and search bar, and the OK button is hidden. Typing in the search field passes
 * the current text to the adapter's filter.
 */
package com.prilaro.telcellpassatiempo.Components.Dialogs;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.prilaro.telcellpassatiempo.Adapters.BaseListAdapter;
import com.prilaro.telcellpassatiempo.Models.Contact;
import com.prilaro.telcellpassatiempo.R;

public abstract class ListDialog extends BaseDialog {
    private EditText searchField;
    private View searchLayout;
    private RecyclerView recyclerView;
    private TextView emptyLabel;
    /**
     * Set only by updateListVisibility; setOkButton reads it, so it reflects the list state only
     * after setupView has run.
     */
    private boolean showingEmpty;

    private View searchIcon;

    private TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The search icon is shown when the field is empty and hidden once text is typed.
            searchIcon.setVisibility((searchField.getText().toString().isEmpty()) ? View.VISIBLE : View.INVISIBLE);
            // The adapter is null when hasItems was false, so filtering is skipped then.
            if (getAdapter() != null) {
                getAdapter().filter(searchField.getText().toString());
            }
        }
    };

    /**
     * Switches between the list with its search bar and the empty label. The list and search bar
     * are always shown or hidden together, and the empty label takes the opposite state.
     */
    private void updateListVisibility(boolean showList) {
        if (showList) {
            emptyLabel.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            showingEmpty = false;
            searchLayout.setVisibility(View.VISIBLE);
        } else {
            emptyLabel.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            showingEmpty = true;
            searchLayout.setVisibility(View.GONE);
        }
    }

    public void setupView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View myView = inflater.inflate(R.layout.base_dialog_list_layout, null);

        ((TextView) myView.findViewById(R.id.dialog_title)).setText(getTitle());

        searchLayout = myView.findViewById(R.id.search_layout);
        searchIcon = myView.findViewById(R.id.search);
        searchField = (EditText) myView.findViewById(R.id.search_field);
        // The watcher is attached before the adapter exists; its null check covers typing into an
        // empty dialog.
        searchField.addTextChangedListener(searchWatcher);

        emptyLabel = (TextView) myView.findViewById(R.id.empty_list_label);
        // The empty label starts hidden and is shown only through updateListVisibility(false).
        emptyLabel.setVisibility(View.GONE);

        recyclerView = (RecyclerView) myView.findViewById(R.id.recycler_view);

        // With items, the list part of the layout keeps its inflated visibility, and createAdapter
        // must assign the adapter returned by getAdapter.
        if (hasItems()) {
            createAdapter();
        } else {
            updateListVisibility(false);
        }

        // Given no items, getAdapter returns null here and the RecyclerView gets no adapter.
        recyclerView.setAdapter(getAdapter());
        // getContext() supplies the context here, unlike the inflater, which uses the passed context.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        myView.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });

        // The layout is stored in BaseDialog and added to its content frame when onCreateDialog
        // runs.
        super.setContentView(myView);
    }


    /**
     * Overrides the two-argument form so that an empty list hides OK. For example, a dialog with
     * zero contacts has showingEmpty true, so show becomes false; call this after init, since
     * showingEmpty is false before setupView.
     */
    @Override
    public void setOkButton(String text, View.OnClickListener listener) {
        super.setOkButton(!showingEmpty, text, listener);
    }

    protected abstract String getTitle();

    protected abstract BaseListAdapter getAdapter();

    protected abstract boolean hasItems();

    protected abstract void createAdapter();

    /**
     * Returns null when there is no adapter, that is, when the list was empty.
     */
    public Contact getSelectedContact() {
        if (getAdapter() != null) {
            return getAdapter().getSelectedContact();
        }
        return null;
    }
}
