/*
 * Drives one RecyclerView of checkbox rows in one of four modes, chosen by which constructor built
 * the adapter. In the sell-equipment mode (a SellBike with NameAndId items), each row maps a fixed
 * German label to a Boolean field on sellBike.bike and writes clicks back to it. In the
 * sell-selector mode, the rows are a single pick among NameAndId items. In the search-filter
 * modes, the rows show SearchFilterElement entries capped at limit, plus an optional footer that
 * opens SearchSelectorActivity; a click toggles the element's IsSelected, mirrors it into the
 * matching BikeSearchParams list and into a TagSearchItemAdapter, and can ask the SearchActivity
 * to refresh its mask. getFilter narrows whichever list the mode uses by a case- and
 * space-insensitive substring match, then resets limit to the match count.
 */
package com.pelmeren.marketplace.support;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import com.pelmeren.marketplace.R;
import com.pelmeren.marketplace.SearchActivity;
import com.pelmeren.marketplace.SearchSelectorActivity;
import com.pelmeren.marketplace.api.Api;
import com.pelmeren.marketplace.api.PelnoVelAPI;
import com.pelmeren.marketplace.model.SearchCheckedTag;
import com.pelmeren.marketplace.model.SellBike;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Which branch of onBindViewHolder, getItemCount and getFilter runs depends on three things:
 * sellBike being non-null, isSellSelector, and whether items or filters is the populated list.
 */
