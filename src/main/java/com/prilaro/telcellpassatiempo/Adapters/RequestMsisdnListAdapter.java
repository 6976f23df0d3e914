/*
 * Backs a RecyclerView list of up to five MSISDN strings, each row showing the number and a delete
 * icon. Both addMsisdn and a row's delete click change the list, call notifyDataSetChanged to
 * redraw it, and report through FilledListListener whether the list now holds five entries. The
 * host can use that flag to react when the cap is reached or freed, and getMsisdn reads entries
 * back by index.
 */
package com.prilaro.telcellpassatiempo.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilaro.telcellpassatiempo.R;

import java.util.ArrayList;
import java.util.List;

public class RequestMsisdnListAdapter extends RecyclerView.Adapter<RequestMsisdnListAdapter.ViewHolder>
{
    ///////////////////////////////////////
    //Public Interfaces
    ///////////////////////////////////////

    public interface FilledListListener
    {
        /**
         * Receives true when the list holds five or more entries and false otherwise. It is called
         * after every add attempt and every delete, not only when the value changes.
         */
        public void onListFilledChanged(boolean filled);
    }

    ///////////////////////////////////////
    //Private Members
    ///////////////////////////////////////

    private Context context;
    /**
     * Row data in display order; an index here is the adapter position used by onBindViewHolder
     * and by the delete click.
     */
    private List<String> msisdns;
    /**
     * Called without a null check, so the constructor must receive a non-null listener.
     */
    private FilledListListener listener;

    ///////////////////////////////////////
    //Public Methods
    ///////////////////////////////////////

    public RequestMsisdnListAdapter(Context context, FilledListListener listener)
    {
        this.context = context;
        msisdns = new ArrayList<>();
        this.listener = listener;
    }

    public void addMsisdn(String msisdn)
    {
        // Caps the list at five: a sixth call leaves the list unchanged, yet the listener is still
        // told true and the list is still redrawn.
        if(msisdns.size() < 5)
        {
            msisdns.add(msisdn);
        }

        listener.onListFilledChanged(msisdns.size() >= 5);

        notifyDataSetChanged();
    }

    public String getMsisdn(int index)
    {
        return msisdns.get(index);
    }

    ///////////////////////////////////////
    //ViewHolder Methods
    ///////////////////////////////////////

    @Override
    public RequestMsisdnListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.request_list_msisdn_item, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(RequestMsisdnListAdapter.ViewHolder holder, int position)
    {
        // The position is passed along so the row's delete click removes the entry that sat at
        // this position when the row was bound.
        holder.bind(msisdns.get(position), position);
    }

    @Override
    public int getItemCount()
    {
        return msisdns.size();
    }

    ///////////////////////////////////////
    //ViewHolder Class Definition
    ///////////////////////////////////////

    public class ViewHolder extends RecyclerView.ViewHolder
    {
        ///////////////////////////////////////
        //Private Members
        ///////////////////////////////////////

        private TextView msisdnText;
        private ImageView deleteButton;

        ///////////////////////////////////////
        //Public Methods
        ///////////////////////////////////////

        public ViewHolder(View itemView)
        {
            super(itemView);

            msisdnText = (TextView) itemView.findViewById(R.id.msisdn_field);
            deleteButton = (ImageView) itemView.findViewById(R.id.delete_button);
        }

        public void bind(String msisdn, int position)
        {
            msisdnText.setText(msisdn);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes by the position captured in bind; notifyDataSetChanged then rebinds
                    // every visible row, which refreshes the positions the other rows hold.
                    msisdns.remove(position);
                    notifyDataSetChanged();
                    listener.onListFilledChanged(msisdns.size() >= 5);
                }
            });
        }
    }
}
