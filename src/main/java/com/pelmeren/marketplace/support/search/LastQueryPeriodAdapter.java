/*
 * Shows the recent searches as a vertical list in which each row holds a nested list with a single
 * search, rendered by a LastQueryAdapter. Every nested adapter gets the same DeleteListener, so
 * delete taps from any row reach one place. Each row's title is cleared on bind.
 */
package com.pelmeren.marketplace.support.search;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelmeren.marketplace.R;
import com.pelmeren.marketplace.api.PelnoVelAPI;
import com.pelmeren.marketplace.support.DeleteListener;

import java.util.ArrayList;
import java.util.Collections;

public class LastQueryPeriodAdapter extends RecyclerView.Adapter<LastQueryPeriodAdapter.LastQueryPeriodViewHolder>{

    private DeleteListener deleteListener;
    public ArrayList<PelnoVelAPI.BikeSearch> recentSearches;

    public LastQueryPeriodAdapter(ArrayList<PelnoVelAPI.BikeSearch> recentSearches, DeleteListener deleteListener) {
        this.recentSearches = recentSearches;
        this.deleteListener = deleteListener;
    }

    @NonNull
    @Override
    public LastQueryPeriodViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View context = LayoutInflater.from(parent.getContext()).inflate(R.layout.last_query_period_item,parent,false);
        return new LastQueryPeriodViewHolder(context);
    }

    @Override
    public void onBindViewHolder(@NonNull LastQueryPeriodViewHolder holder, int position) {

        // A position past the end of recentSearches leaves the row as it was instead of throwing
        // on get.
        if(position >= recentSearches.size())
            return;

        PelnoVelAPI.BikeSearch search = recentSearches.get(position);

        holder.periodTitle.setText("");

        // Every row gets a new adapter over its own search.
        LastQueryAdapter adapter = new LastQueryAdapter(new ArrayList<>(Collections.singletonList(search)),deleteListener);
        // The nested adapter receives an ArrayList copy of a singletonList, which gives its public
        // list field a mutable list; a bare singletonList rejects changes.
        holder.periodRecycler.setAdapter(adapter);

    }

    @Override
    public int getItemCount() {
        return recentSearches.size();
    }

    public class LastQueryPeriodViewHolder extends RecyclerView.ViewHolder{
        @BindView(R.id.last_query_period_title) TextView periodTitle;
        @BindView(R.id.last_query_period_recycler) RecyclerView periodRecycler;
        public LastQueryPeriodViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this,itemView);
            // The layout manager is attached once per holder here, and onBindViewHolder only swaps
            // the adapter, so recycled rows keep it.
            periodRecycler.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
        }
    }
}
