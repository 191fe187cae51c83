/*
 * Shows a single-column list of bike search results that the calling screen hands in through the
 * static with* fields, which onCreate reads once and clears. Three sources feed the same adapter:
 * a ready list of bikes, a similar-bikes request for a bike id, and a paged search request built
 * from search params. The scroll listener and getResultFromParams share pageNumber, canLoad and
 * totalCount. The listener advances the page and blocks further loads, and each successful
 * response appends its bikes, updates the total and allows loading again.
 */
package com.pelmeren.marketplace;

import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.pelmeren.marketplace.api.Api;
import com.pelmeren.marketplace.api.PelnoVelAPI;
import com.pelmeren.marketplace.support.Analytics;
import com.pelmeren.marketplace.support.CuriousItemAdapter;
import com.pelmeren.marketplace.support.MyActivity;

import java.util.ArrayList;

import net.pelnovel.client.AsyncResult;

public class AllBikesActivity extends MyActivity {

    /**
     * Hand-off slot the caller sets before starting this activity; onCreate copies it to an
     * instance field and sets it back to null so a later launch does not pick up stale data. The
     * next three slots follow the same rule.
     */
    public static ArrayList<PelnoVelAPI.BikeSearchResultEntry> withBikes;
    public static ArrayList<PelnoVelAPI.BikeSearchTag> withTags;
    public static Integer withBikeId;
    public static PelnoVelAPI.BikeSearchParams withParams;
    @BindView(R.id.all_bike_recycler)
    RecyclerView bikeRecycler;
    private CuriousItemAdapter adapter;
    private ArrayList<PelnoVelAPI.BikeSearchResultEntry> bikes;
    private ArrayList<PelnoVelAPI.BikeSearchTag> tags;
    private Integer bikeId;

