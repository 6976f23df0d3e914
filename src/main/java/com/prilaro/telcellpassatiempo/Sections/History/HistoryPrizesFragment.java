/*
 * Shows the user's prize history in the shared paged list, requests pages from PrizesBroker and
 * passes each response's UserHistory array to showItems.
 */
package com.prilaro.telcellpassatiempo.Sections.History;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilaro.telcellpassatiempo.Adapters.HistoryPrizesAdapter;
import com.prilaro.telcellpassatiempo.Models.HistoryPrizesResponse;
import com.prilaro.telcellpassatiempo.NetworkRequests.PrizesBroker;
import com.prilaro.telcellpassatiempo.R;

public class HistoryPrizesFragment extends HistoryBaseFragment {
    private TextView balanceValue;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must come before super.onCreateView, which inflates this layout and starts the first
        // request.
        setResources(R.layout.fragment_history_prizes, R.string.empty_list_prizes);

        View v = super.onCreateView(inflater, container, savedInstanceState);

        // The balance header is hidden here and never shown again by this class, though its title
        // and value are still filled in.
        v.findViewById(R.id.balance_header).setVisibility(View.GONE);
        ((TextView) v.findViewById(R.id.balance_header).findViewById(R.id.balance_title)).setText(R.string.history_prizes_title);

        balanceValue = v.findViewById(R.id.balance_header).findViewById(R.id.balance_value);
        balanceValue.setText(String.valueOf(0));

        v.findViewById(R.id.balance_header).findViewById(R.id.balance_validity).setVisibility(View.GONE);

        return v;
    }

    @Override
    protected HistoryPrizesAdapter createAdapter(Object[] items) {
        // The cast depends on showItems receiving the response's own UserHistory[] array, whose
        // runtime type matches.
        return new HistoryPrizesAdapter(getContext(), (HistoryPrizesResponse.UserHistory[]) items);
    }

    @Override
    protected void fetchData(int pageSize, int startIndex) {
        // Unlike the other brokers, this call takes startIndex before pageSize.
        PrizesBroker.getPrizeHistory(getContext(), startIndex, pageSize, new Response.Listener<HistoryPrizesResponse>() {
            @Override
            public void onResponse(HistoryPrizesResponse response) {
                // The value becomes the number of entries in the latest page only; for example, 12
                // for a final page of 12.
                balanceValue.setText(String.valueOf(response.getUserHistory().length));
                HistoryPrizesFragment.super.showItems(response.getUserHistory());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                HistoryPrizesFragment.super.showError(error, "PRIZES_HISTORY_ERROR_DIALOG");
            }
        });
    }


}
