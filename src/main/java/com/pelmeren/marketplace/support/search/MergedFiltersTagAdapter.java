/*
 * Shows a vertical list of search filters in which each row holds its own horizontal list of tags.
 * onBindViewHolder takes the filter at the row's position and gives the row's nested RecyclerView
 * a horizontal LinearLayoutManager and a fresh FilterTagAdapter for that filter. It passes along
 * the shared FilterListener, so tag actions reach the same listener as the outer screen.
 */
package com.pelmeren.marketplace.support.search;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelmeren.marketplace.R;
import com.pelmeren.marketplace.api.PelnoVelAPI;

import java.util.ArrayList;

public class  MergedFiltersTagAdapter extends RecyclerView.Adapter<MergedFiltersTagAdapter.MergedFiltersTagViewHolder> {

    private ArrayList<PelnoVelAPI.SearchFilter> filters;
    private FilterListener filterListener;

    public MergedFiltersTagAdapter(ArrayList<PelnoVelAPI.SearchFilter> filters, FilterListener filterListener){
        this.filters = filters;
        this.filterListener = filterListener;
    }

    @Override
    public MergedFiltersTagViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.selected_filter_item, parent, false);
        return new MergedFiltersTagViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MergedFiltersTagViewHolder holder, int position) {

        PelnoVelAPI.SearchFilter filter = filters.get(position);

        // The layout manager and adapter are replaced on each bind, so a recycled row never shows
        // the tags of the filter it held before.
        holder.tagRecycler.setLayoutManager(new LinearLayoutManager(holder.itemView.getContext(),RecyclerView.HORIZONTAL,false));
        FilterTagAdapter filterTagAdapter = new FilterTagAdapter(filterListener);
        filterTagAdapter.setFilter(filter);
        // Only the first row gets true; with three filters, rows 1 and 2 pass false.
        filterTagAdapter.setFirstMargin(position == 0);


        holder.tagRecycler.setAdapter(filterTagAdapter);
    }

    @Override
    public int getItemCount() {
        return filters.size();
    }

    public class MergedFiltersTagViewHolder extends RecyclerView.ViewHolder{

        @BindView(R.id.selected_filter_recycler)
        RecyclerView tagRecycler;


        public MergedFiltersTagViewHolder(View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);
        }

    }
}
