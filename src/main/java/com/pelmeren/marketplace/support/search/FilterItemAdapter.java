/*
 * Lists the options of one search filter, each with a checkbox and an optional record count, and
 * narrows them by a typed query. setFilter fills two lists from the same element objects.
 * allElements stays complete, while elements is what the list shows and what the filter replaces.
 * Clicks tell the FilterListener and then flip the element's IsSelected; checkSelected later
 * reconciles those flags with an outside selection.
 */
package com.pelmeren.marketplace.support.search;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelmeren.marketplace.R;
import com.pelmeren.marketplace.api.PelnoVelAPI;

import java.util.ArrayList;

public class FilterItemAdapter extends RecyclerView.Adapter<FilterItemAdapter.FilterItemViewHolder> implements Filterable {

    /**
     * elements is the visible, possibly narrowed list; allElements keeps every option and is the
     * source each query is matched against.
     */
    ArrayList<PelnoVelAPI.SearchFilterElement> elements = new ArrayList<>();
    ArrayList<PelnoVelAPI.SearchFilterElement> allElements = new ArrayList<>();
    FilterListener filterListener;
    PelnoVelAPI.SearchFilter filter;

    public FilterItemAdapter(FilterListener filterListener, PelnoVelAPI.SearchFilter filter) {
        this.filterListener = filterListener;
        setFilter(filter);
    }

    /**
     * Both lists get the same element objects, so an IsSelected change made through one is seen in
     * the other; filter must be non-null because its fields are read directly.
     */
    public void setFilter(PelnoVelAPI.SearchFilter filter) {
        this.filter = filter;
        elements = new ArrayList<>();
        allElements = new ArrayList<>();
        // Selected elements are added before the rest, so they show at the top; an element present
        // in both source lists appears twice.
        if(filter.SelectedElements != null) {
            elements.addAll(filter.SelectedElements);
            allElements.addAll(filter.SelectedElements);
        }
        if(filter.Elements != null) {
            elements.addAll(filter.Elements);
            allElements.addAll(filter.Elements);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public FilterItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.filter_select_item, parent ,false);
        return new FilterItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final FilterItemViewHolder holder, int position) {
        final PelnoVelAPI.SearchFilterElement element = elements.get(position);
        holder.title.setText(element.Name);
        holder.checkBox.setChecked(element.IsSelected);

        // The count view is shown when RecordCount is set and hidden otherwise.
        if(element.RecordCount != null) {
            holder.text.setVisibility(View.VISIBLE);
            holder.text.setText(String.valueOf(element.RecordCount));
        } else {
            holder.text.setVisibility(View.GONE);
        }

        // A tapped checkbox toggles its own checked state, so this handler only updates the
        // element's flag.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filterListener.updateMultiSelectFilter(filter, element);
                // The listener is called before the flip, so it sees the old state; a null flag
                // counts as selected: it is set to true and then flipped to false.
                if(element.IsSelected == null) {
                    element.IsSelected = true;
                }
                element.IsSelected = !element.IsSelected;
            }
        });

        holder.context.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filterListener.updateMultiSelectFilter(filter, element);
                if(element.IsSelected == null) {
                    element.IsSelected = true;
                }
                element.IsSelected = !element.IsSelected;
                // A tap on the row does not toggle the checkbox, so its checked state is copied
                // from the flipped flag.
                holder.checkBox.setChecked(element.IsSelected);
            }
        });

    }

    /**
     * A null or empty selection clears every visible flag; otherwise only flags already set are
     * rechecked, staying set when some selected element has the same Name. Example: A and B set, C
     * clear, selection [A, C] keeps A, clears B and leaves C clear. Only elements is walked, so
     * options hidden by the current query keep their flags.
     */
    public void checkSelected(ArrayList<PelnoVelAPI.SearchFilterElement> selectedFilters) {
        if(selectedFilters == null || selectedFilters.isEmpty()) {
            for (PelnoVelAPI.SearchFilterElement element : elements) {
                element.IsSelected = false;
            }
            notifyDataSetChanged();
            return;
        }

        for (PelnoVelAPI.SearchFilterElement element : elements) {
            if(element.IsSelected) {
                boolean check = false;
                for (PelnoVelAPI.SearchFilterElement selectElement : selectedFilters) {
                    check |= element.Name.equals(selectElement.Name);
                }
                element.IsSelected = check;
            }
        }

        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        return elements.size();
    }

    @Override
    public Filter getFilter() {
        // Each call returns a new Filter; performFiltering runs off the UI thread and reads only
        // allElements.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String searchString = charSequence.toString();
                ArrayList<PelnoVelAPI.SearchFilterElement> result;

                // An empty query restores allElements itself, so afterwards elements and
                // allElements are the same list object.
                if (searchString.isEmpty()) {
                    result = allElements;
                } else {
                    ArrayList<PelnoVelAPI.SearchFilterElement> filteredList = new ArrayList<>();
                    for (PelnoVelAPI.SearchFilterElement element : allElements) {

                        // Matching ignores case and spaces on both sides: the query "Red B"
                        // becomes "redb" and matches a name "redbull".
                        if (element.getName().toLowerCase().replaceAll(" ", "").contains(searchString.toLowerCase().replaceAll(" ", ""))) {
                            filteredList.add(element);
                        }
                    }

                    result = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // elements is set here, on the UI thread, to the list built in performFiltering.
                elements = (ArrayList<PelnoVelAPI.SearchFilterElement>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }


    public class FilterItemViewHolder extends RecyclerView.ViewHolder{

        @BindView(R.id.filter_item_box)
        RelativeLayout context;
        @BindView(R.id.filter_item_title)
        TextView title;
        @BindView(R.id.filter_item_text)
        TextView text;
        @BindView(R.id.filter_item_checkbox)
        AppCompatCheckBox checkBox;

        public FilterItemViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

}
