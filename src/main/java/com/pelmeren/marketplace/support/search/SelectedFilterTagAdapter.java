/*
 * Lists the currently selected search filters as rows: a header row at position 0, then one row
 * per filter, so filter i sits at position i + 1. Each filter row hosts its own horizontal
 * RecyclerView. That nested list gets a ColorTagAdapter when the filter's AssociatedFieldName is
 * "Colors" and a FilterTagAdapter otherwise, and both receive the same filterListener. Tapping the
 * header calls filterListener.resetMask(). isInResult is passed on as removeOnClick to every
 * nested adapter. A null or empty filter list yields no rows at all, header included.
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

public class SelectedFilterTagAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<PelnoVelAPI.SearchFilter> filters;
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private FilterListener filterListener;
    /**
     * Copied into each nested adapter's removeOnClick at bind time; stays false when the
     * two-argument constructor is used.
     */
    private Boolean isInResult = false;
    private Boolean isEmpty = false;


    public SelectedFilterTagAdapter(ArrayList<PelnoVelAPI.SearchFilter> filters, FilterListener filterListener, Boolean isInResult) {
        this.filters = filters;
        this.filterListener = filterListener;
        this.isInResult = isInResult;

    }

    public SelectedFilterTagAdapter(ArrayList<PelnoVelAPI.SearchFilter> filters, FilterListener filterListener) {
        this.filters = filters;
        this.filterListener = filterListener;
    }

    /**
     * This leaves filterListener null, but with an empty list getItemCount returns 0, so no row
     * binds and the listener is never called.
     */
    public SelectedFilterTagAdapter() {
        this.filters = new ArrayList<>();
        this.isEmpty = false;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType gives TYPE_HEADER only for position 0 with a non-empty list; every other
        // row gets the filter-row layout.
        if (viewType == TYPE_HEADER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tag_header_item, parent, false);
            return new SelectedTagHeaderHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.selected_filter_item, parent, false);
            return new SelectedFilterTagViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The branch goes by position rather than view type; this matches getItemViewType because
        // position 0 is the header whenever any row exists.
        if (position == 0) {
            ((SelectedTagHeaderHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    filterListener.resetMask();
                }
            });
        } else {
            // position 0 is the header, so filters are shifted by one
            PelnoVelAPI.SearchFilter filter = filters.get(position - 1);
            SelectedFilterTagViewHolder myHolder = (SelectedFilterTagViewHolder) holder;
            // A fresh layout manager and nested adapter are made on every bind, so a recycled row
            // never keeps the previous filter's tags.
            myHolder.tagRecycler.setLayoutManager(new LinearLayoutManager(myHolder.itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
            // The match is exact and case-sensitive; any other field name falls through to the
            // generic tag adapter.
            if (filter.AssociatedFieldName.equals("Colors")) {
                ColorTagAdapter colorTagAdapter = new ColorTagAdapter(filter, filterListener);
                colorTagAdapter.setFilterOnlySelected(filter);
                colorTagAdapter.removeOnClick = isInResult;
                // Only the first and last filters get edge margins. With 3 filters at positions 1
                // to 3, index 0 gets firstMargin and index 2 gets lastMargin. With a single
                // filter, both are true.
                colorTagAdapter.firstMargin = position - 1 == 0;
                colorTagAdapter.lastMargin = position - 1 == filters.size() - 1;
                myHolder.tagRecycler.setAdapter(colorTagAdapter);
            } else {
                FilterTagAdapter filterTagAdapter = new FilterTagAdapter(filterListener);
                filterTagAdapter.setSelectedFilter(filter);
                filterTagAdapter.removeOnClick = isInResult;
                myHolder.tagRecycler.setAdapter(filterTagAdapter);
            }
        }
    }

    @Override
    public int getItemCount() {
        // The extra 1 is the header row; 2 filters give 3 rows.
        if (filters != null && !filters.isEmpty()) {
            return filters.size() + 1;
        } else {
            return 0;
        }
    }


    @Override
    public int getItemViewType(int position) {
        if (!filters.isEmpty() && position == 0) {
            return TYPE_HEADER;
        } else {
            return TYPE_ITEM;
        }
    }

    /**
     * Filled by the generated binding class, which requires selected_filter_recycler in the
     * inflated layout.
     */
    public class SelectedFilterTagViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.selected_filter_recycler)
        RecyclerView tagRecycler;

        public SelectedFilterTagViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Has no bound views; its click handler is attached in onBindViewHolder.
     */
    public class SelectedTagHeaderHolder extends RecyclerView.ViewHolder {
        public SelectedTagHeaderHolder(View headerView) {
            super(headerView);
        }
    }
}