public class SearchCheckItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    /**
     * View type returned for the footer row at index limit. Normal rows get the default type 0
     * from the superclass.
     */
    private static final int FOOTER_VIEW = 1;
    /**
     * When true, getItemCount adds one row after the first limit filter rows and getItemViewType
     * marks that row as FOOTER_VIEW. Only the five-argument constructor can turn it off.
     */
    private boolean isFooter = true;
    /**
     * When true, each filter row shows its RecordCount, formatted, in the secondary text view.
     */
    private boolean isMoreText = false;
    /**
     * When true, every search-filter toggle ends with searchActivity.getMask().
     */
    private boolean isFiltering = true;
    /**
     * Set only by the lastSelectedID constructor. It routes binding to the single-pick branch and
     * makes getItemCount and getFilter use items.
     */
    private boolean isSellSelector = false;
    ArrayList<PelnoVelAPI.NameAndId> items;
    /**
     * Currently picked element in single-pick mode, compared by reference against items entries,
     * or null when nothing is picked.
     */
    public PelnoVelAPI.NameAndId sellLastItemSelcetd = null;
    /**
     * Index of the pick in filterItems, the unfiltered list, not in the displayed items. It is -1
     * when nothing is picked.
     */
    public int lastSelected = -1;
    private boolean singleChoice = false;
    /**
     * Names of checked rows. The sell-equipment mode fills it on bind and click, and the search
     * mode fills it only for "Equipments". getValues exposes the live set.
     */
    private HashSet<String> values = new HashSet<String>();
    /**
     * Names toggled on in search mode across every filter category; getAnalyticsValue hands out a
     * copy.
     */
    private HashSet<String> analyticsValue = new HashSet<String>();
    /**
     * One SearchCheckedTag per filter element Value. Binding a preselected element and clicking a
     * row both reuse the same tag, so the helper adapter gets a given Value added at most once
     * from the bind path.
     */
    private HashMap<String, SearchCheckedTag> tagHolders = new HashMap<>();
    /**
     * In single-pick mode, stops a click on the current pick from clearing it: the box is forced
     * back to checked instead.
     */
    private boolean onlyOne = false;
    /**
     * Number of filter or item rows shown before the footer. The constructors set it to the full
     * size or to min(5, size), and publishResults resets it to the number of matches.
     */
    private int limit;
    /**
     * Optional companion adapter that receives addTag/removeTag calls as filter rows are selected
     * or cleared.
     */
    private TagSearchItemAdapter helpChechAdapter;
    private String associateName;
    private PelnoVelAPI.BikeSearchParams params;
    private SearchActivity searchActivity;
    private SearchSelectorActivity selectorActivity;
    /**
     * Rows currently displayed in search mode. Filtering replaces this list, while filterElements
     * keeps the full one to filter from.
     */
    ArrayList<PelnoVelAPI.SearchFilterElement> filters;
    ArrayList<PelnoVelAPI.SearchFilterElement> filterElements;
    /**
     * Unfiltered NameAndId list kept as the filtering source, while items is swapped for the
     * matches.
     */
    ArrayList<PelnoVelAPI.NameAndId> filterItems;
    public SellBike sellBike;
    ArrayList<PelnoVelAPI.NameAndIdAndImage> filterImageItems;
    ArrayList<PelnoVelAPI.NameAndIdAndImage> imageItems;

    /**
     * Extra row after the visible filter rows. It hides the checkbox, shows the arrow and the
     * "more" caption, and the whole row opens the full selector.
     */
    public class FooterViewHolder extends SearchItemiewHolder {
        public FooterViewHolder(View view) {
            super(view);
            visibility(false);
            title.setText( view.getResources().getString(R.string.search_equipment_more));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // SearchSelectorActivity receives the full filter list and the SearchActivity
                    // through static fields, which must be set before the activity starts. The
                    // category travels as the "associateName" extra, and the result comes back
                    // under request code 300.
                    Intent intnet = new Intent(v.getContext(), SearchSelectorActivity.class);
                    intnet.putExtra("associateName", associateName);
                    SearchSelectorActivity.withElements = filters;
                    SearchSelectorActivity.withSearchActivity = searchActivity;
                    ((Activity)v.getContext()).startActivityForResult(intnet, 300);
                }
            });
        }
    }

    /**
     * Holder for every row layout. The footer reuses it and only switches which of arrow and
     * checkbox is visible.
     */
    public class SearchItemiewHolder extends RecyclerView.ViewHolder {
        public SearchCheckedTag tag;
        protected TextView title;
        protected TextView text;
        protected ImageView arrow;
        protected AppCompatCheckBox checkBox;

        public SearchItemiewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.search_item_title);
            text = view.findViewById(R.id.search_item_text2);
            arrow = view.findViewById(R.id.search_item_arrow);
            checkBox = view.findViewById(R.id.search_item_checkbox);
            visibility(true);
        }

        /**
         * true shows the checkbox and hides the arrow; false does the opposite.
         */
        public void visibility(boolean oVal) {
            arrow.setVisibility(oVal ? View.GONE : View.VISIBLE);
            checkBox.setVisibility(oVal ? View.VISIBLE : View.GONE);
        }

        /**
         * true gives the square checkbox drawable, false the radio drawable.
         */
        public void setDrawable(boolean isSellPredicate) {
            checkBox.setButtonDrawable(isSellPredicate ? R.drawable.checkbox : R.drawable.radio);
        }

        public AppCompatCheckBox getCheckBox() {
            return checkBox;
        }
    }

    /**
     * Same assignment as setParams; either one replaces the BikeSearchParams that toggles write
     * into.
     */
    public void setCloneParams(PelnoVelAPI.BikeSearchParams params) {
        this.params = params;
    }

    public String getAssociateName() {
        return associateName;
    }

    public void setAssociateName(String numberKey) {
        this.associateName = numberKey;
    }

    public TagSearchItemAdapter getHelpChechAdapter() {
        return helpChechAdapter;
    }

    public void setHelpChechAdapter(TagSearchItemAdapter helpChechAdapter) {
        this.helpChechAdapter = helpChechAdapter;
    }

    public PelnoVelAPI.BikeSearchParams getParams() {
        return params;
    }

    public void setParams(PelnoVelAPI.BikeSearchParams params) {
        this.params = params;
    }

    /**
     * Single-pick constructor. It finds the row whose Id equals lastSelectedID and records both
     * its position and the element, so binding can tick it. For example, with Ids 7, 9, 12 and
     * lastSelectedID 9, lastSelected becomes 1.
     */
    public SearchCheckItemAdapter(int lastSelectedID, ArrayList<PelnoVelAPI.NameAndId> items) {
        this.items = items;
        if (lastSelectedID != -1) {
            int pos = 0;
            for (PelnoVelAPI.NameAndId i : items) {
                if (i.Id == lastSelectedID) {
                    lastSelected = pos;
                    sellLastItemSelcetd = i;
                    break;
                }
                pos++;
            }
        }
        // filterItems and items start as the same list object. Only publishResults later points
        // items at a different list.
        this.filterItems = this.items;
        if (this.items != null) {
            this.limit = this.items.size();
        }

        isSellSelector = true;
    }

    /**
     * Sell-equipment constructor. Because isSellSelector stays false, binding runs the SellBike
     * branch and then falls through to the filter branch, which returns early since filters is
     * null. items must be non-null here, because its size is read directly.
     */
    public SearchCheckItemAdapter(SellBike sellBike, ArrayList<PelnoVelAPI.NameAndId> items) {
        this.items = items;
        this.filterItems = this.items;
        this.sellBike = sellBike;
        this.limit = this.items.size();
    }

    /**
     * Search-screen constructor. params is the activity's prevParams object itself, so toggles
     * edit those parameters in place. At most five rows show before the footer; for example, 12
     * elements give limit 5 and 6 rows.
     */
    public SearchCheckItemAdapter(ArrayList<PelnoVelAPI.SearchFilterElement> fil, SearchActivity searchActivity) {
        filters = fil;
        this.searchActivity = searchActivity;
        this.params = searchActivity.prevParams;
        this.limit = Math.min(5, filters.size());
        this.filterElements = fil;
    }

    /**
     * With this constructor items and filters both stay null, so getItemCount returns 0 until
     * addFilter supplies filters.
     */
    public SearchCheckItemAdapter(ArrayList<PelnoVelAPI.NameAndIdAndImage> fil, SellBike sellBike) {
        imageItems = fil;
        this.sellBike = sellBike;
    }

    /**
     * Filter constructor used without a SearchActivity. allElements shows every element instead of
     * the first five, and isFooter and _isFiltering switch the footer row and the getMask refresh.
     */
    public SearchCheckItemAdapter(ArrayList<PelnoVelAPI.SearchFilterElement> fil, boolean isFooter, boolean hasTextMode, boolean allElements, boolean _isFiltering) {
        filters = fil;
        this.isFooter = isFooter;
        this.isMoreText = hasTextMode;
        this.isFiltering = _isFiltering;
        this.filterElements = fil;
        if (allElements)
            limit = fil.size();
        else
            limit = Math.min(5, filters.size());
    }

    /**
     * Both view types inflate the same search_row_item layout. The footer differs only in its
     * holder, which sets the caption, visibility and click behaviour.
     */
    @Override
    public @NonNull SearchItemiewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        if (viewType == FOOTER_VIEW) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_row_item, parent, false);
            return new FooterViewHolder(view);
        }
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_row_item, parent, false);
        return new SearchItemiewHolder(view);
    }

    public boolean isSingleChoice() {
        return singleChoice;
    }

    public void setSingleChoice(boolean singleChoice) {
        this.singleChoice = singleChoice;
    }

    /**
     * Binding is cumulative, not exclusive: the SellBike block runs whenever sellBike is set, the
     * single-pick block returns when it runs, and the filter block handles everything else.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder listHolder, int position) {
        // Sell-equipment binding. A null Boolean on the bike counts as unchecked, and a true one
        // also records the row's name in values, so values reflects the bike's saved state once
        // the rows are bound.
        if (sellBike != null) {
            final SearchItemiewHolder holder = (SearchItemiewHolder) listHolder;
            holder.visibility(true);
            holder.title.setText(items.get(position).Name);
            holder.text.setVisibility(View.GONE);
            holder.setDrawable(true);
            // Rows are matched to bike fields only by their exact display Name. A Name that
            // matches no case gets no setChecked call.
            switch (items.get(position).Name) {
                case "Verkleidung":
                    if (sellBike.bike.HasCovering != null && sellBike.bike.HasCovering)
                        values.add(items.get(position).Name);
                    holder.checkBox.setChecked(sellBike.bike.HasCovering == null ? false : sellBike.bike.HasCovering);
                    break;
                case "Scheibe oder Windschild":
                    if (sellBike.bike.HasShieldOrWindshield != null && sellBike.bike.HasShieldOrWindshield)
                        values.add(items.get(position).Name);
                    holder.checkBox.setChecked(sellBike.bike.HasShieldOrWindshield == null ? false : sellBike.bike.HasShieldOrWindshield);
                    break;
                case "Seiten- oder Top-Koffer":
                    if (sellBike.bike.HasSuitcaseTopcase != null && sellBike.bike.HasSuitcaseTopcase)
                        values.add(items.get(position).Name);
                    holder.checkBox.setChecked(sellBike.bike.HasSuitcaseTopcase == null ? false : sellBike.bike.HasSuitcaseTopcase);
                    break;
                case "Sturzbügel":
                    if (sellBike.bike.HasFallBow != null && sellBike.bike.HasFallBow)
                        values.add(items.get(position).Name);
                    holder.checkBox.setChecked(sellBike.bike.HasFallBow == null ? false : sellBike.bike.HasFallBow);
                    break;
                case "Katalysator":
                    if (sellBike.bike.HasCatalysator != null && sellBike.bike.HasCatalysator)
                        values.add(items.get(position).Name);
                    holder.checkBox.setChecked(sellBike.bike.HasCatalysator == null ? false : sellBike.bike.HasCatalysator);
                    break;
                case "Tempomat":
                    if (sellBike.bike.HasCruiseControl != null && sellBike.bike.HasCruiseControl)
                        values.add(items.get(position).Name);
                    holder.checkBox.setChecked(sellBike.bike.HasCruiseControl == null ? false : sellBike.bike.HasCruiseControl);
                    break;
                case "Griffheizung":
                    if (sellBike.bike.HasHeatedHandle != null && sellBike.bike.HasHeatedHandle)
                        values.add(items.get(position).Name);
                    holder.checkBox.setChecked(sellBike.bike.HasHeatedHandle == null ? false : sellBike.bike.HasHeatedHandle);
                    break;
                case "Navigationssystem":
                    if (sellBike.bike.HasNavigationsSystem != null && sellBike.bike.HasNavigationsSystem)
                        values.add(items.get(position).Name);
                    holder.checkBox.setChecked(sellBike.bike.HasNavigationsSystem == null ? false : sellBike.bike.HasNavigationsSystem);
                    break;
                case "ABS":
                    if (sellBike.bike.HasAbs != null && sellBike.bike.HasAbs)
                        values.add(items.get(position).Name);
                    holder.checkBox.setChecked(sellBike.bike.HasAbs == null ? false : sellBike.bike.HasAbs);
                    break;
                case "Kurven-ABS":
                    if (sellBike.bike.HasCurveABS != null && sellBike.bike.HasCurveABS)
                        values.add(items.get(position).Name);
                    holder.checkBox.setChecked(sellBike.bike.HasCurveABS == null ? false : sellBike.bike.HasCurveABS);
                    break;
                case "ESP":
                    if (sellBike.bike.HasESP != null && sellBike.bike.HasESP)
                        values.add(items.get(position).Name);
                    holder.checkBox.setChecked(sellBike.bike.HasESP == null ? false : sellBike.bike.HasESP);
                    break;
                case "TFT-Display":
                    if (sellBike.bike.HasTFTDisplay != null && sellBike.bike.HasTFTDisplay)
                        values.add(items.get(position).Name);
                    holder.checkBox.setChecked(sellBike.bike.HasTFTDisplay == null ? false : sellBike.bike.HasTFTDisplay);
                    break;
                case "Traktionskontrolle":
                    if (sellBike.bike.HasTractionControl != null && sellBike.bike.HasTractionControl)
                        values.add(items.get(position).Name);
                    holder.checkBox.setChecked(sellBike.bike.HasTractionControl == null ? false : sellBike.bike.HasTractionControl);
                    break;
                case "Start/Stop-Automatik":
                    if (sellBike.bike.HasStartStopAutomatic != null && sellBike.bike.HasStartStopAutomatic)
                        values.add(items.get(position).Name);
                    holder.checkBox.setChecked(sellBike.bike.HasStartStopAutomatic == null ? false : sellBike.bike.HasStartStopAutomatic);
                    break;
                case "Nebelscheinwerfer":
                    if (sellBike.bike.HasFogLight != null && sellBike.bike.HasFogLight)
                        values.add(items.get(position).Name);
                    holder.checkBox.setChecked(sellBike.bike.HasFogLight == null ? false : sellBike.bike.HasFogLight);
                    break;
                case "Tagfahrlicht":
                    if (sellBike.bike.HasDaytimeRunningLight != null && sellBike.bike.HasDaytimeRunningLight)
                        values.add(items.get(position).Name);
                    holder.checkBox.setChecked(sellBike.bike.HasDaytimeRunningLight == null ? false : sellBike.bike.HasDaytimeRunningLight);
                    break;
                case "LED-Tagfahrlicht":
                    if (sellBike.bike.HasLEDDaylightSavingLight != null && sellBike.bike.HasLEDDaylightSavingLight)
                        values.add(items.get(position).Name);
                    holder.checkBox.setChecked(sellBike.bike.HasLEDDaylightSavingLight == null ? false : sellBike.bike.HasLEDDaylightSavingLight);
                    break;
                case "Kurvenlicht":
                    if (sellBike.bike.HasAdaptiveHeadlights != null && sellBike.bike.HasAdaptiveHeadlights)
                        values.add(items.get(position).Name);
                    holder.checkBox.setChecked(sellBike.bike.HasAdaptiveHeadlights == null ? false : sellBike.bike.HasAdaptiveHeadlights);
                    break;
                case "Xenon-Scheinwerfer":
                    if (sellBike.bike.HasXenonHeadlights != null && sellBike.bike.HasXenonHeadlights)
                        values.add(items.get(position).Name);
                    holder.checkBox.setChecked(sellBike.bike.HasXenonHeadlights == null ? false : sellBike.bike.HasXenonHeadlights);
                    break;
                case "LED-Scheinwerfer":
                    if (sellBike.bike.HasLEDLights != null && sellBike.bike.HasLEDLights)
                        values.add(items.get(position).Name);
                    holder.checkBox.setChecked(sellBike.bike.HasLEDLights == null ? false : sellBike.bike.HasLEDLights);
                    break;
                case "E-Starter":
                    if (sellBike.bike.HasEStarter != null && sellBike.bike.HasEStarter)
                        values.add(items.get(position).Name);
                    holder.checkBox.setChecked(sellBike.bike.HasEStarter == null ? false : sellBike.bike.HasEStarter);
                    break;
                case "Kickstarter":
                    if (sellBike.bike.HasKickstarter != null && sellBike.bike.HasKickstarter)
                        values.add(items.get(position).Name);
                    holder.checkBox.setChecked(sellBike.bike.HasKickstarter == null ? false : sellBike.bike.HasKickstarter);
                    break;
                case "Schaltautomat":
                    if (sellBike.bike.HasAutomaticSwitch != null && sellBike.bike.HasAutomaticSwitch)
                        values.add(items.get(position).Name);
                    holder.checkBox.setChecked(sellBike.bike.HasAutomaticSwitch == null ? false : sellBike.bike.HasAutomaticSwitch);
                    break;
                case "Sportfahrwerk":
                    if (sellBike.bike.HasSportSuspension != null && sellBike.bike.HasSportSuspension)
                        values.add(items.get(position).Name);
                    holder.checkBox.setChecked(sellBike.bike.HasSportSuspension == null ? false : sellBike.bike.HasSportSuspension);
                    break;
                case "Berganfahrhilfe":
                    if (sellBike.bike.HasHillStartAssist != null && sellBike.bike.HasHillStartAssist)
                        values.add(items.get(position).Name);
                    holder.checkBox.setChecked(sellBike.bike.HasHillStartAssist == null ? false : sellBike.bike.HasHillStartAssist);
                    break;
                case "Straßenzulassung":
                    if (sellBike.bike.IsAllowedToBeUsedOnStreets != null && sellBike.bike.IsAllowedToBeUsedOnStreets)
                        values.add(items.get(position).Name);
                    holder.checkBox.setChecked(sellBike.bike.IsAllowedToBeUsedOnStreets == null ? false : sellBike.bike.IsAllowedToBeUsedOnStreets);
                    break;
                case "Sitzheizung":
                    if (sellBike.bike.HasHeatedSeats != null && sellBike.bike.HasHeatedSeats)
                        values.add(items.get(position).Name);
                    holder.checkBox.setChecked(sellBike.bike.HasHeatedSeats == null ? false : sellBike.bike.HasHeatedSeats);
                    break;
            }

            // A click on the row toggles the box itself (isOnly false). A click on the box arrives
            // after the checkbox has already flipped, so it passes true to skip a second toggle.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doSellCheckClick(holder, position, false);
                }
            });
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doSellCheckClick(holder, position, true);
                }
            });
        }
        // Single-pick binding. A row is checked only when its element is the same object as
        // sellLastItemSelcetd, and notifyDataSetChanged rebinds all rows so at most one stays
        // checked.
        if (isSellSelector) {
            final SearchItemiewHolder holder = (SearchItemiewHolder) listHolder;
            if (isSingleChoice()) {
                holder.checkBox.setButtonDrawable(R.drawable.radio);
            }
            // isSellSelector is always true here, so this just shows the checkbox and hides the
            // arrow.
            holder.visibility(isSellSelector);
            holder.text.setVisibility(View.GONE);
            holder.title.setText(items.get(position).Name);
            holder.checkBox.setChecked(sellLastItemSelcetd != null && sellLastItemSelcetd == items.get(position));
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicking the current pick either keeps it, when onlyOne is set, or clears it
                    // by setting lastSelected to -1 and sellLastItemSelcetd to null. Clicking any
                    // other row makes that row the pick.
                    if (items.get(position) == sellLastItemSelcetd && onlyOne) {
                        holder.checkBox.setChecked(true);
                        return;
                    }

                    lastSelected = items.get(position) == sellLastItemSelcetd ? -1 : filterItems.indexOf(items.get(position));
                    sellLastItemSelcetd = lastSelected == -1 ? null : items.get(position);
                    notifyDataSetChanged();
                }
            });

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (items.get(position) == sellLastItemSelcetd && onlyOne) {
                        holder.checkBox.setChecked(true);
                        return;
                    }
                    // The row click flips the box by hand before the full rebind. The checkbox
                    // click does not need this because the widget has already flipped.
                    holder.checkBox.setChecked(!holder.checkBox.isChecked());
                    lastSelected = items.get(position) == sellLastItemSelcetd ? -1 : filterItems.indexOf(items.get(position));
                    sellLastItemSelcetd = lastSelected == -1 ? null : items.get(position);
                    notifyDataSetChanged();
                }
            });
            // Single-pick rows never reach the filter branch below.
            return;
        }

        // Search-filter binding. The row at index limit is the footer, and rows 0 to limit-1 map
        // to filters by position.
        if (listHolder instanceof SearchItemiewHolder) {
            final SearchItemiewHolder holder = (SearchItemiewHolder) listHolder;
            PelnoVelAPI.SearchFilterElement item = null;
            // This cast relies on the row at limit having been created as a FooterViewHolder. That
            // holds when isFooter is true, which is the only case where getItemCount reaches that
            // index. The arrow gets the same launch as the footer's own row listener.
            if (position == limit) { //footer
                FooterViewHolder footHolder = (FooterViewHolder) listHolder;
                footHolder.arrow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intnet = new Intent(holder.itemView.getContext(), SearchSelectorActivity.class);
                        intnet.putExtra("associateName", associateName);
                        SearchSelectorActivity.withElements = filters;
                        SearchSelectorActivity.withSearchActivity = searchActivity;
                        ((Activity)holder.itemView.getContext()).startActivityForResult(intnet, 300);
                    }
                });
                return;
            } else {
                // Guards positions that have no filter element. For example, filters that were
                // emptied while limit is still 0.
                if (filters == null || filters.isEmpty() || position >= limit) //no items
                    return;
                item = filters.get(position);
            }

            holder.title.setText(item.Name);
            // The checkbox reflects the element's own IsSelected flag, which doSearchCheckClick
            // flips on the shared element object.
            holder.checkBox.setChecked(item.IsSelected);

            holder.visibility(true);
            // An element that arrives already selected gets a tag registered on its first bind.
            // Later binds find it in tagHolders and skip this, so the helper adapter gets no
            // duplicate from here.
            if (!tagHolders.containsKey(item.Value) && item.IsSelected) {
                PelnoVelAPI.BikeSearchTag searchTag = new PelnoVelAPI.BikeSearchTag();
                SearchCheckedTag holdTag = new SearchCheckedTag(associateName, searchTag);
                holdTag.tag.Name = item.Value;
                holdTag.item = item;
                tagHolders.put(item.Value, holdTag);
                if (helpChechAdapter != null) {
                    helpChechAdapter.addTag(holdTag);
                    helpChechAdapter.notifyDataSetChanged();
                }
            }

            final PelnoVelAPI.SearchFilterElement finalItem = item;
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // On a checkbox click the widget has already toggled, so isChecked() is the
                    // new state. Equipment analytics fire only when the row was just checked.
                    if (holder.checkBox.isChecked()){
                        if (associateName.equals("Equipments"))
                            Analytics.searchSelectEquipment(holder.title.getText().toString());
                    }
                    doSearchCheckClick(holder, position, finalItem);
                }
            });

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // On a row click the box has not toggled yet, so an unchecked box means the
                    // row is about to be checked. This fires the same analytics as the checkbox
                    // path.
                    if (!holder.checkBox.isChecked()){
                        if (associateName.equals("Equipments"))
                            Analytics.searchSelectEquipment(holder.title.getText().toString());
                    }
                    doSearchCheckClick(holder, position, finalItem);
                }
            });

            // The count text is reset to empty first, because holders are recycled. A missing or
            // zero RecordCount leaves the text blank.
            if (isMoreText) {
                holder.text.setVisibility(View.VISIBLE);
                holder.text.setText("");
                if (filters.get(position).RecordCount != null && filters.get(position).RecordCount > 0) {
                    holder.text.setText( Api.getNumberFormat().format(filters.get(position).RecordCount));
                }
            }
        }
    }

    /**
     * Toggles one filter element and applies the change to params. It does nothing without a
     * SearchActivity, so rows built by the five-argument constructor stay inert until
     * setSearchActivity is called.
     */
    private void doSearchCheckClick(SearchItemiewHolder holder, int position, PelnoVelAPI.SearchFilterElement finalItem) {
        if (searchActivity == null)
            return;

        // The tag for an element is created on its first click if binding did not already register
        // it. Later clicks reuse the same tag, so the add and remove calls on the helper adapter
        // match.
        SearchCheckedTag holdTag = null;
        if (!tagHolders.containsKey(finalItem.Value)) {
            PelnoVelAPI.BikeSearchTag searchTag = new PelnoVelAPI.BikeSearchTag();
            holdTag = new SearchCheckedTag(associateName, searchTag);
            holdTag.tag.Name = finalItem.Value;
            holdTag.item = finalItem;
            tagHolders.put(finalItem.Value, holdTag);
        } else {
            holdTag = tagHolders.get(finalItem.Value);
        }
        // The selection state lives on the SearchFilterElement, not on the view. The checkbox is
        // then forced to match, overriding whatever the widget toggled.
        holdTag.item.IsSelected = !holdTag.item.IsSelected;
        boolean isSelected = holdTag.item.IsSelected;
        holder.checkBox.setChecked(isSelected);

        // Each associateName category edits its own field in params. A name with no case only
        // flips IsSelected and the checkbox. params and the list fields used without a null check
        // must already exist.
        if (!filters.isEmpty()) {
            switch (associateName) {
                case "Models":
                    if (isSelected) {
                        analyticsValue.add(holdTag.tag.Name);
                        params.Models.add(holdTag.tag.Name);
                        if (helpChechAdapter != null)
                            helpChechAdapter.addTag(holdTag);
                    } else {
                        analyticsValue.remove(holdTag.tag.Name);
                        params.Models.remove(holdTag.tag.Name);
                        if (helpChechAdapter != null)
                            helpChechAdapter.removeTag(holdTag);
                    }
                    // Only model changes are pushed to the selector screen, and the whole current
                    // Models list is sent.
                    if (selectorActivity != null) {
                        selectorActivity.updateSimiliarModels(params.Models);
                    }
                    break;
                case "Brands":
                    if (isSelected) {
                        analyticsValue.add(holdTag.tag.Name);
                        params.Brands.add(holdTag.tag.Name);
                        if (helpChechAdapter != null)
                            helpChechAdapter.addTag(holdTag);
                    } else {
                        analyticsValue.remove(holdTag.tag.Name);
                        params.Brands.remove(holdTag.tag.Name);
                        if (helpChechAdapter != null)
                            helpChechAdapter.removeTag(holdTag);
                    }
                    break;
                case "BikeTypes":
                    if (isSelected) {
                        analyticsValue.add(holdTag.tag.Name);
                        params.BikeTypes.add(holdTag.tag.Name);
                        if (helpChechAdapter != null)
                            helpChechAdapter.addTag(holdTag);
                    } else {
                        analyticsValue.remove(holdTag.tag.Name);
                        params.BikeTypes.remove(holdTag.tag.Name);
                        if (helpChechAdapter != null)
                            helpChechAdapter.removeTag(holdTag);
                    }
                    break;
                case "SellerType":
                    if (isSelected) {
                        analyticsValue.add(holdTag.tag.Name);
                        // SellerType holds a single value, so selecting replaces it and clearing
                        // sets it to the empty string, whichever row was cleared.
                        params.SellerType = holdTag.tag.Name;
                    } else {
                        analyticsValue.remove(holdTag.tag.Name);
                        params.SellerType = "";
                    }
                    break;
                case "Miscellaneous":
                    // Miscellaneous, Stroke and FuelTypes are created on first use, unlike the
                    // other lists.
                    if (params.Miscellaneous == null)
                        params.Miscellaneous = new ArrayList<>();
                    if (isSelected) {
                        analyticsValue.add(holdTag.tag.Name);
                        params.Miscellaneous.add(holdTag.tag.Name);
                    } else {
                        analyticsValue.remove(holdTag.tag.Name);
                        params.Miscellaneous.remove(holdTag.tag.Name);
                    }
                    break;
                case "Stroke":
                    if (params.Stroke == null)
                        params.Stroke = new ArrayList<>();
                    if (isSelected) {
                        analyticsValue.add(holdTag.tag.Name);
                        params.Stroke.add(holdTag.tag.Name);
                    } else {
                        analyticsValue.remove(holdTag.tag.Name);
                        params.Stroke.remove(holdTag.tag.Name);
                    }
                    break;
                case "FuelTypes":
                    if (params.FuelTypes == null)
                        params.FuelTypes = new ArrayList<>();
                    if (isSelected) {
                        analyticsValue.add(holdTag.tag.Name);
                        params.FuelTypes.add(holdTag.tag.Name);
                    } else {
                        analyticsValue.remove(holdTag.tag.Name);
                        params.FuelTypes.remove(holdTag.tag.Name);
                    }
                    break;
                case "Equipments":
                    if (isSelected) {
                        values.add(holdTag.tag.Name);
                        analyticsValue.add(holdTag.tag.Name);
                        params.Equipments.add(holdTag.tag.Name);
                        // Equipment tags go to the helper adapter only when there are more than
                        // five elements, meaning some are hidden behind the footer. values also
                        // tracks equipment names.
                        if (helpChechAdapter != null && filterElements.size() > 5)
                            helpChechAdapter.addTag(holdTag);
                    } else {
                        analyticsValue.remove(holdTag.tag.Name);
                        values.remove(holdTag.tag.Name);
                        params.Equipments.remove(holdTag.tag.Name);
                        if (helpChechAdapter != null && filterElements.size() > 5)
                            helpChechAdapter.removeTag(holdTag);
                    }
                    break;
                case "DriveTypes":
                    if (isSelected) {
                        analyticsValue.add(holdTag.tag.Name);
                        params.DriveTypes.add(holdTag.tag.Name);
                    } else {
                        analyticsValue.remove(holdTag.tag.Name);
                        params.DriveTypes.remove(holdTag.tag.Name);
                    }
                    break;
                case "TransmissionTypes":
                    if (isSelected) {
                        analyticsValue.add(holdTag.tag.Name);
                        params.TransmissionTypes.add(holdTag.tag.Name);
                    } else {
                        analyticsValue.remove(holdTag.tag.Name);
                        params.TransmissionTypes.remove(holdTag.tag.Name);
                    }
                    break;
                case "VehicleTypes":
                    if (isSelected) {
                        analyticsValue.add(holdTag.tag.Name);
                        params.VehicleTypes.add(holdTag.tag.Name);
                    } else {
                        analyticsValue.remove(holdTag.tag.Name);
                        params.VehicleTypes.remove(holdTag.tag.Name);
                    }
                    break;
                case "Mileage":
                    if (isSelected) {
                        analyticsValue.add(holdTag.tag.Name);
                        params.Mileage = holdTag.tag.Name;
                    } else {
                        analyticsValue.remove(holdTag.tag.Name);
                        // Mileage is single-valued, and clearing a row nulls it only if that row's
                        // name is the current value. For example, if Mileage is "B" because "B"
                        // was picked after "A", clearing "A" leaves "B" in place.
                        if (holdTag.tag.Name.equals(params.Mileage)) params.Mileage = null;
                    }
                    break;
                case "CylinderList":
                    if (isSelected) {
                        analyticsValue.add(holdTag.tag.Name);
                        params.CylinderList.add(holdTag.tag.Name);
                    } else {
                        analyticsValue.remove(holdTag.tag.Name);
                        params.CylinderList.remove(holdTag.tag.Name);
                    }
                    break;
                case "CustomizationType":
                    if (isSelected) {
                        analyticsValue.add(holdTag.tag.Name);
                        params.CustomizationType.add(holdTag.tag.Name);
                    } else {
                        analyticsValue.remove(holdTag.tag.Name);
                        params.CustomizationType.remove(holdTag.tag.Name);
                    }
                    break;
                case "DrivingLicenseClasses":
                    if (isSelected) {
                        analyticsValue.add(holdTag.tag.Name);
                        params.DrivingLicenseClasses.add(holdTag.tag.Name);
                    } else {
                        analyticsValue.remove(holdTag.tag.Name);
                        params.DrivingLicenseClasses.remove(holdTag.tag.Name);
                    }
                    break;
            }
        }
        // With filtering on, each toggle asks the SearchActivity to recompute its mask straight
        // away.
        if (isFiltering)
            searchActivity.getMask();
    }

    /**
     * Writes a sell-equipment row's checked state to values and to the matching Boolean on
     * sellBike.bike. isOnly is true when the checkbox itself was clicked and has already toggled.
     */
    private void doSellCheckClick(SearchItemiewHolder holder, int position, boolean isOnly) {
        if (!isOnly) {
            holder.checkBox.setChecked(!holder.checkBox.isChecked());
        }

        // values is updated before the bike field, using the same post-toggle checkbox state.
        if (holder.checkBox.isChecked()) {
            values.add(items.get(position).Name);
        } else {
            values.remove(items.get(position).Name);
        }

        // This mapping must match the switch in onBindViewHolder label for label, or a field would
        // be saved under one label and shown under another.
        switch (items.get(position).Name) {
            case "Verkleidung":
                sellBike.bike.HasCovering = holder.checkBox.isChecked();
                break;
            case "Scheibe oder Windschild":
                sellBike.bike.HasShieldOrWindshield = holder.checkBox.isChecked();
                break;
            case "Seiten- oder Top-Koffer":
                sellBike.bike.HasSuitcaseTopcase = holder.checkBox.isChecked();
                break;
            case "Sturzbügel":
                sellBike.bike.HasFallBow = holder.checkBox.isChecked();
                break;
            case "Katalysator":
                sellBike.bike.HasCatalysator = holder.checkBox.isChecked();
                break;
            case "Tempomat":
                sellBike.bike.HasCruiseControl = holder.checkBox.isChecked();
                break;
            case "Griffheizung":
                sellBike.bike.HasHeatedHandle = holder.checkBox.isChecked();
                break;
            case "Navigationssystem":
                sellBike.bike.HasNavigationsSystem = holder.checkBox.isChecked();
                break;
            case "ABS":
                sellBike.bike.HasAbs = holder.checkBox.isChecked();
                break;
            case "Kurven-ABS":
                sellBike.bike.HasCurveABS = holder.checkBox.isChecked();
                break;
            case "ESP":
                sellBike.bike.HasESP = holder.checkBox.isChecked();
                break;
            case "TFT-Display":
                sellBike.bike.HasTFTDisplay = holder.checkBox.isChecked();
                break;
            case "Traktionskontrolle":
                sellBike.bike.HasTractionControl = holder.checkBox.isChecked();
                break;
            case "Start/Stop-Automatik":
                sellBike.bike.HasStartStopAutomatic = holder.checkBox.isChecked();
                break;
            case "Nebelscheinwerfer":
                sellBike.bike.HasFogLight = holder.checkBox.isChecked();
                break;
            case "Tagfahrlicht":
                sellBike.bike.HasDaytimeRunningLight = holder.checkBox.isChecked();
                break;
            case "LED-Tagfahrlicht":
                sellBike.bike.HasLEDDaylightSavingLight = holder.checkBox.isChecked();
                break;
            case "Kurvenlicht":
                sellBike.bike.HasAdaptiveHeadlights = holder.checkBox.isChecked();
                break;
            case "Xenon-Scheinwerfer":
                sellBike.bike.HasXenonHeadlights = holder.checkBox.isChecked();
                break;
            case "LED-Scheinwerfer":
                sellBike.bike.HasLEDLights = holder.checkBox.isChecked();
                break;
            case "E-Starter":
                sellBike.bike.HasEStarter = holder.checkBox.isChecked();
                break;
            case "Kickstarter":
                sellBike.bike.HasKickstarter = holder.checkBox.isChecked();
                break;
            case "Schaltautomat":
                sellBike.bike.HasAutomaticSwitch = holder.checkBox.isChecked();
                break;
            case "Sportfahrwerk":
                sellBike.bike.HasSportSuspension = holder.checkBox.isChecked();
                break;
            case "Berganfahrhilfe":
                sellBike.bike.HasHillStartAssist = holder.checkBox.isChecked();
                break;
            case "Straßenzulassung":
                sellBike.bike.IsAllowedToBeUsedOnStreets = holder.checkBox.isChecked();
                break;
            case "Sitzheizung":
                sellBike.bike.HasHeatedSeats = holder.checkBox.isChecked();
                break;
        }
        // A full rebind re-reads every row from sellBike.bike. The bind-time switch then adds
        // names to values again, and the set ignores duplicates.
        notifyDataSetChanged();
    }

    /**
     * For example, with limit 5 and a footer, positions 0 to 4 are normal rows and position 5 is
     * the footer. Without a footer nothing is ever marked.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == limit && isFooter)
            return FOOTER_VIEW;

        return super.getItemViewType(position);
    }

    /**
     * Appends to the displayed filters, creating the list if needed. limit is left unchanged, so
     * the new element only shows if it falls within limit.
     */
    public void addFilter(PelnoVelAPI.SearchFilterElement el) {
        if (filters == null)
            filters = new ArrayList<>();
        filters.add(el);
        notifyDataSetChanged();
    }

    /**
     * In filter mode the count is the capped limit plus the footer, and it is 0 when filters is
     * null or empty. In the item modes it is simply the size of items.
     */
    @Override
    public int getItemCount() {
        // items is null only in the filter and image modes; isSellSelector always comes with
        // items.
        if (!isSellSelector && items == null) {
            if (filters == null)
                return 0;
            if (filters.isEmpty())
                return 0;

            return limit + (isFooter ? 1 : 0);
        }
        // In single-pick mode a null items list would fail here, since the null check above is
        // skipped.
        return items.size();
    }

    /**
     * Android's Filter runs performFiltering on a worker thread and publishResults on the main
     * thread, so only publishResults changes adapter state.
     */
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                ArrayList<PelnoVelAPI.SearchFilterElement> filteredList = new ArrayList<>();
                // Item modes filter the unfiltered filterItems, so clearing the query brings back
                // every item rather than the last match set.
                if (isSellSelector || items != null) {
                    String charString = constraint.toString();
                    ArrayList<PelnoVelAPI.NameAndId> matched;
                    if (charString.isEmpty()) {
                        matched = filterItems;
                    } else {
                        // For example, the query "kurven abs" becomes "kurvenabs" and matches
                        // "Kurven-ABS", which becomes "kurven-abs" and contains no such substring,
                        // so it does not match; "Kurven ABS" would match.
                        ArrayList<PelnoVelAPI.NameAndId> filteredList2 = new ArrayList<>();
                        for (PelnoVelAPI.NameAndId row : filterItems) {
                            // case- and space-insensitive name match
                            if (row.getName().toLowerCase().replaceAll(" ", "").contains(charString.toLowerCase().replaceAll(" ", ""))) {
                                filteredList2.add(row);
                            }
                        }

                        matched = filteredList2;
                    }

                    FilterResults filterResults = new FilterResults();
                    filterResults.values = matched;
                    return filterResults;
                }

                // Filter mode searches filterElements, the full list, and an empty query returns
                // that list object itself.
                String charString = constraint.toString();
                if (charString.isEmpty()) {
                    filteredList = filterElements;
                } else {

                    for (PelnoVelAPI.SearchFilterElement row : filterElements) {

                        // case- and space-insensitive name match
                        if (row.getName().toLowerCase().replaceAll(" ", "").contains(charString.toLowerCase().replaceAll(" ", ""))) {
                            filteredList.add(row);
                        }
                    }

                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = filteredList;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The match list replaces items and limit becomes its size, so every match shows
                // and there is no five-row cap. Indices in items no longer line up with
                // filterItems.
                if (isSellSelector || items != null) {
                    items = (ArrayList<PelnoVelAPI.NameAndId>) results.values;
                    limit = items.size();
                    notifyDataSetChanged();
                    return;
                }
                // Replacing filters and setting limit to the match count removes the five-row cap.
                // When isFooter is true, the footer moves to just after the last match.
                filters = (ArrayList<PelnoVelAPI.SearchFilterElement>) results.values;
                limit = filters.size();
                notifyDataSetChanged();
            }
        };
    }

    /**
     * A copy, so callers cannot change the adapter's analytics set.
     */
    public ArrayList<String> getAnalyticsValue() {
        return new ArrayList<>(analyticsValue);
    }

    public SearchActivity getSearchActivity() {
        return searchActivity;
    }

    public void setSearchActivity(SearchActivity searchActivity) {
        this.searchActivity = searchActivity;
    }

    /**
     * Returns the live set, so changes made by callers are seen by this adapter.
     */
    public HashSet<String> getValues() {
        return values;
    }

    public boolean isOnlyOne() {
        return onlyOne;
    }

    /**
     * Affects only single-pick mode, where it keeps the current pick from being cleared by
     * clicking it again.
     */
    public void setOnlyOne(boolean onlyOne) {
        this.onlyOne = onlyOne;
    }

    public void setSelectorActivity(SearchSelectorActivity activity) {
        this.selectorActivity = activity;
    }
}
