/*
 * Lists saved bike searches with their result counts and filters them by a case-insensitive
 * substring of InfoText1. The constructor puts the same list in items, which is what gets shown,
 * and in filterItems, the full source. The filter always reads filterItems and replaces only
 * items, so an empty query restores every search. Tapping a row stores its search parameters in
 * the static ResultsActivity.withAPIParams before starting that screen.
 */
package com.pelmeren.marketplace.support;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelmeren.marketplace.R;
import com.pelmeren.marketplace.ResultsActivity;
import com.pelmeren.marketplace.api.PelnoVelAPI;

import java.util.ArrayList;

public class LastQueryAdapter extends RecyclerView.Adapter<LastQueryAdapter.LastQueryItemViewHolder> implements Filterable {

    /**
     * items is replaced by publishResults and drives binding and the row count; filterItems is
     * assigned only in the constructor and stays the full list.
     */
    ArrayList<PelnoVelAPI.BikeSearch> items, filterItems;

    public LastQueryAdapter(ArrayList<PelnoVelAPI.BikeSearch> items) {
        this.filterItems = items;
        this.items = items;
    }

    @NonNull
    @Override
    public LastQueryAdapter.LastQueryItemViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.more_item, viewGroup, false);
        return new LastQueryAdapter.LastQueryItemViewHolder(v);

    }

    @Override
    public void onBindViewHolder(@NonNull LastQueryAdapter.LastQueryItemViewHolder lastQueryItemViewHolder, int i) {

        final PelnoVelAPI.BikeSearch search = items.get(i);

        // A missing text or count binds as an empty string, so recycled rows don't keep values
        // from an earlier search.
        lastQueryItemViewHolder.name.setText(search.InfoText1 != null ? search.InfoText1 : "");
        lastQueryItemViewHolder.count.setText(search.NumberOfSearchResults != null ? search.NumberOfSearchResults.toString() : "");

        lastQueryItemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(v.getContext(), ResultsActivity.class);
                // The parameters go into the static field before startActivity, so they are in
                // place when the results screen starts.
                ResultsActivity.withAPIParams = search.SearchParams;

                v.getContext().startActivity(intent);

            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class LastQueryItemViewHolder extends RecyclerView.ViewHolder{

        public TextView name;
        public TextView count;

        public LastQueryItemViewHolder(@NonNull View v) {
            super(v);

            name = v.findViewById(R.id.more_item_title);
            count = v.findViewById(R.id.more_item_text);

            // Every row this adapter creates shows its count view.
            count.setVisibility(View.VISIBLE);

        }
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // Filter runs this on a worker thread and reads only filterItems. E.g. the query
                // "tour" matches InfoText1 "Red Touring" because both sides are lower-cased before
                // contains.
                String query = charSequence.toString();
                ArrayList<PelnoVelAPI.BikeSearch> result;
                if (query.isEmpty()) {
                    result = filterItems;
                } else {
                    ArrayList<PelnoVelAPI.BikeSearch> filteredList = new ArrayList<>();
                    for (PelnoVelAPI.BikeSearch search : filterItems) {
                        if (search.getInfoText1().toLowerCase().contains(query.toLowerCase())) {
                            filteredList.add(search);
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
                // Runs on the UI thread; the cast matches the ArrayList stored in values above,
                // and the whole list is redrawn.
                items = (ArrayList<PelnoVelAPI.BikeSearch>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }
}
