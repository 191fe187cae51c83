/*
 * Builds a filter screen from the search mask the server returns for the current params, and
 * rebuilds it each time the params change. The params live in prevParams and the range selections
 * in sliders. getMask sends them, parseMask turns the reply into one adapter per filter plus the
 * chosen-value tags and the hit count, and FilterListAdapter lays those adapters out as rows.
 * Every RESULT_OK from a picker replaces the params and reloads the mask, which redraws
 * everything. Submitting hands the params and the selected filters to ResultsActivity through its
 * statics.
 */
package com.pelmeren.marketplace;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.pelmeren.marketplace.api.Api;
import com.pelmeren.marketplace.api.PelnoVelAPI;
import com.pelmeren.marketplace.model.SearchCheckedTag;
import com.pelmeren.marketplace.support.Analytics;
import com.pelmeren.marketplace.support.ColorTagAdapter;
import com.pelmeren.marketplace.support.MyActivity;
import com.pelmeren.marketplace.support.SearchCheckItemAdapter;
import com.pelmeren.marketplace.support.SearchItemAdapter;
import com.pelmeren.marketplace.support.TagItemAdapter;
import com.pelmeren.marketplace.support.TagSearchItemAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.pelnovel.client.AsyncResult;

/**
 * The older filter search: lists every filter of the search mask, keeps the chosen values as tags
 * and shows the live hit count on the submit button, which opens ResultsActivity. Colours are
 * picked from chips, multi-select filters are ticked in place (five at most, the rest through
 * SearchSelectorActivity), range filters open SearchRangeActivity and the others
 * SearchSelectorActivity. Those screens and the adapters edit prevParams, sliders and filterText
 * of this activity and hand them back through withParams / withSliders.
 */
public class SearchActivity extends MyActivity {

    /**
     * How a mask reply is used (NewSearchActivity.parseMask): NORMAL shows it in full, COUNT takes
     * the hit count and then the saved-search models, SPION is a saved-search mask.
     */
    public enum SearchFlag {
        NORMAL, COUNT, SPION
    }

    /**
     * Request code that onActivityResult compares against to recognise the reply of the price
     * picker.
     */
    private static final int PRICE_REQ = 353;

    @BindView(R.id.search_list)
    ListView lv;
    @BindView(R.id.search_submitbtn_text)
    TextView submitBtnText;

    public RecyclerView tagSearchRecycler;
    public TagSearchItemAdapter selectedTagAdapter;

    // Set by the caller (or by a picker returning here) before this activity reads them
    public static PelnoVelAPI.BikeSearchParams withParams = null;
    public static Map<String, String> withSliders = null;
    public static ArrayList<PelnoVelAPI.BrandAndModelAndCount> autosuggestModels = new ArrayList<>();

    /**
     * The params that both the mask and the results are built from; after initListParams none of
     * its lists is null.
     */
    public PelnoVelAPI.BikeSearchParams prevParams;
    // Range filters: field name -> "min - max unit" as shown
    public Map<String, String> sliders = new HashMap<>();
    // Field name -> summary shown under the filter's row
    public Map<String, String> filterText = new HashMap<>();

    /**
     * parseMask rebuilds filters and filterAdapters together, one adapter per filter in the same
     * order, which lets FilterListAdapter index both lists by row.
     */
    private ArrayList<PelnoVelAPI.SearchFilter> filters = new ArrayList<>();
    /**
     * Non-range filters with at least one selected element; these are handed to ResultsActivity on
     * submit.
     */
    private ArrayList<PelnoVelAPI.SearchFilter> selectedFilters = new ArrayList<>();
    private ArrayList<RecyclerView.Adapter> filterAdapters = new ArrayList<>();
    private FilterListAdapter filterListAdapter;
    /**
     * Hit count of the last mask. It stays zero until a mask arrives, and is also zero when a mask
     * has no count.
     */
    private int prevHitCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        super.fixTabbar(1);
        setTitle(getString(R.string.search_old_title));

