/*
 * Shows paged bike search results in a single-column RecyclerView whose CuriousItemAdapter holds
 * the result rows plus the selected-filter, model-tag and sort header rows. Input arrives through
 * static hand-off slots, intent extras, or a deep link that checkHardlink turns into a stored
 * search. getResultFromParams sends the shared params object with a page size and number, then
 * appends or replaces rows. updateMask fetches the filter mask and rebuilds the selected-filter
 * tags. The filter and sort callbacks edit params in place, set isFiltering and reload, so the
 * flag decides whether the next response replaces the list or appends to it.
 */
package com.pelmeren.marketplace;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelmeren.marketplace.api.Api;
import com.pelmeren.marketplace.api.PelnoVelAPI;
import com.pelmeren.marketplace.support.Analytics;
import com.pelmeren.marketplace.support.CuriousItemAdapter;
import com.pelmeren.marketplace.support.MyActivity;
import com.pelmeren.marketplace.support.SortListener;
import com.pelmeren.marketplace.support.TagItemAdapter;
import com.pelmeren.marketplace.support.search.FilterListener;
import com.pelmeren.marketplace.support.search.SelectedFilterTagAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import net.pelnovel.client.AsyncResult;

/**
 * Implements FilterListener and SortListener; the adapter's tag and sort controls call back into
 * the methods below.
 */
public class ResultsActivity extends MyActivity implements FilterListener, SortListener {

    /**
     * Hand-off slots that a caller fills before starting this activity. onCreate copies each
     * non-null slot into the instance and sets the slot back to null, so a later launch does not
     * pick up a stale value.
     */
    public static PelnoVelAPI.BikeSearchParams withAPIParams = null;
    public static PelnoVelAPI.BikeCollectionListEntry withCollection = null;
    public static PelnoVelAPI.BikeSearch withSpion = null;
    public static ArrayList<PelnoVelAPI.SearchFilter> withSelectedFilters = null;
    /**
     * When true at onCreate, isFiltering is set so the first response replaces the list and the
     * mask is refreshed; the slot is then reset to false.
     */
    public static boolean fromLastSearch = false;

    /**
     * Holds the result list, the hit count it displays and the header tag adapters; the network
     * callbacks below write into it directly.
     */
    CuriousItemAdapter adapter;
    private RecyclerView resultRecycler;
    /**
     * Sent as-is with every request and changed in place by the filter and sort callbacks. If it
     * is still null after onCreate's hand-offs and no deep link sets it, no search starts.
     */
    public PelnoVelAPI.BikeSearchParams params;
    /**
     * Replaced by a new list on each updateMask success; each SelectedFilterTagAdapter keeps the
     * list it was given.
     */
    public ArrayList<PelnoVelAPI.SearchFilter> selectedFilters = new ArrayList<>();
    private PelnoVelAPI.BikeSearch spion = null;
    private PelnoVelAPI.BikeCollectionListEntry collection;
    /**
     * One-based page to request. The scroll listener increments it, getResultFromParams resets it
     * to 1 while isFiltering is set, and the error path steps it back after a failed load-more.
     */
    private int pageNumber = 1
            ;
    /**
     * Both start at Api.numbersOfResult, so the load-more check pageNumber * pageSize < totalCount
     * is false until a response sets the real total. Example: with pageSize 20 and a total of 45,
     * page 1 gives 20 < 45 and loads page 2, page 2 gives 40 < 45 and loads page 3, and page 3
     * gives 60 < 45, which stops.
     */
    private int pageSize = Api.numbersOfResult;
    private int totalCount = Api.numbersOfResult;
    private boolean isCollection = false;
    private boolean isSeller = false;
    private boolean isMoreText = false;
    /**
     * True means the next successful response replaces the list instead of appending. It is
     * cleared only in that replacing success branch, so after an error it stays set and the retry
     * again starts at page 1.
     */
    public boolean isFiltering = false;
    /**
     * Keeps the scroll listener from starting a second load-more while one is pending. It goes
     * false when a page is requested and true again after either success or error.
     */
    private boolean canLoad = true;
    /**
     * Set by resetMask; on the first page of the following filtering response it makes the adapter
     * drop its selected-tag header.
     */
    private boolean isNoSelected = false;
    private RelativeLayout filterButton;
    private TextView filterText;

    // Sortierungen
    ArrayList<String[]> sorts = new ArrayList<>();// {label, api column, short name}
    /**
     * Maps each label shown in the sort selector to its SortPair. onSortClick rebuilds the entries
     * each time it runs, and onActivityResult looks them up by the name the selector returns.
     */
    private HashMap<String, SortPair> columns = new HashMap<String, SortPair>();// {name,{column, asc/desc, shortname}}
    /**
     * Id of the last chosen sort item, passed back to the selector as "selected"; -1 when nothing
     * has been chosen.
     */
    private int selectedSortId = -1;
    public static int REQUEST_CODE_SORT = 333;

