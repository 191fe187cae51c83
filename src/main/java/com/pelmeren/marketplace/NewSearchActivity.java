/*
 * Builds and edits a motorcycle search form whose criteria live in prevParams. Every change the
 * user makes (price or other slider, multiselect, sort, distance, recommendation) edits prevParams
 * and calls getMask, which sends the whole parameter object to the server and rebuilds the price,
 * sort, recommendation, brand, selected-tag and grouped expandable lists from the returned mask
 * and hit count. The starting parameters come from the static withSpion or withParams fields,
 * which the caller sets before starting the screen, or else from JSON saved in this activity's
 * preferences; saveSearch writes them back when results are opened or the mask is reset. In
 * saved-search (spion) mode, the mask request is followed by a model list request and a spy-edit
 * mask request, and that last response is what fills the lists. A device location, once found,
 * becomes the range-search point unless the user has already picked another point.
 */
package com.pelmeren.marketplace;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener;
import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarFinalValueListener;
import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.google.gson.Gson;
import com.pelmeren.marketplace.api.Api;
import com.pelmeren.marketplace.api.PelnoVelAPI;
import com.pelmeren.marketplace.support.Analytics;
import com.pelmeren.marketplace.support.BoldTextview;
import com.pelmeren.marketplace.support.CustomEditText;
import com.pelmeren.marketplace.support.MyActivity;
import com.pelmeren.marketplace.support.SingleShotLocationProvider;
import com.pelmeren.marketplace.support.search.DistanceItemAdapter;
import com.pelmeren.marketplace.support.search.ExpandableFilterAdapter;
import com.pelmeren.marketplace.support.search.ExpandableFilterData;
import com.pelmeren.marketplace.support.search.FilterActivity;
import com.pelmeren.marketplace.support.search.FilterListener;
import com.pelmeren.marketplace.support.search.OpenableFilterAdapter;
import com.pelmeren.marketplace.support.search.RecommendationsTagAdapter;
import com.pelmeren.marketplace.support.search.SelectedFilterTagAdapter;
import com.pelmeren.marketplace.support.search.SortTagAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.pelnovel.client.AsyncResult;

/**
 * Implements FilterListener, so the adapters created here call back into this activity for every
 * filter, sort, distance or recommendation change, and each of those callbacks ends by refetching
 * the mask.
 */
public class NewSearchActivity extends MyActivity implements FilterListener {

   /**
    * Each annotated view field stays null until ButterKnife binds it, and every init step in
    * onCreate dereferences these fields, so binding must be complete before searchFiltersInit
    * runs.
    */
   @BindView(R.id.search_search_bar)
   CustomEditText searchBar;
   @BindView(R.id.filter_header_country_context)
   RelativeLayout countryHeaderContext;
   @BindView(R.id.search_country_value)
   TextView countryValue;
   @BindView(R.id.search_last_query_button)
   LinearLayout lastSearchButton;
   @BindView(R.id.non_expandable_recycler)
   RecyclerView brandsRecycler;
   @BindView(R.id.expandable_recycler)
   RecyclerView expandableRecycler;
   @BindView(R.id.search_submit_button)
   Button submitButton;
   @BindView(R.id.search_scroll)
   NestedScrollView scrollView;
   @BindView(R.id.search_tag_content)
   LinearLayout selectedFilterContent;
   @BindView(R.id.search_tag_recycler)
   RecyclerView selectedFiltersRecycler;
   @BindView(R.id.search_spion_context)
   RelativeLayout spionContext;
   @BindView(R.id.search_spion_delete_button)
   Button deleteSpionButton;
   @BindView(R.id.search_spion_header)
   RelativeLayout spionHeader;
   @BindView(R.id.search_spion_title)
   TextView spionTitle;
   @BindView(R.id.search_mottorad_text)
   TextView mottoradText;
   @BindView(R.id.search_mottorad_arrow)
   ImageView mottoradArrow;
   @BindView(R.id.search_mottorad_row_recycler)
   RecyclerView motorradRecycler;
   @BindView(R.id.search_mottorad_content)
   LinearLayout mottoradContent;

   @BindView(R.id.search_price_text)
   TextView priceText;
   @BindView(R.id.search_price_arrow)
   ImageView searchPriceArrow;
   @BindView(R.id.search_expanded_content)
   LinearLayout priceExpandedContent;
   @BindView(R.id.search_price_min)
   TextView minPriceText;
   @BindView(R.id.search_price_max)
   TextView maxPriceText;
   @BindView(R.id.search_price_content)
   LinearLayout priceContent;
   @BindView(R.id.search_price_seekbar)
   CrystalRangeSeekbar priceSeekbar;

   @BindView(R.id.search_sort_text)
   TextView sortText;
   @BindView(R.id.search_sort_arrow)
   ImageView sortPriceArrow;
   @BindView(R.id.search_item_row_recycler)
   RecyclerView sortRecycler;
   @BindView(R.id.search_sort_content)
   LinearLayout sortContent;

   @BindView(R.id.search_title)
   BoldTextview searchTitle;

   /**
    * Price seekbar state: the two range values are the outer bounds, and the two start values are
    * the current thumb positions, updated both from the server mask and from dragging.
    */
   private float rangeMinStartValue;
   private float rangeMaxStartValue;
   private float rangeMinValue;
   private float rangeMaxValue;

   /**
    * Expanded flags for the collapsible price and sort sections; each toggle method flips its flag
    * and then expands or collapses the section to match.
    */
   Boolean isPriceExpanded = false;
   Boolean isSortExpanded = false;
   private boolean isMottoradExpanded = false;

   /**
    * Request code passed to startActivityForResult in openFilterActivity and matched again in
    * onActivityResult.
    */
   private static final int FILTER_REQ = 156;

   /**
    * The last Price filter seen in a mask; the price text views open the range dialog with it, and
    * it is null until the first mask containing a Price filter arrives.
    */
   private PelnoVelAPI.SearchFilter priceFilter;

   /**
    * Adapter for the grouped filter list, created once in expandableAdapterInit and afterwards
    * only fed new data through updateFilters or notifyDataSetChanged.
    */
   ExpandableFilterAdapter expandableFilterAdapter;
   /**
    * Group title mapped to its filters. Insertion order is kept, so the groups are listed in the
    * order cleanAllFilters puts them in, which is the order of EXPANDALBE_ITEMS.
    */
   LinkedHashMap<String, ArrayList<PelnoVelAPI.SearchFilter>> allFilters = new LinkedHashMap<>();
   /**
    * Filters shown in the non-expandable list: Brands, BikeTypes, Models outside spion mode, and
    * the spion model filter placed right after Brands.
    */
   ArrayList<PelnoVelAPI.SearchFilter> brandsFilter = new ArrayList<>();

   /**
    * Group titles; they serve both as keys of allFilters and as the headings handed to
    * ExpandableFilterData.
    */
   public static final String EXPANDABLE_CIRCLE = "Umkreis Suche";
   public static final String EXPANDABLE_DRIVER = "Alter, Zustand, Anbieter";
   public static final String EXPANDABLE_MOTOR = "Motor, Getriebe";
   public static final String EXPANDABLE_LICENSE = "Fahrer, Führerschein";
   public static final String EXPANDABLE_COLOR = "Farbe";
   public static final String EXPANDABLE_OTHERS = "Sonstiges";
   public static final String EXPANDABLE_EQUIP = "Ausstattung";
   public static final String EXPANDABLE_REDACTION = "Redaktionsempfehlungen";

   /**
    * Group order used by cleanAllFilters. Every key here must exist in allFilters before
    * expandableFilters runs, because that method calls get(...).add without a null check. The
    * circle group is listed last and never receives server filters, so it is always rendered as
    * the distance item.
    */
   public static final String[] EXPANDALBE_ITEMS = {
         EXPANDABLE_DRIVER,
         EXPANDABLE_MOTOR,
         EXPANDABLE_LICENSE,
         EXPANDABLE_COLOR,
         EXPANDABLE_EQUIP,
         EXPANDABLE_OTHERS,
         EXPANDABLE_CIRCLE

   };

   /**
    * Handoff from the caller: a saved search to edit. initSpion reads it and clears it, so a later
    * start of this screen does not reopen the same search.
    */
   public static PelnoVelAPI.BikeSearch withSpion = null;
   /**
    * Handoff of ready-made parameters. initParams takes precedence over saved preferences when
    * this is set, and onActivityResult reads it after FilterActivity returns; both places clear it
    * after use.
    */
   public static PelnoVelAPI.BikeSearchParams withParams = null;
   /**
    * The current search criteria. Every change handler mutates this object and then refetches the
    * mask, and the same reference is sent as SearchParams in each request.
    */
   public PelnoVelAPI.BikeSearchParams prevParams = new PelnoVelAPI.BikeSearchParams();
   /**
    * The saved search being edited, or null. It is passed on to the results screen and used by
    * deleteSpion for the delete id.
    */
   public PelnoVelAPI.BikeSearch lastSpion = null;
   /**
    * The last mask handed to parseMask, kept even when it is null or has no hits.
    */
   public PelnoVelAPI.BikeSearchMask lastSearch;

   /**
    * Hit count from the last COUNT or NORMAL mask; missing counts become 0. It is shown on the
    * submit button and passed to the results and filter screens.
    */
   private int prevHitCount = 0;
   /**
    * Fixed radius choices built by distanceInit and handed to the circle group's distance item.
    */
   ArrayList<PelnoVelAPI.NameAndId> distances = new ArrayList<>();
   /**
    * EditorRecommendations filters from the last mask; only the first one is rendered, as the
    * horizontal tag row.
    */
   ArrayList<PelnoVelAPI.SearchFilter> recommendationFilters = new ArrayList<>();
   /**
    * Tags for the active criteria, rebuilt on every full mask parse: distance and sort tags first,
    * then multiselect filters with selections, then sliders that have a stored range.
    */
   public ArrayList<PelnoVelAPI.SearchFilter> selectedFilters = new ArrayList<>();

   /**
    * True while the range-search point is the device location. onDistanceChange keeps it only if
    * the chosen point equals the GPS coordinates exactly, and once it is false no code here sets
    * it back.
    */
   private boolean isPositionFromGPS = false;
   /**
    * One-shot flag that makes initParams discard stored parameters and build an empty set;
    * initParams clears it when it does so.
    */
   private boolean resetMask = false;
   private Double gpsLatitude = null;
   private Double gpsLongitude = null;
   /**
    * Model filter fetched in spion mode, with elements pre-selected from prevParams.Models.
    * expandableFilters inserts it right after the Brands filter.
    */
   private PelnoVelAPI.SearchFilter spionModelFilter;
   /**
    * One-shot request to collapse all groups on the next updateFilterData, set by a confirmed
    * reset and cleared right after use.
    */
   private boolean collapseAll = false;
   public boolean isSpion = false;

   /**
    * Each entry holds a display label, the server column name (empty for relevance) and a short
    * label for sortText.
    */
   ArrayList<String[]> sorts = new ArrayList<>();
   SortTagAdapter sortTagAdapter;
   /**
    * Maps a sort display name (label plus ascending or descending suffix) to its column, order and
    * short label, so onSortChange can resolve the name an adapter reports.
    */
   private HashMap<String, SortPair> columns = new HashMap<>();

   /**
    * Scroll position saved before each mask request and restored after the lists are rebuilt.
    * hadSelectedFilters and isFirstLoad decide whether an extra offset is added to it.
    */
   private float lastScrolY = 0;
   private boolean hadSelectedFilters = false;
   private boolean isFirstLoad = true;

