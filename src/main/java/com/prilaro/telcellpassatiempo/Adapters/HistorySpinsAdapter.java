/*
 * History list of spin entries, where each row shows how many spins were added and the entry's
 * formatted date. The array is copied into a LinkedList because Arrays.asList is fixed-size, so
 * the base class can append later pages or clear the list. The base class decides which row is the
 * loader and calls bindItemViewHolder only for item rows.
 */
package com.prilaro.telcellpassatiempo.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prilaro.telcellpassatiempo.Models.PartCounterTOList;
import com.prilaro.telcellpassatiempo.R;

import java.util.Arrays;
import java.util.LinkedList;

public class HistorySpinsAdapter extends HistoryBaseAdapter<PartCounterTOList> {

    public HistorySpinsAdapter(Context context, PartCounterTOList[] spins) {
        super(context, new LinkedList<>(Arrays.asList(spins)));
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, including for the trailing loader row.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent) {
        return new HistorySpinsViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.history_spin_item, parent, false));
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HistorySpinsViewHolder) {
            PartCounterTOList spin = (PartCounterTOList) super.getItem(position);

            // The count is an int, so it is turned into a String before setText; an int passed to
            // setText would be read as a string resource id.
            int addedSpins = spin.getValue();

            ((HistorySpinsViewHolder) holder).spinsView.setText(String.valueOf(addedSpins));
            ((HistorySpinsViewHolder) holder).dateView.setText(spin.getFormattedDate());
        }
    }

    public class HistorySpinsViewHolder extends RecyclerView.ViewHolder {

        protected TextView spinsView;
        protected TextView dateView;

        public HistorySpinsViewHolder(View itemView) {
            super(itemView);
            // The date view shares the history_date id with the other history rows.
            spinsView = (TextView) itemView.findViewById(R.id.history_spins_number);
            dateView = (TextView) itemView.findViewById(R.id.history_date);
        }
    }
}
