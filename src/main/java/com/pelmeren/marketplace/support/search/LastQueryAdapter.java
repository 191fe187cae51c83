/*
 * Lists recent bike searches, one row per entry in recentSearches, showing each search's
 * InfoText1. Tapping a row reopens the results screen with that search's saved parameters. Tapping
 * the close icon reports the search id to the DeleteListener given at construction.
 */
package com.pelmeren.marketplace.support.search;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelmeren.marketplace.R;
import com.pelmeren.marketplace.ResultsActivity;
import com.pelmeren.marketplace.api.PelnoVelAPI;
import com.pelmeren.marketplace.support.DeleteListener;

import java.util.ArrayList;

public class LastQueryAdapter extends RecyclerView.Adapter<LastQueryAdapter.LastQueryViewHolder>{

    /**
     * Public and not copied: the caller's list object is the one read by getItemCount and
     * onBindViewHolder.
     */
    public ArrayList<PelnoVelAPI.BikeSearch> recentSearches;
    private DeleteListener deleteListener;

    public LastQueryAdapter(ArrayList<PelnoVelAPI.BikeSearch> recentSearches, DeleteListener deleteListener) {
        this.recentSearches = recentSearches;
        this.deleteListener = deleteListener;
    }

    @NonNull
    @Override
    public LastQueryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View context = LayoutInflater.from(parent.getContext()).inflate(R.layout.last_query_item,parent,false);
        return new LastQueryViewHolder(context);
    }

    @Override
    public void onBindViewHolder(@NonNull LastQueryViewHolder holder, int position) {
        PelnoVelAPI.BikeSearch search = recentSearches.get(position);
        holder.searchText.setText(search.InfoText1);

        holder.content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search parameters reach ResultsActivity through its static fields rather
                // than intent extras, so both fields are assigned before startActivity.
                Intent intent = new Intent(v.getContext(), ResultsActivity.class);
                ResultsActivity.withAPIParams = search.SearchParams;
                ResultsActivity.fromLastSearch = true;
                v.getContext().startActivity(intent);
            }
        });

        holder.closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Only the id is reported; this adapter neither removes the entry from
               // recentSearches nor notifies itself.
               deleteListener.onDelete(search.getId());
            }
        });
    }

    @Override
    public int getItemCount() {
        return recentSearches.size();
    }
    public class LastQueryViewHolder extends RecyclerView.ViewHolder{
        @BindView(R.id.last_query_content)LinearLayout content;
        @BindView(R.id.last_query_text) TextView searchText;
        @BindView(R.id.last_query_close) ImageView closeImage;
        public LastQueryViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this,itemView);
        }
    }
}