    /**
     * Order matters here: the extras and static slots are read before the adapter is built,
     * because the constructor receives isCollection, collection, params and spion. The adapter
     * must exist before any search is sent, since the response callbacks write into it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_results);
        super.fixTabbar(1);
        getSupportActionBar().hide();

        if (getIntent().hasExtra("collection")) {
            this.isCollection = getIntent().getBooleanExtra("collection", false);
        }
        if (getIntent().hasExtra("isSeller")) {
            this.isSeller = getIntent().getBooleanExtra("isSeller", false);
        }
        if (ResultsActivity.withCollection != null) {
            this.collection = ResultsActivity.withCollection;
            ResultsActivity.withCollection = null;
        }
        if (ResultsActivity.withSpion != null) {
            this.spion = ResultsActivity.withSpion;
            ResultsActivity.withSpion = null;
        }
        if (ResultsActivity.withAPIParams != null) {
            this.params = ResultsActivity.withAPIParams;
            ResultsActivity.withAPIParams = null;
        }

        // May call finish() for an invalid link. Otherwise it starts an asynchronous lookup whose
        // callback uses the adapter created below.
        checkHardlink();

        filterText = (TextView) findViewById(R.id.filter_text);
        filterButton = (RelativeLayout) findViewById(R.id.filter_button);

        resultRecycler = (RecyclerView) findViewById(R.id.result_rycler_view);
        // A span count of 1 gives a single column; the scroll listener and getItemPosition rely on
        // this being a GridLayoutManager.
        resultRecycler.setLayoutManager(new GridLayoutManager(this, 1));
        // Starts empty; rows arrive later through deleteAndAdd or addAll in getResultFromParams.
        adapter = new CuriousItemAdapter(this, new ArrayList<PelnoVelAPI.BikeSearchResultEntry>(), this.isCollection, this.collection, this.params, this.spion);
        adapter.sortListener = this;

        // Shows the tags handed in by the caller right away, before any updateMask response
        // rebuilds them.
        if (ResultsActivity.withSelectedFilters != null) {
            this.selectedFilters = ResultsActivity.withSelectedFilters;
            ResultsActivity.withSelectedFilters = null;
            adapter.tagRecyclerItems = new SelectedFilterTagAdapter(this.selectedFilters, this, true);
        }
        if (getIntent().hasExtra("totalCount")) {
            // The -1 default applies only if the extra is present but is not an int.
            this.adapter.totalCount = getIntent().getIntExtra("totalCount", -1);
        }
        adapter.setMyActivity(this);

        resultRecycler.setAdapter(adapter);
        resultRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            boolean reportedScrolling = false;

            // Runs on changes of scroll state, not on every scrolled pixel. A new page is
            // requested only when the last adapter position is visible, no load is pending, and
            // pageNumber * pageSize is still below totalCount.
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState)
            {
                super.onScrollStateChanged(recyclerView, newState);
                GridLayoutManager myGridLayoutManager = ((GridLayoutManager) resultRecycler.getLayoutManager());

                // A NullPointerException during the check is swallowed, so the scroll analytics
                // below still run.
                try {
                    int pos = myGridLayoutManager.findLastVisibleItemPosition();

                    if (adapter != null && adapter.getItemCount() > 0) {
                        if (pos == adapter.getItemCount() - 1 && canLoad) {
                            if (pageNumber * pageSize < totalCount) {
                                pageNumber += 1;
                                canLoad = false;
                                Analytics.searchLoadMore();
                                getResultFromParams();
                            }
                        }
                    }
                } catch (NullPointerException e) {

                }
                // reportedScrolling belongs to this listener instance, so searchScroll is sent at
                // most once per onCreate.
                if (!reportedScrolling) {
                    reportedScrolling = true;
                    Analytics.searchScroll();
                }
            }
        });
        if (ResultsActivity.fromLastSearch) {
            this.isFiltering = true;
            ResultsActivity.fromLastSearch = false;
        }
        // Without params, for example on the deep-link path, the first search is started from
        // checkHardlink's success callback instead.
        if (this.params != null) {
            getResultFromParams();
        }

        //Initialisierung aller Sortierungen
        sorts.add(new String[]{getString(R.string.results_sortby_relevanz), "", getString(R.string.results_sortby_relevanz)});
        // Each entry is {label, API column, short label}. The relevance entry above has an empty
        // column, which onSortClick turns into a single item and onActivityResult turns into
        // clearing the sort.
        sorts.add(new String[]{getString(R.string.results_sortby_name), "Brands", getString(R.string.results_sortby_name2)});
        sorts.add(new String[]{getString(R.string.results_sortby_price), "Price", getString(R.string.results_sortby_price2)});
        sorts.add(new String[]{getString(R.string.results_sortby_km), "Mileage", getString(R.string.results_sortby_km2)});
        sorts.add(new String[]{getString(R.string.results_sortby_registration), "FirstRegistrationYear", getString(R.string.results_sortby_registration2)});
        sorts.add(new String[]{getString(R.string.results_sortby_online), "OnlineSince", getString(R.string.results_sortby_online2)});
    }


    /**
     * Resolves a deep link to a saved search. The id comes from the "bikespionId" query parameter,
     * or else from an all-digit last path segment, so a URI ending in "/123" with no such
     * parameter yields "123". The saved entry's SearchParams then become params, and the mask and
     * first page are loaded.
     */
    private void checkHardlink() {
        Log.d("HardLink", "Checking: " + getIntent().getDataString());

        // With no data string, this is an ordinary launch and nothing happens here.
        if (getIntent().getDataString() != null && !getIntent().getDataString().isEmpty()) {
            Uri uri = getIntent().getData();
            String spionId = null;

            spionId = uri.getQueryParameter("bikespionId");

            if (spionId == null) {
                if (uri.getLastPathSegment() != null && uri.getLastPathSegment().matches("^[0-9]+$")) {
                    spionId = uri.getLastPathSegment();
                }
            }

            // The query-parameter path is not checked above, so the digit check is repeated here.
            // A missing, empty or non-numeric id closes the activity.
            if (spionId == null || spionId.isEmpty() || !spionId.matches("^[0-9]+$")) {
                finish();
            } else {
                ProgressDialog dlg = showProgress();

                try {
                    PelnoVelAPI.UserBikeSpionEntryGet request = new PelnoVelAPI.UserBikeSpionEntryGet();
                    // A digit string too large for an int makes Integer.valueOf throw; the outer
                    // catch only logs it.
                    request.SearchId = Integer.valueOf(spionId);
                    request.LanguageId = Api.langaugeId;

                    Api.send(request, new AsyncResult<PelnoVelAPI.UserBikeSpionEntryGetResponse>() {
                        @Override
                        public void success(PelnoVelAPI.UserBikeSpionEntryGetResponse response) {
                            super.success(response);

                            // A response without an entry shows an error and leaves the activity
                            // open with no results.
                            if(response.Entry == null) {
                                Log.d("Hardlink", response.toString());
                                if(dlg != null && dlg.isShowing()) {
                                    dlg.dismiss();
                                }
                                showErrorMessage(new Exception("nichts gefunden"));
                            } else {
                                Log.d("Hardlink", "Success");
                                Log.d("Hardlink", "Description: "+response.Entry.Description);
                                Log.d("Hardlink", "YouTubeUrl: "+response.Entry.YoutubeVideoUrl);
                                if(dlg != null && dlg.isShowing()) {
                                    dlg.dismiss();
                                }
                                if(response.Entry == null) return;
                                // From here on, filter edits change the saved search's own params
                                // object; setParams keeps the adapter pointing at the same one.
                                params = response.Entry.SearchParams;
                                adapter.hardlinkSpion = response.Entry;
                                adapter.setParams(params);
                                adapter.isResultScreen = true;
                                // updateMask builds the selected-filter tags for these params, and
                                // getResultFromParams then loads the first page.
                                updateMask();
                                getResultFromParams();
                            }
                        }

                        @Override
                        public void error(Exception e) {
                            super.error(e);
                            Log.d("Hardlink", e.toString());
                            if(dlg != null && dlg.isShowing()) {
                                dlg.dismiss();
                            }
                            showErrorMessage(e);
                        }
                    });
                } catch (Exception ex) {
                    Log.d("Hardlink", ex.toString());
                }
            }
        }
    }