   /**
    * The init order matters: parameters are loaded (initParams, then initSpion) before the second
    * sortInit, initSearchBar and initLocation, so those see the real search. getMask runs last so
    * the first request carries the loaded criteria and any GPS point already available.
    */
   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_new_search);
      // Marks the second tab as active in the shared tab bar handled by MyActivity.
      super.fixTabbar(1);
      getSupportActionBar().hide();

      // The last-query shortcut is hidden for users who are not signed in.
      if (!Api.isSigned) {
         lastSearchButton.setVisibility(View.GONE);
      }

      searchFiltersInit();
      initParams();
      // Runs after initParams, so a saved search passed in withSpion replaces any parameters
      // loaded from preferences. initParams clears withSpion only when withParams was provided.
      initSpion();
      // Called a second time now that prevParams is loaded, so a stored sort column can be
      // highlighted and shown in sortText.
      sortInit();
      initCountry();
      initSearchBar();
      initLocation();
      newDesign();
      getMask();

   }

   /**
    * The sort section starts hidden; toggleSort shows it.
    */
   private void newDesign() {
      sortContent.setVisibility(View.GONE);
   }

   /**
    * Wires the widgets that do not depend on loaded parameters: seekbar listeners, sort tags,
    * distance choices, recommendation layout and the placeholder groups.
    */
   public void searchFiltersInit() {
      priceInit();
      sortInit();
      distanceInit();
      mottoradInit();
      expandableAdapterInit();
      // Country id 3 is the one initCountry shows as Schweiz, so the price label switches to CHF
      // before any mask arrives.
      if (Api.countryId == 3) {
         priceText.setText("in CHF");
      }
   }


   /**
    * Shows placeholder group headings before the first mask arrives; updateFilterData replaces
    * this list with the real groups built from the server filters.
    */
   public void expandableAdapterInit() {
      ArrayList<ExpandableFilterData> expandableFilterData = new ArrayList<>();
      expandableFilterData.add(
            new ExpandableFilterData(EXPANDABLE_MOTOR));
      expandableFilterData.add(
            new ExpandableFilterData(EXPANDABLE_EQUIP));
      expandableFilterData.add(
            new ExpandableFilterData("Ergonomie, Fahrer, Fuhreschein"));
      expandableFilterData.add(
            new ExpandableFilterData(EXPANDABLE_COLOR));

      expandableFilterAdapter = new ExpandableFilterAdapter(expandableFilterData, this);
      // A one-column grid lays the groups out as a vertical list.
      expandableRecycler.setLayoutManager(new GridLayoutManager(this, 1));
      expandableRecycler.setAdapter(expandableFilterAdapter);


   }


   /**
    * Mask fetch: shows a progress dialog, posts the country and the live prevParams, and hands the
    * result to parseMask. In spion mode the COUNT flag makes parseMask update only the hit count
    * and then chain to getSpionModel, which requests the spy-edit mask that actually rebuilds the
    * lists.
    */
   public void getMask() {
      // The position and selected-tag state are captured before the request, because parseMask
      // replaces selectedFilters and the delayed scroll in updateFilterData compares against this
      // earlier state.
      lastScrolY = scrollView.getScrollY();

      hadSelectedFilters = selectedFilters != null && !selectedFilters.isEmpty();

      ProgressDialog dlg = showProgress();
      PelnoVelAPI.BikeSearchSearchMaskGet mSearch = new PelnoVelAPI.BikeSearchSearchMaskGet();
      mSearch.CountryId = Api.countryId;
      mSearch.SearchParams = prevParams;
      Api.send(mSearch, new AsyncResult<PelnoVelAPI.BikeSearchSearchMaskGetResponse>() {
         @Override
         public void success(PelnoVelAPI.BikeSearchSearchMaskGetResponse maskSearch) {
            super.success(maskSearch);
            parseMask(maskSearch.SearchMask, dlg, isSpion ? SearchActivity.SearchFlag.COUNT : SearchActivity.SearchFlag.NORMAL);
            // The dialog is cancelled only while it is still showing and the activity is not
            // finishing, to avoid touching a window that is being torn down. The zero-hit path in
            // parseMask may already have cancelled it.
            if (dlg != null && dlg.isShowing()) {
               if (!isFinishing()) {
                  dlg.cancel();
               }
            }
         }

         @Override
         public void error(Exception error) {
            super.error(error);
            if (dlg != null && dlg.isShowing()) {
               if (!isFinishing()) {
                  dlg.cancel();
               }
            }
         }
      });
   }

   /**
    * Turns a mask into screen state. COUNT and NORMAL refresh the submit button; COUNT then stops
    * and defers the lists to the spion request. A null mask, missing filters or zero hits keep the
    * previous lists and only refresh them. Otherwise every list is rebuilt from mask.Filters.
    */
   private void parseMask(PelnoVelAPI.BikeSearchMask mask,
                          ProgressDialog dlg, SearchActivity.SearchFlag flag) {
      lastSearch = mask;

      if (flag == SearchActivity.SearchFlag.COUNT ||
            flag == SearchActivity.SearchFlag.NORMAL) {
         // For example, a HitCount of 1234 is formatted with Api.getNumberFormat into the
         // search_button_text string; a null mask or count shows 0.
         prevHitCount = (mask != null && mask.HitCount != null) ? mask.HitCount : 0;
         submitButton.setText(getResources().getString(R.string.search_button_text, Api.getNumberFormat().format(prevHitCount)));


         if (flag == SearchActivity.SearchFlag.COUNT) {
            // The spion pass must wait for the brands in prevParams, because the model list
            // request depends on them.
            getSpionModel(prevParams.Brands);
            return;
         }
      }

      // With nothing to show, the old filter lists stay on screen, so the user can still undo the
      // last choice that led to zero hits. The existing selectedFilters list is kept, which is why
      // addRangeSelectedTag checks for an existing Distance tag.
      if (mask == null || mask.Filters == null || mask.HitCount == null || mask.HitCount == 0) {
         addRangeSelectedTag();
         updateFilterData();
         if (dlg != null && dlg.isShowing()) {
            dlg.cancel();
         }
         return;
      }
      // Recreates every group key before routing; without this, allFilters.get would return null
      // for a group and expandableFilters would fail.
      cleanAllFilters();

      selectedFilters = new ArrayList<>();
      brandsFilter = new ArrayList<>();
      // The distance and sort tags are added before the server filters so they appear first in the
      // selected tag row.
      addRangeSelectedTag();
      addSortSelectedTag();

      for (PelnoVelAPI.SearchFilter filter : mask.Filters) {

         // Each filter is offered to priceFilter, which acts only on Price and updates the price
         // seekbar and texts.
         priceFilter(filter);

         // Multiselect-style filters with selections are tagged as they are. Sliders are left to
         // sliderFilters, which builds a formatted range tag from prevParams instead.
         if (filter.SelectedElements != null && filter.FilterStyle != PelnoVelAPI.SearchFilterStyle.Slider)
            selectedFilters.add(filter);

         sliderFilters(filter);
         expandableFilters(filter, flag);
      }

      updateFilterData();
   }

   /**
    * Spion step two: fetches the model filter for the chosen brands, where an empty brand list is
    * sent as null. It marks elements whose Value is already in prevParams.Models as selected,
    * renames the filter, and always continues with getSpionMask whether or not a model filter came
    * back.
    */
   public void getSpionModel(ArrayList<String> brands) {
      PelnoVelAPI.BikeSpyEditMaskModelListGet modelListGet = new PelnoVelAPI.BikeSpyEditMaskModelListGet();
      modelListGet.CountryId = Api.countryId;
      modelListGet.BrandNames = brands.isEmpty() ? null : brands;
      Api.send(modelListGet, new AsyncResult<PelnoVelAPI.BikeSpyEditMaskModelListGetResponse>() {
         @Override
         public void success(PelnoVelAPI.BikeSpyEditMaskModelListGetResponse response) {
            super.success(response);
            if (response.ModelFilter != null) {
               spionModelFilter = response.ModelFilter;
               spionModelFilter.Name = "Modell";

               if (prevParams != null && prevParams.Models != null && spionModelFilter.Elements != null) {
                  for (PelnoVelAPI.SearchFilterElement element : spionModelFilter.Elements) {
                     if (prevParams.Models.contains(element.Value)) {
                        element.IsSelected = true;
                     }
                  }
               }
               getSpionMask();
            } else {
               getSpionMask();
            }
         }
      });
   }

   /**
    * Spion step three: posts prevParams to the spy-edit mask endpoint and parses the result with
    * the SPION flag. That skips the hit-count update and routes Models through spionModelFilter
    * instead of the server's Models filter.
    */
   public void getSpionMask() {
      ProgressDialog dlg = showProgress();
      PelnoVelAPI.BikeSpyEditMaskGet maskSearch = new PelnoVelAPI.BikeSpyEditMaskGet();
      maskSearch.CountryId = Api.countryId;
      maskSearch.SearchParams = prevParams;

      Api.send(maskSearch, new AsyncResult<PelnoVelAPI.BikeSpyEditMaskGetResponse>() {

         @Override
         public void success(PelnoVelAPI.BikeSpyEditMaskGetResponse maskSearch) {
            super.success(maskSearch);
            parseMask(maskSearch.SearchMask, dlg, SearchActivity.SearchFlag.SPION);
            if (dlg != null && dlg.isShowing()) {
               if (!isFinishing()) {
                  dlg.cancel();
               }
            }
         }

         @Override
         public void error(Exception error) {
            super.error(error);
            if (dlg != null && dlg.isShowing()) {
               if (!isFinishing()) {
                  dlg.cancel();
               }
            }
         }
      });
   }

   public void openLastQueryActivity(View v){
      Intent i = new Intent(this, LastQueryActivity.class);
      startActivity(i);
   }

   /**
    * Opens the results activity when we click the button
    */
   public void openResultActivity(View v) {
      // The hit count goes along as an extra. The parameters and tags are handed over through
      // static fields on ResultsActivity, and the current parameters are persisted before the
      // screen changes.
      Intent i = new Intent(this, ResultsActivity.class);
      i.putExtra("totalCount", prevHitCount);
      ResultsActivity.withAPIParams = cloneParams(prevParams);
      ResultsActivity.withSelectedFilters = cloneSelectedFilters();
      // The saved search being edited, so saving from the results updates it.
      ResultsActivity.withSpion = lastSpion;
      saveSearch();
      Analytics.searchOpenResults();
      startActivity(i);
   }

   /**
    * Returns a new list holding the same filter objects. Later reassignments of selectedFilters do
    * not affect the results screen, but changes made to the filter objects themselves are shared.
    */
   private ArrayList<PelnoVelAPI.SearchFilter> cloneSelectedFilters() {
      ArrayList<PelnoVelAPI.SearchFilter> clone = new ArrayList<>();
      clone.addAll(selectedFilters);
      return clone;
   }

   /**
    * Rebuilds all list adapters from the current state. Non-empty groups become filter groups; the
    * empty circle group becomes a distance item carrying the radius and point from prevParams;
    * other empty groups are dropped. It then refreshes the recommendation row, selected tags and
    * brand list, and restores the scroll position after a delay.
    */
   public void updateFilterData() {
      ArrayList<ExpandableFilterData> expandableFilterData = new ArrayList<>();

      for (Map.Entry<String, ArrayList<PelnoVelAPI.SearchFilter>> entry : allFilters.entrySet()) {
         if (!entry.getValue().isEmpty()) {
            expandableFilterData.add(
                  new ExpandableFilterData(entry.getKey(), entry.getValue()));
         } else if (entry.getKey().equals(EXPANDABLE_CIRCLE)) {
            expandableFilterData.add(
                  new ExpandableFilterData(distances, prevParams.RangeSearchKilometers, prevParams.RangeSearchPointLatitude, prevParams.RangeSearchPointLongitude));
         }
      }


      // With no point set, the distance item's address text is reset to the placeholder,
      // overriding any geocoded locality.
      if(prevParams.RangeSearchPointLatitude == null || prevParams.RangeSearchPointLongitude == null)
         DistanceItemAdapter.addressValue = "Ort angeben";

      // The collapse request applies to this rebuild only and is cleared immediately after.
      expandableFilterAdapter.updateFilters(expandableFilterData, collapseAll);
      collapseAll = false;

      // Only the first recommendation filter is shown, with its selected elements placed before
      // the unselected ones.
      if (recommendationFilters != null && !recommendationFilters.isEmpty()) {
         ArrayList<PelnoVelAPI.SearchFilterElement> elements = new ArrayList<>();

         if (recommendationFilters.get(0).SelectedElements != null) {
            elements.addAll(recommendationFilters.get(0).SelectedElements);
         }

         if (recommendationFilters.get(0).Elements != null) {
            elements.addAll(recommendationFilters.get(0).Elements);
         }

         RecommendationsTagAdapter recommendationsTagAdapter
               = new RecommendationsTagAdapter(elements, this);
         motorradRecycler.setAdapter(recommendationsTagAdapter);
      }

      // The tag row is hidden when nothing is selected and rebuilt with a new adapter when
      // something is.
      selectedFilterContent.setVisibility(selectedFilters.isEmpty() ? View.GONE : View.VISIBLE);
      if (!selectedFilters.isEmpty()) {
         SelectedFilterTagAdapter selectedFilterTagAdapter = new SelectedFilterTagAdapter(selectedFilters, this);
         selectedFiltersRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
         selectedFiltersRecycler.setAdapter(selectedFilterTagAdapter);
      }

      // A new adapter is created on every pass because brandsFilter is replaced with a new list on
      // each full parse.
      OpenableFilterAdapter openableFilterAdapter = new OpenableFilterAdapter(brandsFilter, this);
      brandsRecycler.setLayoutManager(new LinearLayoutManager(this));
      brandsRecycler.setAdapter(openableFilterAdapter);

      DividerItemDecoration itemDecor = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
      itemDecor.setDrawable(ContextCompat.getDrawable(getBaseContext(), R.drawable.item_decorator));
      brandsRecycler.addItemDecoration(itemDecor);

      // Waits 500 ms so the new adapters can lay out, then returns to the saved scroll position.
      // When there were no selected tags before the request and this is not the first load, 60 dp
      // converted to pixels is added; for example, a saved position of 400 becomes 400 plus that
      // pixel value. Any exception is swallowed.
      new Timer().schedule(new TimerTask() {
         @Override
         public void run() {
            try {
               scrollView.smoothScrollTo(0,
                     (int) lastScrolY + ((hadSelectedFilters || isFirstLoad) ? 0 : App.convertDpToPixel(60, NewSearchActivity.this)));
               isFirstLoad = false;
            } catch (Exception e) {

            }
         }
      }, 500);
   }

   /**
    * Resets the routing targets before a full parse. It puts an empty list under every group title
    * in EXPANDALBE_ITEMS order, which fixes the display order and guarantees expandableFilters
    * finds every key.
    */
   public void cleanAllFilters() {
      allFilters = new LinkedHashMap<>();

      for (String name : EXPANDALBE_ITEMS) {
         allFilters.put(name, new ArrayList<>());
      }

      brandsFilter = new ArrayList<>();
      recommendationFilters = new ArrayList<>();
   }

   /**
    * Adds a tag for the search radius unless no radius is set or is 0, or a Distance tag already
    * exists. For example, 50 km becomes "Umkreis - 50km". The Distance field name matches the case
    * in submitSliderValue that clears the radius.
    */
   private void addRangeSelectedTag() {
      if (prevParams.RangeSearchKilometers == null || prevParams.RangeSearchKilometers == 0) {
         return;
      }
      if (selectedFilters != null) {
         for (PelnoVelAPI.SearchFilter filter : selectedFilters) {
            if (filter.AssociatedFieldName.equals("Distance")) {
               return;
            }
         }
      }

      PelnoVelAPI.SearchFilter selectedDistance = new PelnoVelAPI.SearchFilter();
      PelnoVelAPI.SearchFilterElement element = new PelnoVelAPI.SearchFilterElement();
      element.Name = "Umkreis - " + prevParams.RangeSearchKilometers.toString() + "km";
      element.IsSelected = true;

      selectedDistance.Name = "Distance";
      selectedDistance.AssociatedFieldName = "Distance";
      selectedDistance.SelectedElements = new ArrayList<>();
      selectedDistance.SelectedElements.add(element);
      selectedDistance.FilterStyle = PelnoVelAPI.SearchFilterStyle.Slider;

      selectedFilters.add(selectedDistance);
   }

   /**
    * Adds a tag labelled with the current sortText unless both sort fields are null. The Sort
    * field name matches the case in submitSliderValue that clears the sort.
    */
   private void addSortSelectedTag() {
      if (prevParams.SortColumnName == null && prevParams.SortOrder == null) {
         return;
      }

      PelnoVelAPI.SearchFilter selectedSort = new PelnoVelAPI.SearchFilter();
      PelnoVelAPI.SearchFilterElement element = new PelnoVelAPI.SearchFilterElement();

      element.Name = sortText.getText().toString();
      element.IsSelected = true;

      selectedSort.Name = "Sort";
      selectedSort.AssociatedFieldName = "Sort";
      selectedSort.FilterStyle = PelnoVelAPI.SearchFilterStyle.Slider;
      selectedSort.SelectedElements = new ArrayList<>();
      selectedSort.SelectedElements.add(element);

      selectedFilters.add(selectedSort);
   }

   /**
    * Builds a slider tag from a stored "min - max" string and appends the filter to
    * selectedFilters. A range starting at 0 is shown as "bis" plus the formatted upper value: "0 -
    * 5000" gives substring " 5000", then 5000 formatted. Other fields reformat both ends with
    * Api.getNumberFormat; when the split fails, as it does for a "bis" text, the unformatted text
    * plus unit is used.
    */
   private void addSelectedSliderData(PelnoVelAPI.SearchFilter filter, String selectedText) {
      filter.SelectedElements = new ArrayList<>();
      PelnoVelAPI.SearchFilterElement element = new PelnoVelAPI.SearchFilterElement();

      if (selectedText.startsWith("0 - ")) {
         try {
            selectedText = "bis " + (Api.getNumberFormat().format(Integer.valueOf(selectedText.substring(3).trim())));
         } catch (Exception e) {
            selectedText = "bis " + selectedText.substring(3);
         }
      }

      // This name stays final only for FirstRegistrationYear, so year numbers are not passed
      // through the number format; every other field overwrites it below.
      element.Name = selectedText + " " + filter.Unit;

      if (!filter.AssociatedFieldName.equals("FirstRegistrationYear")) {
         try {
            String[] split = selectedText.split("-");
            String min = split[0];
            String max = split[1];

            element.Name = Api.getNumberFormat().format(Integer.valueOf(min.trim())) + " - "
                  + Api.getNumberFormat().format(Integer.valueOf(max.trim())) + " " + filter.Unit;
         } catch (Exception e) {
            element.Name = selectedText + " " + filter.Unit;
         }
      }

      element.IsSelected = true;
      filter.SelectedElements.add(element);
      selectedFilters.add(filter);
   }

   /**
    * For slider filters only: a field gets a tag when its stored range string in prevParams is
    * non-empty. Fields not listed here, such as Distance, get no slider tag from this method.
    */
   public void sliderFilters(PelnoVelAPI.SearchFilter filter) {
      if (filter.FilterStyle != PelnoVelAPI.SearchFilterStyle.Slider) {
         return;
      }

      switch (filter.AssociatedFieldName) {
         case "Price":
            if (prevParams.Price != null && !prevParams.Price.isEmpty())
               addSelectedSliderData(filter, prevParams.Price);
            break;

         case "Torque":
            if (prevParams.Torque != null && !prevParams.Torque.isEmpty())
               addSelectedSliderData(filter, prevParams.Torque);
            break;
         case "EngineSize":
            if (prevParams.EngineSize != null && !prevParams.EngineSize.isEmpty())
               addSelectedSliderData(filter, prevParams.EngineSize);
            break;
         case "Power":
            if (prevParams.Power != null && !prevParams.Power.isEmpty())
               addSelectedSliderData(filter, prevParams.Power);
            break;
         case "FirstRegistrationYear":
            if (prevParams.FirstRegistrationYear != null && !prevParams.FirstRegistrationYear.isEmpty())
               addSelectedSliderData(filter, prevParams.FirstRegistrationYear);
            break;
         case "Weight":
            if (prevParams.Weight != null && !prevParams.Weight.isEmpty())
               addSelectedSliderData(filter, prevParams.Weight);
            break;
         case "Mileage":
            if (prevParams.Mileage != null && !prevParams.Mileage.isEmpty())
               addSelectedSliderData(filter, prevParams.Mileage);
            break;
         case "NumberOfPreowners":
            if (prevParams.NumberOfPreowners != null && !prevParams.NumberOfPreowners.isEmpty())
               addSelectedSliderData(filter, prevParams.NumberOfPreowners);
            break;
         case "SeatHeight":
            if (prevParams.SeatHeight != null && !prevParams.SeatHeight.isEmpty())
               addSelectedSliderData(filter, prevParams.SeatHeight);
            break;
         case "OnlineSince":
            if (prevParams.OnlineSince != null && !prevParams.OnlineSince.isEmpty())
               addSelectedSliderData(filter, prevParams.OnlineSince);
            break;
      }
   }


   /**
    * Routes a filter with usable options to its display list by AssociatedFieldName. Unknown field
    * names are dropped. Price is not routed, because it has its own section filled by priceFilter.
    */
   public void expandableFilters(PelnoVelAPI.SearchFilter filter, SearchActivity.SearchFlag flag) {
      if (!hasFilterOptions(filter)) {
         return;
      }

      switch (filter.AssociatedFieldName) {
         case "Weight":
            allFilters.get(EXPANDABLE_DRIVER).add(filter);
            break;
         case "CustomizationType":
            allFilters.get(EXPANDABLE_DRIVER).add(filter);
            break;
         case "Equipments":
            allFilters.get(EXPANDABLE_EQUIP).add(filter);
            break;
         case "DrivingLicenseClasses":
            allFilters.get(EXPANDABLE_LICENSE).add(filter);
            break;
         case "Miscellaneous":
            allFilters.get(EXPANDABLE_OTHERS).add(filter);
            break;
         case "Models":
            // In spion mode the server's Models filter is skipped, because the separately fetched
            // spionModelFilter takes its place after Brands.
            if (flag != SearchActivity.SearchFlag.SPION)
               brandsFilter.add(filter);
            break;
         case "SellerType":
            allFilters.get(EXPANDABLE_DRIVER).add(filter);
            break;
         case "Stroke":
            allFilters.get(EXPANDABLE_MOTOR).add(filter);
            break;
         case "FuelTypes":
            allFilters.get(EXPANDABLE_MOTOR).add(filter);
            break;
         case "CylinderList":
            allFilters.get(EXPANDABLE_MOTOR).add(filter);
            break;
         case "SeatHeight":
            allFilters.get(EXPANDABLE_LICENSE).add(filter);
            break;
         case "Colors":
            allFilters.get(EXPANDABLE_COLOR).add(filter);
            break;
         case "EngineSize":
            allFilters.get(EXPANDABLE_MOTOR).add(filter);
            break;
         case "Power":
            allFilters.get(EXPANDABLE_MOTOR).add(filter);
            break;
         case "Brands":
            brandsFilter.add(filter);
            // in spion mode the model filter follows the brands
            if (flag == SearchActivity.SearchFlag.SPION && spionModelFilter != null)
               brandsFilter.add(spionModelFilter);
            break;
         case "BikeTypes":
            brandsFilter.add(filter);
            break;
         case "FirstRegistrationYear":
            allFilters.get(EXPANDABLE_DRIVER).add(filter);
            break;
         case "DriveTypes":
            allFilters.get(EXPANDABLE_MOTOR).add(filter);
            break;
         case "TransmissionTypes":
            allFilters.get(EXPANDABLE_MOTOR).add(filter);
            break;
         case "Torque":
            allFilters.get(EXPANDABLE_MOTOR).add(filter);
            break;
         case "VehicleTypes":
            allFilters.get(EXPANDABLE_DRIVER).add(filter);
            break;
         case "EditorRecommendations":
            recommendationFilters.add(filter);
            break;
         case "Mileage":
            allFilters.get(EXPANDABLE_DRIVER).add(filter);
            break;
         case "OnlineSince":
            allFilters.get(EXPANDABLE_DRIVER).add(filter);
            break;
         case "NumberOfPreowners":
            allFilters.get(EXPANDABLE_DRIVER).add(filter);
            break;
      }
   }

   /**
    * Hides a slider whose first element offers no range, either because its absolute minimum
    * equals its absolute maximum or because its selected minimum equals its selected maximum.
    * Hides a multiselect that has neither elements nor selections. Everything else counts as
    * usable, including a slider with no elements.
    */
   private boolean hasFilterOptions(PelnoVelAPI.SearchFilter filter) {
      if (filter.FilterStyle == PelnoVelAPI.SearchFilterStyle.Slider &&
            filter.Elements != null && !filter.Elements.isEmpty()) {
         PelnoVelAPI.SearchFilterElement element = filter.Elements.get(0);
         // equals is used because these are boxed numbers; an == comparison would test object
         // identity rather than value.
         if (element.AbsoluteMinimum.equals(element.AbsoluteMaximum) || element.SelectedMaximum.equals(element.SelectedMinimum)) {
            return false;
         }
      } else if (filter.FilterStyle == PelnoVelAPI.SearchFilterStyle.MultiSelect &&
            filter.Elements == null && filter.SelectedElements == null) {
         return false;
      }
      return true;
   }

   /**
    * Builds the radius choices 10, 20, 50, 100 and 200. Each Id is the kilometre value itself, and
    * each name has the form "10 km".
    */
   public void distanceInit() {
      distances = new ArrayList<>();
      List<Integer> values = Arrays.asList(10,20,50,100,200);
      for(Integer value: values){
         PelnoVelAPI.NameAndId range = new PelnoVelAPI.NameAndId();
         range.Id = value;
         range.Name = String.format("%d km", value);
         distances.add(range);
      }
   }



   /**
    * Copies the Price filter's first element into the price section and keeps the filter for the
    * dialog. The seekbar bounds are widened to include the selection, so a stored value outside
    * the server's absolute range still fits: absolute 0 to 20000 with a selection of 500 to 25000
    * gives bounds 0 to 25000. Missing elements or values throw and leave the section unchanged.
    */
   public void priceFilter(PelnoVelAPI.SearchFilter filter) {
      if (filter.getAssociatedFieldName().equals("Price")) {
         priceFilter = filter;
         try {

            PelnoVelAPI.SearchFilterElement element = filter.getElements().get(0);

            String minValue = Api.getNumberFormat().format(element.SelectedMinimum);
            String maxValue = Api.getNumberFormat().format(element.SelectedMaximum);

            minPriceText.setText(minValue);
            maxPriceText.setText(maxValue);

            rangeMinValue = (float) Math.min(element.AbsoluteMinimum, element.SelectedMinimum);
            rangeMaxValue = (float) Math.max(element.AbsoluteMaximum, element.SelectedMaximum);
            rangeMinStartValue = element.SelectedMinimum.floatValue();
            rangeMaxStartValue = element.SelectedMaximum.floatValue();

            priceSeekbar.setMinValue(rangeMinValue);
            priceSeekbar.setMaxValue(rangeMaxValue);
            priceSeekbar.setMinStartValue(rangeMinStartValue);
            // apply() commits the min, max and start values set above in one step.
            priceSeekbar.setMaxStartValue(rangeMaxStartValue).apply();
            priceText.setText( Api.countryId == 3 ? "in CHF": "in €"  );

         } catch (Exception e) {

         }
      }
   }

   /**
    * Wires the price seekbar. Dragging only updates the texts and hides the keyboard. Releasing
    * stores the range in prevParams.Price as truncated integers, for example 1500.7 and 9000.2
    * become "1500 - 9000", and refetches the mask. Tapping either price text opens the range
    * dialog, which does nothing until a Price filter has been received.
    */
   public void priceInit() {

      priceSeekbar.setOnRangeSeekbarFinalValueListener(new OnRangeSeekbarFinalValueListener() {
         @Override
         public void finalValue(Number minValue, Number maxValue) {
            minPriceText.setText(Api.getNumberFormat().format(minValue));
            maxPriceText.setText(Api.getNumberFormat().format(maxValue));
            rangeMinStartValue = minValue.floatValue();
            rangeMaxStartValue = maxValue.floatValue();
            prevParams.Price = String.format("%d - %d", minValue.intValue(), maxValue.intValue());
            getMask();
         }
      });

      priceSeekbar.setOnRangeSeekbarChangeListener(new OnRangeSeekbarChangeListener() {
         @Override
         public void valueChanged(Number minValue, Number maxValue) {
            minPriceText.setText(Api.getNumberFormat().format(minValue));
            maxPriceText.setText(Api.getNumberFormat().format(maxValue));
            rangeMinStartValue = minValue.floatValue();
            rangeMaxStartValue = maxValue.floatValue();

            minPriceText.clearFocus();
            maxPriceText.clearFocus();

            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(priceContent.getWindowToken(), 0);
         }
      });

      minPriceText.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            openFilterDialog(priceFilter);
         }
      });

      maxPriceText.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            openFilterDialog(priceFilter);
         }
      });
   }

   /**
    * Builds the sort choices. Each entry reserves two ids, so relevance gets 0, the next entry
    * gets 2 for ascending and 3 for descending, the next 4 and 5, and so on. An entry with no
    * column gets a single item whose name drops the ascending suffix. Because the list holds the
    * same object, renaming it after it was added changes the listed name too.
    */
   public void sortInit() {
      sorts.add(new String[]{getString(R.string.results_sortby_relevanz), "", getString(R.string.results_sortby_relevanz)});
      sorts.add(new String[]{getString(R.string.results_sortby_name), "Brands", getString(R.string.results_sortby_name2)});
      sorts.add(new String[]{getString(R.string.results_sortby_price), "Price", getString(R.string.results_sortby_price2)});
      sorts.add(new String[]{getString(R.string.results_sortby_km), "Mileage", getString(R.string.results_sortby_km2)});
      sorts.add(new String[]{getString(R.string.results_sortby_registration), "FirstRegistrationYear", getString(R.string.results_sortby_registration2)});
      sorts.add(new String[]{getString(R.string.results_sortby_online), "OnlineSince", getString(R.string.results_sortby_online2)});

      int i = 0;
      // every sort entry reserves two ids (ascending and descending)
      int id = 0;
      ArrayList<PelnoVelAPI.NameAndId> serverSorts = new ArrayList<>();
      while (i < sorts.size()) {
         PelnoVelAPI.NameAndId sort = new PelnoVelAPI.NameAndId();
         sort.Id = id;
         sort.Name = sorts.get(i)[0] + " " + getString(R.string.results_ascending);
         serverSorts.add(sort);

         if (!sorts.get(i)[1].isEmpty()) {
            columns.put(sort.Name, new SortPair(sorts.get(i)[1], "asc", sorts.get(i)[2]));
            PelnoVelAPI.NameAndId sort2 = new PelnoVelAPI.NameAndId();
            sort2.Id = id + 1;
            sort2.Name = sorts.get(i)[0] + " " + getString(R.string.results_descending);
            serverSorts.add(sort2);
            columns.put(sort2.Name, new SortPair(sorts.get(i)[1], "desc", sorts.get(i)[2]));
         } else {
            sort.Name = sorts.get(i)[0];
            columns.put(sort.Name, new SortPair(sorts.get(i)[1], "asc", sorts.get(i)[2]));
         }
         i++;
         id += 2;
      }

      sortTagAdapter = new SortTagAdapter(serverSorts, this);
      // Restores the highlighted choice for a stored sort column by finding a columns entry with
      // that column and then the adapter item with the same display name. The labelled break
      // leaves both loops at the first match.
      if (prevParams.SortColumnName != null && !prevParams.SortColumnName.isEmpty()) {
         l1:
         for (Map.Entry<String, SortPair> column : columns.entrySet()) {
            if (column.getValue().column.equals(prevParams.SortColumnName)) {
               sortText.setText(column.getValue().getShortName());
               for (PelnoVelAPI.NameAndId sort : serverSorts) {
                  if (sort.Name.equals(column.getKey())) {
                     sortTagAdapter.setSelectedSort(sort.Id);
                     break l1;
                  }
               }
            }
         }
      }
      sortRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
      sortRecycler.setAdapter(sortTagAdapter);


   }

   public void mottoradInit() {
      motorradRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
   }

   /**
    * The price label is shown only while the section is expanded; the expand, collapse and arrow
    * animation are delegated through toggleAbstract.
    */
   public void togglePrice(View view) {
      isPriceExpanded = !isPriceExpanded;
      priceText.setVisibility(isPriceExpanded ? View.VISIBLE : View.GONE);
      toggleAbstract(isPriceExpanded, priceContent, priceExpandedContent, searchPriceArrow);
   }

   public void toggleSort(View view) {
      isSortExpanded = !isSortExpanded;
      toggleAbstract(isSortExpanded, sortContent, sortRecycler, sortPriceArrow);
   }

   public void toggleMottorad(View view) {
      isMottoradExpanded = !isMottoradExpanded;
      toggleAbstract(isMottoradExpanded, mottoradContent, motorradRecycler, mottoradArrow);
   }

   public void toggleAbstract(Boolean toggle, View container, View rowContainer, View arrow) {
      if (toggle) {
         expand(rowContainer, container);
      } else {
         collapse(rowContainer, container);
      }

      animateArrow(arrow);
   }

   // Initialize the search bar and add the listener to switch an activity
   private void initSearchBar() {
      // Focus is cleared before the listener is attached, so an initial focus does not immediately
      // open the suggestion screen.
      searchBar.clearFocus();

      if (prevParams.Query != null && !prevParams.Query.isEmpty())
         searchBar.setText(prevParams.Query);


      // Typing happens in AutoSuggestActivity: gaining focus here only launches that screen.
      // onResume clears focus again so the bar can trigger it next time.
      searchBar.setOnFocusChangeListener(new View.OnFocusChangeListener() {
         @Override
         public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
               Intent intent = new Intent(NewSearchActivity.this, AutoSuggestActivity.class);
               startActivity(intent);
            }
         }
      });

      searchBar.setOnEditorActionListener(new TextView.OnEditorActionListener() {
         @Override
         public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // The search action starts results with fresh parameters holding only the typed query;
            // the filters on this screen are not passed along.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
               searchBar.clearFocus();
               String query = searchBar.getText().toString();
               Intent intent = new Intent(NewSearchActivity.this, ResultsActivity.class);
               ResultsActivity.withAPIParams = new PelnoVelAPI.BikeSearchParams();
               ResultsActivity.withAPIParams.Query = query;
               startActivity(intent);
               return true;
            }
            return false;
         }
      });

      searchBar.addTextChangedListener(new TextWatcher() {
         @Override
         public void beforeTextChanged(CharSequence s, int start, int count, int after) {
         }

         @Override
         public void onTextChanged(CharSequence s, int start, int before, int count) {
         }

         @Override
         public void afterTextChanged(Editable s) {

         }
      });
   }

   /**
    * Updates country UI
    */
   private void initCountry() {
      // Reads the stored country id, defaulting to -1. Only ids 1, 2 and 3 set a label; any other
      // value leaves the text as it is in the layout.
      int id = Api.getPref("apiCountryId", -1);
      switch (id) {
         case 1:
            countryValue.setText(String.format(getResources().getString(R.string.country_text), "Österreich"));
            break;
         case 2:
            countryValue.setText(String.format(getResources().getString(R.string.country_text), "Deutschland"));
            break;
         case 3:
            countryValue.setText(String.format(getResources().getString(R.string.country_text), "Schweiz"));
            break;
      }
   }

   /**
    * Open a dialog to change the countries.
    */
   public void countryDialog(View v) {
      // Lists the three countries by name and maps the chosen name back to ids 1, 2 or 3 before
      // asking for confirmation in onCountryChanged.
      final AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setTitle("Land");

      final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, R.layout.select_dialog_item_custom);
      arrayAdapter.add("Österreich");
      arrayAdapter.add("Deutschland");
      arrayAdapter.add("Schweiz");

      builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int which) {
            String strName = arrayAdapter.getItem(which);
            switch (strName) {
               case "Österreich":
                  onCountryChanged(1, strName);
                  break;
               case "Deutschland":
                  onCountryChanged(2, strName);
                  break;
               case "Schweiz":
                  onCountryChanged(3, strName);
                  break;
            }
         }
      });
      builder.show();
   }

   public void onCountryChanged(final int countryId, final String countryName) {
      /*
       **
        * Function when changed the country to check if the users wants to keep
        * his search results.
        *
        * @param countryId : country id to set
        * @param countryName : country name to set
        */

      androidx.appcompat.app.AlertDialog alertDialog = new androidx.appcompat.app.AlertDialog.Builder(this)
            .setTitle("Land wirklich wechseln?")
            .setMessage("Mit dem Land wechselst du auch automatisch unsere Datenbank, damit werden sich Ergebnisse, Bikespione und Wunschlisten-Elemente ändern")
            .setPositiveButton("Ja, Land wechseln", new DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialog, int which) {
                  // Confirming stores the new id both in preferences and in Api.countryId, then
                  // finishes and relaunches this activity with its own intent, so every init step
                  // and the first mask run again under the new country.
                  Api.savePref("apiCountryId", countryId);
                  Api.countryId = countryId;
                  countryValue.setText(String.format(getString(R.string.country_text), countryName));

                  priceText.setText( "in CHF" );
                  getAutosuggestModels();
                  finish();
                  startActivity(getIntent());
               }
            })
            .setNegativeButton("Nein, Ergebnisse behalten", null)
            .setCancelable(true)
            .create();

      alertDialog.show();
      customizeAlertDialog(alertDialog);
   }

   /**
    * Reports whether a value is among the filter's selected elements as last returned by the
    * server; this decides whether a tap adds or removes the value.
    */
   private boolean isSelectedValue(PelnoVelAPI.SearchFilter filter, String value) {

      if (filter != null && filter.SelectedElements != null) {
         for (PelnoVelAPI.SearchFilterElement temp : filter.SelectedElements) {
            if (temp.Value.equals(value)) {
               return true;
            }
         }
         return false;
      }

      return false;
   }

   /**
    * Index -1 clears the sort column, order and label to empty strings. Any other index resolves
    * the adapter's display name through columns to a column, an order and a short label. The mask
    * is then refetched.
    */
   @Override
   public void onSortChange(int index, String sortName) {
      prevParams.SortOrder = index == -1 ? "" : columns.get(sortName).order;
      prevParams.SortColumnName = index == -1 ? "" : columns.get(sortName).column;
      sortText.setText(index != -1 ? columns.get(sortName).getShortName() : "");
      Analytics.searchChangeSort(sortName);
      getMask();
   }

   /**
    * Toggles single-value criteria: tapping the current SellerType clears it to an empty string,
    * and any other value replaces it. Stroke toggles membership in its list and is left alone when
    * that list is null.
    */
   @Override
   public void updateDefaultFilter(PelnoVelAPI.SearchFilter f, PelnoVelAPI.SearchFilterElement value) {
      String selectedValue = value.getValue();
      if ("SellerType".equals(f.AssociatedFieldName)) {
         if (prevParams.SellerType != null && prevParams.SellerType.equals(selectedValue)) {
            prevParams.SellerType = "";
         } else {
            prevParams.SellerType = selectedValue;
         }
      }
      if ("Stroke".equals(f.AssociatedFieldName)) {
         if (prevParams.Stroke != null && prevParams.Stroke.contains(selectedValue)) {
            prevParams.Stroke.remove(selectedValue);
         } else if (prevParams.Stroke != null && !prevParams.Stroke.contains(selectedValue)) {
            prevParams.Stroke.add(selectedValue);
         }
      }

      getMask();
   }

   /**
    * Toggles one value of a multiselect field. If the server marks it selected it is removed;
    * otherwise it is added once, and analytics are sent only for additions. The lists can be used
    * without null checks because initListParams ensures each one exists.
    */
   @Override
   public void updateMultiSelectFilter(PelnoVelAPI.SearchFilter f, PelnoVelAPI.SearchFilterElement value) {
      String selectedValue = value.getValue();
      boolean selected = isSelectedValue(f, selectedValue);
      if (!selected) {
         sendAnalytics(f.AssociatedFieldName);
      }

      switch (f.AssociatedFieldName) {
         //MULTISELECT
         case "Models":
            if (selected) {
               prevParams.Models.remove(selectedValue);
            } else if (!prevParams.Models.contains(selectedValue)) {
               prevParams.Models.add(selectedValue);
            }
            break;
         case "Miscellaneous":
            if (selected) {
               prevParams.Miscellaneous.remove(selectedValue);
            } else if (!prevParams.Miscellaneous.contains(selectedValue)) {
               prevParams.Miscellaneous.add(selectedValue);
            }
            break;
         case "VehicleTypes":
            if (selected) {
               prevParams.VehicleTypes.remove(selectedValue);
            } else if (!prevParams.VehicleTypes.contains(selectedValue)) {
               prevParams.VehicleTypes.add(selectedValue);
            }
            break;
         case "Stroke":
            if (selected) {
               prevParams.Stroke.remove(selectedValue);
            } else if (!prevParams.Stroke.contains(selectedValue)) {
               prevParams.Stroke.add(selectedValue);
            }
            break;
         case "DriveTypes":
            if (selected) {
               prevParams.DriveTypes.remove(selectedValue);
            } else if (!prevParams.DriveTypes.contains(selectedValue)) {
               prevParams.DriveTypes.add(selectedValue);
            }
            break;
         case "FuelTypes":
            if (selected) {
               prevParams.FuelTypes.remove(selectedValue);
            } else if (!prevParams.FuelTypes.contains(selectedValue)) {
               prevParams.FuelTypes.add(selectedValue);
            }
            break;
         case "BikeTypes":
            if (selected) {
               prevParams.BikeTypes.remove(selectedValue);
            } else if (!prevParams.BikeTypes.contains(selectedValue)) {
               prevParams.BikeTypes.add(selectedValue);
            }
            break;
         case "CustomizationType":
            if (selected) {
               prevParams.CustomizationType.remove(selectedValue);
            } else if (!prevParams.CustomizationType.contains(selectedValue)) {
               prevParams.CustomizationType.add(selectedValue);
            }
            break;
         case "EditorRecommendations":
            if (selected) {
               prevParams.EditorRecommendations.remove(selectedValue);
            } else if (!prevParams.EditorRecommendations.contains(selectedValue)) {
               prevParams.EditorRecommendations.add(selectedValue);
            }
            break;
         case "TransmissionTypes":
            if (selected) {
               prevParams.TransmissionTypes.remove(selectedValue);
            } else if (!prevParams.TransmissionTypes.contains(selectedValue)) {
               prevParams.TransmissionTypes.add(selectedValue);
            }
            break;
         case "Equipments": {
            if (selected) {
               prevParams.Equipments.remove(selectedValue);
            } else if (!prevParams.Equipments.contains(selectedValue)) {
               prevParams.Equipments.add(selectedValue);
            }
            break;
         }
         case "CylinderList":
            if (selected) {
               prevParams.CylinderList.remove(selectedValue);
            } else if (!prevParams.CylinderList.contains(selectedValue)) {
               prevParams.CylinderList.add(selectedValue);
            }

            break;
         case "DrivingLicenseClasses":

            if (selected) {
               prevParams.DrivingLicenseClasses.remove(selectedValue);
            } else if (!prevParams.DrivingLicenseClasses.contains(selectedValue)) {
               prevParams.DrivingLicenseClasses.add(selectedValue);
            }
            break;
         case "Brands":
            if (selected) {
               prevParams.Brands.remove(selectedValue);
            } else if (!prevParams.Brands.contains(selectedValue)) {
               prevParams.Brands.add(selectedValue);
            }
            break;
         case "Colors":
            if (selected) {
               prevParams.Colors.remove(selectedValue);
            } else if (!prevParams.Colors.contains(selectedValue)) {
               prevParams.Colors.add(selectedValue);
            }
            break;
      }
      getMask();

   }

   /**
    * Hands FilterActivity clones of the filter and parameters through its static fields. Edited
    * parameters come back through withParams and are picked up in onActivityResult.
    */
   @Override
   public void openFilterActivity(PelnoVelAPI.SearchFilter filter) {
      Intent i = new Intent(this, FilterActivity.class);
      FilterActivity.withFilter = cloneFilter(filter);
      FilterActivity.withParams = cloneParams(prevParams);
      i.putExtra("hit", prevHitCount);
      startActivityForResult(i, FILTER_REQ);
   }


   @Override
   public void additionalModel(String make, String model) {

   }

   /**
    * Range editor for a slider filter, built from a dialog with a seekbar and two number fields
    * that mirror each other. Single-element arrays act as mutable holders the anonymous listeners
    * can write. isMinFocused and isMaxFocused mark which field is being typed in, so seekbar
    * callbacks do not overwrite it. isDobeLanded marks that the keyboard's done action has already
    * applied a value, so the following focus loss does not apply it again.
    */
   @Override
   public void openFilterDialog(PelnoVelAPI.SearchFilter filter) {
      /*
       * Opens a dialog with range from filter
       */
      if (filter == null) {
         return;
      }
      androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(this);

      LayoutInflater inflater = getLayoutInflater();
      View dialogLayout = inflater.inflate(R.layout.filter_dialog, null);
      alertDialogBuilder.setView(dialogLayout);


      androidx.appcompat.app.AlertDialog dialog = alertDialogBuilder.create();
      dialog.show();


      float[] rangeMinValue = new float[1];
      float[] rangeMaxValue = new float[1];
      float[] rangeMinStartValue = new float[1];
      float[] rangeMaxStartValue = new float[1];

      boolean[] isMinFocused = {false};
      boolean[] isMaxFocused = {false};
      boolean[] isDobeLanded = {false};

      TextView name = dialogLayout.findViewById(R.id.filter_name);
      CrystalRangeSeekbar seekbar = dialogLayout.findViewById(R.id.filter_seekbar);
      EditText minValueText = dialogLayout.findViewById(R.id.filter_min_value);
      TextView minUnits = dialogLayout.findViewById(R.id.filter_min_units);
      EditText maxValueText = dialogLayout.findViewById(R.id.filter_max_value);
      TextView maxUnits = dialogLayout.findViewById(R.id.filter_max_units);

      name.setText(filter.Name);

      ImageView close = dialogLayout.findViewById(R.id.filter_dialog_close);
      close.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            if (dialog != null && dialog.isShowing()) {
               dialog.dismiss();
            }
         }
      });

      Button abort = dialogLayout.findViewById(R.id.filter_abort);
      abort.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            if (dialog != null && dialog.isShowing()) {
               dialog.dismiss();
            }
         }
      });


      try {

         PelnoVelAPI.SearchFilterElement element = filter.getElements().get(0);

         // Years are shown as plain integers; other fields use the shared number format.
         if (filter.AssociatedFieldName.equals("FirstRegistrationYear")) {
            minValueText.setText(element.SelectedMinimum.intValue() + "");
            maxValueText.setText(element.SelectedMaximum.intValue() + "");
         } else {
            minValueText.setText(Api.getNumberFormat().format(element.SelectedMinimum));
            maxValueText.setText(Api.getNumberFormat().format(element.SelectedMaximum));
         }
         minUnits.setText(filter.Unit);
         maxUnits.setText(filter.Unit);

         // Bounds are widened to include the selection in the same way as priceFilter, so the
         // thumbs can always be placed.
         rangeMinValue[0] = (float) Math.min(element.AbsoluteMinimum, element.SelectedMinimum);
         rangeMaxValue[0] = (float) Math.max(element.AbsoluteMaximum, element.SelectedMaximum);
         rangeMinStartValue[0] = element.SelectedMinimum.floatValue();
         rangeMaxStartValue[0] = element.SelectedMaximum.floatValue();

         seekbar.setMinValue(rangeMinValue[0]);
         seekbar.setMaxValue(rangeMaxValue[0]);
         seekbar.setMinStartValue(rangeMinStartValue[0]);
         seekbar.setMaxStartValue(rangeMaxStartValue[0]).apply();
      } catch (Exception ignored) {
      }
      // Starts from the two field texts joined with " - ", so submitting without changes sends the
      // range as it is shown.
      String selectedFilter = minValueText.getText() + " - " + maxValueText.getText();
      if (filter != null && filter.Unit != null) {
         String unit = filter.Unit;
      }

      final String[] selectedFilters = {selectedFilter};


      Button submit = dialogLayout.findViewById(R.id.filter_submit);
      // If a field still has focus, neither its done action nor its focus loss has run, so its
      // text is parsed and clamped here. For example, a min of 300 with a max start of 5000 and a
      // lower bound of 0 gives "300 - 5000". Empty or unparsable text falls back to the range
      // bound. The result is then submitted.
      submit.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            if (dialog != null && dialog.isShowing()) {
               dialog.dismiss();
            }

            if (minValueText.isFocused()) {
               Float minFocused = rangeMinValue[0];
               try {
                  if (!minValueText.getText().toString().isEmpty()) {
                     minFocused = Float.parseFloat((minValueText.getText().toString()));
                  }
               } catch (Exception e) {
                  minFocused = rangeMinValue[0];
               }

               rangeMinStartValue[0] = Math.max(Math.min(minFocused, rangeMaxStartValue[0]), rangeMinValue[0]);

               selectedFilters[0] = String.format("%d - %d", (int) rangeMinStartValue[0], (int) rangeMaxStartValue[0]);

            }

            if (maxValueText.isFocused()) {
               Float maxFocused = rangeMaxValue[0];
               try {
                  if (!maxValueText.getText().toString().isEmpty()) {
                     maxFocused = Float.parseFloat((maxValueText.getText().toString()));
                  }
               } catch (Exception e) {
                  maxFocused = rangeMaxValue[0];
               }
               rangeMaxStartValue[0] = Math.min(Math.max(maxFocused, rangeMinStartValue[0]), rangeMaxValue[0]);
               selectedFilters[0] = String.format("%d - %d", (int) rangeMinStartValue[0], (int) rangeMaxStartValue[0]);
            }


            submitSliderValue(filter, selectedFilters[0]);
         }
      });


      // Touching the seekbar clears both typing flags, so the change listener may update the
      // fields during the drag; returning false lets the seekbar handle the touch itself.
      seekbar.setOnTouchListener(new View.OnTouchListener() {
         @Override
         public boolean onTouch(View view, MotionEvent motionEvent) {
            isMinFocused[0] = false;
            isMaxFocused[0] = false;
            return false;
         }
      });

      // Releasing a thumb stores the new start values and replaces the pending selection with the
      // truncated integers, for example "1000 - 4500".
      seekbar.setOnRangeSeekbarFinalValueListener(new OnRangeSeekbarFinalValueListener() {
         @Override
         public void finalValue(Number minValue, Number maxValue) {

            if (filter.AssociatedFieldName.equals("FirstRegistrationYear")) {
               minValueText.setText(minValue.intValue() + "");
               maxValueText.setText(maxValue.intValue() + "");
            } else {
               minValueText.setText(Api.getNumberFormat().format(minValue));
               maxValueText.setText(Api.getNumberFormat().format(maxValue));
            }


            rangeMinStartValue[0] = minValue.floatValue();
            rangeMaxStartValue[0] = maxValue.floatValue();

            selectedFilters[0] = minValue.intValue() + " - " + maxValue.intValue();
         }
      });


      seekbar.setOnRangeSeekbarChangeListener(new OnRangeSeekbarChangeListener() {
         @Override
         public void valueChanged(Number minValue, Number maxValue) {
            // While either field is being typed in, seekbar updates leave the texts alone so the
            // user's input is not overwritten.
            if (!isMinFocused[0] && !isMaxFocused[0]) {
               if (filter.AssociatedFieldName.equals("FirstRegistrationYear")) {
                  minValueText.setText(minValue.intValue() + "");
                  maxValueText.setText(maxValue.intValue() + "");
               } else {
                  minValueText.setText(Api.getNumberFormat().format(minValue));
                  maxValueText.setText(Api.getNumberFormat().format(maxValue));
               }


               rangeMinStartValue[0] = minValue.floatValue();
               rangeMaxStartValue[0] = maxValue.floatValue();
               minValueText.clearFocus();
               maxValueText.clearFocus();
               InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
               imm.hideSoftInputFromWindow(dialogLayout.getWindowToken(), 0);
            }

         }
      });

      // The done action clamps the typed minimum between the lower bound and the current maximum:
      // with a maximum of 5000, typing 9000 gives 5000. It then reformats the text, moves the
      // thumbs and records the selection. Returning false lets the keyboard's default handling
      // continue.
      minValueText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
         @Override
         public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
               Float minFocused = rangeMinValue[0];
               try {
                  if (!minValueText.getText().toString().isEmpty()) {
                     minFocused = Float.parseFloat((minValueText.getText().toString()));
                  }
               } catch (Exception e) {
                  minFocused = rangeMinValue[0];
               }
               isDobeLanded[0] = true;
               rangeMinStartValue[0] = Math.max(Math.min(minFocused, rangeMaxStartValue[0]), rangeMinValue[0]);
               if (filter.AssociatedFieldName.equals("FirstRegistrationYear")) {
                  minValueText.setText((int) rangeMinStartValue[0] + "");
               } else {
                  minValueText.setText(Api.getNumberFormat().format(rangeMinStartValue[0]));
               }

               seekbar.setMaxStartValue(rangeMaxStartValue[0]);
               seekbar.setMinStartValue(rangeMinStartValue[0]).apply();

               selectedFilters[0] = String.format("%d - %d", (int) rangeMinStartValue[0], (int) rangeMaxStartValue[0]);
               minValueText.clearFocus();
            }
            return false;
         }
      });

      // Clamps the typed maximum between the current minimum and the upper bound; with a minimum
      // of 300, typing 100 gives 300.
      maxValueText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
         @Override
         public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
               Float maxFocused = rangeMaxValue[0];
               try {
                  if (!maxValueText.getText().toString().isEmpty()) {
                     maxFocused = Float.parseFloat((maxValueText.getText().toString()));
                  }
               } catch (Exception e) {
                  maxFocused = rangeMaxValue[0];
               }
               isDobeLanded[0] = true;
               rangeMaxStartValue[0] = Math.min(Math.max(maxFocused, rangeMinStartValue[0]), rangeMaxValue[0]);
               if (filter.AssociatedFieldName.equals("FirstRegistrationYear")) {
                  maxValueText.setText((int) rangeMaxStartValue[0] + "");
               } else {
                  maxValueText.setText(Api.getNumberFormat().format(rangeMaxStartValue[0]));
               }

               seekbar.setMinStartValue(rangeMinStartValue[0]);
               seekbar.setMaxStartValue(rangeMaxStartValue[0]).apply();
               selectedFilters[0] = String.format("%d - %d", (int) rangeMinStartValue[0], (int) rangeMaxStartValue[0]);

               maxValueText.clearFocus();
            }
            return false;
         }
      });


      // While the minimum field has focus, each edit previews the clamped value on the seekbar
      // without storing it. The stored start value changes only on done, focus loss or submit.
      minValueText.addTextChangedListener(new TextWatcher() {
         @Override
         public void beforeTextChanged(CharSequence s, int start, int count, int after) {

         }

         @Override
         public void onTextChanged(CharSequence s, int start, int before, int count) {

         }

         @Override
         public void afterTextChanged(Editable editable) {
            if (!isMinFocused[0]) {
               return;
            }
            Float minFocused = rangeMinValue[0];
            try {
               if (!minValueText.getText().toString().isEmpty()) {
                  minFocused = Float.parseFloat((minValueText.getText().toString()));
               }
            } catch (Exception e) {
               minFocused = rangeMinValue[0];
            }
            Float minBeforeTextChange = Math.max(Math.min(minFocused, rangeMaxStartValue[0]), rangeMinValue[0]);
            seekbar.setMinStartValue(minBeforeTextChange);
            seekbar.setMaxStartValue(rangeMaxStartValue[0]).apply();

         }
      });

      // Same live preview for the maximum, clamped between the stored minimum and the upper bound.
      maxValueText.addTextChangedListener(new TextWatcher() {
         @Override
         public void beforeTextChanged(CharSequence s, int start, int count, int after) {

         }

         @Override
         public void onTextChanged(CharSequence s, int start, int before, int count) {
         }

         @Override
         public void afterTextChanged(Editable s) {
            if (!isMaxFocused[0]) {
               return;
            }
            Float maxFocused = rangeMaxValue[0];
            try {
               if (!maxValueText.getText().toString().isEmpty()) {
                  maxFocused = Float.parseFloat((maxValueText.getText().toString()));
               }
            } catch (Exception e) {
               maxFocused = rangeMaxValue[0];
            }
            Float maxBeforeTextChange = Math.min(Math.max(maxFocused, rangeMinStartValue[0]), rangeMaxValue[0]);

            seekbar.setMinStartValue(rangeMinStartValue[0]);
            seekbar.setMaxStartValue(maxBeforeTextChange).apply();

         }
      });

      minValueText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
         @Override
         public void onFocusChange(View v, boolean hasFocus) {
            // Losing focus without a prior done action applies the typed minimum with the same
            // clamp as the done handler. The check reads the earlier focus state because
            // isMinFocused is updated only after it.
            if (!hasFocus && isMinFocused[0] && !isDobeLanded[0]) {
               Float minFocused = rangeMinValue[0];
               try {
                  if (!minValueText.getText().toString().isEmpty()) {
                     minFocused = Float.parseFloat((minValueText.getText().toString()));
                  }
               } catch (Exception e) {
                  minFocused = rangeMinValue[0];
               }

               rangeMinStartValue[0] = Math.max(Math.min(minFocused, rangeMaxStartValue[0]), rangeMinValue[0]);
               if (filter.AssociatedFieldName.equals("FirstRegistrationYear")) {
                  minValueText.setText((int) rangeMinStartValue[0] + "");
               } else {
                  minValueText.setText(Api.getNumberFormat().format(rangeMinStartValue[0]));
               }

               seekbar.setMaxStartValue(rangeMaxStartValue[0]);
               seekbar.setMinStartValue(rangeMinStartValue[0]).apply();

               selectedFilters[0] = String.format("%d - %d", (int) rangeMinStartValue[0], (int) rangeMaxStartValue[0]);

               minValueText.clearFocus();
            }
            isMinFocused[0] = hasFocus;
            // On gaining focus the text switches to the raw integer, for example 5000 rather than
            // the formatted form, so it can be edited and parsed; on losing focus the done marker
            // is reset for the next edit.
            if (hasFocus) {
               minValueText.setText(String.valueOf((int) rangeMinStartValue[0]));

            } else {
               isDobeLanded[0] = hasFocus;
            }
         }
      });


      // Mirror of the minimum's focus handling: it applies a pending maximum on focus loss and
      // shows the raw integer on focus gain.
      maxValueText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

         @Override
         public void onFocusChange(View view, boolean hasFocus) {
            if (!hasFocus && isMaxFocused[0] && !isDobeLanded[0]) {
               Float maxFocused = rangeMaxValue[0];
               try {
                  if (!maxValueText.getText().toString().isEmpty()) {
                     maxFocused = Float.parseFloat((maxValueText.getText().toString()));
                  }
               } catch (Exception e) {
                  maxFocused = rangeMaxValue[0];
               }
               rangeMaxStartValue[0] = Math.min(Math.max(maxFocused, rangeMinStartValue[0]), rangeMaxValue[0]);

               if (filter.AssociatedFieldName.equals("FirstRegistrationYear")) {
                  maxValueText.setText((int) rangeMaxStartValue[0] + "");
               } else {
                  maxValueText.setText(Api.getNumberFormat().format(rangeMaxStartValue[0]));
               }

               seekbar.setMinStartValue(rangeMinStartValue[0]);
               seekbar.setMaxStartValue(rangeMaxStartValue[0]).apply();
               selectedFilters[0] = String.format("%d - %d", (int) rangeMinStartValue[0], (int) rangeMaxStartValue[0]);
               maxValueText.clearFocus();
            }
            isMaxFocused[0] = hasFocus;
            if (hasFocus) {
               maxValueText.setText(String.valueOf((int) rangeMaxStartValue[0]));
            } else {
               isDobeLanded[0] = hasFocus;
            }
         }
      });


   }

   /**
    * Stores a range string under the field's parameter and refetches the mask. Distance ignores
    * the value and clears only the radius, leaving the point. Sort clears both sort fields and the
    * label. Unknown field names change nothing but still trigger a refetch.
    */
   @Override
   public void submitSliderValue(PelnoVelAPI.SearchFilter filter, String value) {
      if (value != null && !value.isEmpty()) {
         sendAnalytics(filter.AssociatedFieldName);
      }

      switch (filter.AssociatedFieldName) {
         case "Price":
            prevParams.Price = value;
            break;
         case "EngineSize":
            prevParams.EngineSize = value;
            break;
         case "Torque":
            prevParams.Torque = value;
            break;
         case "Power":
            prevParams.Power = value;
            break;
         case "Weight":
            prevParams.Weight = value;
            break;
         case "FirstRegistrationYear":
            prevParams.FirstRegistrationYear = value;
            break;
         case "Distance":
            prevParams.RangeSearchKilometers = null;
            break;
         case "Mileage":
            prevParams.Mileage = value;
            break;
         case "NumberOfPreowners":
            prevParams.NumberOfPreowners = value;
            break;
         case "SeatHeight":
            prevParams.SeatHeight = value;
            break;
         case "OnlineSince":
            prevParams.OnlineSince = value;
            break;
         case "Sort":
            prevParams.SortOrder = null;
            prevParams.SortColumnName = null;
            sortText.setText("");
            break;
      }
      getMask();
   }

   /**
    * Enters spion mode when a saved search was handed over. The search's own parameter object
    * becomes prevParams, its list fields are filled in, the handoff is cleared, and the header
    * switches to the saved-search layout with the delete button and its title text.
    */
   private void initSpion() {
      if (withSpion == null) {
         return;
      }

      prevParams = withSpion.SearchParams;
      lastSpion = withSpion;
      withSpion = null;
      isSpion = true;

      initListParams();
      deleteSpionButton.setVisibility(View.VISIBLE);
      countryHeaderContext.setVisibility(View.GONE);
      spionHeader.setVisibility(View.VISIBLE);
      searchTitle.setText("Bikespion anpassen");
      spionContext.setVisibility(View.VISIBLE);
      spionTitle.setText(lastSpion.InfoText1 != null ? lastSpion.InfoText1 : "");
   }

   /**
    * Chooses the starting parameters. Handed-over withParams win and also cancel any spion
    * handoff. Otherwise the saved parameters are loaded, and they are replaced by an empty set
    * when none exist or a reset was requested. In that case text criteria become empty strings,
    * numeric and paging fields become null, and the GPS point is kept only if it came from the
    * device.
    */
   private void initParams() {
      if (withParams != null) {
         prevParams = withParams;
         withParams = null;
         withSpion = null;
         lastSpion = null;
         initListParams();
         return;
      }

      prevParams = getSearchFromLocalStorage();

      if (prevParams == null || resetMask) {
         resetMask = false;
         // The existing point is carried into the new parameters only while it is the device
         // location; a point the user chose is dropped by the reset.
         Double lat = isPositionFromGPS ? prevParams.RangeSearchPointLatitude : null;
         Double lng = isPositionFromGPS ? prevParams.RangeSearchPointLongitude : null;

         prevParams = new PelnoVelAPI.BikeSearchParams();
         initListParams();

         prevParams.Price = "";
         prevParams.SellerType = "";
         prevParams.Torque = "";
         prevParams.Weight = "";
         prevParams.EngineSize = "";
         prevParams.NumberOfPreowners = "";
         prevParams.OnlineSince = "";
         prevParams.FirstRegistrationYear = "";
         prevParams.Mileage = "";
         prevParams.NumberOfCylinders = "";
         prevParams.PageNum = null;
         prevParams.PageSize = null;
         prevParams.RangeSearchPointLatitude = lat;
         prevParams.RangeSearchKilometers = null;
         prevParams.Power = "";
         prevParams.Query = "";
         prevParams.RangeSearchCountry = "";
         prevParams.RangeSearchPointLongitude = lng;
         prevParams.RangeSearchZip = "";
         prevParams.SeatHeight = "";
         prevParams.SellerId = null;
         prevParams.SortColumnName = null;
         prevParams.SortOrder = null;

         searchBar.setText("");
      }
   }

   /**
    * Ensures every list criterion exists, so the toggle, analytics and join code can call
    * contains, add, remove and join without null checks. This matters for parameters loaded from
    * JSON or handed in, where lists may be absent.
    */
   private void initListParams() {
      if (prevParams.BikeTypes == null) {
         prevParams.BikeTypes = new ArrayList<>();
      }

      if (prevParams.Equipments == null) {
         prevParams.Equipments = new ArrayList<>();
      }

      if (prevParams.Colors == null) {
         prevParams.Colors = new ArrayList<>();
      }

      if (prevParams.Miscellaneous == null) {
         prevParams.Miscellaneous = new ArrayList<>();
      }

      if (prevParams.VehicleTypes == null) {
         prevParams.VehicleTypes = new ArrayList<>();
      }

      if (prevParams.CylinderList == null) {
         prevParams.CylinderList = new ArrayList<>();
      }

      if (prevParams.Brands == null) {
         prevParams.Brands = new ArrayList<>();
      }

      if (prevParams.TransmissionTypes == null) {
         prevParams.TransmissionTypes = new ArrayList<>();
      }

      if (prevParams.CustomizationType == null) {
         prevParams.CustomizationType = new ArrayList<>();
      }

      if (prevParams.DrivingLicenseClasses == null) {
         prevParams.DrivingLicenseClasses = new ArrayList<>();
      }

      if (prevParams.Models == null) {
         prevParams.Models = new ArrayList<>();
      }

      if (prevParams.FuelTypes == null) {
         prevParams.FuelTypes = new ArrayList<>();
      }

      if (prevParams.DriveTypes == null) {
         prevParams.DriveTypes = new ArrayList<>();
      }

      if (prevParams.Stroke == null) {
         prevParams.Stroke = new ArrayList<>();
      }

      if (prevParams.EditorRecommendations == null) {
         prevParams.EditorRecommendations = new ArrayList<>();
      }
   }

   @Override
   protected void onResume() {
      super.onResume();

      // Clearing focus when returning keeps the bar from holding focus, so the next tap opens the
      // suggestion screen again.
      searchBar.clearFocus();
   }

   /**
    * After 250 ms, to let the group expand, scrolls to the clicked group's top, computed as the
    * recycler's offset plus the child's offset. A child that is not laid out makes getChildAt
    * return null, and the resulting exception is swallowed.
    */
   @Override
   public void onExpandClickScrollRecycler(final int position) {
      new Timer().schedule(new TimerTask() {
         @Override
         public void run() {
            try {
               float height = expandableRecycler.getY() + expandableRecycler.getChildAt(position).getY();
               scrollView.smoothScrollTo(0, (int) height);
            } catch (Exception e) {
            }
         }
      }, 250);
   }

   @Override
   public void onDistanceChange(Integer kilometers, Double latitude, Double longitude) {
      // A null radius clears it, -1 keeps the current radius (for a change of point only), and any
      // other value replaces it.
      if (kilometers == null) {
         prevParams.RangeSearchKilometers = null;
      } else {
         // -1 keeps the current value
         if (kilometers != -1) {
            prevParams.RangeSearchKilometers = kilometers;
         }
      }

      // The point stays marked as GPS only when the new coordinates match the device fix exactly;
      // any other point clears the flag.
      if (isPositionFromGPS && gpsLatitude != null && gpsLongitude != null && latitude != null && longitude != null) {
         isPositionFromGPS = latitude.doubleValue() == gpsLatitude.doubleValue()
               && longitude.doubleValue() == gpsLongitude.doubleValue();
      }

      // The point is stored even when null, which clears it and makes the next updateFilterData
      // show the placeholder address.
      prevParams.RangeSearchPointLatitude = latitude;
      prevParams.RangeSearchPointLongitude = longitude;

      getMask();
   }


   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);

      // Acts only on a successful return from FilterActivity that left parameters in withParams;
      // these replace prevParams and the mask is refetched.
      if (resultCode == RESULT_OK) {
         if (requestCode == FILTER_REQ) {
            if (withParams != null) {
               prevParams = withParams;
               withParams = null;
               getMask();
            }
         }
      }
   }

   @Override
   public void resetMask() {
      resetMask = true;
      resetMaskParams(null);
   }

   @Override
   public void recommendationFilter(PelnoVelAPI.SearchFilterElement element) {
      if (!element.IsSelected) {
         sendAnalytics(element.Name);
         prevParams.EditorRecommendations.add(element.Name);
      } else {
         prevParams.EditorRecommendations.remove(element.Name);
      }
      getMask();
   }

   /**
    * Opens a prompt for confirm and call to method resetMask.
    */
   public void resetMaskParams(View v) {
      // Confirming saves the current parameters, lets initParams build an empty set because
      // resetMask is true, refetches with all groups collapsed and the scroll offset suppressed,
      // and saves again so the empty set is what gets stored.
      androidx.appcompat.app.AlertDialog alertDialog = new androidx.appcompat.app.AlertDialog.Builder(this)
            .setTitle(R.string.search_resetprompt)
            .setNeutralButton(R.string.cancel, null)
            .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialog, int which) {
                  resetMask = true;
                  collapseAll = true;
                  isFirstLoad = true;
                  if(!isPositionFromGPS) {
                     DistanceItemAdapter.addressValue = "Ort angeben";
                  }
                  saveSearch();
                  initParams();
                  getMask();
                  Analytics.searchSelectReset();
                  saveSearch();
               }
            })
            .setCancelable(true)
            .create();

      alertDialog.show();
      customizeAlertDialog(alertDialog);
   }

   public void deleteSpion(View v) {
      // Deletes the saved search after confirmation and only when it has an id. On success it
      // flags the home and spion screens to reload their lists and leaves this screen; on failure
      // it shows the network error.
      androidx.appcompat.app.AlertDialog alertDialog = new androidx.appcompat.app.AlertDialog.Builder(this)
            .setTitle(R.string.delete_spion_title)
            .setMessage(R.string.spion_confirm_delete)
            .setPositiveButton(R.string.spion_delete_yes, new DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialog, int which) {
                  if (lastSpion == null || lastSpion.Id == null) {
                     return;
                  }
                  final ProgressDialog dlg = showProgress();
                  PelnoVelAPI.UserBikeSpionEntryDelete delete = new PelnoVelAPI.UserBikeSpionEntryDelete();
                  delete.SearchId = lastSpion.Id;
                  Api.delete(delete, new AsyncResult<PelnoVelAPI.UserBikeSpionEntryDeleteResponse>() {
                     @Override
                     public void success(PelnoVelAPI.UserBikeSpionEntryDeleteResponse userBikeSpionEntryDeleteResponse) {
                        super.success(userBikeSpionEntryDeleteResponse);
                        Analytics.spionDelete(lastSpion.InfoText1);
                        dlg.cancel();
                        HomeActivity.reloadSpion = true;
                        BikeSpionActivity.reloadSpion = true;
                        onBackPressed();
                     }

                     @Override
                     public void error(Exception e) {
                        super.error(e);
                        dlg.cancel();
                        showNetworkError();
                     }
                  });
               }
            })
            .setNegativeButton(getString(R.string.cancel), null)
            .setCancelable(true)
            .create();

      alertDialog.show();
      customizeAlertDialog(alertDialog);
   }

   /**
    * Maps a field name to its analytics event, sending the joined list for multiselect fields and
    * the range string for sliders. The rating fields send a fixed string, and unknown names send
    * nothing.
    */
   private void sendAnalytics(String filterFieldName) {
      switch (filterFieldName) {
         case "Models":
            Analytics.searchSelectModel(TextUtils.join(", ", prevParams.Models));
            break;
         case "Miscellaneous":
            Analytics.searchSelectMisc(TextUtils.join(", ", prevParams.Miscellaneous));
            break;
         case "VehicleTypes":
            Analytics.searchSelectVehicleType(TextUtils.join(", ", prevParams.VehicleTypes));
            break;
         case "Stroke":
            Analytics.searchSelectStroke(TextUtils.join(", ", prevParams.Stroke));
            break;
         case "DriveTypes":
            Analytics.searchSelectDriveType(TextUtils.join(", ", prevParams.DriveTypes));
            break;
         case "FuelTypes":
            Analytics.searchSelectFuel(TextUtils.join(", ", prevParams.FuelTypes));
            break;
         case "BikeTypes":
            Analytics.searchSelectBikeType(TextUtils.join(", ", prevParams.BikeTypes));
            break;
         case "CustomizationType":
            Analytics.searchSelectCustomization(TextUtils.join(", ", prevParams.CustomizationType));
            break;
         case "EditorRecommendations":
            Analytics.searchSelectEditorRecommendations(TextUtils.join(", ", prevParams.EditorRecommendations));
            break;
         case "TransmissionTypes":
            Analytics.searchSelectTransmission(TextUtils.join(", ", prevParams.TransmissionTypes));
            break;
         case "Equipments":
            Analytics.searchSelectEquipment(TextUtils.join(", ", prevParams.Equipments));
            break;
         case "CylinderList":
            Analytics.searchSelectCylinders(TextUtils.join(", ", prevParams.CylinderList));
            break;
         case "DrivingLicenseClasses":
            Analytics.searchSelectLicense(TextUtils.join(", ", prevParams.DrivingLicenseClasses));
            break;
         case "Brands":
            Analytics.searchSelectBrand(TextUtils.join(", ", prevParams.Brands));
            break;
         case "Colors":
            Analytics.searchSelectColor(TextUtils.join(", ", prevParams.Colors));
            break;
         case "Torque":
            Analytics.searchSelectTorque(prevParams.Torque);
            break;
         case "EngineSize":
            Analytics.searchSelectCubic(prevParams.EngineSize);
            break;
         case "Power":
            Analytics.searchSelectPower(prevParams.Power);
            break;
         case "Price":
            Analytics.searchSelectPrice(prevParams.Price);
            break;
         case "Weight":
            Analytics.searchSelectWeight(prevParams.Weight);
            break;
         case "FirstRegistrationYear":
            Analytics.searchSelectYear(prevParams.FirstRegistrationYear);
            break;
         case "Mileage":
            Analytics.searchSelectKilometers(prevParams.Mileage);
            break;
         case "SeatHeight":
            Analytics.searchSelectSeatHeight(prevParams.SeatHeight);
            break;
         case "SellerTypes":
            Analytics.searchSelectSellerType(prevParams.SellerType);
            break;
         case "OnlineSince":
            Analytics.searchSelectOnlineSince(prevParams.OnlineSince);
            break;
         case "Sporty":
            Analytics.searchSelectSporty("2 - 3");
            break;
         case "CheapMaintenance":
            Analytics.searchSelectCheapMaintenance("2 - 3");
            break;
         case "SuitableForEverydayUse":
            Analytics.searchSelectSuitableForEverydayUse("2 - 3");
            break;
         case "SuitableForTouring":
            Analytics.searchSelectSuitableForTouring("2 - 3");
            break;
         case "DrivingPleasure":
            Analytics.searchSelectDrivingPleasure("2 - 3");
            break;
         case "Comfortable":
            Analytics.searchSelectComfortable("2 - 3");
            break;
         case "PassengerCompatible":
            Analytics.searchSelectPassengerCompatible("2 - 3");
            break;
      }
   }

   /**
    * Persists prevParams as Gson JSON in this activity's private preferences under
    * "search_params"; commit writes the value synchronously.
    */
   private void saveSearch() {
      SharedPreferences preferences = getPreferences(MODE_PRIVATE);
      SharedPreferences.Editor editor = preferences.edit();

      Gson gson = new Gson();
      String savedSearch = gson.toJson(prevParams);

      editor.putString("search_params", savedSearch);
      editor.commit();
   }

   private PelnoVelAPI.BikeSearchParams getSearchFromLocalStorage() {
      SharedPreferences prefs = getPreferences(MODE_PRIVATE);
      Gson gson = new Gson();
      // When nothing is stored, the empty default makes Gson return null, which initParams treats
      // as having no saved search.
      return gson.fromJson(prefs.getString("search_params", ""), PelnoVelAPI.BikeSearchParams.class);
   }


   /**
    * Takes the device position to fill the range-search point when none came from GPS yet. A
    * single-shot update and, with location permission granted, the last known location each set
    * the point, reverse-geocode it to a locality (falling back to a sublocality or an empty
    * string) for the distance item, and refresh the group list.
    */
   private void initLocation() {
      SingleShotLocationProvider.requestSingleUpdate(this,
            new SingleShotLocationProvider.LocationCallback() {
               @Override
               public void onNewLocationAvailable(Location location) {
                  // The point is taken only while it is not already GPS-based; once set, later
                  // fixes update just the address text.
                  if(!isPositionFromGPS) {
                     gpsLatitude = location.getLatitude();
                     gpsLongitude = location.getLongitude();
                     prevParams.RangeSearchPointLatitude = gpsLatitude;
                     prevParams.RangeSearchPointLongitude = gpsLongitude;
                     isPositionFromGPS = true;
                  }

                  Geocoder gcd = new Geocoder(NewSearchActivity.this, Locale.getDefault());
                  List<Address> addresses = null;
                  try {
                     addresses = gcd.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                  } catch (IOException e) {
                     e.printStackTrace();
                  }

                  if(addresses != null && !addresses.isEmpty()){
                     DistanceItemAdapter.addressValue = (addresses.get(0).getLocality() != null) ? addresses.get(0).getLocality() : addresses.get(0).getSubLocality() != null ? addresses.get(0).getSubLocality() : "";
                  }
                  Log.d("Location", "my location is " + location.toString());
                  // Only the adapter is refreshed here; the new point reaches the server with the
                  // next mask request.
                  expandableFilterAdapter.notifyDataSetChanged();
               }
            });

      LocationManager locationManager = (LocationManager)
            this.getSystemService(Context.LOCATION_SERVICE);
      if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
            || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

         Location location = App.getLastKnownLocation(getApplicationContext());
         if(location == null){
            new LocationCallback() {
               @Override
               public void onLocationResult(LocationResult locationResult) {
                  if (locationResult == null) {
                     return;
                  }
                  Location locationMain = null;
                  if(locationResult.getLastLocation() != null){
                     locationMain = locationResult.getLastLocation();
                  }

                  if(locationMain == null && locationResult.getLocations() != null && !locationResult.getLocations().isEmpty()) {
                     locationMain = locationResult.getLocations().get(0);
                  }

                  if(locationMain == null)
                     return;

                  if(!isPositionFromGPS) {
                     gpsLatitude = location.getLatitude();
                     gpsLongitude = location.getLongitude();
                     prevParams.RangeSearchPointLatitude = gpsLatitude;
                     prevParams.RangeSearchPointLongitude = gpsLongitude;
                     isPositionFromGPS = true;
                  }

                  Geocoder gcd = new Geocoder(NewSearchActivity.this, Locale.getDefault());
                  List<Address> addresses = null;
                  try {
                     addresses = gcd.getFromLocation(locationMain.getLatitude(), locationMain.getLongitude(), 1);
                  } catch (IOException e) {
                     e.printStackTrace();
                  }

                  if(addresses != null && !addresses.isEmpty()){
                     DistanceItemAdapter.addressValue = (addresses.get(0).getLocality() != null) ? addresses.get(0).getLocality() : addresses.get(0).getSubLocality() != null ? addresses.get(0).getSubLocality() : "";
                  }

                  getMask();
                  expandableFilterAdapter.notifyDataSetChanged();
               }
            };
         } else {
            // With a cached last location, the point and address are applied immediately, using
            // the same rules as the single-shot callback.
            if (!isPositionFromGPS) {
               gpsLatitude = location.getLatitude();
               gpsLongitude = location.getLongitude();
               prevParams.RangeSearchPointLatitude = gpsLatitude;
               prevParams.RangeSearchPointLongitude = gpsLongitude;
               isPositionFromGPS = true;
            }

            Geocoder gcd = new Geocoder(NewSearchActivity.this, Locale.getDefault());
            List<Address> addresses = null;
            try {
               addresses = gcd.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            } catch (IOException e) {
               e.printStackTrace();
            }

            if(addresses != null && !addresses.isEmpty()){
               DistanceItemAdapter.addressValue = (addresses.get(0).getLocality() != null) ? addresses.get(0).getLocality() : addresses.get(0).getSubLocality() != null ? addresses.get(0).getSubLocality() : "";
            }
            expandableFilterAdapter.notifyDataSetChanged();
         }
      }
   }
}
