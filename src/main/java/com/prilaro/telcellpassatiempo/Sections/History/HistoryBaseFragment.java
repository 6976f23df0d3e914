/*
 * Backs a paged, endlessly scrolling history list whose subclasses supply the layout, the adapter
 * and the network call. A subclass calls setResources before super.onCreateView, which inflates
 * the layout, attaches a scroll listener and requests the first page. loadData marks a request as
 * pending and hands off to fetchData, whose callbacks must end in showItems or showError; both
 * clear the pending flag. showItems builds the adapter from the first non-empty page and appends
 * later pages until a short page sets allLoaded.
 */
package com.prilaro.telcellpassatiempo.Sections.History;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.StringRes;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.prilaro.telcellpassatiempo.Adapters.HistoryBaseAdapter;
import com.prilaro.telcellpassatiempo.Components.Dialogs.MessageDialog;
import com.prilaro.telcellpassatiempo.Models.BaseResponseError;
import com.prilaro.telcellpassatiempo.R;
import com.prilaro.telcellpassatiempo.Sections.BaseFragment;
import com.prilaro.telcellpassatiempo.Utils.Enums.ResponseCodes;

public abstract class HistoryBaseFragment extends BaseFragment {

    @StringRes
    private int emptyTextRes;
    @LayoutRes
    private int layoutRes;

    /**
     * Serves both as the size of each request and as the last-page threshold: a response with
     * fewer than 30 entries ends paging.
     */
    private final int pageSize = 30;

    private TextView emptyLabel;
    protected HistoryBaseAdapter adapter;
    private RecyclerView recyclerView;

    // Set once a page shorter than pageSize arrives; no further pages are requested.
    private boolean allLoaded;
    /**
     * True from loadData until showItems or showError runs, so the scroll listener does not start
     * a second request while one is pending.
     */
    private boolean loading;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With the adapter dropped, the first successful page after the view is rebuilt creates a
        // new adapter instead of appending to the old one.
        adapter = null;
    }

    /**
     * Receives the array straight from the response, so an implementation can cast it to the
     * element array type its own fetchData delivers.
     */
    protected abstract HistoryBaseAdapter createAdapter(Object[] values);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(layoutRes, container, false);
        emptyLabel = v.findViewById(R.id.empty_list_label);
        emptyLabel.setText(emptyTextRes);

        recyclerView = v.findViewById(R.id.recycler_view);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Only downward scrolls count, and the loader row is switched on as soon as more
                // pages may exist, even before the end is reached.
                if (dy > 0) {
                    if (!allLoaded && adapter != null) {
                        adapter.setLoaderVisible(true);
                    }

                    final int visibleItemCount = layoutManager.getChildCount();
                    final int totalItemCount = layoutManager.getItemCount();
                    final int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

                    // Request the next page when the end of the list is reached
                    if (!loading && (visibleItemCount + firstVisibleItemPosition >= totalItemCount)) {
                        // The next page starts at the adapter's count minus one; for example, a
                        // count of 31 gives a startIndex of 30.
                        loadData(false, pageSize, adapter.getItemCount() - 1);
                    }
                }

            }

        });

        // Reset on each view creation, so a rebuilt view pages again from index 0.
        loading = false;
        allLoaded = false;

        loadData(true, pageSize, 0);

        return v;
    }

    protected void showError(VolleyError error, String tag) {
        loading = false;

        if (adapter != null)
            adapter.setLoaderVisible(false);

        if (getActivity() != null) {
            setLoading(false);

            if (error instanceof BaseResponseError) {
                BaseResponseError baseResponseError = (BaseResponseError) error;

                // A not-found code for transfers or spins counts as an empty history: the empty
                // label appears and no dialog is shown.
                if (baseResponseError.getErrorCode() == ResponseCodes.TRANSFER_NOT_FOUND.getCode() ||
                        baseResponseError.getErrorCode() == ResponseCodes.SPIN_HISTORY_NOT_FOUND.getCode()) {
                    emptyLabel.setVisibility(View.VISIBLE);
                    return;
                }
            }

            final MessageDialog dialog = new MessageDialog().initMessage(
                    getContext(),
                    R.string.empty,
                    R.string.generic_error);

            dialog.setCancelButton(getString(R.string.home), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Exceptions from going back, such as when the fragment is no longer attached,
                    // are caught and ignored.
                    try {
                        getActivity().onBackPressed();
                    } catch (Exception ex) {
                    }
                }
            });

            dialog.setOkButton(getString(R.string.try_again), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                    // Detaching the adapter from the RecyclerView makes showItems build a fresh
                    // adapter for the reloaded first page.
                    if (adapter != null)
                        adapter.clearItems();
                    recyclerView.setAdapter(null);
                    loadData(true, pageSize, 0);
                }
            });

            dialog.show(getFragmentManager(), tag);
        }
    }

    protected void loadData(final boolean showDialog, final int pageSize, final int startIndex) {
        // Once a short page has arrived, every later call returns here, including the ones from
        // scrolling.
        if (allLoaded)
            return;

        if (showDialog)
            setLoading(true);

        loading = true;

        fetchData(pageSize, startIndex);
    }

    protected abstract void fetchData(final int pageSize, final int startIndex);

    protected void showItems(Object[] result) {
        loading = false;
        emptyLabel.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);

        if (getActivity() != null) {
            setLoading(false);

            // Takes the list branch when the adapter already has more than one item or the page is
            // non-empty; otherwise the empty label replaces the list.
            if (((adapter != null && adapter.getItemCount() > 1) || (result != null && result.length != 0))) {
                // A page of 12 against a size of 30 marks paging as finished, but its entries are
                // still shown below.
                if ((result.length <= 0 || result.length < pageSize)) {
                    allLoaded = true;
                    // An empty page appends nothing and only hides the loader.
                    if (result.length <= 0) {
                        adapter.setLoaderVisible(false);
                        adapter.notifyDataSetChanged();
                        return;
                    }
                }

                // A missing or detached adapter means this is the first page after creation, after
                // a retry or after the view was rebuilt, so this page becomes the whole list.
                if (adapter == null || recyclerView.getAdapter() == null) {
                    adapter = createAdapter(result);
                    recyclerView.setAdapter(adapter);

                } else {
                    // currentSize + 1 equals the old item count; for example, with 31 items before
                    // appending, the list scrolls to position 31.
                    int currentSize = adapter.getItemCount() - 1;
                    adapter.addItems(result);
                    recyclerView.scrollToPosition(currentSize + 1);
                    adapter.notifyDataSetChanged();
                }

                adapter.setLoaderVisible(false);
            } else {
                emptyLabel.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                adapter = null;

                recyclerView.setAdapter(null);
            }
        }
    }

    /**
     * Must be called before this class's onCreateView, which reads both values.
     */
    protected void setResources(@LayoutRes int layoutRes, @StringRes int emptyTextRes) {
        this.layoutRes = layoutRes;
        this.emptyTextRes = emptyTextRes;
    }
}
