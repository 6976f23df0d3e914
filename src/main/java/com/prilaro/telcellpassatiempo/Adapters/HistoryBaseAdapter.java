package com.prilaro.telcellpassatiempo.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prilaro.telcellpassatiempo.R;

import java.util.List;

/**
 * Base for paged history lists; one extra row after the items is a loading indicator whose
 * spinner loaderVisible controls.
 */
public abstract class HistoryBaseAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected List<T> items;
    protected boolean loaderVisible;
    protected Context context;

    public HistoryBaseAdapter(Context context, List<T> items) {
        this.context = context;
        // The list is kept as given, so addItems and clearItems change it; callers must then
        // notify the adapter.
        this.items = items;
        this.loaderVisible = true;
    }

    @Override
    public int getItemCount() {
        return items.size() + 1;
    }

    public abstract RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent);

    public void setLoaderVisible(boolean state) {
        loaderVisible = state;
    }

    public void addItems(T[] items) {
        for (int i = 0; i < items.length; i++)
            this.items.add(items[i]);
    }

    // The row after the last item is the loader
    @Override
    public int getItemViewType(int position) {

        // For example, with 5 items positions 0 to 4 are normal rows and position 5 is the loader.
        if (position != getItemCount() - 1)
            return 1;

        return 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == 2) {
            return new LoaderViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.history_loading_item, parent, false));
        } else {
            return createItemViewHolder(parent);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Only the first row hides its separator; the layout of every row type must contain
        // R.id.separator, or this call fails.
        holder.itemView.findViewById(R.id.separator).setVisibility(position == 0 ? View.GONE : View.VISIBLE);

        if (holder instanceof LoaderViewHolder) {

            LoaderViewHolder loaderHolder = (LoaderViewHolder) holder;

            if (loaderVisible) loaderHolder.progressBar.setVisibility(View.VISIBLE);
            else loaderHolder.progressBar.setVisibility(View.GONE);

        } else {
            bindItemViewHolder(holder, position);
        }
    }

    protected Object getItem(int position) {
        return items.get(position);
    }

    public abstract void bindItemViewHolder(RecyclerView.ViewHolder holder, int position);

    public void clearItems() {
        items.clear();
    }

    public static class LoaderViewHolder extends RecyclerView.ViewHolder {
        protected View progressBar;

        public LoaderViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progressbar);
            progressBar.setVisibility(View.VISIBLE);
        }
    }
}
