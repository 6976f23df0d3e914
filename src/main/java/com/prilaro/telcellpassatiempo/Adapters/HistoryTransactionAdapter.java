/*
 * History list of transfers, where each row shows the folio, the destination number, the amount
 * after a "$", the date, the spins and an icon. ownMsisdn is given once at construction, and the
 * icon depends on whether each row's destination matches it, either as given or after Utils
 * formatting. The array is copied into a LinkedList so the base class can append or clear items,
 * and the base class adds the loader row after the items.
 */
package com.prilaro.telcellpassatiempo.Adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilaro.telcellpassatiempo.Models.TransferTO;
import com.prilaro.telcellpassatiempo.R;
import com.prilaro.telcellpassatiempo.Utils.Utils;

import java.util.Arrays;
import java.util.LinkedList;

public class HistoryTransactionAdapter extends HistoryBaseAdapter<TransferTO> {

    /**
     * The user's own number; when it is null, every row gets the transfer icon.
     */
    private String ownMsisdn;

    public HistoryTransactionAdapter(Context context, TransferTO[] transactions, String ownMsisdn) {
        super(context, new LinkedList<>(Arrays.asList(transactions)));
        this.ownMsisdn = ownMsisdn;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent) {
        return new HistoryTransactionViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.history_transaction_item, parent, false));
    }

    // Transfers to the own number get the transfer icon, all others the request icon
    private int getIconRes(String msisdn) {

        if (ownMsisdn == null)
            return R.drawable.ico_transfer_history;

        // A destination counts as the own number if it equals ownMsisdn as given or Utils'
        // formatted form of it, so either stored form gets the transfer icon and anything else
        // gets the request icon.
        if (!ownMsisdn.equals(msisdn) && !msisdn.equals(Utils.getInstance().formatMsisdn(ownMsisdn)))
            return R.drawable.ico_request_history;

        return R.drawable.ico_transfer_history;
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HistoryTransactionViewHolder) {

            TransferTO transaction = (TransferTO) super.getItem(position);

            HistoryTransactionViewHolder transactionHolder = (HistoryTransactionViewHolder) holder;

            // Items come from super.getItem, which indexes the list directly; the base class never
            // passes the loader position here.
            transactionHolder.folioView.setText(transaction.getId());
            transactionHolder.numberView.setText(transaction.getDestination());
            // The amount is shown after a "$", in the same style as the AmountCardAdapter labels.
            transactionHolder.amountView.setText("$" + transaction.getAmount());
            transactionHolder.dateView.setText(transaction.getFormattedDate());
            transactionHolder.spinsView.setText(transaction.getSpins());
            // The icon drawable is loaded through the adapter's context each time a row is bound.
            transactionHolder.iconView.setImageDrawable(ContextCompat.getDrawable(context, getIconRes(transaction.getDestination())));
        }
    }

    public class HistoryTransactionViewHolder extends RecyclerView.ViewHolder {

        protected TextView numberView;
        protected TextView amountView;
        protected TextView dateView;
        protected TextView folioView;
        protected TextView stateView;
        protected TextView spinsView;
        protected ImageView iconView;

        public HistoryTransactionViewHolder(View itemView) {
            super(itemView);
            numberView = (TextView) itemView.findViewById(R.id.history_number);
            amountView = (TextView) itemView.findViewById(R.id.history_amount);
            dateView = (TextView) itemView.findViewById(R.id.history_date);
            folioView = (TextView) itemView.findViewById(R.id.history_folio);
            stateView = (TextView) itemView.findViewById(R.id.history_state);
            spinsView = (TextView) itemView.findViewById(R.id.history_spins);
            iconView = (ImageView) itemView.findViewById(R.id.history_icon);
        }
    }
}