        // Each static is read once and then cleared, so a later launch without a handoff starts
        // from empty params and an empty sliders map.
        if (withParams != null) {
            prevParams = withParams;
            withParams = null;
        } else {
            prevParams = new PelnoVelAPI.BikeSearchParams();
        }
        if (withSliders != null) {
            sliders = withSliders;
            withSliders = null;
        }
        // Must run before the tag adapter or the mask reply can touch the lists.
        initListParams();

        selectedTagAdapter = new TagSearchItemAdapter(new ArrayList<SearchCheckedTag>(), this);
        // Closing a tag edits prevParams and reloads the mask
        selectedTagAdapter.setMainHomeSearch(true);
        tagSearchRecycler = findViewById(R.id.search_selected_tags);
        tagSearchRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        tagSearchRecycler.setAdapter(selectedTagAdapter);

        filterListAdapter = new FilterListAdapter();
        lv.setAdapter(filterListAdapter);

        // The filter list stays empty until this first reply arrives.
        getMask();
    }

    /**
     * The adapters add to and remove from these lists directly, so none may be null.
     */
    private void initListParams() {
        if (prevParams.BikeTypes == null) prevParams.BikeTypes = new ArrayList<>();
        if (prevParams.Brands == null) prevParams.Brands = new ArrayList<>();
        if (prevParams.Models == null) prevParams.Models = new ArrayList<>();
        if (prevParams.Colors == null) prevParams.Colors = new ArrayList<>();
        if (prevParams.Equipments == null) prevParams.Equipments = new ArrayList<>();
        if (prevParams.Miscellaneous == null) prevParams.Miscellaneous = new ArrayList<>();
        if (prevParams.VehicleTypes == null) prevParams.VehicleTypes = new ArrayList<>();
        if (prevParams.CylinderList == null) prevParams.CylinderList = new ArrayList<>();
        if (prevParams.TransmissionTypes == null) prevParams.TransmissionTypes = new ArrayList<>();
        if (prevParams.CustomizationType == null) prevParams.CustomizationType = new ArrayList<>();
        if (prevParams.DrivingLicenseClasses == null) prevParams.DrivingLicenseClasses = new ArrayList<>();
        if (prevParams.FuelTypes == null) prevParams.FuelTypes = new ArrayList<>();
        if (prevParams.DriveTypes == null) prevParams.DriveTypes = new ArrayList<>();
        if (prevParams.Stroke == null) prevParams.Stroke = new ArrayList<>();
        if (prevParams.EditorRecommendations == null) prevParams.EditorRecommendations = new ArrayList<>();
    }

    /**
     * A copy of the current params for a picker to edit; it comes back through withParams.
     */
    public PelnoVelAPI.BikeSearchParams cloneParams() {
        // Delegates to the one-argument cloneParams, the same call openResultActivity uses.
        return cloneParams(prevParams);
    }

    /**
     * Asks the server for the mask of the current params: the filters with their values and the
     * hit count.
     */
    public void getMask() {
        ProgressDialog dlg = showProgress();
        PelnoVelAPI.BikeSearchSearchMaskGet mSearch = new PelnoVelAPI.BikeSearchSearchMaskGet();
        mSearch.CountryId = Api.countryId;
        mSearch.SearchParams = prevParams;
        // The dialog is closed only while it is still showing and the activity is not finishing,
        // because the reply can arrive after the user has left.
        Api.send(mSearch, new AsyncResult<PelnoVelAPI.BikeSearchSearchMaskGetResponse>() {
            @Override
            public void success(PelnoVelAPI.BikeSearchSearchMaskGetResponse maskSearch) {
                super.success(maskSearch);
                parseMask(maskSearch.SearchMask);
                if (dlg != null && dlg.isShowing() && !isFinishing()) {
                    dlg.cancel();
                }
            }

            @Override
            public void error(Exception error) {
                super.error(error);
                if (dlg != null && dlg.isShowing() && !isFinishing()) {
                    dlg.cancel();
                }
                // On error the previous filters, tags and count stay on screen.
                showErrorMessage(error);
            }
        });
    }

    private void parseMask(PelnoVelAPI.BikeSearchMask mask) {
        // A reply without a mask changes nothing, not even the hit count.
        if (mask == null) {
            return;
        }
        // Example: a HitCount of 1234 is formatted by Api.getNumberFormat and put into the submit
        // label; a null count shows 0.
        prevHitCount = mask.HitCount == null ? 0 : mask.HitCount;
        submitBtnText.setText(getString(R.string.search_old_submit, Api.getNumberFormat().format(prevHitCount)));

        filters = mask.Filters != null ? mask.Filters : new ArrayList<PelnoVelAPI.SearchFilter>();
        selectedFilters = new ArrayList<>();
        // Cleared because each mask rebuilds every summary; a filter that is no longer selected
        // must lose its old text.
        filterText.clear();
        filterAdapters = new ArrayList<>();
        ArrayList<SearchCheckedTag> tags = new ArrayList<>();

        for (PelnoVelAPI.SearchFilter filter : filters) {
            String field = filter.AssociatedFieldName;

            // Range filters are never added to selectedFilters. Their tag and summary show the
            // stored display text, not server elements.
            if (filter.FilterStyle == PelnoVelAPI.SearchFilterStyle.Slider) {
                // Range values are known only from what SearchRangeActivity stored in sliders
                if (sliders.containsKey(field)) {
                    filterText.put(field, sliders.get(field));
                    tags.add(newTag(field, sliders.get(field), null));
                }
            } else if (filter.SelectedElements != null && !filter.SelectedElements.isEmpty()) {
                selectedFilters.add(filter);
                ArrayList<String> names = new ArrayList<>();
                // Each selected element produces one tag named by its Value, while the row summary
                // joins the Names. Example: two elements named A and B give two tags and the
                // summary "A, B".
                for (PelnoVelAPI.SearchFilterElement element : filter.SelectedElements) {
                    names.add(element.Name);
                    tags.add(newTag(field, element.Value, element));
                }
                filterText.put(field, TextUtils.join(", ", names));
            }

            // Every filter gets an adapter, selected or not, which keeps filters and
            // filterAdapters the same length.
            filterAdapters.add(filterAdapter(filter));
        }

        // The Models picker offers the mask's similar models
        if (mask.AdditionalModelNames != null && !mask.AdditionalModelNames.isEmpty()) {
            // When the mask has no additional models, the static keeps whatever was set before.
            SearchSelectorActivity.withAdditionalModelTags = new TagItemAdapter(mask.AdditionalModelNames, true);
        }

        // The tags are swapped in one step after the loop, and then the list redraws against the
        // new adapters.
        selectedTagAdapter.clearAndAddAll(tags);
        filterListAdapter.notifyDataSetChanged();
    }

    private SearchCheckedTag newTag(String field, String name, PelnoVelAPI.SearchFilterElement element) {
        SearchCheckedTag tag = new SearchCheckedTag(field, new PelnoVelAPI.BikeSearchTag());
        tag.tag.Name = name;
        tag.item = element;
        return tag;
    }

    /**
     * Colours as chips of the values not yet chosen, multi-select filters as tick lists of chosen
     * and open values, every other filter as one row that opens its picker.
     */
    private RecyclerView.Adapter filterAdapter(PelnoVelAPI.SearchFilter filter) {
        ArrayList<PelnoVelAPI.SearchFilterElement> elements = new ArrayList<>();

        // The Colors check comes first, so a colour filter becomes chips whatever its style. A
        // colour filter with no Elements falls through to the style checks.
        if ("Colors".equals(filter.AssociatedFieldName) && filter.Elements != null) {
            return new ColorTagAdapter(filter.Elements, this);
        }

        if (filter.FilterStyle == PelnoVelAPI.SearchFilterStyle.MultiSelect) {
            // Selected elements come first, then Elements, so the chosen values head the tick
            // list.
            if (filter.SelectedElements != null) {
                elements.addAll(filter.SelectedElements);
            }
            if (filter.Elements != null) {
                elements.addAll(filter.Elements);
            }
            SearchCheckItemAdapter checkAdapter = new SearchCheckItemAdapter(elements, this);
            checkAdapter.setAssociateName(filter.AssociatedFieldName);
            return checkAdapter;
        }

        // Slider, Default and a null style all end up here, as a one-item list holding the filter
        // itself.
        ArrayList<PelnoVelAPI.SearchFilter> single = new ArrayList<>();
        single.add(filter);
        return new SearchItemAdapter(single, this);
    }

    /**
     * Opens the results of the current params when the submit button is tapped.
     */
    public void openResultActivity(View v) {
        Intent i = new Intent(this, ResultsActivity.class);
        // The count shown on the button is passed on. The selected filters are copied into a new
        // list before they are handed over.
        i.putExtra("totalCount", prevHitCount);
        ResultsActivity.withAPIParams = cloneParams(prevParams);
        ResultsActivity.withSelectedFilters = new ArrayList<>(selectedFilters);
        Analytics.searchOpenResults();
        startActivity(i);
    }

    /**
     * Every picker answers RESULT_OK with the edited params in withParams (range pickers also with
     * withSliders). The price range comes back only as the "values" extra.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves both the params and the mask untouched.
        if (resultCode != RESULT_OK) {
            return;
        }

        if (withParams != null) {
            prevParams = withParams;
            withParams = null;
            // The picker's params replace the current ones outright, so initListParams must run
            // again for any list the picker left null.
            initListParams();
        }
        if (withSliders != null) {
            sliders = withSliders;
            withSliders = null;
        }

        // SearchRangeActivity sets no param for "Price" itself
        ArrayList<String> values = data != null ? data.getStringArrayListExtra("values") : null;
        // Only the first value is used. It becomes the Price param and also its display text in
        // sliders under "Price", so the next parseMask shows it for a slider filter whose field is
        // Price.
        if (requestCode == PRICE_REQ && values != null && !values.isEmpty()) {
            String value = values.get(0);
            prevParams.Price = value;
            sliders.put("Price", value);
        }

        // The mask is reloaded even when nothing was handed back, so the filters, tags and count
        // reflect whatever the picker changed.
        getMask();
    }

    /**
     * One list row per mask filter: a title (not for single rows, which show the filter's name
     * themselves) above a list driven by that filter's adapter.
     */
    private class FilterListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Counts the adapters, while getItem and getView index filters; parseMask fills both
            // lists together, so they stay the same size.
            return filterAdapters.size();
        }

        @Override
        public Object getItem(int position) {
            return filters.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_filter_section, parent, false);
            }
            TextView title = view.findViewById(R.id.search_section_title);
            RecyclerView recycler = view.findViewById(R.id.search_section_recycler);

            RecyclerView.Adapter adapter = filterAdapters.get(position);
            // A recycled row that is already bound to this adapter is returned as it is, so its
            // layout manager and adapter are not replaced on every scroll.
            if (recycler.getAdapter() == adapter) {
                return view;
            }
            title.setText(filters.get(position).Name);
            title.setVisibility(adapter instanceof SearchItemAdapter ? View.GONE : View.VISIBLE);

            // Colour chips scroll sideways, while tick lists and single rows stack vertically.
            // Nested scrolling is turned off so the inner list does not compete with the outer
            // ListView.
            recycler.setLayoutManager(new LinearLayoutManager(SearchActivity.this,
                    adapter instanceof ColorTagAdapter ? RecyclerView.HORIZONTAL : RecyclerView.VERTICAL, false));
            recycler.setNestedScrollingEnabled(false);
            recycler.setAdapter(adapter);
            return view;
        }
    }
}
