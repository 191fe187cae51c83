/*
 * Lets the user pick values for one multi-select search filter (brands, models, bike types or
 * equipments) and edit a set of search parameters to match. The filter and the current parameters
 * come in through the static withFilter and withParams fields, which onCreate reads and then
 * clears, so a caller sets them just before starting the activity. Each element tap adds or
 * removes a value in prevParams and calls updateMask. updateMask asks the server for a new search
 * mask, takes the matching filter from the response as the shown filter, and refreshes the hit
 * count, the selected-tag row and the similar-models section. Submitting passes
 * cloneParams(prevParams) to NewSearchActivity.withParams and finishes with result -1.
 */
package com.pelmeren.marketplace.support.search;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.pelmeren.marketplace.App;
import com.pelmeren.marketplace.HomeActivity;
import com.pelmeren.marketplace.NewSearchActivity;
import com.pelmeren.marketplace.R;
import com.pelmeren.marketplace.api.Api;
import com.pelmeren.marketplace.api.PelnoVelAPI;
import com.pelmeren.marketplace.api.PelnoVelAPI.BikeSearchParams;
import com.pelmeren.marketplace.api.PelnoVelAPI.BikeSearchSearchMaskGet;
import com.pelmeren.marketplace.api.PelnoVelAPI.BikeSearchSearchMaskGetResponse;
import com.pelmeren.marketplace.api.PelnoVelAPI.SearchFilter;
import com.pelmeren.marketplace.api.PelnoVelAPI.SearchFilterElement;
import com.pelmeren.marketplace.support.Analytics;
import com.pelmeren.marketplace.support.BoldTextview;
import com.pelmeren.marketplace.support.CustomEditText;
import com.pelmeren.marketplace.support.DrawableClickListener;
import com.pelmeren.marketplace.support.MyActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import net.pelnovel.client.AsyncResult;

/**
 * Receives FilterListener callbacks from the list adapters. Only updateMultiSelectFilter,
 * resetMask and additionalModel change state here; the other callbacks have empty bodies.
 */
public class FilterActivity extends MyActivity implements FilterListener {

    @BindView(R.id.filter_title)
    BoldTextview filterTitle;

    @BindView(R.id.filter_confirm)
    Button filterConfirm;

    @BindView(R.id.filter_search)
    CustomEditText searchBar;

    @BindView(R.id.filter_selected_recycler)
    RecyclerView selectedElementsRecycler;

    @BindView(R.id.filter_topseller)
    TextView topsellerLabel;

    @BindView(R.id.filter_elements_recycler)
    RecyclerView elementsRecycler;

    @BindView(R.id.filter_similiar_models_context)
    LinearLayout similiarModelsContext;

    @BindView(R.id.filter_similiar_title)
    BoldTextview similiarTitle;

    @BindView(R.id.filter_similar_recycler)
    RecyclerView similiarRecycler;

    @BindView(R.id.filter_submit_button)
    Button submitButton;

    @BindView(R.id.filter_search_shadow)
    View searchShadow;


    FilterItemAdapter filterAdapter;
    /**
     * The filter being shown. After each mask response it is replaced by the server's filter with
     * the same AssociatedFieldName.
     */
    public SearchFilter filter = new SearchFilter();

    /**
     * Search parameters that the selection callbacks edit in place and that go out with every mask
     * request.
     */
    private BikeSearchParams prevParams = new BikeSearchParams();

