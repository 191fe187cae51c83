/*
 * Shows selected search filter tags as removable chips in a RecyclerView and, when a chip's close
 * icon is tapped, takes that filter out of the owning screen's search parameters. The constructor
 * picks the mode: a plain list of API tags (no header, no close listener), a results screen, or a
 * search screen. In the two SearchCheckedTag modes a header row sits at position 0, and
 * getItemCount, getItemViewType and onBindViewHolder all apply the same one-position shift. A
 * close tap deselects the tag's item, edits the params field named by its associateName, removes
 * the tag and redraws. On the results screen it then re-runs the search; on the search screen it
 * also updates sliders, a clone params object and any linked adapters set through the setters.
 */
package com.pelmeren.marketplace.support;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelmeren.marketplace.App;
import com.pelmeren.marketplace.R;
import com.pelmeren.marketplace.ResultsActivity;
import com.pelmeren.marketplace.SearchActivity;
import com.pelmeren.marketplace.SearchSelectorActivity;
import com.pelmeren.marketplace.api.PelnoVelAPI;
import com.pelmeren.marketplace.model.SearchCheckedTag;

import java.util.ArrayList;

/**
 * Rows are either a header (position 0 when tags is non-empty) or a tag chip; the listener bound
 * to each chip captures its list index at bind time.
 */
