/*
 * Feeds a list of filter rows, each a title over a horizontal tag list whose adapter is chosen per
 * row. resetData replaces the rows and redraws. onBindViewHolder gives rows with one of two
 * literal titles a merged-tag adapter, rows whose field is Colors a colour adapter, and all other
 * rows a tag adapter. Every tag adapter gets the same FilterListener, so clicks in any row reach
 * one listener.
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

import java.util.ArrayList;

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterViewHolder>{

    ArrayList<ExpandableFilterData.SubRow> data = new ArrayList<>();
    private FilterListener filterListener;

    public FilterAdapter(FilterListener filterListener, ArrayList<ExpandableFilterData.SubRow> filters) {
        this.filterListener = filterListener;
        resetData(filters);
    }

    /**
     * Keeps the caller's list object rather than a copy; null becomes an empty list so
     * getItemCount returns 0.
     */
    public void resetData(ArrayList<ExpandableFilterData.SubRow> filters) {
        if (filters == null) {
            data = new ArrayList<>();
        } else {
            data = filters;
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public FilterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.filter_item, parent, false);
        return new FilterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FilterViewHolder holder, int position) {
        ExpandableFilterData.SubRow filter = data.get(position);
        // A new horizontal layout manager and a new tag adapter are set on every bind, so a
        // recycled holder never keeps the previous row's tags.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(holder.tagRecycler.getContext(), LinearLayoutManager.HORIZONTAL, false);
        holder.tagRecycler.setLayoutManager(linearLayoutManager);
        holder.title.setVisibility(View.VISIBLE);
        // Rows whose title equals one of these two literal strings show that title and pass all
        // merged filters to the merged-tag adapter, without reading filter.filter.
        if (filter.title.equals("Antriebskonzeptx") || filter.title.equals("Sekundärtrieb & Getriebe")) {
            holder.title.setText(filter.title);
            MergedFiltersTagAdapter adapter = new MergedFiltersTagAdapter(filter.mergedFilters, filterListener);
            holder.tagRecycler.setAdapter(adapter);
        } else {
            PelnoVelAPI.SearchFilter filterToUse = filter.filter;

            // Rows without their own filter fall back to the first merged filter; the code below
            // needs filterToUse non-null, so each row must carry a filter or a non-empty merged
            // list.
            if(filterToUse == null && (filter.mergedFilters != null && !filter.mergedFilters.isEmpty())) {
                filterToUse = filter.mergedFilters.get(0);
            }

            // Colour rows hide the title; every bind first sets it visible, so a reused holder
            // shows it again for other rows.
            if (filterToUse.AssociatedFieldName.equals("Colors")) {
                holder.title.setVisibility(View.GONE);
                holder.tagRecycler.setAdapter(new ColorTagAdapter(filterToUse, filterListener));
            } else {
                final FilterTagAdapter adapter = new FilterTagAdapter(filterListener);
                holder.tagRecycler.setAdapter(adapter);
                holder.title.setText(filterToUse.Name);
                // A non-empty merged list wins over the single filter for the tags, though the
                // title still comes from filterToUse.
                if(filter.mergedFilters != null && !filter.mergedFilters.isEmpty()) {
                    adapter.setFilteres(filter.mergedFilters);
                } else {
                    adapter.setFilter(filterToUse);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class FilterViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.fitler_tag_title)
        TextView title;
        @BindView(R.id.filter_tag_recycler)
        RecyclerView tagRecycler;

        public FilterViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }


}