    /**
     * Rebuilt on each mask response and holds at most the one matching filter; it feeds the
     * horizontal tag row.
     */
    public ArrayList<SearchFilter> selectedFilters = new ArrayList<>();
    private boolean hasSelected = false;
    /**
     * True only when the shown filter is Models and the last response had additional model names.
     * Search mode reads it to decide whether to hide and restore the similar-models section.
     */
    private boolean hasAdditionalModels;
    /**
     * Tracks whether the search bar has focus, so the first back press only leaves search mode.
     */
    private boolean isSearch = false;
    private ProgressDialog dlg = null;
    private  String filterName= "" ;
    private String filterPlaceholder = "" ;
    /**
     * Handoff slots that a caller fills before starting the activity. onCreate takes each value
     * and resets it to null.
     */
    public static PelnoVelAPI.SearchFilter withFilter = null;
    public static PelnoVelAPI.BikeSearchParams withParams = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);
        super.fixTabbar();
        getSupportActionBar().hide();

        // Clearing the slots means a later start without new values falls back to a fresh
        // SearchFilter and a fresh BikeSearchParams.
        if (FilterActivity.withFilter != null){
            this.filter = FilterActivity.withFilter;
            FilterActivity.withFilter = null;
        }
        if (FilterActivity.withParams != null){
            this.prevParams = FilterActivity.withParams;
            FilterActivity.withParams = null;
        }

        // Shows a hit count passed by the caller until a mask response replaces it. The default of
        // 0 is never used, because hasExtra is checked first.
        if (getIntent().hasExtra("hit")) {
            String hit = Api.getNumberFormat().format(getIntent().getIntExtra("hit", 0));
            submitButton.setText("Übernehmen (" + hit + ")");
        }

        if (this.filter.SelectedElements != null && !this.filter.SelectedElements.isEmpty()) {
            hasSelected = true;
        }

        // nothing selected yet: list top entries first
        if (!hasSelected) {
            // Puts top entries ahead of the rest and keeps the order inside each group. For
            // example, [A, B*, C, D*] with * marking top entries becomes [B*, D*, A, C]. A null
            // Elements list ends up as an empty list.
            ArrayList<SearchFilterElement> topEntries = new ArrayList<>();
            ArrayList<SearchFilterElement> ungroupedEntries = new ArrayList<>();
            if (this.filter.Elements != null) {
                for (SearchFilterElement element : this.filter.Elements) {
                    if (element.IsTopEntry != null && element.IsTopEntry) {
                        topEntries.add(element);
                    } else {
                        ungroupedEntries.add(element);
                    }
                }
            }
            this.filter.Elements = topEntries;
            this.filter.Elements.addAll(ungroupedEntries);
        }
        // The adapter must exist before updateMask, because the response handler calls
        // filterAdapter.checkSelected and setFilter.
        initRecyclers();

        // A mask is requested when something is already selected, or when the filter's Name is
        // "Modell" even with nothing selected.
        if (hasSelected) {
            updateMask();
        }
        if (filter.Name.equals("Modell") && !hasSelected) {
            updateMask();
        }

        if (filter != null) {

            // Picks the title and search hint from the field name. Any other field name leaves
            // both at their initial values.
            switch (filter.AssociatedFieldName) {
                case "Brands":
                    this.filterName = "Marken wählen";
                    this.filterPlaceholder = "Marken filtern";
                    break;
                case "Models":
                    this.filterName = "Modell wählen";
                    this.filterPlaceholder = "Modell filtern";
                    break;
                case "BikeTypes":
                    this.filterName = "Biketyp wählen";
                    this.filterPlaceholder = "Biketyp filtern";
                    break;
                case "Equipments":
                    this.filterName = "Ausstattung wählen";
                    this.filterPlaceholder = "Ausstattung filtern";
                    break;
            }
            filterTitle.setText(this.filterName);
            searchBar.setHint(this.filterPlaceholder);
        }

        // The top-seller label shows only while nothing is selected; updateMask sets it again
        // after each response.
        topsellerLabel.setVisibility(hasSelected ? View.GONE : View.VISIBLE);

        searchBar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Each keystroke narrows the element list through the adapter's Filter.
                filterAdapter.getFilter().filter(charSequence);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        searchBar.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean has) {
                visibilityOnSearchFocus(has);
            }
        });

        searchBar.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's Done action hides the keyboard and submits, the same as the
                // submit button. Other actions are left to the default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchBar.getWindowToken(), 0);
                    onSubmit(null);
                    return true;
                }
                return false;
            }
        });
    }

    private void initRecyclers() {
        // The adapter starts on the initial filter; updateMask can later hand it the server's
        // filter through setFilter.
        filterAdapter = new FilterItemAdapter(this, this.filter);
        DividerItemDecoration itemDecorator = new DividerItemDecoration(this,
                DividerItemDecoration.VERTICAL);
        itemDecorator.setDrawable(ContextCompat.getDrawable(getBaseContext(),
                R.drawable.item_decorator));
        elementsRecycler.setLayoutManager(new LinearLayoutManager(this));
        elementsRecycler.addItemDecoration(itemDecorator);
        elementsRecycler.setAdapter(filterAdapter);
    }

    private void updateTags() {
        selectedElementsRecycler.setVisibility(hasSelected ? View.VISIBLE : View.GONE);
        if (hasSelected) {
            // A new tag adapter is built on every call over the freshly rebuilt selectedFilters
            // list.
            selectedAdapter = new SelectedFilterTagAdapter(selectedFilters, this);
            selectedElementsRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            selectedElementsRecycler.setAdapter(selectedAdapter);
        }
    }

    /**
     * view is null when onSubmit is called from the keyboard Done action, so the search bar's
     * window token is used to hide the keyboard.
     */
    public void onSubmit(View view) {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view != null ? view.getWindowToken() : searchBar.getWindowToken(), 0);
        NewSearchActivity.withParams = cloneParams(prevParams);
        // -1 is the value of Activity.RESULT_OK.
        this.setResult(-1, new Intent());
        finish();
    }

    SelectedFilterTagAdapter selectedAdapter;

    /**
     * Shows a progress dialog and posts the country id with the live prevParams object. All UI
     * updates happen in the success callback.
     */
    public void updateMask() {
        dlg = showProgress();
        dlg.show();
        BikeSearchSearchMaskGet maskPost = new BikeSearchSearchMaskGet();

        maskPost.CountryId = Api.countryId;
        maskPost.SearchParams = prevParams;
        Api.send(maskPost, new AsyncResult<BikeSearchSearchMaskGetResponse>() {
            @Override
            public void success(BikeSearchSearchMaskGetResponse searchMaskGetResponse) {
                super.success(searchMaskGetResponse);
                try {
                    // A new list on each response, so tags from an earlier response never build
                    // up.
                    selectedFilters = new ArrayList<>();
                    String hit = Api.getNumberFormat().format(searchMaskGetResponse.SearchMask.HitCount);
                    submitButton.setText("Übernehmen (" + hit + ")");
                    // Similar models are offered only for the Models filter and only when the
                    // response lists at least one name.
                    hasAdditionalModels = FilterActivity.this.filter.AssociatedFieldName.equals("Models") && (searchMaskGetResponse.SearchMask.AdditionalModelNames != null && !searchMaskGetResponse.SearchMask.AdditionalModelNames.isEmpty());
                    if (hasAdditionalModels) {
                        similiarModelsContext.setVisibility(View.VISIBLE);
                        similiarRecycler.setAdapter(new ModelAdditionalTagAdapter(searchMaskGetResponse.SearchMask.AdditionalModelNames, FilterActivity.this));
                    } else {
                        similiarModelsContext.setVisibility(View.GONE);
                    }
                    // Uses the first response filter whose AssociatedFieldName matches the shown
                    // filter, and ignores the rest.
                    for (SearchFilter item : searchMaskGetResponse.SearchMask.Filters) {
                        if (item.AssociatedFieldName.equals(FilterActivity.this.filter.AssociatedFieldName)) {
                            // wasSelected keeps the state from before this response. The adapter
                            // gets the reordered filter through setFilter only when the state goes
                            // from some selections to none.
                            boolean wasSelected = hasSelected;
                            hasSelected = item.SelectedElements != null && !item.SelectedElements.isEmpty();
                            if (!hasSelected) {
                                ArrayList<SearchFilterElement> topEntries = new ArrayList<>();
                                ArrayList<SearchFilterElement> ungroupedEntries = new ArrayList<>();
                                for (SearchFilterElement element : item.Elements) {
                                    if (element.IsTopEntry != null && element.IsTopEntry) {
                                        topEntries.add(element);
                                    } else {
                                        ungroupedEntries.add(element);
                                    }
                                }
                                item.Elements = topEntries;
                                item.Elements.addAll(ungroupedEntries);
                                if (wasSelected) {
                                    filterAdapter.setFilter(item);
                                }
                            }

                            selectedFilters.add(item);

                            // Each later selection check (isSelectedValue) reads this server
                            // filter, so add versus remove follows the last response.
                            FilterActivity.this.filter = item;
                            FilterActivity.this.filterAdapter.checkSelected(item.SelectedElements);
                            break;
                        }
                    }
                    topsellerLabel.setVisibility(hasSelected ? View.GONE : View.VISIBLE);
                    updateTags();
                    // The dismissal after the try also runs when the handler throws part-way. The
                    // isShowing check makes the second call do nothing once the dialog is closed,
                    // and isFinishing avoids touching a closing window.
                    if (dlg != null && dlg.isShowing() && !isFinishing()) {
                        dlg.dismiss();
                        dlg.cancel();
                    }
                } catch (Exception ex) {

                }
                if (dlg != null && dlg.isShowing() && !isFinishing()) {
                    dlg.dismiss();
                    dlg.cancel();
                }
            }

            @Override
            public void error(Exception ex) {
                super.error(ex);
                if (dlg != null && dlg.isShowing() && !isFinishing()) {
                    dlg.dismiss();
                    dlg.cancel();
                }
            }
        });
    }

    @Override
    public void updateDefaultFilter(SearchFilter parentFilter, SearchFilterElement selectedElement) {

    }

    @Override
    public void updateMultiSelectFilter(SearchFilter parentFilter, SearchFilterElement selectedElement) {
        // A value already in the shown filter's SelectedElements is removed, and any other value
        // is appended. For example, with Brands [X], tapping an unselected Y gives [X, Y], and
        // tapping the selected X gives [Y].
        String value = selectedElement.getValue();

        boolean isRemove = isSelectedValue(FilterActivity.this.filter, value);

        switch (parentFilter.AssociatedFieldName) {
            case "Brands":
                // Analytics receives the list as it was before this tap, joined with ", ". For
                // BikeTypes it is logged only when a value is added.
                Analytics.searchSelectBrand(TextUtils.join(", ", prevParams.Brands));
                if (!isRemove) {
                    prevParams.Brands.add(value);
                } else {
                    prevParams.Brands = removeAllOccurrences(prevParams.Brands, value);
                }
                break;
            case "Models":
                Analytics.searchSelectModel(TextUtils.join(", ", prevParams.Models));
                if (!isRemove) {
                    prevParams.Models.add(value);
                } else {
                    prevParams.Models = removeAllOccurrences(prevParams.Models, value);
                }
                break;
            case "BikeTypes":
                if (!isRemove) {
                    Analytics.searchSelectBikeType(TextUtils.join(", ", prevParams.BikeTypes));
                    prevParams.BikeTypes.add(value);
                } else {
                    prevParams.BikeTypes = removeAllOccurrences(prevParams.BikeTypes, value);
                }
                break;
            case "Equipments":
                Analytics.searchSelectEquipment(TextUtils.join(", ", prevParams.Equipments));
                if (!isRemove) {
                    prevParams.Equipments.add(value);
                } else {
                    prevParams.Equipments = removeAllOccurrences(prevParams.Equipments, value);
                }
                break;
        }
        // Every toggle triggers a server round trip, which refreshes the selections and the hit
        // count.
        updateMask();
    }

    /**
     * Used for removals, so after a deselect the list has no duplicates and no guaranteed order.
     * For example, [a, b, a, c] with a removed becomes b and c in hash order.
     */
    private ArrayList<String> removeAllOccurrences(ArrayList<String> arrayList, String element) {
        // A HashSet removes duplicates; the order is not kept
        Set<String> set = new HashSet<>(arrayList);

        // Remove all occurrences of the specified element
        set.remove(element);

        // Convert the set back to an ArrayList
        return new ArrayList<>(set);
    }

    @Override
    public void submitSliderValue(SearchFilter filter, String leftValue) {

    }

    @Override
    public void onDistanceChange(Integer distance, Double latitude, Double longitude) {

    }

    @Override
    public void onSortChange(int elementValue, String elementName) {
    }

    @Override
    public void resetMask() {
        // Clears only the parameter list for the field of the shown filter and leaves the other
        // fields as they are, then refreshes the mask.
        if (this.filter.AssociatedFieldName.equals("BikeTypes")) {
            prevParams.BikeTypes = new ArrayList<>();
        } else if (this.filter.AssociatedFieldName.equals("Brands")) {
            prevParams.Brands = new ArrayList<>();
        } else if (this.filter.AssociatedFieldName.equals("Models")) {
            prevParams.Models = new ArrayList<>();
        } else if (this.filter.AssociatedFieldName.equals("Equipments")) {
            prevParams.Equipments = new ArrayList<>();
        }
        updateMask();

    }

    @Override
    public void openFilterActivity(SearchFilter filter) {
    }

    @Override
    public void openFilterDialog(SearchFilter filter) {
    }

    @Override
    public void additionalModel(String brand, String model) {
        // Adds the model's brand only if it is missing, then appends the model. For example, with
        // Brands [X], additionalModel(Y, M) gives Brands [X, Y] and adds M to Models. Brands must
        // already be non-null.
        if (prevParams.Models == null) {
            prevParams.Models = new ArrayList<>();
        }
        boolean foundBrand = false;
        for (String b : prevParams.Brands) {
            if (b.equals(brand)) {
                foundBrand = true;
            }
        }
        if (!foundBrand) {
            prevParams.Brands.add(brand);
        }
        prevParams.Models.add(model);
        updateMask();
    }

    @Override
    public void recommendationFilter(SearchFilterElement filterElement) {
    }

    @Override
    public void onExpandClickScrollRecycler(int position) {

    }

    //check if given filter element is already selected
    private boolean isSelectedValue(SearchFilter rootFilter, String value) {
        // Returns false for a null filter or a null selection list. Matching compares the
        // element's Value by equals.
        if (rootFilter != null && rootFilter.SelectedElements != null) {
            for (SearchFilterElement elem : rootFilter.SelectedElements) {
                if (elem.Value.equals(value)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A new drawable click listener is installed on every focus change. Tapping the right-hand
     * close icon empties the search text.
     */
    private void visibilityOnSearchFocus(boolean search) {
        isSearch = search;
        if (search) {
            showSearch();
        } else {
            dismissSearch();
            searchBar.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        }

        searchBar.setDrawableClickListener(new DrawableClickListener() {
            @Override
            public void onClick(DrawablePosition target) {
                switch (target) {
                    case RIGHT:
                        searchBar.setText("");
                        break;

                    default:
                        break;
                }
            }
        });
    }

    /**
     * The expanded search look: no margins, a 61dp bar with a close icon, the title hidden, the
     * shadow shown, and the similar-models section hidden while it applies.
     */
    private void showSearch() {
        showKeyboard();
        HomeActivity.setMargins(searchBar, 0, 0, 0, 0);
        searchBar.setBackgroundResource(R.drawable.search_lines);
        searchBar.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_search_new, 0, R.drawable.ic_close, 0);
        ViewGroup.LayoutParams params = searchBar.getLayoutParams();
        params.height = App.convertDpToPixel(61, FilterActivity.this);
        searchBar.setLayoutParams(params);

        filterTitle.setVisibility(View.GONE);
        searchShadow.setVisibility(View.VISIBLE);

        if (hasAdditionalModels) {
            similiarModelsContext.setVisibility(View.GONE);
        }

        searchBar.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
    }

    /**
     * Restores the compact look: 16dp margins on all sides and a 45dp bar with no close icon. The
     * title comes back, and so does the similar-models section when hasAdditionalModels is set.
     */
    private void dismissSearch() {
        HomeActivity.setMargins(searchBar, App.convertDpToPixel(16, FilterActivity.this), App.convertDpToPixel(16, FilterActivity.this), App.convertDpToPixel(16, FilterActivity.this), App.convertDpToPixel(16, FilterActivity.this));
        searchBar.setBackgroundResource(R.drawable.rounded_search);
        searchBar.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_search_new, 0, 0, 0);
        ViewGroup.LayoutParams params = searchBar.getLayoutParams();
        params.height = App.convertDpToPixel(45, FilterActivity.this);
        searchBar.setLayoutParams(params);

        filterTitle.setVisibility(View.VISIBLE);
        searchShadow.setVisibility(View.GONE);

        if (hasAdditionalModels) {
            similiarModelsContext.setVisibility(View.VISIBLE);
        }

        searchBar.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // Clearing focus and text ends search mode. The empty text also goes through
        // onTextChanged, which resets the adapter's list filter.
        searchBar.clearFocus();
        searchBar.setText("");
    }

    @Override
    public void onBackPressed() {
        // While searching, back leaves search mode instead of closing the activity.
        if (isSearch) {
            isSearch = false;
            dismissSearch();
            return;
        }

        super.onBackPressed();
    }

    public void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED toggles the soft keyboard on even though it was not requested by a focused
        // view.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }
}
