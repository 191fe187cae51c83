/*
 * Shows a screen for picking search-filter values, or a value for a sell listing, from a
 * searchable list and returns the choice to the caller. Inputs arrive through the public static
 * "with" fields, most of which onCreate copies and then sets to null, and through the intent
 * extras "associateName", "selected", "title" and "sort". The associateName value picks the mode:
 * "selling_eq" and "selling" build a list from sell items, and a non-null element list builds a
 * filter list tied to a horizontal strip of chosen tags and, for models, a strip of similar
 * models. Typing filters the list adapter, and focus on the search box switches the bar to an
 * expanded search layout. applyFilter writes the result into static fields of SearchActivity or
 * NewListingActivity, sets RESULT_OK and finishes.
 */
package com.pelmeren.marketplace;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelmeren.marketplace.api.Api;
import com.pelmeren.marketplace.api.PelnoVelAPI;
import com.pelmeren.marketplace.api.PelnoVelAPI.BikeSearchSimilarBikesGet;
import com.pelmeren.marketplace.api.PelnoVelAPI.BikeSearchSimilarBikesGetResponse;
import com.pelmeren.marketplace.api.PelnoVelAPI.BikeSearchSimilarModelListGet;
import com.pelmeren.marketplace.api.PelnoVelAPI.BikeSearchSimilarModelListGetResponse;
import com.pelmeren.marketplace.model.SearchCheckedTag;
import com.pelmeren.marketplace.model.SellBike;
import com.pelmeren.marketplace.support.Analytics;
import com.pelmeren.marketplace.support.BoldTextview;
import com.pelmeren.marketplace.support.CustomEditText;
import com.pelmeren.marketplace.support.DrawableClickListener;
import com.pelmeren.marketplace.support.SearchCheckItemAdapter;
import com.pelmeren.marketplace.support.TagItemAdapter;
import com.pelmeren.marketplace.support.TagSearchItemAdapter;

import java.util.ArrayList;
import java.util.HashSet;

import net.pelnovel.client.AsyncResult;

public class SearchSelectorActivity extends AppCompatActivity {

    private RecyclerView elementesRecycler;
    private ArrayList<PelnoVelAPI.SearchFilterElement> elements;
    /**
     * Parameters returned by searchActivity.cloneParams() in onCreate and handed to every adapter
     * here; applyFilter publishes adapter.getParams(), not this field directly.
     */
    private PelnoVelAPI.BikeSearchParams cloneParams;
    private SearchCheckItemAdapter adapter;
    private TagItemAdapter additionalModelTagAdapter;
    private RecyclerView similiarRecycler;

    /**
     * -1 means nothing is preselected; it is read from the "selected" extra and used only by the
     * single-choice "selling" adapter.
     */
    private int selectedID = -1;
    private CustomEditText searchBox;
    public Button searchButton;
    private String associateName;
    private View searchShadow;
    public Button confirumButton;
    /**
     * Set once a similar-models strip exists, either from the static tag adapter or from a
     * non-empty server reply; applyFilter merges that strip's brands and models only when this is
     * true.
     */
    private boolean isAdditionalTags = false;
    private BoldTextview title;
    /**
     * Tracks search-box focus so that onBackPressed first leaves search mode instead of closing
     * the screen.
     */
    private boolean isSearch = false;
    private RelativeLayout mainContext;
    private LinearLayout similiarContext;

    /**
     * Filled from the "title" extra and used only in the analytics screen name; it stays empty
     * when the extra is absent.
     */
    private String itemTitle = "";
    private TextView similiarKeyboardTitle;
    private BoldTextview similiarTitle;

