/*
 * Shows a list of price cards built from an int array and lets the user pick one, writing the
 * picked amount into a given input field. getView builds each card, labels it with "$" and the
 * amount, and makes it tappable only when the amount is not above maxAmount. It also stores each
 * card it builds in priceViews by position. onClick uses that array to give every stored card the
 * unselected look, highlight the tapped card and copy its amount, without the "$", into
 * amountField.
 */
package com.prilaro.telcellpassatiempo.Adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prilaro.telcellpassatiempo.Components.EditTextWithValidation;
import com.prilaro.telcellpassatiempo.R;
import com.prilaro.telcellpassatiempo.Utils.Utils;

public class AmountCardAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Latest card built for each position, indexed like prices. A slot stays null until getView
     * builds that position, and onClick walks the whole array to clear the previous highlight.
     */
    private View[] priceViews;
    private int[] prices;
    private Context context;
    private EditTextWithValidation amountField;
    /**
     * Compared with each int price in getView, so an amount equal to it stays selectable: with
     * maxAmount 100, a card of 100 is enabled and a card of 200 is not.
     */
    private float maxAmount;

    public AmountCardAdapter(Context context, int[] prices,
                             EditTextWithValidation amountField, float maxAmount) {
        this.prices = prices;
        this.context = context;
        priceViews = new View[this.prices.length];
        this.amountField = amountField;
        this.maxAmount = maxAmount;
    }

    @Override
    public int getCount() {
        return prices.length;
    }

    @Override
    public Object getItem(int position) {
        return prices[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // A new card is inflated on every call instead of reusing the passed view, and the new
        // card then replaces this position's entry in priceViews.
        view = LayoutInflater.from(context).inflate(R.layout.price_card_item, viewGroup, false);
        // getItem returns the price boxed as an Integer, and this cast unboxes it.
        int amount = (int) getItem(position);

        ((TextView) view.findViewById(R.id.price_button_text)).setText("$" + amount);

        // Amounts above the maximum are shown disabled and can't be selected
        if (amount > maxAmount) {
            view.setOnClickListener(null);
            Utils.getInstance().setViewDisabled(view, true);
        } else {
            view.setOnClickListener(this);
        }

        priceViews[position] = view;
        return view;
    }

    @Override
    public void onClick(View view) {

        // Every card is reset to the unselected look before the tapped one is highlighted, so at
        // most one card looks selected; a slot whose card was never shown is empty.
        for (View v : priceViews) {
            if (v == null)
                continue;
            v.setBackground(ContextCompat.getDrawable(context, R.drawable.price_card_background));
            ((TextView) v.findViewById(R.id.price_button_text))
                    .setTextColor(ContextCompat.getColor(context, R.color.transfer_request_amount_adapter_unselected_text_color));
        }

        view.setBackground(ContextCompat.getDrawable(context, R.drawable.price_card_selected_background));
        ((TextView) view.findViewById(R.id.price_button_text))
                .setTextColor(ContextCompat.getColor(context, R.color.transfer_request_amount_adapter_selected_text_color));

        // The amount is read back from the label that getView set, so the field gets exactly what
        // was shown; stripping the "$" turns "$50" into "50".
        String amount = ((TextView) view.findViewById(R.id.price_button_text)).getText().toString();
        amount = amount.startsWith("$") ? amount.replace("$", "") : amount;
        amountField.setText(amount);
    }
}
