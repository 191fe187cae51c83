/*
 * Shows saved searches as rows, each with a title and a horizontal strip of bikes fetched from the
 * API for that search. Three lists kept parallel to items, indexed by position, cache the bikes,
 * the tags and a loaded flag. A row's first bind starts a request, and later binds reuse the
 * cached bikes. Taps open NewSearchActivity to edit the search or AllBikesActivity to see all its
 * results, handing data over through static fields on those activities just before startActivity.
 * openAllFor does the same lookup by search id for callers outside the list.
 */
package com.pelmeren.marketplace.support;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelmeren.marketplace.AllBikesActivity;
import com.pelmeren.marketplace.NewSearchActivity;
import com.pelmeren.marketplace.R;
import com.pelmeren.marketplace.api.Api;
import com.pelmeren.marketplace.api.PelnoVelAPI;

import java.util.ArrayList;

import net.pelnovel.client.AsyncResult;

public class BikeSpionItem extends RecyclerView.Adapter<BikeSpionItem.BikeSpionViewHolder> {

    private ArrayList<PelnoVelAPI.BikeSearch> items;
    private MyActivity activity;
    /**
     * Sized once in the constructor, so these lists line up with items only while items keeps its
     * size.
     */
    private ArrayList<ArrayList<PelnoVelAPI.BikeSearchResultEntry>> allBikes;
    private ArrayList<ArrayList<PelnoVelAPI.BikeSearchTag>> tags;
    private ArrayList<Boolean> loaded;