    /**
     * Static hand-off fields: a caller sets them before starting this activity. onCreate reads
     * withElements, withSearchActivity, withImages and withAdditionalModelTags and resets them to
     * null so a later launch does not see old data; withSellBike and withSellItems are not reset
     * here.
     */
    public static TagItemAdapter withAdditionalModelTags;
    public static ArrayList<PelnoVelAPI.SearchFilterElement> withElements;
    public static ArrayList<PelnoVelAPI.NameAndIdAndImage> withImages;
    public static SellBike withSellBike;
    private SearchActivity searchActivity;
    public static SearchActivity withSearchActivity;
    private RecyclerView tagRecycler;
    public static ArrayList<PelnoVelAPI.NameAndId> withSellItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_selector);

        // A non-null element list is what later switches on filter mode.
        if (withElements != null) {
            elements = withElements;
            withElements = null;
        }

        if (withSearchActivity != null) {
            searchActivity = withSearchActivity;
            // The params copy is taken before the static reference is cleared on the next line.
            cloneParams = searchActivity.cloneParams();
            withSearchActivity = null;
        }

        if (getIntent().hasExtra("associateName")) {
            associateName = getIntent().getStringExtra("associateName");
        }

        if (getIntent().hasExtra("selected")) {
            selectedID = getIntent().getIntExtra("selected", -1);
        }

        if (getIntent().hasExtra("title")) {
            itemTitle = getIntent().getStringExtra("title");
        }

        // Items with images are reduced to plain id and name pairs in withSellItems, which the
        // selling adapters read. For example, three image entries become three NameAndId entries
        // with the same ids and names, in the same order.
        if(withImages!=null){
            withSellItems = new ArrayList<>();
            for(PelnoVelAPI.NameAndIdAndImage obj : withImages){
                PelnoVelAPI.NameAndId newObj = new PelnoVelAPI.NameAndId();
                newObj.setId(obj.getId());
                newObj.setName(obj.getName());
                withSellItems.add(newObj);
            }
            withImages = null;
        }

        elementesRecycler = findViewById(R.id.search_selector_recycler);
        searchBox = findViewById(R.id.search_selector_search);
        searchButton = findViewById(R.id.search_selector_button);
        mainContext = findViewById(R.id.selector_context);
        title = findViewById(R.id.trend_tag_title);
        confirumButton = findViewById(R.id.search_selector_confirm);
        searchShadow = findViewById(R.id.search_selector_shadow);
        similiarContext = findViewById(R.id.search_similiar_models_context);
        similiarTitle = findViewById(R.id.search_similiar_title);

        similiarRecycler = findViewById(R.id.search_similiar_recycler);
        // The similar-models strip scrolls sideways; until it gets an adapter,
        // visibilityOnSearchFocus leaves its area alone.
        similiarRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        // "selling_eq" mode builds a multi-choice list from withSellBike and withSellItems. Here
        // the keyboard Done action hides the keyboard and returns the result at once through
        // applyFilter.
        if(associateName.equals("selling_eq")){
            adapter = new SearchCheckItemAdapter(withSellBike,withSellItems);
            elementesRecycler.setAdapter(adapter);
            elementesRecycler.setLayoutManager(new LinearLayoutManager(this));
            elementesRecycler.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

            searchBox.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // Each keystroke passes the full current text to the adapter's filter.
                    adapter.getFilter().filter(charSequence);
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
            searchBox.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    visibilityOnSearchFocus(hasFocus);
                }
            });

            searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(searchBox.getWindowToken(),0);

                        applyFilter(null);
                        return true;
                    }
                    return false;
                }
            });
        }

        // "selling" mode builds a single-choice list that starts at selectedID; setOnlyOne gets
        // true unless the intent carries a "sort" extra. It attaches the same filter, focus and
        // Done handling as the mode above.
        if (associateName.equals("selling")) {
            adapter = new SearchCheckItemAdapter(selectedID,withSellItems);
            adapter.setSingleChoice(true);
            // The similar-models title is hidden in this mode.
            similiarTitle.setVisibility(View.GONE);
            adapter.setOnlyOne(!getIntent().hasExtra("sort"));
            elementesRecycler.setAdapter(adapter);
            elementesRecycler.setLayoutManager(new LinearLayoutManager(this));
            elementesRecycler.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

            searchBox.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    adapter.getFilter().filter(charSequence);
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
            searchBox.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    visibilityOnSearchFocus(hasFocus);
                }
            });

            searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(searchBox.getWindowToken(),0);

                        applyFilter(null);
                        return true;
                    }
                    return false;
                }
            });
        }

        // Filter mode runs whenever an element list was handed over, whatever the associateName.
        // The chosen-tag strip adapter and the list adapter are given references to each other, so
        // a change made in either one can update the other.
        if (elements != null) {
            TagSearchItemAdapter tagSearchItemAdapter = new TagSearchItemAdapter(new ArrayList<SearchCheckedTag>(),searchActivity);
            tagSearchItemAdapter.setCloneParams(cloneParams);
            tagSearchItemAdapter.setSelectorActivity(this);
            tagRecycler = findViewById(R.id.search_selector_tag_choose);
            tagRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
            tagRecycler.setAdapter(tagSearchItemAdapter);
            elementesRecycler.setLayoutManager(new LinearLayoutManager(this));
            elementesRecycler.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
            adapter = new SearchCheckItemAdapter(elements, false, true, true, false);
            adapter.setAssociateName(associateName);
            adapter.setSearchActivity(searchActivity);
            adapter.setParams(cloneParams);
            adapter.setSelectorActivity(this);
            adapter.setHelpChechAdapter((TagSearchItemAdapter) tagRecycler.getAdapter());
            elementesRecycler.setAdapter(adapter);
            ((TagSearchItemAdapter)tagRecycler.getAdapter()).setHolderAdapter(adapter);

            // For "Models" with a tag adapter supplied by the caller, that adapter is reused, the
            // static field is cleared, and it is wired to the tag strip, the list adapter and the
            // shared params before it fills the similar-models strip.
            if (associateName != null && associateName.equals("Models") && withAdditionalModelTags != null) {
                isAdditionalTags = true;
                similiarContext.setVisibility(View.VISIBLE);
                additionalModelTagAdapter = withAdditionalModelTags;
                withAdditionalModelTags = null;
                additionalModelTagAdapter.setHelpChechAdapter((TagSearchItemAdapter) tagRecycler.getAdapter());
                additionalModelTagAdapter.setSearchActivity(searchActivity);
                additionalModelTagAdapter.setHelpCheckRecycler(tagRecycler);
                additionalModelTagAdapter.setSearchCheckItemAdapter(adapter);
                additionalModelTagAdapter.setCloneParams(cloneParams);
                ((TagSearchItemAdapter)tagRecycler.getAdapter()).setAdditionalTagRecycler(similiarRecycler);
                similiarRecycler.setAdapter(additionalModelTagAdapter);
            }

            // Filter mode gets the live filter and focus handling but no Done action handler.
            searchBox.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    adapter.getFilter().filter(charSequence);
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
            searchBox.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    visibilityOnSearchFocus(hasFocus);
                }
            });
        }
    }

    /**
     * Switches the search bar between two layouts. With focus: keyboard shown, no margins, flat
     * background with a close icon on the right, height 61 dp, text 16 sp, title and search button
     * hidden, shadow and confirm button shown. Without focus: 16 dp margins, rounded background,
     * no close icon, height 45 dp, text 14 sp, and the opposite visibilities. The similar-models
     * area is changed only when its adapter holds at least one item.
     */
    private void visibilityOnSearchFocus(boolean hasFocus) {
        isSearch = hasFocus;
        // The similar-models adapter is told whether the keyboard is up, so it can adjust its own
        // display.
        if(additionalModelTagAdapter!=null)
            additionalModelTagAdapter.setKeyboard(hasFocus);

        if (hasFocus) {
            showKeyboard();
            HomeActivity.setMargins(searchBox, 0, 0, 0, 0);
            searchBox.setBackgroundResource(R.drawable.search_lines);
            searchBox.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_search_new, 0, R.drawable.ic_close, 0);
            ViewGroup.LayoutParams params = searchBox.getLayoutParams();
            params.height = App.convertDpToPixel(61,this);
            searchBox.setLayoutParams(params);
            title.setVisibility(View.GONE);
            searchShadow.setVisibility(View.VISIBLE);
            confirumButton.setVisibility(View.VISIBLE);
            searchButton.setVisibility(View.GONE);

            if(similiarRecycler.getAdapter() != null && similiarRecycler.getAdapter().getItemCount()>0) {
                similiarContext.setVisibility(View.VISIBLE);
                similiarTitle.setVisibility(View.GONE);
                // While searching, the similar-models area loses its title and gets a light grey
                // background.
                similiarContext.setBackgroundColor(0xfff7f7f7);
            }
            searchBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        } else {
            HomeActivity.setMargins(searchBox, App.convertDpToPixel(16,this), App.convertDpToPixel(16,this), App.convertDpToPixel(16,this), App.convertDpToPixel(16,this));
            searchBox.setBackgroundResource(R.drawable.rounded_search);
            searchBox.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_search_new, 0, 0, 0);
            ViewGroup.LayoutParams params = searchBox.getLayoutParams();
            params.height = App.convertDpToPixel(45,this);
            searchBox.setLayoutParams(params);
            title.setVisibility(View.VISIBLE);
            searchShadow.setVisibility(View.GONE);
            confirumButton.setVisibility(View.GONE);
            searchButton.setVisibility(View.VISIBLE);

            if(similiarRecycler.getAdapter() != null && similiarRecycler.getAdapter().getItemCount()>0){
                similiarContext.setVisibility(View.VISIBLE);
                similiarTitle.setVisibility(View.VISIBLE);
                similiarContext.setBackgroundColor(Color.WHITE);
            }
            searchBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        }

        // Registered again on every focus change. A tap on the right-hand drawable, which is the
        // close icon in the focused layout, empties the box; the text watcher then hands the empty
        // text to the adapter filter.
        searchBox.setDrawableClickListener(new DrawableClickListener() {
            @Override
            public void onClick(DrawablePosition target) {
                switch (target) {
                    case RIGHT:
                        searchBox.setText("");
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The screen name is "Select " plus the title extra; for example, the title "Brands" gives
        // "Select Brands".
        Analytics.trackScreen("Select " + itemTitle);
    }

    /**
     * In search mode, Back only leaves search mode and restores the compact bar, repeating part of
     * the unfocused branch of visibilityOnSearchFocus. Otherwise it performs the normal Back
     * action.
     */
    @Override
    public void onBackPressed() {
        if (this.isSearch) {
            this.isSearch = false;
            // Focus goes to the outer layout before the box clears its own focus, so focus has
            // somewhere to land other than the search box.
            mainContext.requestFocus();
            searchBox.clearFocus();
            HomeActivity.setMargins(searchBox, App.convertDpToPixel(16,this), App.convertDpToPixel(16,this), App.convertDpToPixel(16,this), App.convertDpToPixel(16,this));
            searchBox.setBackgroundResource(R.drawable.rounded_search);
            searchBox.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_search_new, 0, 0, 0);
            ViewGroup.LayoutParams params = searchBox.getLayoutParams();
            params.height = App.convertDpToPixel(45,this);
            searchBox.setLayoutParams(params);
            title.setVisibility(View.VISIBLE);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Asks the input method to toggle the soft keyboard with the SHOW_FORCED flag.
     */
    public void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * Sends the chosen model names with the current country id to look up similar models. On a
     * non-empty reply it shows the area, then creates and wires the adapter on the first reply the
     * same way onCreate does, and on later replies only swaps in the new items. A null or empty
     * list hides the area. It relies on tagRecycler, which is set only in filter mode.
     */
    public void updateSimiliarModels(ArrayList<String> models) {
        BikeSearchSimilarModelListGet simModelsGetRequest = new BikeSearchSimilarModelListGet();
        simModelsGetRequest.CountryId = Api.countryId;
        simModelsGetRequest.ModelList = models;
        Api.send(simModelsGetRequest, new AsyncResult<BikeSearchSimilarModelListGetResponse>() {
            public void success(BikeSearchSimilarModelListGetResponse result) {
                super.success(result);

                if (result.SimilarModels != null && !result.SimilarModels.isEmpty()) {
                    isAdditionalTags = true;
                    similiarContext.setVisibility(View.VISIBLE);

                    if (additionalModelTagAdapter == null) {
                        additionalModelTagAdapter = new TagItemAdapter(result.SimilarModels, true);
                        additionalModelTagAdapter.setHelpChechAdapter((TagSearchItemAdapter) tagRecycler.getAdapter());
                        additionalModelTagAdapter.setSearchActivity(searchActivity);
                        additionalModelTagAdapter.setHelpCheckRecycler(tagRecycler);
                        additionalModelTagAdapter.setSearchCheckItemAdapter(adapter);
                        additionalModelTagAdapter.setCloneParams(cloneParams);
                        ((TagSearchItemAdapter)tagRecycler.getAdapter()).setAdditionalTagRecycler(similiarRecycler);
                        similiarRecycler.setAdapter(additionalModelTagAdapter);
                    } else {
                        additionalModelTagAdapter.setNewAdditional(result.SimilarModels);
                    }
                } else {
                    similiarContext.setVisibility(View.GONE);
                }
            }
        });
    }

    // Load clone SearchParams into SearchActivity
    // Return values for the analytics
    public void applyFilter(View v) {
        // The keyboard is hidden first in every mode, because each branch below finishes the
        // activity.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchBox.getWindowToken(),0);

        // Models with a similar strip: the params are published as in the general case, then
        // brands from the strip that are not already present are added. For example, Brands [A]
        // plus strip brands [A, B] gives [A, B]. Models are appended, with temp dropping repeats
        // within getModels, so [X, X, Y] appends X and Y.
        if (associateName.equals("Models") && isAdditionalTags && additionalModelTagAdapter != null) {
            Intent result = new Intent();
            if(adapter!=null && adapter.getParams()!=null) {
                SearchActivity.withParams = adapter.getParams();
                result.putStringArrayListExtra("values", adapter.getAnalyticsValue());
            }

            HashSet<String> filterSet = new HashSet<>();
            for(String brand : additionalModelTagAdapter.getBrands()) {
                if (SearchActivity.withParams.Brands == null) {
                    SearchActivity.withParams.Brands = new ArrayList<>();
                }

                if (!SearchActivity.withParams.Brands.contains(brand)) {
                    SearchActivity.withParams.Brands.add(brand);
                }
            }

            HashSet<String> temp = new HashSet<>();
            for (String value : additionalModelTagAdapter.getModels()) {
                if (SearchActivity.withParams.Models == null) {
                    SearchActivity.withParams.Models = new ArrayList<>();
                }

                if (temp.contains(value)) {
                    continue;
                } else {
                    temp.add(value);
                    SearchActivity.withParams.Models.add(value);
                }
            }
            // The strip's brand and model selections are emptied after they have been merged into
            // the params.
            additionalModelTagAdapter.clearModels();
            additionalModelTagAdapter.clearBrands();

            setResult(RESULT_OK, result);
            finish();
        }

        // "selling_eq" hands the adapter's sellBike and chosen values to static fields of
        // NewListingActivity and returns an empty result intent.
        if (associateName.equals("selling_eq")) {
            NewListingActivity.withSellBike = adapter.sellBike;
            NewListingActivity.withStrings = adapter.getValues();

            Intent result = new Intent();
            setResult(RESULT_OK, result);
            finish();
        }

        // "selling" returns the last selected item's id and name as the "value" and "name" extras;
        // with no selection the intent carries no extras. The return keeps the general block below
        // from running.
        if (associateName.equals("selling")) {
            Intent result = new Intent();

            if(adapter.sellLastItemSelcetd!=null){
                result.putExtra("value", adapter.sellLastItemSelcetd.getId());
                result.putExtra("name", adapter.sellLastItemSelcetd.getName());
            }

            setResult(RESULT_OK, result);
            finish();
            return;
        }

        // General filter result: the adapter's params go to SearchActivity.withParams and its
        // analytics values go into the "values" extra; without params the result intent is empty.
        Intent result = new Intent();
        if(adapter!=null && adapter.getParams()!=null) {
            SearchActivity.withParams = adapter.getParams();
            result.putStringArrayListExtra("values", adapter.getAnalyticsValue());
        }
        setResult(RESULT_OK, result);
        finish();
    }

    private void getSimiliarBikes() {
        BikeSearchSimilarBikesGet similiarGetRequest = new BikeSearchSimilarBikesGet();
        similiarGetRequest.LanguageId = Api.langaugeId;
        Api.send(similiarGetRequest, new AsyncResult<BikeSearchSimilarBikesGetResponse>() {
            public void success(BikeSearchSimilarBikesGetResponse result) {
                super.success(result);
            }
        });
    }
}
