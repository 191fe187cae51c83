/*
 * Shows a list of collapsible filter sections in a RecyclerView, one per ExpandableFilterData, and
 * puts each section's sub-rows in a nested RecyclerView. Whether a section is open is stored in
 * its data object's isExpanded field, so the state survives view recycling, and updateFilters
 * carries it over to a new list by title. A header click toggles that state, except in the
 * "Ausstattung" section, where it opens a separate filter screen. Both paths go through the
 * FilterListener given to the constructor. The "Umkreis Suche" section uses DistanceItemAdapter
 * and every other section uses FilterAdapter.
 */
package com.pelmeren.marketplace.support.search;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelmeren.marketplace.R;
import com.pelmeren.marketplace.api.PelnoVelAPI;
import com.pelmeren.marketplace.support.MyActivity;

import java.util.ArrayList;

public class ExpandableFilterAdapter extends RecyclerView.Adapter<ExpandableFilterAdapter.ExpandableFilterViewHolder> {

    /**
     * The current sections. The list must be non-null while it is shown, since getItemCount reads
     * its size.
     */
    public ArrayList<ExpandableFilterData> data;
    private FilterListener filterListener;

    public ExpandableFilterAdapter(ArrayList<ExpandableFilterData> data, FilterListener filterListener) {
        this.data = data;
        this.filterListener = filterListener;
    }

    /**
     * Replaces the sections and redraws everything. Unless doNotKeepState is true, each old
     * section's isExpanded is copied to the first new section with an equal title, and new
     * sections without a match keep their own value. For example, old [A open, B closed] and new
     * [B, C, A] give B closed, C as built and A open.
     */
    public void updateFilters(ArrayList<ExpandableFilterData> data, boolean doNotKeepState) {
        if( this.data != null && doNotKeepState == false ) {
            for(ExpandableFilterData oldData : this.data) {
                for(ExpandableFilterData newData : data) {
                    if(oldData.title.equals(newData.title)) {
                        /* Keep same expanded / collapsed state */
                        newData.isExpanded = oldData.isExpanded;
                        break;
                    }
                }
            }
        }

        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public ExpandableFilterViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.expandable_filter_row, parent, false);
        return new ExpandableFilterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ExpandableFilterViewHolder holder, int position) {
        // Holders are reused, so every view property touched below is first reset to a default
        // before this section's own values are applied.
        final ExpandableFilterData rowData = data.get(position);
        holder.title.setText(rowData.title);
        holder.arrow.setImageResource(R.drawable.ic_search_arrow_down);

        holder.text.setVisibility(View.GONE);
        holder.text.setText("");

        FilterAdapter adapter = new FilterAdapter(filterListener, rowData.rows);

        if( (rowData.text != null) && (!rowData.text.isEmpty()) ) {
            /* optional text */
            holder.text.setVisibility(View.VISIBLE);
            holder.text.setText(rowData.text);
        }

        // Starts collapsed with the arrow unrotated, so a recycled holder shows no state left over
        // from its previous section.
        MyActivity.collapse(holder.filterRecycler, holder.expandableContent);
        holder.arrow.setRotation(0);

        // This section never expands. Its header hands the first sub-row's filter to the listener,
        // and the early return keeps the toggle listener below from being attached.
        if( rowData.title.equals("Ausstattung")) {
            // When selections exist, their names replace any text set above, joined as in "A, B".
            if( (rowData.rows != null) && (rowData.rows.get(0).filter.SelectedElements != null) ) {
                /* for "Ausstattung" show the names of the selected elements */
                ArrayList<String> selectedElements = new ArrayList<>();
                for (PelnoVelAPI.SearchFilterElement element :
                        rowData.rows.get(0).filter.SelectedElements) {
                    selectedElements.add(element.Name);
                }

                holder.text.setText( TextUtils.join(", ", selectedElements) );
                holder.text.setVisibility(View.VISIBLE);
            }

            holder.arrow.setImageResource(R.drawable.ic_search_arrow_right);

            holder.filterHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        filterListener.openFilterActivity(rowData.rows.get(0).filter);
                    }catch (Exception ex) {
                    }
                }
            });

            return;
        }

        if( (rowData.text != null) && (!rowData.text.isEmpty()) ) {
            /* optional text */
            holder.text.setText(rowData.text);
            holder.text.setVisibility(View.VISIBLE);
        }

        // Restores the stored state, because binding runs again after scrolling or
        // notifyDataSetChanged.
        if(rowData.isExpanded) {
            MyActivity.expand(holder.filterRecycler, holder.expandableContent);
            holder.arrow.setImageResource(R.drawable.ic_search_arrow_down);
            MyActivity.animateArrow(holder.arrow);
        } else {
            MyActivity.collapse(holder.filterRecycler, holder.expandableContent);
            holder.arrow.setImageResource(R.drawable.ic_search_arrow_down);
        }

        holder.filterHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // rowData is the same object held in data, so the flip persists across rebinds and
                // is copied by updateFilters.
                rowData.isExpanded = !rowData.isExpanded;

                if(rowData.isExpanded) {
                    MyActivity.expand(holder.filterRecycler, holder.expandableContent);
                } else {
                    MyActivity.collapse(holder.filterRecycler, holder.expandableContent);
                }

                MyActivity.animateArrow(holder.arrow);

                // The summary text is hidden while the list is open and shown again on collapse.
                // The position captured at bind time lets the outer list scroll to this section.
                if(rowData.isExpanded) {
                    filterListener.onExpandClickScrollRecycler(position);
                    holder.text.setVisibility(View.GONE);
                } else {
                    holder.text.setVisibility(View.VISIBLE);
                }
            }
        });

        // DistanceItemAdapter.addressValue is a shared static value in which "-" means no address.
        // The summary is replaced only when an address exists, and it is shown only while the
        // section is collapsed.
        if( rowData.title.equals("Umkreis Suche") ) {
            /* distance search row */
            if( !DistanceItemAdapter.addressValue.equals("-") ) {
                /* field: address not empty */
                holder.text.setText(DistanceItemAdapter.addressValue);

                if(!rowData.isExpanded) {
                    holder.text.setVisibility(View.VISIBLE);
                }
            }

            // A new layout manager and adapter are set on every bind, because the nested recycler
            // may still hold another section's adapter from its last use.
            holder.filterRecycler.setLayoutManager(new LinearLayoutManager(holder.itemView.getContext()));
            holder.filterRecycler.setAdapter( new DistanceItemAdapter(rowData, filterListener) );
        } else {
            holder.filterRecycler.setLayoutManager(new LinearLayoutManager(holder.itemView.getContext()));
            holder.filterRecycler.setAdapter(adapter);
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * This holder is non-static, so it belongs to an adapter instance. Its fields are
     * package-private so the binding class can assign them.
     */
    public class ExpandableFilterViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.expandable_filter_title) TextView title;
        @BindView(R.id.expandable_filter_arrow) ImageView arrow;
        @BindView(R.id.expandable_row) LinearLayout expandableContent;
        @BindView(R.id.expandable_filter_recycler) RecyclerView filterRecycler;
        @BindView(R.id.expandable_filter_header) RelativeLayout filterHeader;
        @BindView(R.id.expandable_filter_text) TextView text;

        public ExpandableFilterViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