    public BikeSpionItem(ArrayList<PelnoVelAPI.BikeSearch> items, MyActivity myActivity) {
        this.items = items;
        this.activity = myActivity;

        allBikes = new ArrayList<>();
        tags = new ArrayList<>();
        loaded = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            allBikes.add(new ArrayList<PelnoVelAPI.BikeSearchResultEntry>());
            tags.add(new ArrayList<PelnoVelAPI.BikeSearchTag>());
            loaded.add(false);
        }
    }

    @NonNull
    @Override
    public BikeSpionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.bikespion_item, parent, false);
        return new BikeSpionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final BikeSpionViewHolder holder, final int position) {
        final PelnoVelAPI.BikeSearch search = items.get(position);

        // loaded becomes true only when a response with bikes arrives, so every bind before that
        // sends another request.
        if (loaded.get(position)){
            HomeBikeItemAdapter homeBikeItemAdapter = new HomeBikeItemAdapter(allBikes.get(position), activity);
            homeBikeItemAdapter.setFavoriteFrom(4);
            holder.bikeRecycler.setAdapter(homeBikeItemAdapter);
            holder.reportedScroll = false;
        } else {
            // An empty adapter clears bikes that a recycled holder may still show from another row
            // while this row's request is pending.
            holder.bikeRecycler.setAdapter(new HomeBikeItemAdapter(new ArrayList<PelnoVelAPI.BikeSearchResultEntry>(), activity));
            getResultFromParams(search.SearchParams, position, holder);
        }

        // The title prefers a non-empty InfoText1, then InfoText2 even if it is empty, and
        // otherwise stays "".
        String text = "";
        if (search.InfoText1 != null && !search.InfoText1.isEmpty()) {
            text = search.InfoText1;
        } else if (search.InfoText2 != null) {
            text = search.InfoText2;
        }

        holder.title.setText(text);

        holder.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(holder.title.getContext(), NewSearchActivity.class);
                NewSearchActivity.withSpion = search;
                // Both analytics events receive the title as currently shown.
                Analytics.spionOpenSearch(holder.title.getText().toString());
                Analytics.spionEdit(holder.title.getText().toString());
                holder.title.getContext().startActivity(intent);
            }
        });

        holder.allContext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openAll(holder, view, position);
            }
        });

        holder.all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openAll(holder, view, position);
            }
        });
    }

    public void openAll(BikeSpionViewHolder holder, View v, int position) {
        Intent intent = new Intent(v.getContext(), AllBikesActivity.class);
        intent.putExtra("title", holder.title.getText().toString());
        // If the row has not loaded yet, the activity receives the empty list created in the
        // constructor.
        AllBikesActivity.withBikes = allBikes.get(position);
        AllBikesActivity.withParams = items.get(position).SearchParams;
        AllBikesActivity.withTags = tags.get(position);
        Analytics.bikeSpionOpenAll(items.get(position).Id);

        v.getContext().startActivity(intent);
    }

    /**
     * Results are stored by position rather than by holder, so a response can fill the cache even
     * after the holder shows another row.
     */
    public void getResultFromParams(PelnoVelAPI.BikeSearchParams searchParams, final int position, final BikeSpionViewHolder holder) {
        PelnoVelAPI.BikeSearchSearchResultGet bikeSearchSearchResultGet = new PelnoVelAPI.BikeSearchSearchResultGet();
        bikeSearchSearchResultGet.CountryId = Api.countryId;
        bikeSearchSearchResultGet.LanguageId = Api.langaugeId;
        // This is the search's own params object, so setting PageSize and PageNum below also
        // changes the stored search; every request asks for the first page.
        bikeSearchSearchResultGet.SearchParams = searchParams;
        bikeSearchSearchResultGet.SearchParams.PageSize = Api.numbersOfResult;
        bikeSearchSearchResultGet.SearchParams.PageNum = 1;

        Api.send(bikeSearchSearchResultGet, new AsyncResult<PelnoVelAPI.BikeSearchSearchResultGetResponse>() {
            @Override
            public void success(PelnoVelAPI.BikeSearchSearchResultGetResponse bikeSearchSearchResultGetResponse) {
                super.success(bikeSearchSearchResultGetResponse);

                // A response that answers after the holder was recycled only stores its results; the
                // adapter is set only while the holder still shows this position.
                if (bikeSearchSearchResultGetResponse.Result.Tags != null) {
                    // Tags are stored even when Bikes is null, while loaded stays false in that
                    // case.
                    tags.set(position, bikeSearchSearchResultGetResponse.Result.Tags);
                }

                // A response without bikes leaves loaded false, so the next bind of this row sends
                // the request again.
                if (bikeSearchSearchResultGetResponse.Result.Bikes != null) {
                    allBikes.set(position, bikeSearchSearchResultGetResponse.Result.Bikes);
                    loaded.set(position, true);

                    if (holder.getAdapterPosition() == position) {
                        HomeBikeItemAdapter homeBikeItemAdapter = new HomeBikeItemAdapter(bikeSearchSearchResultGetResponse.Result.Bikes, activity);
                        homeBikeItemAdapter.setFavoriteFrom(4);
                        holder.bikeRecycler.setAdapter(homeBikeItemAdapter);
                        holder.reportedScroll = false;
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Integer.parseInt throws NumberFormatException for an id that is not a number. The loop does
     * not stop at a match, so every search with that Id starts its own activity; indexOf then
     * finds the first equal element. The title here is InfoText1 only, with no InfoText2 fallback.
     */
    public void openAllFor(Context context, String id) {
        int current = Integer.parseInt(id);
        for (PelnoVelAPI.BikeSearch search: items) {
            if (search.Id == current) {
                Intent intent = new Intent(context, AllBikesActivity.class);
                intent.putExtra("title", search.InfoText1);
                AllBikesActivity.withParams = search.SearchParams;
                AllBikesActivity.withBikes = allBikes.get(items.indexOf(search));
                AllBikesActivity.withTags = tags.get(items.indexOf(search));
                Analytics.bikeSpionOpenAll(current);

                context.startActivity(intent);
            }
        }
    }

    public class BikeSpionViewHolder extends RecyclerView.ViewHolder {

        /**
         * Reset to false whenever a new bike adapter is set.
         */
        public Boolean reportedScroll = false;
        public BoldTextview title;
        public Button share;
        public TextView all;
        public RelativeLayout allContext;
        public RecyclerView bikeRecycler;

        public BikeSpionViewHolder(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.bikespion_title);
            share = itemView.findViewById(R.id.bikespion_set_1);
            all = itemView.findViewById(R.id.bikespion_alle);
            allContext = itemView.findViewById(R.id.bikespion_all_context);

            bikeRecycler = itemView.findViewById(R.id.bike_spion_my_bikes);
            bikeRecycler.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
            // The holder is an inner class, so it uses the outer adapter's activity for this empty
            // initial strip.
            bikeRecycler.setAdapter(new HomeBikeItemAdapter(new ArrayList<PelnoVelAPI.BikeSearchResultEntry>(), activity));

            // Report the first horizontal scroll only once
            bikeRecycler.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    int scrollX = bikeRecycler.getScrollX();
                    if(scrollX > 0) {
                        Analytics.spionScroll();
                        // The observer belongs to the whole view tree, so the listener is removed
                        // after the first positive scrollX and spionScroll fires at most once per
                        // holder.
                        bikeRecycler.getViewTreeObserver().removeOnScrollChangedListener(this);
                    }
                }
            });
        }
    }

}