    private PelnoVelAPI.BikeSearchParams params;
    /**
     * One-based number of the search page requested next.
     */
    private int pageNumber = 1;
    private int pageSize = Api.numbersOfResult;
    /**
     * Cleared when a page is requested and set again by a successful response, so scrolling to the
     * end twice in a row sends a single request.
     */
    private boolean canLoad = true;
    /**
     * Upper bound for the more-pages check until a response supplies its TotalCount.
     */
    private int totalCount = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_bikes);

        fixTabbar();
        getSupportActionBar().hide();

        adapter = new CuriousItemAdapter(this, new ArrayList<PelnoVelAPI.BikeSearchResultEntry>());
        adapter.isAllBikesSCreen = true;

        // Optional title from the launching intent, handed to the adapter for display with the
        // tags.
        if (getIntent().hasExtra("title")) {
            adapter.allBikeTagTitle = getIntent().getStringExtra("title");
        }

        if (withTags != null) {
            tags = withTags;
            withTags = null;
            adapter.allBikeTags = tags;
        }

        // A grid with one span lays the items out as a plain list; the scroll listener casts the
        // layout manager back to GridLayoutManager.
        bikeRecycler.setLayoutManager(new GridLayoutManager(this, 1));
        bikeRecycler.setAdapter(this.adapter);

        if (withBikes != null) {
            bikes = withBikes;
            withBikes = null;
            // Bikes handed over without params are shown as they are; with params the pages load.
            if (withParams == null) adapter.addAll(bikes);
        }

        // The similar-bikes request is independent of the params; if both slots were set, both
        // requests append to the same adapter.
        if (withBikeId != null) {
            bikeId = withBikeId;
            withBikeId = null;
            getResultsForBike(bikeId);
        }

        if (withParams != null) {
            params = withParams;
            withParams = null;
            getResultFromParams();
        }

        bikeRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            boolean reportedScrolling = false;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                GridLayoutManager llm = (GridLayoutManager) bikeRecycler.getLayoutManager();
                try {
                    int pos = llm.findLastVisibleItemPosition();
                    // Load the next page once the last item is visible and more results remain
                    if (params != null && adapter != null && adapter.getItemCount() > 0) {
                        // The check uses the page number before it is advanced. With a page size
                        // of 10 and a total of 25, page 1 gives 10 < 25 and page 2 gives 20 < 25,
                        // so pages 2 and 3 load; on page 3, 30 is not below 25 and loading stops.
                        if (pos == adapter.getItemCount() - 1 && canLoad && pageNumber * pageSize < totalCount) {
                            pageNumber++;
                            canLoad = false;
                            Analytics.searchLoadMore();
                            // A request is sent here only when no bike id is set.
                            if (AllBikesActivity.this.bikeId == null){
                                getResultFromParams();
                            }
                        }
                    }
                } catch (NullPointerException e) {

                }
            }
        });

    }

    /**
     * Requests the current pageNumber of the stored params and appends the returned bikes to the
     * adapter instead of replacing them, so each page adds to the rows already shown.
     */
    public void getResultFromParams() {
        final ProgressDialog dlg = showProgress();

        PelnoVelAPI.BikeSearchSearchResultGet request = new PelnoVelAPI.BikeSearchSearchResultGet();
        request.CountryId = Api.countryId;
        request.LanguageId = Api.langaugeId;
        // The stored params object itself receives the page size and number, so the same object
        // carries the latest page into every request.
        request.SearchParams = this.params;
        request.SearchParams.PageSize = pageSize;
        request.SearchParams.PageNum = pageNumber;

        Api.send(request, new AsyncResult<PelnoVelAPI.BikeSearchSearchResultGetResponse>() {
            @Override
            public void success(PelnoVelAPI.BikeSearchSearchResultGetResponse res) {
                super.success(res);
                // The adapter's tags are replaced only when the response carries tags.
                if (res.Result.Tags != null) {
                    AllBikesActivity.this.adapter.allBikeTags = res.Result.Tags;
                }
                AllBikesActivity.this.bikes = res.Result.Bikes;
                if (res.Result.TotalCount != null) {
                    totalCount = res.Result.TotalCount;
                }

                if (res.Result.Bikes != null) {
                    AllBikesActivity.this.adapter.addAll(res.Result.Bikes);
                }

                // Loading is allowed again only after a successful response.
                canLoad = true;
            }

            @Override
            public void complete() {
                super.complete();
                // The dialog is cancelled only while it is still showing, so one already dismissed
                // is left alone.
                if (dlg != null && dlg.isShowing()) {
                    dlg.cancel();
                }
            }
        });
    }

    /**
     * Asks for twice Api.numbersOfResult similar bikes in one request, e.g. 20 when that value is
     * 10, and appends them; no page number is sent.
     */
    public void getResultsForBike(Integer bikeId) {
        final ProgressDialog dlg = showProgress();

        PelnoVelAPI.BikeSearchSimilarBikesGet request = new PelnoVelAPI.BikeSearchSimilarBikesGet();
        request.CountryId = Api.countryId;
        request.LanguageId = Api.langaugeId;
        request.BikeId = bikeId;
        request.NumberOfResults = Api.numbersOfResult * 2;

        Api.send(request, new AsyncResult<PelnoVelAPI.BikeSearchSimilarBikesGetResponse>() {
            @Override
            public void success(PelnoVelAPI.BikeSearchSimilarBikesGetResponse res) {
                super.success(res);
                if (res.Result.Tags != null) {
                    AllBikesActivity.this.adapter.allBikeTags = res.Result.Tags;
                }
                AllBikesActivity.this.bikes = res.Result.Bikes;

                if (res.Result.TotalCount != null) {
                    totalCount = res.Result.TotalCount;
                }

                if (res.Result.Bikes != null) {
                    AllBikesActivity.this.adapter.addAll(res.Result.Bikes);
                }

                canLoad = true;
            }

            @Override
            public void complete() {
                super.complete();
                if (dlg != null && dlg.isShowing()) {
                    dlg.cancel();
                }
            }
        });
    }

}