    /**
     * onStop hands the adapter null and onResume hands it this activity again, so the adapter's
     * activity link is set only between resume and stop.
     */
    @Override
    protected void onStop() {
        super.onStop();
        ((CuriousItemAdapter) resultRecycler.getAdapter()).setMyActivity(null);
    }

    /**
     * GridLayoutManager extends LinearLayoutManager, so the cast holds. RecyclerView.NO_POSITION
     * (-1) is returned when nothing is visible.
     */
    private int getItemPosition() {
        LinearLayoutManager mLayoutManager = (LinearLayoutManager) resultRecycler.getLayoutManager();
        return mLayoutManager.findFirstVisibleItemPosition();
    }

    /**
     * Needs collection to be non-null; it is set only from the withCollection slot.
     */
    public void onEditorCollectionClick(View view) {
        Intent in = new Intent(this, HotIronDetailActivity.class);
        in.putExtra("editorID", collection.EditorId);
        view.getContext().startActivity(in);
    }

    /**
     * Re-attaches the activity dropped in onStop and redraws the rows, since the data may have
     * changed while the screen was hidden.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Analytics.trackScreen("Search Results");

        if (adapter != null) {
            adapter.setMyActivity(this);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Main loader. params must be non-null. request.SearchParams is the same object as params, so
     * the page fields written below stay on params and also reach updateMask and
     * NewSearchActivity. The filter button is hidden while the request runs and shown again, with
     * the new hit count, on success.
     */
    public void getResultFromParams() {
        final ProgressDialog dlg = showProgress();
        filterButton.setVisibility(View.GONE);

        PelnoVelAPI.BikeSearchSearchResultGet request = new PelnoVelAPI.BikeSearchSearchResultGet();
        request.CountryId = Api.countryId;
        request.LanguageId = Api.langaugeId;
        request.SearchParams = params;
        // A filter, sort or reset change starts again from the first page.
        if (this.isFiltering) {
            pageNumber = 1;
        }
        request.SearchParams.PageSize = pageSize;
        request.SearchParams.PageNum = pageNumber;

        // A filter, sort or reset change also refreshes the mask, so the tag header matches the
        // new params.
        if (this.isFiltering) {
            updateMask();
        }

        Api.send(request, new AsyncResult<PelnoVelAPI.BikeSearchSearchResultGetResponse>() {
            @Override
            public void success(PelnoVelAPI.BikeSearchSearchResultGetResponse response) {
                super.success(response);

                adapter.totalCount = response.Result.TotalCount;
                // The field copy feeds the scroll listener's "more pages" check, and the adapter
                // copy feeds the display.
                totalCount = response.Result.TotalCount;
                filterButton.setVisibility(View.VISIBLE);
                filterText.setText("Filtern (" + response.Result.TotalCount + ")");

                // Model tags are rebuilt only from a first-page response and never for seller or
                // collection views; restartRecycler forces the header row to rebind.
                if (response.Result.AvailableModels != null && !response.Result.AvailableModels.isEmpty() && !isSeller && !isCollection && pageNumber == 1) {
                    adapter.modelRecyclerItems = new TagItemAdapter(response.Result.AvailableModels, ResultsActivity.this);
                    restartRecycler();
                }

                // When not filtering, an empty or null page changes nothing. A filtering response
                // always replaces the list, with an empty list standing in for null Bikes.
                if ((isFiltering || (response.Result.Bikes != null && !response.Result.Bikes.isEmpty())) && resultRecycler.getAdapter() != null) {
                    // A filter change replaces the list, while paging appends to it. isFiltering
                    // is cleared once the replacing response has arrived.
                    if (isFiltering) {
                        // After a reset, the selected-tag header is hidden once, on the first page
                        // of the replacing response.
                        if (isNoSelected && pageNumber == 1) {
                            adapter.hasSelectedTags = false;
                            restartRecycler();
                        }
                        adapter.deleteAndAdd(response.Result.Bikes != null ? response.Result.Bikes : new ArrayList<PelnoVelAPI.BikeSearchResultEntry>());
                        isFiltering = false;
                    } else {
                        adapter.addAll(response.Result.Bikes);
                    }
                }

                if (response.Result.Tags != null && !response.Result.Tags.isEmpty()) {
                }

                // The dialog is cancelled only while the activity is not finishing.
                if (dlg != null && dlg.isShowing() && !isFinishing()) {
                    dlg.cancel();
                }

                // Re-enables load-more after any successful response, including one that added no
                // rows.
                canLoad = true;
            }

            @Override
            public void error(Exception e) {
                super.error(e);

                if(dlg != null && dlg.isShowing()) {
                    dlg.cancel();
                }

                showErrorMessage(e);
                canLoad = true;
                // Undoes the scroll listener's increment so the next scroll asks for the same page
                // again. While filtering, the page was already reset to 1 and is left alone.
                if (!isFiltering && pageNumber > 1) {
                    pageNumber -= 1;
                }
                adapter.totalCount = -2;
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Fetches the filter mask for the current params. On success it rebuilds selectedFilters from
     * the filters that have SelectedElements; slider filters are skipped there and rebuilt by
     * sliderFilters from the stored range strings instead. It then sets the adapter's hit count,
     * builds a new tag adapter and rebinds the list. A response with null Filters changes nothing,
     * and errors are ignored.
     */
    public void updateMask() {
        PelnoVelAPI.BikeSearchSearchMaskGet request = new PelnoVelAPI.BikeSearchSearchMaskGet();
        request.CountryId = Api.countryId;
        request.SearchParams = params;

        Api.send(request, new AsyncResult<PelnoVelAPI.BikeSearchSearchMaskGetResponse>() {
            @Override
            public void success(PelnoVelAPI.BikeSearchSearchMaskGetResponse response) {
                super.success(response);

                if (response.SearchMask.Filters != null) {
                    // A new list is built each time, so the tag adapter created in onCreate keeps
                    // its old list and is replaced below.
                    selectedFilters = new ArrayList<PelnoVelAPI.SearchFilter>();
                    for (PelnoVelAPI.SearchFilter filter : response.SearchMask.Filters) {
                        if (filter.SelectedElements != null && filter.FilterStyle != PelnoVelAPI.SearchFilterStyle.Slider) {
                            selectedFilters.add(filter);
                        }

                        sliderFilters(filter);
                    }

                    Log.d("SELECTED_FILTER", "Size: "+selectedFilters.size());

                    adapter.totalCount = response.SearchMask.HitCount;
                    adapter.tagRecyclerItems = new SelectedFilterTagAdapter(selectedFilters, ResultsActivity.this, true);
                    // Detaching and re-attaching the adapter makes the RecyclerView rebind every
                    // row, including the header built from the new tag adapter.
                    resultRecycler.setAdapter(null);
                    resultRecycler.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void error(Exception e) {
                super.error(e);
            }
        });
    }

    /**
     * Turns a stored range string into a single selected element and appends the filter to
     * selectedFilters, replacing any SelectedElements it had. Example: "1000 - 5000" for Price
     * splits on "-", formats both ends with Api.getNumberFormat() and adds the unit. "0 - 5000"
     * first becomes "bis " plus the formatted 5000; the split then finds no second part and
     * throws, and the catch keeps that text and adds the unit.
     */
    private void addSelectedSliderData(PelnoVelAPI.SearchFilter filter, String value) {
        filter.SelectedElements = new ArrayList<PelnoVelAPI.SearchFilterElement>();
        PelnoVelAPI.SearchFilterElement ele = new PelnoVelAPI.SearchFilterElement();

        if (value.startsWith("0 - ")) {
            try {
                String tmp = value;
                // Drops the leading "0 -"; the trim then removes the space, so "0 - 5000" leaves
                // "5000".
                tmp = tmp.substring(3);
                tmp = tmp.trim();

                value = "bis " + Api.getNumberFormat().format(Integer.valueOf(tmp));
            } catch (Exception e) {
                value = "bis " + value.substring(3) + "";
            }
        }

        ele.Name = value + " " + filter.Unit;

        // FirstRegistrationYear keeps its text unformatted, so years get no grouping separators.
        if (!filter.AssociatedFieldName.equals("FirstRegistrationYear")) {
            try {
                String[] split = value.split("-");
                split[0] = split[0].trim();
                split[1] = split[1].trim();
                ele.Name = Api.getNumberFormat().format(Integer.valueOf(split[0])) + " - " + Api.getNumberFormat().format(Integer.valueOf(split[1])) + " " + filter.Unit;
            } catch (Exception e) {
                ele.Name = value + " " + filter.Unit;
            }
        }

        ele.IsSelected = true;
        filter.SelectedElements.add(ele);
        selectedFilters.add(filter);
    }

    /**
     * Only slider-style filters are handled. For each known field name with a non-empty range in
     * params, addSelectedSliderData builds the selected element; other names are ignored. params
     * must be non-null.
     */
    public void sliderFilters(PelnoVelAPI.SearchFilter filter) {
        if (filter.FilterStyle != PelnoVelAPI.SearchFilterStyle.Slider) return;

        // This local name shadows the field but refers to the same object.
        PelnoVelAPI.BikeSearchParams params = this.params;

        switch (filter.AssociatedFieldName) {
            case "FirstRegistrationYear":
                if (params.FirstRegistrationYear != null && !params.FirstRegistrationYear.isEmpty()) {
                    addSelectedSliderData(filter, params.FirstRegistrationYear);
                }
                break;
            case "Mileage":
                if (params.Mileage != null && !params.Mileage.isEmpty()) {
                    addSelectedSliderData(filter, params.Mileage);
                }
                break;
            case "Power":
                if (params.Power != null && !params.Power.isEmpty()) {
                    addSelectedSliderData(filter, params.Power);
                }
                break;
            case "OnlineSince":
                if (params.OnlineSince != null && !params.OnlineSince.isEmpty()) {
                    addSelectedSliderData(filter, params.OnlineSince);
                }
                break;
            case "NumberOfPreowners":
                if (params.NumberOfPreowners != null && !params.NumberOfPreowners.isEmpty()) {
                    addSelectedSliderData(filter, params.NumberOfPreowners);
                }
                break;
            case "SeatHeight":
                if (params.SeatHeight != null && !params.SeatHeight.isEmpty()) {
                    addSelectedSliderData(filter, params.SeatHeight);
                }
                break;
            case "Weight":
                if (params.Weight != null && !params.Weight.isEmpty()) {
                    addSelectedSliderData(filter, params.Weight);
                }
                break;
            case "Price":
                if (params.Price != null && !params.Price.isEmpty()) {
                    addSelectedSliderData(filter, params.Price);
                }
                break;
            case "EngineSize":
                if (params.EngineSize != null && !params.EngineSize.isEmpty()) {
                    addSelectedSliderData(filter, params.EngineSize);
                }
                break;
            case "Torque":
                if (params.Torque != null && !params.Torque.isEmpty()) {
                    addSelectedSliderData(filter, params.Torque);
                }
                break;
        }
    }

    /**
     * Same detach and re-attach as in updateMask: the RecyclerView drops its views and rebinds all
     * rows, so header rows whose adapters were swapped are redrawn.
     */
    private void restartRecycler() {
        resultRecycler.setAdapter(null);
        resultRecycler.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_newsearch, menu);
        return true;
    }

    /**
     * Passes this activity's params object to the new search screen through its static slot.
     */
    public void openSearch(View v) {
        Analytics.searchRefineSearch();

        Intent intent = new Intent(this, NewSearchActivity.class);
        NewSearchActivity.withParams = this.params;
        startActivity(intent);
    }

    /**
     * Interface callback that does nothing on this screen.
     */
    @Override
    public void openFilterActivity(PelnoVelAPI.SearchFilter filter) {}

    /**
     * Interface callback that does nothing on this screen.
     */
    @Override
    public void openFilterDialog(PelnoVelAPI.SearchFilter filter) {}

    /**
     * Stores the raw range string in the matching params field and reloads from page 1. For
     * "Distance" the value is not stored; the range in kilometres is cleared instead. An unknown
     * field name changes nothing but still triggers a reload.
     */
    @Override
    public void submitSliderValue(PelnoVelAPI.SearchFilter filter, String value) {
        switch (filter.AssociatedFieldName) {
            case "FirstRegistrationYear":
                this.params.FirstRegistrationYear = value;
                break;
            case "Mileage":
                this.params.Mileage = value;
                break;
            case "Power":
                this.params.Power = value;
                break;
            case "Distance":
                this.params.RangeSearchKilometers = null;
                break;
            case "OnlineSince":
                this.params.OnlineSince = value;
                break;
            case "NumberOfPreowners":
                this.params.NumberOfPreowners = value;
                break;
            case "SeatHeight":
                this.params.SeatHeight = value;
                break;
            case "Weight":
                this.params.Weight = value;
                break;
            case "Price":
                this.params.Price = value;
                break;
            case "EngineSize":
                this.params.EngineSize = value;
                break;
            case "Torque":
                this.params.Torque = value;
                break;
        }

        isFiltering = true;
        getResultFromParams();
    }

    @Override
    public void additionalModel(String key, String value) {

    }

    /**
     * Removes the tapped element's value from the matching list and reloads from page 1; that list
     * must be non-null. Most cases use List.remove, which drops only the first equal entry.
     * Equipments, Models, Brands and BikeTypes go through removeAllOccurrences, which drops every
     * copy.
     */
    @Override
    public void updateMultiSelectFilter(PelnoVelAPI.SearchFilter filter, PelnoVelAPI.SearchFilterElement element) {
        String value = element.getValue();

        switch (filter.AssociatedFieldName) {
            case "Stroke":
                this.params.Stroke.remove(value);
                break;
            case "DriveTypes":
                this.params.DriveTypes.remove(value);
                break;
            case "EditorRecommendations":
                this.params.EditorRecommendations.remove(value);
                break;
            case "FuelTypes":
                this.params.FuelTypes.remove(value);
                break;
            case "DrivingLicenseClasses":
                this.params.DrivingLicenseClasses.remove(value);
                break;
            case "Equipments":
                this.params.Equipments = removeAllOccurrences(this.params.Equipments, value);
                break;
            case "Models":
                this.params.Models = removeAllOccurrences(this.params.Models, value);
                break;
            case "CylinderList":
                this.params.CylinderList.remove(value);
                break;
            case "Colors":
                this.params.Colors.remove(value);
                break;
            case "Brands":
                this.params.Brands = removeAllOccurrences(this.params.Brands, value);
                break;
            case "CustomizationType":
                this.params.CustomizationType.remove(value);
                break;
            case "BikeTypes":
                this.params.BikeTypes = removeAllOccurrences(this.params.BikeTypes, value);
                break;
            case "Miscellaneous":
                this.params.Miscellaneous.remove(value);
                break;
            case "TransmissionTypes":
                this.params.TransmissionTypes.remove(value);
                break;
            case "VehicleTypes":
                this.params.VehicleTypes.remove(value);
                break;
        }

        isFiltering = true;
        getResultFromParams();
    }

    /**
     * Works through a HashSet, so every copy of value goes, duplicates of other values collapse
     * and the order is not kept. Example: ["A","B","A","C"] minus "A" gives B and C in hash order.
     * It returns a new list, so callers must assign the result, and a null list throws from the
     * HashSet constructor.
     */
    private ArrayList<String> removeAllOccurrences(ArrayList<String> list, String value) {
        Set<String> hs = new HashSet<String>(list);
        hs.remove(value);
        ArrayList<String> tmp = new ArrayList<String>(hs);

        return tmp;
    }

    /**
     * Toggles SellerType: tapping the value already set clears it to "", and any other value
     * replaces it. Other field names only trigger the reload.
     */
    @Override
    public void updateDefaultFilter(PelnoVelAPI.SearchFilter filter, PelnoVelAPI.SearchFilterElement element) {
        String value = element.getValue();
        if ("SellerType".equals(filter.AssociatedFieldName)) {
            if (params.SellerType != null && params.SellerType.equals(value)) {
                params.SellerType = "";
            } else {
                params.SellerType = value;
            }
        }

        isFiltering = true;
        getResultFromParams();
    }

    /**
     * Asks for confirmation before clearing all filters. OK is wired as the negative button and
     * cancel as the neutral one. Confirming replaces params with an empty set, marks the reset
     * with isNoSelected, and reloads page 1.
     */
    @Override
    public void resetMask() {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.search_resetprompt)
                .setNeutralButton(R.string.cancel,null)
                .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        initParams();
                        isNoSelected = true;
                        isFiltering = true;
                        getResultFromParams();
                        Analytics.searchSelectReset();
                    }
                })
                .setCancelable(true)
                .create();

        dialog.show();
        customizeAlertDialog(dialog);
    }

    @Override
    public void onExpandClickScrollRecycler(int position) {}

    @Override
    public void recommendationFilter(PelnoVelAPI.SearchFilterElement e) {

    }
    /**
     * Returns true when any selected element's Value equals value, and false for a null filter or
     * a null element list. Each element's Value must be non-null for the comparison.
     */
    private boolean isSelectedValue(PelnoVelAPI.SearchFilter filter, String value) {
        if (filter == null || filter.SelectedElements == null) return false;

        for (PelnoVelAPI.SearchFilterElement ele : filter.SelectedElements) {
            if (ele.Value.equals(value)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Interface callback that does nothing on this screen.
     */
    @Override
    public void onDistanceChange(Integer max, Double latitude, Double longitude) {

    }

    /**
     * Builds a fresh params object with empty lists, empty strings for the text filters and null
     * for the page, coordinate, kilometre and seller fields. getResultFromParams fills the page
     * fields again before sending.
     */
    private void initParams() {
        this.params = new PelnoVelAPI.BikeSearchParams();

        this.initListParams();

        this.params.Price = "";
        this.params.SellerType = "";
        this.params.Torque = "";
        this.params.Weight = "";
        this.params.EngineSize = "";
        this.params.NumberOfPreowners = "";
        this.params.OnlineSince = "";
        this.params.FirstRegistrationYear = "";
        this.params.Mileage = "";
        this.params.NumberOfCylinders = "";
        this.params.PageNum = null;
        this.params.PageSize = null;
        this.params.RangeSearchPointLatitude = null;
        this.params.RangeSearchKilometers = null;
        this.params.Power = "";
        this.params.Query = "";
        this.params.RangeSearchCountry = "";
        this.params.RangeSearchPointLongitude = null;
        this.params.RangeSearchZip = "";
        this.params.SeatHeight = "";
        this.params.SellerId = null;
        this.params.SortColumnName = "";
        this.params.SortOrder = "";
    }

    /**
     * Gives each null list field an empty list and leaves existing lists alone. This lets the
     * remove calls in updateMultiSelectFilter and removeAllOccurrences work on a reset params
     * object.
     */
    private void initListParams() {
        if (this.params.BikeTypes == null) {
            this.params.BikeTypes = new ArrayList<String>();
        }
        if (this.params.Equipments == null) {
            this.params.Equipments = new ArrayList<String>();
        }
        if (this.params.Colors == null) {
            this.params.Colors = new ArrayList<String>();
        }
        if (this.params.Miscellaneous == null) {
            this.params.Miscellaneous = new ArrayList<String>();
        }
        if (this.params.VehicleTypes == null) {
            this.params.VehicleTypes = new ArrayList<String>();
        }
        if (this.params.CylinderList == null) {
            this.params.CylinderList = new ArrayList<String>();
        }
        if (this.params.Brands == null) {
            this.params.Brands = new ArrayList<String>();
        }
        if (this.params.TransmissionTypes == null) {
            this.params.TransmissionTypes = new ArrayList<String>();
        }
        if (this.params.CustomizationType == null) {
            this.params.CustomizationType = new ArrayList<String>();
        }
        if (this.params.DrivingLicenseClasses == null) {
            this.params.DrivingLicenseClasses = new ArrayList<String>();
        }
        if (this.params.Models == null) {
            this.params.Models = new ArrayList<String>();
        }
        if (this.params.FuelTypes == null) {
            this.params.FuelTypes = new ArrayList<String>();
        }
        if (this.params.DriveTypes == null) {
            this.params.DriveTypes = new ArrayList<String>();
        }
        if (this.params.Stroke == null) {
            this.params.Stroke = new ArrayList<String>();
        }
        if (this.params.EditorRecommendations == null) {
            this.params.EditorRecommendations = new ArrayList<String>();
        }
    }

    /**
     * True when every text and list filter is null or empty. The page, coordinate, kilometre, zip,
     * seller id and sort fields are not checked.
     */
    private boolean checkIfParamsAreEmpty() {
        return ((this.params.Price == null || this.params.Price.isEmpty()) &&
                (this.params.SellerType == null || this.params.SellerType.isEmpty()) &&
                (this.params.Torque == null || this.params.Torque.isEmpty()) &&
                (this.params.Weight == null || this.params.Weight.isEmpty()) &&
                (this.params.EngineSize == null || this.params.EngineSize.isEmpty()) &&
                (this.params.NumberOfPreowners == null || this.params.NumberOfPreowners.isEmpty()) &&
                (this.params.OnlineSince == null || this.params.OnlineSince.isEmpty()) &&
                (this.params.FirstRegistrationYear == null || this.params.FirstRegistrationYear.isEmpty()) &&
                (this.params.Mileage == null || this.params.Mileage.isEmpty()) &&
                (this.params.NumberOfCylinders == null || this.params.NumberOfCylinders.isEmpty()) &&
                (this.params.Power == null || this.params.Power.isEmpty()) &&
                (this.params.Query == null || this.params.Query.isEmpty()) &&
                (this.params.RangeSearchCountry == null || this.params.RangeSearchCountry.isEmpty()) &&
                (this.params.SeatHeight == null || this.params.SeatHeight.isEmpty()) &&
                (this.params.BikeTypes == null || this.params.BikeTypes.isEmpty()) &&
                (this.params.Equipments == null || this.params.Equipments.isEmpty()) &&
                (this.params.Colors == null || this.params.Colors.isEmpty()) &&
                (this.params.Miscellaneous == null || this.params.Miscellaneous.isEmpty()) &&
                (this.params.VehicleTypes == null || this.params.VehicleTypes.isEmpty()) &&
                (this.params.CylinderList == null || this.params.CylinderList.isEmpty()) &&
                (this.params.Brands == null || this.params.Brands.isEmpty()) &&
                (this.params.TransmissionTypes == null || this.params.TransmissionTypes.isEmpty()) &&
                (this.params.CustomizationType == null || this.params.CustomizationType.isEmpty()) &&
                (this.params.DrivingLicenseClasses == null || this.params.DrivingLicenseClasses.isEmpty()) &&
                (this.params.Models == null || this.params.Models.isEmpty()) &&
                (this.params.FuelTypes == null || this.params.FuelTypes.isEmpty()) &&
                (this.params.DriveTypes == null || this.params.DriveTypes.isEmpty()) &&
                (this.params.Stroke == null || this.params.Stroke.isEmpty()) &&
                (this.params.EditorRecommendations == null || this.params.EditorRecommendations.isEmpty()));
    }

    /**
     * Builds the selector items from sorts. An entry with a column gives an ascending and a
     * descending item; the relevance entry gives a single plain item. With the six entries above,
     * relevance is id 0, name is 2/3, price 4/5, mileage 6/7, registration 8/9 and online 10/11,
     * for 11 items in all. The ids are the same on every run, so selectedSortId still marks the
     * right item.
     */
    @Override
    public void onSortClick()
    {
        ArrayList<PelnoVelAPI.NameAndId> items = new ArrayList<>();
        int counter = 0;

        for (int i = 0; i < sorts.size(); i++)
        {
            PelnoVelAPI.NameAndId aItem = new PelnoVelAPI.NameAndId(), dItem;
            aItem.Id = counter++;
            aItem.Name = sorts.get(i)[0] + " " + getString(R.string.results_ascending);
            items.add(aItem);

            if (!sorts.get(i)[1].isEmpty())
            {
                columns.put(aItem.Name, new SortPair(sorts.get(i)[1], "asc", sorts.get(i)[2]));
                dItem = new PelnoVelAPI.NameAndId();
                dItem.Id = counter++;
                dItem.Name = sorts.get(i)[0] + " " + getString(R.string.results_descending);
                items.add(dItem);
                columns.put(dItem.Name, new SortPair(sorts.get(i)[1], "desc", sorts.get(i)[2]));
            }
            else
            {
                // Ids advance by two per sort entry, even without a descending item
                counter++;
                aItem.Name = sorts.get(i)[0];
                columns.put(aItem.Name, new SortPair(sorts.get(i)[1], "asc", sorts.get(i)[2]));
            }
        }

        // The item list goes through the selector's static slot, and the extras set up a sort-mode
        // selection with the current choice marked.
        SearchSelectorActivity.withSellItems = items;
        Intent intent = new Intent(this, SearchSelectorActivity.class);
        intent.putExtra("associateName", "selling");
        intent.putExtra("selected", selectedSortId);
        intent.putExtra("sort", true);
        intent.putExtra("title", "Sort");
        startActivityForResult(intent, REQUEST_CODE_SORT);
    }

    /**
     * Handles only RESULT_OK for the sort request, where data must be non-null. A returned name
     * that maps to a non-empty column sets the order and column. A missing or unknown name, or the
     * relevance choice, clears both. Either way the list reloads from page 1.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK)
        {
            String name;
            if (requestCode == REQUEST_CODE_SORT)
            {
                name = data.getStringExtra("name");
                selectedSortId = data.getIntExtra("value", -1);
                if (name != null && !name.isEmpty() && columns.containsKey(name) && !columns.get(name).column.isEmpty())
                {
                    Analytics.searchChangeSort(name);

                    this.params.SortOrder = columns.get(name).order;
                    this.params.SortColumnName = columns.get(name).column;

                    isFiltering = true;
                    getResultFromParams();
                }
                else
                {
                    this.params.SortOrder = "";
                    this.params.SortColumnName = "";

                    isFiltering = true;
                    getResultFromParams();
                }
            }
        }
    }

    /**
     * Interface callback that does nothing on this screen.
     */
    @Override
    public void onSortChange(int selectedEntry, String selectedValue) {}

    // Klasse fuer Sortierung
    public class SortPair
    {
        /**
         * API sort column name; empty for the relevance choice.
         */
        public String column;
        /**
         * Either "asc" or "desc", as set by onSortClick.
         */
        public String order;
        public String shortname;

        public SortPair(String column, String order, String shortname)
        {
            this.column = column;
            this.order = order;
            this.shortname = shortname;
        }

        /**
         * Appends ▲ for "asc" and ▼ for anything else. For example, a price pair with "desc" gives
         * its short label followed by ▼. order must be non-null.
         */
        public String getShortName()
        {
            return shortname + (order.equals("asc") ? "▲" : "▼");
        }
    }
}
