/*
 * Shows transfer history in the shared paged list, fetches pages through BalanceBroker and passes
 * each response's TransferTO array to showItems. On creation it hides the header block and sets up
 * two balance views, one titled for the friend's balance and one for the current balance, with
 * their validity lines shown. Along with the transfers, the adapter receives the stored MSISDN
 * with a literal "52" prefix.
 */
package com.prilaro.telcellpassatiempo.Sections.History;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilaro.telcellpassatiempo.Adapters.HistoryTransactionAdapter;
import com.prilaro.telcellpassatiempo.Models.Response.TransferRequestResponse;
import com.prilaro.telcellpassatiempo.Models.TransferTO;
import com.prilaro.telcellpassatiempo.NetworkRequests.BalanceBroker;
import com.prilaro.telcellpassatiempo.R;
import com.prilaro.telcellpassatiempo.Utils.PrefsAccount;

public class HistoryTransactionsFragment extends HistoryBaseFragment {

    private View headerLayout;

    private View friendBalance;
    private View currentBalance;

    /**
     * Builds the fragment without arguments; HistoryFragment uses it for its first tab.
     */
    public static HistoryTransactionsFragment newInstance() {
        return newInstance(null);
    }

    public static HistoryTransactionsFragment newInstance(Bundle bundle) {
        HistoryTransactionsFragment fragment = new HistoryTransactionsFragment();

        if (bundle != null)
            fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setResources(R.layout.fragment_history_transactions, R.string.empty_list_transfers);

        View v = super.onCreateView(inflater, container, savedInstanceState);

        headerLayout = v.findViewById(R.id.header_layout);
        // Hidden after creation and again on error; nothing in this class makes it visible.
        headerLayout.setVisibility(View.GONE);

        friendBalance = v.findViewById(R.id.friend_balance);
        currentBalance = v.findViewById(R.id.current_balance);

        // Only the current balance's value gets the unselected background; the friend balance
        // keeps whatever its layout defines.
        currentBalance.findViewById(R.id.balance_value).setBackground(ContextCompat.getDrawable(getContext(), R.drawable.balance_header_background_unselected));

        ((TextView) friendBalance.findViewById(R.id.balance_title)).setText(R.string.friend_balance);
        ((TextView) currentBalance.findViewById(R.id.balance_title)).setText(R.string.current_balance);

        friendBalance.findViewById(R.id.balance_validity).setVisibility(View.VISIBLE);
        currentBalance.findViewById(R.id.balance_validity).setVisibility(View.VISIBLE);

        return v;
    }

    @Override
    protected HistoryTransactionAdapter createAdapter(Object[] items) {
        // The cast requires the response's transfers to be a TransferTO[] at runtime, and the
        // MSISDN is read from preferences each time an adapter is built.
        return new HistoryTransactionAdapter(getContext(), (TransferTO[]) items, "52" + PrefsAccount.getMsisdn(getContext()));
    }

    @Override
    protected void fetchData(int pageSize, int startIndex) {
        // Passes the call through fetchTransfers to requestTransfers; neither step adds any logic.
        fetchTransfers(pageSize, startIndex);
    }

    private void fetchTransfers(final int pageSize, final int startIndex) {
        requestTransfers(pageSize, startIndex);
    }

    private void requestTransfers(final int pageSize, final int startIndex) {
        BalanceBroker.getTransferHistory(getContext(), pageSize, startIndex, new Response.Listener<TransferRequestResponse>() {
            @Override
            public void onResponse(TransferRequestResponse response) {
                HistoryTransactionsFragment.super.showItems(response.getTransfers());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                headerLayout.setVisibility(View.GONE);
                // In the base class, a TRANSFER_NOT_FOUND code becomes the empty-list label
                // instead of a dialog.
                HistoryTransactionsFragment.super.showError(error, "TRANSFER_HISTORY_ERROR_DIALOG");
            }
        });
    }
}
