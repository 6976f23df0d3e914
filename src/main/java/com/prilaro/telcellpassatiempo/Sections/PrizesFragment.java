/*
 * Shows the prize list for the prizes menu section. Creating the view sets the host title, wires
 * up the list and starts loadPrizes. That method turns on the host's loading indicator, asks
 * PrizesBroker for the prize totals and, on a reply, either shows the empty label or fills the
 * list with a PrizesAdapter. A failed request opens a dialog whose button retries the same load.
 */
package com.prilaro.telcellpassatiempo.Sections;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilaro.telcellpassatiempo.Activities.MainActivity;
import com.prilaro.telcellpassatiempo.Adapters.PrizesAdapter;
import com.prilaro.telcellpassatiempo.Components.Dialogs.MessageDialog;
import com.prilaro.telcellpassatiempo.Models.Response.PrizesInformation;
import com.prilaro.telcellpassatiempo.NetworkRequests.PrizesBroker;
import com.prilaro.telcellpassatiempo.R;
import com.prilaro.telcellpassatiempo.Utils.Enums.MenuSections;

public class PrizesFragment extends BaseFragment {

    /**
     * Assigned in onCreateView, and the request callbacks write to these views, so loadPrizes must
     * only run after they are set.
     */
    private RecyclerView recyclerView;
    private TextView emptyLabel;

    public static PrizesFragment newInstance(){
        return newInstance(null);
    }

    /**
     * A null args leaves the fragment's arguments unset rather than setting an empty bundle.
     */
    public static PrizesFragment newInstance(Bundle args){
        PrizesFragment prizesFragment = new PrizesFragment();

        if(args != null)
            prizesFragment.setArguments(args);

        return prizesFragment;
    }

    private void loadPrizes(){
        setLoading(true);
        PrizesBroker.getPrizeTotal(getContext(), new Response.Listener<PrizesInformation>() {
            @Override
            public void onResponse(PrizesInformation response) {
                setLoading(false);
                // A null reply or zero prizes shows only the empty label; the list keeps whatever
                // adapter it already had.
                if(response == null || response.getPrizeInfos().length == 0)
                    emptyLabel.setVisibility(View.VISIBLE);
                else {
                    emptyLabel.setVisibility(View.GONE);
                    recyclerView.setAdapter(new PrizesAdapter(getContext(), response.getPrizeInfos()));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                setLoading(false);
                // Once the user left the screen there is nothing to retry into.
                if (getActivity() == null)
                    return;
                final MessageDialog dialog = new MessageDialog()
                        .initMessage(getContext(), R.string.empty, R.string.generic_error);
                dialog.setOkButton(getString(R.string.try_again), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Dismissing before retrying keeps a single error dialog on screen if the
                        // new request fails again.
                        dialog.dismiss();
                        loadPrizes();
                    }
                });
                dialog.show(getFragmentManager(), "PRIZES_ERROR_DIALOG");
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_prizes, container, false);
        setPrizeMenuSection();
        emptyLabel = (TextView) rootView.findViewById(R.id.empty_list_label);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        // Item changes will not alter the RecyclerView's own size, which lets it skip a full
        // relayout on adapter updates.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Each time the view is created, for instance on return from the back stack, the prizes
        // are requested again.
        loadPrizes();
        return rootView;
    }

    public void setPrizeMenuSection(){
        // Does nothing while detached, so it is safe to call before the fragment has an activity.
        if(getActivity() != null)
            ((MainActivity)getActivity()).setTitleRes(MenuSections.PRIZE_LIST.getTitleRes());
    }

}
