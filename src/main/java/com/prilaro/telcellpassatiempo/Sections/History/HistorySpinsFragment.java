/*
 * Lists spin history in the shared paged list, fetches pages with UserBroker.getSpinHistory and
 * passes each response's part counters to showItems. Its header is filled with the stored count of
 * available spins, but it stays hidden both after creation and after a failed request.
 */
package com.prilaro.telcellpassatiempo.Sections.History;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilaro.telcellpassatiempo.Adapters.HistorySpinsAdapter;
import com.prilaro.telcellpassatiempo.Models.PartCounterTOList;
import com.prilaro.telcellpassatiempo.Models.Response.UserHomeResponse;
import com.prilaro.telcellpassatiempo.NetworkRequests.UserBroker;
import com.prilaro.telcellpassatiempo.R;
import com.prilaro.telcellpassatiempo.Utils.PrefsAccount;

public class HistorySpinsFragment extends HistoryBaseFragment {

    private View balanceHeader;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setResources(R.layout.fragment_history_spins, R.string.empty_list_spins);

        View v = super.onCreateView(inflater, container, savedInstanceState);

        ((TextView) v.findViewById(R.id.balance_header).findViewById(R.id.balance_title)).setText(R.string.history_current_spins);
        ((TextView) v.findViewById(R.id.balance_header).findViewById(R.id.balance_value)).setText(String.valueOf(PrefsAccount.getAvailableSpins(getContext())));
        v.findViewById(R.id.balance_header).findViewById(R.id.balance_validity).setVisibility(View.GONE);

        // The header is kept in a field so the error callback can hide it; nothing in this class
        // makes it visible.
        balanceHeader = v.findViewById(R.id.balance_header);
        balanceHeader.setVisibility(View.GONE);

        return v;
    }

    @Override
    protected HistorySpinsAdapter createAdapter(Object[] values) {
        // The cast requires the response's part-counter array to be a PartCounterTOList[] at
        // runtime.
        return new HistorySpinsAdapter(getContext(), (PartCounterTOList[]) values);
    }

    @Override
    protected void fetchData(int pageSize, int startIndex) {
        // pageSize is passed before startIndex, the reverse of the order in the prizes call.
        UserBroker.getSpinHistory(
                getContext(),
                pageSize,
                startIndex,
                new Response.Listener<UserHomeResponse>() {
                    @Override
                    public void onResponse(UserHomeResponse response) {
                        HistorySpinsFragment.super.showItems(response.getPartCounters());
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        balanceHeader.setVisibility(View.GONE);
                        // In the base class, a SPIN_HISTORY_NOT_FOUND code ends up as the
                        // empty-list label instead of a dialog.
                        HistorySpinsFragment.super.showError(error, "SPIN_HISTORY_ERROR_DIALOG");
                    }
                }
        );
    }
}
