/*
 * Shows prize groups as one flat list, where each group's title row is followed by its prize rows.
 * buildItems turns the array into a list of title Strings and prize objects once, at construction.
 * getItemViewType tells the two apart by type, and onCreateViewHolder inflates the matching
 * layout. onBindViewHolder gives each holder its item and whether the next item starts a new
 * group, and a prize row uses that flag to hide its separator before a title.
 */
package com.prilaro.telcellpassatiempo.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prilaro.telcellpassatiempo.Models.Response.PrizesInformation;
import com.prilaro.telcellpassatiempo.R;

import java.util.ArrayList;
import java.util.List;

public class PrizesAdapter extends RecyclerView.Adapter<PrizesAdapter.ViewHolder> {

    /**
     * Mixed list: String entries are group titles and all other entries are
     * PrizesInformation.Prizes. getItemViewType and PrizeViewHolder.bind both rely on this split.
     */
    private List<Object> items;
    private Context context;

    public PrizesAdapter(Context context, PrizesInformation.PrizeInfo[] prizes) {

        this.context = context;

        items = buildItems(prizes);

    }

    // Flattens the groups into a list of titles (String) each followed by its prizes
    private List<Object> buildItems(PrizesInformation.PrizeInfo[] prizes) {

        List<Object> result = new ArrayList<>();

        // For example, groups A with prizes p1 and p2, and B with prize p3, give [A, p1, p2, B,
        // p3]; a group without prizes adds only its title.
        for (PrizesInformation.PrizeInfo info : prizes) {

            result.add(info.getTitle());

            for (PrizesInformation.Prizes prize : info.getPrizes())
                result.add(prize);

        }

        return result;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // The last item has no next item, so it gets false. Otherwise the flag says whether the
        // next item is a title: in [A, p1, p2, B, p3], p2 gets true, while p1 and p3 get false.
        if (position == items.size() - 1)
            holder.bind(items.get(position), false);
        else
            holder.bind(items.get(position), items.get(position + 1) instanceof String);


    }

    @Override
    public int getItemViewType(int position) {

        // 0 and 1 are the view types that onCreateViewHolder checks; an item counts as a title
        // only if it is a String.
        if (items.get(position) instanceof String)
            return 0;
        else
            return 1;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == 0)
            return new TitleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.prize_list_item_title, parent, false));
        else
            return new PrizeViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.prize_list_item_prize, parent, false));
    }

    /**
     * Common base so onBindViewHolder can call bind without knowing which kind of row it holds.
     */
    public abstract class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * next is true when the following item is a group title; title rows ignore it.
         */
        public abstract void bind(Object o, boolean next);
    }

    public class TitleViewHolder extends ViewHolder {

        private TextView titleView;

        public TitleViewHolder(View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.prizes_title);
        }

        @Override
        public void bind(Object o, boolean next) {

            titleView.setText((String) o);

        }
    }

    public class PrizeViewHolder extends ViewHolder {

        protected TextView descriptionView;
        protected TextView amountView;
        protected View separatorView;

        public PrizeViewHolder(View itemView) {
            super(itemView);

            descriptionView = (TextView) itemView.findViewById(R.id.prizes_description);
            amountView = (TextView) itemView.findViewById(R.id.prizes_amount);
            separatorView = itemView.findViewById(R.id.separator);
        }

        @Override
        public void bind(Object o, boolean next) {

            descriptionView.setText(((PrizesInformation.Prizes) o).getName());
            amountView.setText(((PrizesInformation.Prizes) o).getTotal());

            // The separator is hidden on the last prize before a new title and shown on every
            // other prize row, including the final row of the list.
            if (next)
                separatorView.setVisibility(View.GONE);
            else
                separatorView.setVisibility(View.VISIBLE);
        }
    }
}
