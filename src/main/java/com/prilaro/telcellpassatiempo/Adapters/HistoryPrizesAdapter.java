/*
 * History list of won prizes, where each row shows a prize title and its formatted date. The array
 * is copied into a LinkedList because Arrays.asList is fixed-size, which lets the base class's
 * addItems and clearItems change the list later. createItemViewHolder inflates the prize row and
 * bindItemViewHolder fills it, while the base class adds the loader row after the items.
 */
package com.prilaro.telcellpassatiempo.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prilaro.telcellpassatiempo.Models.HistoryPrizesResponse;
import com.prilaro.telcellpassatiempo.R;

import java.util.Arrays;
import java.util.LinkedList;

public class HistoryPrizesAdapter extends HistoryBaseAdapter<HistoryPrizesResponse.UserHistory> {

    public HistoryPrizesAdapter(Context context, HistoryPrizesResponse.UserHistory[] prizes) {
        super(context, new LinkedList<>(Arrays.asList(prizes)));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent) {
        return new HistoryPrizesViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.history_prizes_item, parent, false));
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The base class passes only non-loader holders here, and this check also skips any holder
        // of another type.
        if (holder instanceof HistoryPrizesViewHolder) {
            HistoryPrizesResponse.UserHistory prize = (HistoryPrizesResponse.UserHistory) super.getItem(position);

            String title = prize.getPrizeTitle();

            ((HistoryPrizesViewHolder) holder).prizeView.setText(title);
            ((HistoryPrizesViewHolder) holder).dateView.setText(prize.getFormattedDate());
        }
    }

    /**
     * Not static, so each holder keeps a reference to the adapter that created it.
     */
    public class HistoryPrizesViewHolder extends RecyclerView.ViewHolder {

        protected TextView prizeView;
        protected TextView dateView;

        public HistoryPrizesViewHolder(View itemView) {
            super(itemView);
            prizeView = (TextView) itemView.findViewById(R.id.history_prize);
            dateView = (TextView) itemView.findViewById(R.id.history_date);
        }
    }
}