public class TagSearchItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Null when built from API tags; whether it is null decides header mode and which list
     * supplies the chip text.
     */
    ArrayList<SearchCheckedTag> tags;
    /**
     * Read only when tags is null; these chips get no close handling.
     */
    ArrayList<PelnoVelAPI.BikeSearchTag> apiTags;
    /**
     * Set by the search-screen constructor; close taps then edit its prevParams and sliders.
     */
    private SearchActivity searchActivity;
    /**
     * Set by the results-screen constructor; it is checked before searchActivity, so close taps
     * edit its params and trigger a new search.
     */
    private ResultsActivity resultsActivity;
    /**
     * Its adapter is cast to TagItemAdapter when a model tag is closed, so it must hold that
     * adapter type.
     */
    private RecyclerView additionalTagRecycler;
    private boolean isChecked = false;
    /**
     * Notified after a closed tag's item is deselected, so that list redraws its selection state.
     */
    private SearchCheckItemAdapter holderAdapter;
    /**
     * When true, a close on the search screen also syncs selectedTagAdapter and calls getMask.
     */
    private boolean isMainSearch = false;
    /**
     * Second params object kept in step with prevParams for most multi-value fields; when null
     * only prevParams changes.
     */
    private PelnoVelAPI.BikeSearchParams cloneParams;
    /**
     * Given the remaining model list after a model tag is closed.
     */
    private SearchSelectorActivity selectorActivity;

    /**
     * View type codes returned by getItemViewType and received by onCreateViewHolder.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;


    /**
     * Holder for one tag chip: label, close icon, the card whose margins set the spacing, and the
     * inner layout that gets the checked color.
     */
    public class TagItemiewHolder extends RecyclerView.ViewHolder {
        protected TextView text;
        protected ImageView closeImg;
        protected Drawable background;
        protected RelativeLayout layout;
        protected CardView cardView;

        public TagItemiewHolder(View v) {
            super(v);

            text = v.findViewById(R.id.tag_text);
            closeImg = v.findViewById(R.id.tag_close);
            background = v.getBackground();
            cardView = v.findViewById(R.id.tag_context);
            layout = v.findViewById(R.id.tag_item_context);
        }


        /**
         * Resolves the color resource against the item's context and paints it onto whichever of
         * the three drawable kinds the background is; any other background kind is left unchanged.
         */
        private void setBackgroundColor(@ColorRes int color){
            Drawable background = itemView.getBackground();
            if (background instanceof ShapeDrawable) {
                ((ShapeDrawable)background).getPaint()
                        .setColor(ContextCompat.getColor(itemView.getContext(), color));
            } else if (background instanceof GradientDrawable) {
                ((GradientDrawable)background).setColor(ContextCompat.getColor(itemView.getContext(), color));
            } else if (background instanceof ColorDrawable) {
                ((ColorDrawable)background).setColor(ContextCompat.getColor(itemView.getContext(), color));
            }
        }

        /**
         * 7 dp on the sides and 16 dp top and bottom, so two neighbouring chips sit 14 dp apart.
         */
        public void setNormalMargin(){
            // The cast requires the card's parent to give it margin-capable layout params.
            ViewGroup.MarginLayoutParams cardParams = (ViewGroup.MarginLayoutParams) cardView.getLayoutParams();
            cardParams.setMargins(App.convertDpToPixel(7,itemView.getContext()),App.convertDpToPixel(16,itemView.getContext()),App.convertDpToPixel(7,itemView.getContext()),App.convertDpToPixel(16,itemView.getContext()));
            cardView.setLayoutParams(cardParams);
        }

        /**
         * Wider 16 dp left margin, to line the first chip up with the list's edge.
         */
        public void setFirstMargin(){
            ViewGroup.MarginLayoutParams cardParams = (ViewGroup.MarginLayoutParams) cardView.getLayoutParams();
            cardParams.setMargins(App.convertDpToPixel(16,itemView.getContext()),App.convertDpToPixel(16,itemView.getContext()),App.convertDpToPixel(7,itemView.getContext()),App.convertDpToPixel(16,itemView.getContext()));
            cardView.setLayoutParams(cardParams);
        }

        /**
         * Wider 16 dp right margin, so the last chip does not touch the list's end.
         */
        public void setLastMargin(){
            ViewGroup.MarginLayoutParams cardParams = (ViewGroup.MarginLayoutParams) cardView.getLayoutParams();
            cardParams.setMargins(App.convertDpToPixel(7,itemView.getContext()),App.convertDpToPixel(16,itemView.getContext()),App.convertDpToPixel(16,itemView.getContext()),App.convertDpToPixel(16,itemView.getContext()));
            cardView.setLayoutParams(cardParams);
        }
    }

    public class TagHeaderHolder extends RecyclerView.ViewHolder {
        public TagHeaderHolder(View v) {
            super(v);
        }
    }

    /**
     * The adapter is read when a click happens, so it may be set after binding.
     */
    public void setHolderAdapter(SearchCheckItemAdapter adapter) {
        this.holderAdapter = adapter;
    }

    /**
     * API-tag mode: tags and both activities stay null, so no header is shown and close icons have
     * no listener.
     */
    public TagSearchItemAdapter(ArrayList<PelnoVelAPI.BikeSearchTag> tags) {
        this.apiTags = tags;
    }

    /**
     * Results-screen mode; the list is kept by reference, so close taps and add/remove calls
     * change the caller's list.
     */
    public TagSearchItemAdapter(ResultsActivity resultsActivity, ArrayList<SearchCheckedTag> tags){
        this.tags = tags;
        this.resultsActivity = resultsActivity;
    }

    /**
     * Search-screen mode; the list is shared by reference here as well.
     */
    public TagSearchItemAdapter(ArrayList<SearchCheckedTag> tags, SearchActivity searchActivity) {
        this.tags = tags;
        this.searchActivity = searchActivity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        // The int passed in is the view type from getItemViewType, not the adapter position.
        if (i == TYPE_HEADER) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.tag_header_item, viewGroup, false);
            return new TagHeaderHolder(view);
        }

        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.tag_item, viewGroup, false);
        return new TagItemiewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder1, int i) {

        // Position 0 is the header row whenever tags is non-empty, so it is skipped here and every
        // later position maps to tags index i - 1. With only apiTags set there is no header row.
        if (getItemViewType(i) == TYPE_HEADER)
            return;

        // list index is shifted by one because of the header row
        final int finalPosition = tags != null ? i - 1 : i;

        // Header rows returned above, so only chip rows reach this cast.
        TagItemiewHolder holder = (TagItemiewHolder) holder1;

        Context c = holder.itemView.getContext();

        // Colors and icon visibility are set on every bind because holders are recycled between
        // rows.
        holder.layout.setBackgroundColor(c.getResources().getColor(R.color.color_tag_checked));
        holder.closeImg.setVisibility(View.VISIBLE);


        holder.text.setTextColor(c.getResources().getColor(R.color.white));
        // Uses the shifted index: with three tags, position 1 shows tags[0] and position 3 shows
        // tags[2].
        holder.text.setText(tags != null ? tags.get(finalPosition).tag.Name : apiTags.get(finalPosition).Name);

        // Compares the raw position with the count that includes the header, so with three tags
        // position 3 gets the last-chip margin.
        if (i == getItemCount() - 1)
            holder.setLastMargin();
        else
            holder.setNormalMargin();

        // Results screen: after editing the params, the search is re-run at once.
        if (resultsActivity != null) {
            holder.closeImg.setOnClickListener(v->{

                // The index was captured at bind time and the list may have shrunk since; an
                // out-of-range index gives null, and the search below still re-runs.
                SearchCheckedTag t = tags.size() > finalPosition && finalPosition >= 0 ? tags.get(finalPosition) : null;

                if (t != null && t.item != null)
                    t.item.IsSelected = false;

                if (holderAdapter != null)
                    holderAdapter.notifyDataSetChanged();

                if (t != null) {
                    // associateName picks the params field: list fields lose the tag's name and
                    // single-value fields are reset to "". A null name throws here, and an unknown
                    // name leaves params unchanged while the tag is still removed.
                    switch (t.associateName) {
                        case "Brands":
                            resultsActivity.params.Brands.remove(t.tag.Name);
                            break;
                        case "Models":
                            resultsActivity.params.Models.remove(t.tag.Name);
                            break;
                        case "BikeTypes":
                            resultsActivity.params.BikeTypes.remove(t.tag.Name);
                            break;
                        case "Price":
                            resultsActivity.params.Price = "";
                            break;
                        case "Power":
                            resultsActivity.params.Power = "";
                            break;
                        case "Mileage":
                            resultsActivity.params.Mileage = "";
                            break;
                        case "Colors":
                            resultsActivity.params.Colors.remove(t.tag.Name);
                            break;
                        case "OnlineSince":
                            resultsActivity.params.OnlineSince = "";
                            break;
                        case "Query":
                            resultsActivity.params.Query = "";
                            break;
                        case "Equipments":
                            resultsActivity.params.Equipments.remove(t.tag.Name);
                            break;
                        case "SellerType":
                            resultsActivity.params.SellerType = "";
                            break;
                        case "EngineSize":
                            resultsActivity.params.EngineSize = "";
                            break;
                        case "FuelTypes":
                            // Only FuelTypes, Stroke and CustomizationType are null-checked; the
                            // other list fields must be non-null here.
                            if (resultsActivity.params.FuelTypes != null)
                                resultsActivity.params.FuelTypes.remove(t.tag.Name);
                            break;
                        case "NumberOfPreowners":
                            resultsActivity.params.NumberOfPreowners = "";
                            break;
                        case "FirstRegistrationYear":
                            resultsActivity.params.FirstRegistrationYear = "";
                            break;
                        case "DrivingLicenseClasses":
                            resultsActivity.params.DrivingLicenseClasses.remove(t.tag.Name);
                            break;
                        case "VehicleTypes":
                            resultsActivity.params.VehicleTypes.remove(t.tag.Name);
                            break;
                        case "DriveTypes":
                            resultsActivity.params.DriveTypes.remove(t.tag.Name);
                            break;
                        case "Stroke":
                            if (resultsActivity.params.Stroke != null)
                                resultsActivity.params.Stroke.remove(t.tag.Name);
                            break;
                        case "Weight":
                            resultsActivity.params.Weight = "";
                            break;
                        case "Torque":
                            resultsActivity.params.Torque = "";
                            break;
                        case "TransmissionTypes":
                            resultsActivity.params.TransmissionTypes.remove(t.tag.Name);
                            break;
                        case "SeatHeight":
                            resultsActivity.params.SeatHeight = "";
                            break;
                        case "CylinderList":
                            resultsActivity.params.CylinderList.remove(t.tag.Name);
                            break;
                        case "Miscellaneous":
                            resultsActivity.params.Miscellaneous.remove(t.tag.Name);
                            break;
                        case "CustomizationType":
                            if (resultsActivity.params.CustomizationType != null)
                                resultsActivity.params.CustomizationType.remove(t.tag.Name);
                            break;

                    }

                    // Removes the chip after its params field is updated; removal uses equals on
                    // SearchCheckedTag.
                    tags.remove(t);

                }
                // The flag is set before the fetch so getResultFromParams can read it.
                resultsActivity.isFiltering = true;
                resultsActivity.getResultFromParams();

                // Full refresh, because every later row's position and captured index move down by
                // one.
                notifyDataSetChanged();
            });

            // Stops here so the search-screen listener below is not attached; with neither
            // activity set, no listener is attached.
            return;
        }else if(searchActivity == null)
            return;

        // Search screen: edits prevParams and related state, without starting a search.
        holder.closeImg.setOnClickListener(v -> {

            // No bounds check here, so finalPosition must still be a valid index when the tap
            // arrives.
            SearchCheckedTag t = tags.get(finalPosition);

            if (t != null && t.item != null)
                t.item.IsSelected = false;

            if (holderAdapter != null)
                holderAdapter.notifyDataSetChanged();

            // Same field mapping as on the results screen; range fields also drop their entry from
            // sliders, under the same key as associateName.
            switch (t.associateName) {
                case "Brands":
                    searchActivity.prevParams.Brands.remove(t.tag.Name);

                    if (cloneParams != null && cloneParams.Brands != null)
                        cloneParams.Brands.remove(t.tag.Name);

                    break;
                case "Models":
                    // Hands the closed model's brand-and-model data to the additional tag list
                    // through addBrandAndModel.
                    if(additionalTagRecycler != null && t.brandAndModel != null) {
                        TagItemAdapter additionalTagAdapter = (TagItemAdapter) additionalTagRecycler.getAdapter();
                        additionalTagAdapter.addBrandAndModel(t.brandAndModel);
                    }

                    // Unlike the other list fields, cloneParams.Models is not null-checked, so it
                    // must exist whenever cloneParams is set.
                    if(cloneParams != null)
                        cloneParams.Models.remove(t.tag.Name);

                    searchActivity.prevParams.Models.remove(t.tag.Name);
                    // The tag is dropped from selectedTagAdapter here, so the isMainSearch block
                    // below skips it for model tags because constainTag then returns false.
                    searchActivity.selectedTagAdapter.removeTag(t);

                    // Sent after prevParams.Models has lost the name, so the selector sees only
                    // the remaining models.
                    if(selectorActivity != null){
                        selectorActivity.updateSimiliarModels(searchActivity.prevParams.Models);
                    }

                    break;
                case "BikeTypes":
                    searchActivity.prevParams.BikeTypes.remove(t.tag.Name);
                    break;
                case "Price":
                    searchActivity.prevParams.Price = "";
                    searchActivity.sliders.remove("Price");
                    break;
                case "Power":
                    searchActivity.sliders.remove("Power");
                    searchActivity.prevParams.Power = "";
                    break;
                case "Mileage":
                    searchActivity.sliders.remove("Mileage");
                    searchActivity.prevParams.Mileage = "";
                    break;
                case "Colors":
                    searchActivity.prevParams.Colors.remove(t.tag.Name);

                    if (cloneParams != null && cloneParams.Colors != null)
                        cloneParams.Colors.remove(t.tag.Name);

                    break;
                case "OnlineSince":
                    searchActivity.sliders.remove("OnlineSince");
                    searchActivity.prevParams.OnlineSince = "";
                    break;
                case "Query":
                    searchActivity.prevParams.Query = "";
                    break;
                case "Equipments":
                    searchActivity.prevParams.Equipments.remove(t.tag.Name);

                    if (cloneParams != null && cloneParams.Equipments != null)
                        cloneParams.Equipments.remove(t.tag.Name);

                    break;
                case "SellerType":
                    searchActivity.prevParams.SellerType = "";
                    break;
                case "EngineSize":
                    searchActivity.sliders.remove("EngineSize");
                    searchActivity.prevParams.EngineSize = "";
                    break;
                case "FuelTypes":
                    if (searchActivity.prevParams.FuelTypes != null)
                        searchActivity.prevParams.FuelTypes.remove(t.tag.Name);

                    if (cloneParams != null && cloneParams.FuelTypes != null)
                            cloneParams.FuelTypes.remove(t.tag.Name);
                    break;
                case "NumberOfPreowners":
                    searchActivity.sliders.remove("NumberOfPreowners");
                    searchActivity.prevParams.NumberOfPreowners = "";
                    break;
                case "FirstRegistrationYear":
                    searchActivity.sliders.remove("FirstRegistrationYear");
                    searchActivity.prevParams.FirstRegistrationYear = "";
                    break;
                case "DrivingLicenseClasses":
                    searchActivity.prevParams.DrivingLicenseClasses.remove(t.tag.Name);

                    if (cloneParams != null && cloneParams.DrivingLicenseClasses != null)
                        cloneParams.DrivingLicenseClasses.remove(t.tag.Name);

                    break;
                case "VehicleTypes":
                    
                    searchActivity.prevParams.VehicleTypes.remove(t.tag.Name);

                    if (cloneParams != null && cloneParams.VehicleTypes != null)
                        cloneParams.VehicleTypes.remove(t.tag.Name);

                    break;
                case "DriveTypes":
                    
                    searchActivity.prevParams.DriveTypes.remove(t.tag.Name);

                    if (cloneParams != null && cloneParams.DriveTypes != null)
                        cloneParams.DriveTypes.remove(t.tag.Name);

                    break;
                case "Stroke":
                    if (searchActivity.prevParams.Stroke != null)
                        searchActivity.prevParams.Stroke.remove(t.tag.Name);

                    if(cloneParams != null && cloneParams.Stroke != null)
                        cloneParams.Stroke.remove(t.tag.Name);

                    break;
                case "Weight":
                    searchActivity.sliders.remove("Weight");
                    searchActivity.prevParams.Weight = "";
                    break;
                case "Torque":
                    searchActivity.sliders.remove("Torque");
                    searchActivity.prevParams.Torque = "";
                    break;
                case "TransmissionTypes":
                    
                    searchActivity.prevParams.TransmissionTypes.remove(t.tag.Name);

                    if (cloneParams != null && cloneParams.TransmissionTypes != null)
                        cloneParams.TransmissionTypes.remove(t.tag.Name);

                    break;
                case "SeatHeight":
                    searchActivity.sliders.remove("SeatHeight");
                    searchActivity.prevParams.SeatHeight = "";
                    break;
                case "CylinderList":
                    
                    searchActivity.prevParams.CylinderList.remove(t.tag.Name);

                    if (cloneParams != null && cloneParams.CylinderList != null)
                        cloneParams.CylinderList.remove(t.tag.Name);

                    break;
                case "Miscellaneous":
                    
                    searchActivity.prevParams.Miscellaneous.remove(t.tag.Name);

                    if (cloneParams != null && cloneParams.Miscellaneous != null)
                        cloneParams.Miscellaneous.remove(t.tag.Name);

                    break;
                case "CustomizationType":
                    if (searchActivity.prevParams.CustomizationType != null)
                        searchActivity.prevParams.CustomizationType.remove(t.tag.Name);

                    if (cloneParams != null && cloneParams.CustomizationType != null)
                        cloneParams.CustomizationType.remove(t.tag.Name);

                    break;

            }
            // The containment check avoids a second remove when the tag is not in
            // selectedTagAdapter; getMask runs after prevParams is already updated.
            if(isMainSearch){
                if(searchActivity.selectedTagAdapter.constainTag(t))
                    searchActivity.selectedTagAdapter.removeTag(t);
                searchActivity.getMask();
            }

            // Done last, after all params and adapters are updated, then the whole list is
            // redrawn.
            tags.remove(t);
            notifyDataSetChanged();
        });
    }

    /**
     * Needs tags non-null, so it works only for adapters built from a SearchCheckedTag list.
     */
    public void addAll(ArrayList<SearchCheckedTag> tags){
        this.tags.addAll(tags);

        this.notifyDataSetChanged();
    }

    public void addTag(SearchCheckedTag tag){
        this.tags.add(tag);
        this.notifyDataSetChanged();
    }

    /**
     * Removes the first tag that equals the argument; a tag that is not present leaves the list as
     * it was but still triggers a redraw.
     */
    public void removeTag(SearchCheckedTag tag){
        this.tags.remove(tag);
        this.notifyDataSetChanged();
    }

    /**
     * Used by the search-screen listener so a tag is removed only when it is present.
     */
    public boolean constainTag(SearchCheckedTag tag){
        return this.tags.contains(tag);
    }

    @Override
    public int getItemCount() {
        // With tags set, the count is size plus one header, but 0 when empty (no lone header):
        // three tags give 4. Without tags it is the apiTags size, or 0 when both lists are null.
        return tags != null ? tags.size() > 0 ? tags.size() + 1 : 0 : apiTags != null ? apiTags.size() : 0;
    }


    @Override
    public int getItemViewType(int position) {
        // Header only at position 0 of a non-empty tags list; API-tag mode never has a header.
        if (tags != null)
            return tags.size() > 0 && position == 0 ? TYPE_HEADER : TYPE_ITEM;
        return TYPE_ITEM;
    }


    /**
     * Empties the shared list in place, so the caller's list is emptied too.
     */
    public void clear(){
        this.tags.clear();

        this.notifyDataSetChanged();
    }

    /**
     * If passed the adapter's own list, clear() empties it first and addAll then adds nothing.
     */
    public void clearAndAddAll(ArrayList<SearchCheckedTag> tags){
        clear();
        addAll(tags);
    }

    /**
     * Needed before a model tag is closed on the search screen; without it the brand-and-model
     * step is skipped.
     */
    public void setAdditionalTagRecycler(RecyclerView recycler){
        this.additionalTagRecycler = recycler;
    }

    /**
     * Turns on the selectedTagAdapter sync and getMask call after each close on the search screen.
     */
    public void setMainHomeSearch(boolean isMainSearch){
        this.isMainSearch = isMainSearch;
    }

    /**
     * Passing null limits close taps to editing prevParams only.
     */
    public void setCloneParams(PelnoVelAPI.BikeSearchParams params){
        this.cloneParams = params;
    }

    /**
     * When unset, closing a model tag does not update any similar-models list.
     */
    public void setSelectorActivity(SearchSelectorActivity selectorActivity){
        this.selectorActivity = selectorActivity;
    }

}
