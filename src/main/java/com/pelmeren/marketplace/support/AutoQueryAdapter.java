/*
 * Shows brand and model suggestions, each with an optional formatted result count, and narrows
 * them as the user types. The adapter holds two lists: the full set from the constructor, and the
 * list currently displayed, which each published filter result replaces. Tapping a row hides the
 * soft keyboard, writes that row's brand and model into static search parameters on
 * ResultsActivity and starts it, so the activity reads those statics rather than intent extras.
 */
package com.pelmeren.marketplace.support;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelmeren.marketplace.R;
import com.pelmeren.marketplace.ResultsActivity;
import com.pelmeren.marketplace.api.Api;
import com.pelmeren.marketplace.api.PelnoVelAPI;

import java.util.ArrayList;
import java.util.Arrays;

public class AutoQueryAdapter extends RecyclerView.Adapter<AutoQueryAdapter.AutQueryItemViewHolder> implements Filterable {

    /**
     * The displayed rows; getItemCount and binding read this list, and publishResults replaces it.
     */
    ArrayList<PelnoVelAPI.BrandAndModelAndCount> items = new ArrayList<>();
    /**
     * The full suggestion set that every filter pass searches; filtering builds new lists and
     * never changes this one.
     */
    ArrayList<PelnoVelAPI.BrandAndModelAndCount> filterItems = new ArrayList<>();

    public AutoQueryAdapter(ArrayList<PelnoVelAPI.BrandAndModelAndCount> items) {
        this.items = items;
        // Both fields start as the same list instance, so the first view shows every suggestion.
        this.filterItems = items;
    }

    @NonNull
    @Override
    public AutQueryItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.auto_suggest_item, parent, false);
        return new AutQueryItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final AutQueryItemViewHolder holder, final int position) {
        try {
            final PelnoVelAPI.BrandAndModelAndCount item = items.get(position);

            holder.name.setText(item.Model);

            // A null Count leaves the count text as it is.
            if (item.Count != null) {
                holder.numberOfResult.setText(Api.getNumberFormat().format(item.Count));
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The keyboard is closed before leaving so it does not stay open over the
                    // results screen.
                    InputMethodManager inputMethodManager =  (InputMethodManager) holder.itemView.getContext().getSystemService(holder.itemView.getContext().INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);

                    Intent intent = new Intent(v.getContext(), ResultsActivity.class);
                    // These statics must be set before startActivity, because ResultsActivity
                    // takes its search from them; each list holds exactly one brand and one model.
                    ResultsActivity.fromLastSearch = true;
                    ResultsActivity.withAPIParams = new PelnoVelAPI.BikeSearchParams();
                    ResultsActivity.withAPIParams.Brands = new ArrayList<>(Arrays.asList(item.Brand));
                    ResultsActivity.withAPIParams.Models = new ArrayList<>(Arrays.asList(item.Model));
                    v.getContext().startActivity(intent);
                }
            });
        } catch (IndexOutOfBoundsException e) {
            // Skip binding when the position is out of range
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // The Filter framework runs this off the main thread and passes the result to
                // publishResults on the main thread.
                String query = charSequence.toString().toLowerCase();
                ArrayList<PelnoVelAPI.BrandAndModelAndCount> result;
                // An empty query restores the full list instead of filtering.
                if(query.isEmpty()) {
                    result = filterItems;
                }else{
                    ArrayList<PelnoVelAPI.BrandAndModelAndCount> filter = new ArrayList<PelnoVelAPI.BrandAndModelAndCount>();

                    for(PelnoVelAPI.BrandAndModelAndCount model: filterItems) {
                        boolean contains = true;
                        // Every space-separated word must occur in NormalizedModel, in any order;
                        // for example "trek fx" keeps a model containing both "trek" and "fx". A
                        // double space yields an empty word, which every string contains, so it
                        // removes nothing.
                        for (String normalizedPart: query.split(" ")) {
                            contains &= model.NormalizedModel.contains(normalizedPart);
                        }
                        if(contains) {
                            filter.add(model);
                        }
                    }

                    result = filter;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // The cast matches the lists built in performFiltering; notifyDataSetChanged
                // rebinds all rows because the old and new lists are not compared.
                items = (ArrayList<PelnoVelAPI.BrandAndModelAndCount>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    public class AutQueryItemViewHolder extends RecyclerView.ViewHolder {

        public TextView name;
        public TextView numberOfResult;

        public AutQueryItemViewHolder(View itemView) {
            super(itemView);

            name = itemView.findViewById(R.id.more_item_title);
            numberOfResult = itemView.findViewById(R.id.more_item_text);
            // The count view is made visible in every holder, whether or not the row has a count.
            numberOfResult.setVisibility(TextView.VISIBLE);
        }
    }
}
