/*
 * A RecyclerView adapter for search rows in one of two modes: plain text rows from itemList, or
 * filter rows from filters that show each filter's name and current selection. In filter mode,
 * tapping a row makes openPicker start either the range screen or the list selector through
 * searchActivity.startActivityForResult. The filter data goes to those screens through their
 * static fields, and getRequestCode tags each launch so the search screen can tell which filter
 * returned. Both onBindViewHolder and openPicker use searchActivity, and only the two-argument
 * constructor sets it.
 */
package com.pelmeren.marketplace.support;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import com.pelmeren.marketplace.R;
import com.pelmeren.marketplace.SearchActivity;
import com.pelmeren.marketplace.SearchRangeActivity;
import com.pelmeren.marketplace.SearchSelectorActivity;
import com.pelmeren.marketplace.api.PelnoVelAPI;

import java.util.ArrayList;

public class SearchItemAdapter extends RecyclerView.Adapter<SearchItemAdapter.SearchItemiewHolder> {

    /**
     * Text rows, bound by the branch of onBindViewHolder taken when filters is null.
     */
    ArrayList<String> itemList;
    ArrayList<PelnoVelAPI.SearchFilter> filters;
    /**
     * When set, this replaces each filter's AssociatedFieldName both as the key sent to the
     * selector and as the input to getRequestCode, so every row then launches with one request
     * code.
     */
    private String associateName;

    /**
     * Passed to visibility on every bind: false shows the arrow and hides the checkbox.
     */
    private boolean isCheckable = false;

    private SearchActivity searchActivity;

    public SearchItemAdapter(ArrayList<PelnoVelAPI.SearchFilter> filters) {
        this.filters = filters;
    }

    public SearchItemAdapter(ArrayList<PelnoVelAPI.SearchFilter> filters, SearchActivity searchActivity) {
        this.filters = filters;
        this.searchActivity = searchActivity;
    }

    @Override
    public SearchItemiewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_row_item, parent, false);
        SearchItemiewHolder svh = new SearchItemiewHolder(v);
        return svh;
    }

    @Override
    public void onBindViewHolder(SearchItemiewHolder holder, final int position) {
        if(filters!=null) {
            holder.title.setText(filters.get(position).Name);

            // filterText maps a field name to the summary of its current selection; a row whose
            // AssociatedFieldName is a key shows that summary under its title.
            if (searchActivity.filterText.containsKey(filters.get(position).AssociatedFieldName)) {
                holder.text.setVisibility(View.VISIBLE);
                holder.text.setText(searchActivity.filterText.get(filters.get(position).AssociatedFieldName));
            } else {
                // Clearing the text stops a recycled row from showing another filter's summary;
                // the visibility is left as it was.
                holder.text.setText("");
            }

            holder.visibility(isCheckable);
            // The row and its arrow open the same picker, using the position captured at bind
            // time; addFilter calls notifyDataSetChanged, which rebinds these listeners.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openPicker(view, filters.get(position));
                }
            });

            holder.arrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openPicker(view, filters.get(position));
                }
            });

        }else{
            holder.title.setText(itemList.get(position));
            holder.visibility(isCheckable);
        }
    }

    /**
     * The first filter added turns the adapter from text rows into filter rows. Dropping itemList
     * keeps getItemCount from counting stale text rows.
     */
    public void addFilter(PelnoVelAPI.SearchFilter filter) {
        if (filters == null){
            filters = new ArrayList<>();
            itemList = null;
        }


        filters.add(filter);
        notifyDataSetChanged();
    }

    public void openPicker(View v, PelnoVelAPI.SearchFilter withFilter) {
        Intent intent = new Intent(v.getContext(), SearchSelectorActivity.class);
        // The selector receives the selected elements first, followed by all elements, and skips
        // either list if it is null.
        ArrayList<PelnoVelAPI.SearchFilterElement> tmp = new ArrayList<PelnoVelAPI.SearchFilterElement>();
        if(withFilter.SelectedElements != null){
            tmp.addAll(withFilter.SelectedElements);
        }

        if(withFilter.Elements != null){
            tmp.addAll(withFilter.Elements);
        }

        // Only a slider with exactly one element goes to the range screen; any other filter,
        // including a slider with several elements, falls through to the list selector.
        if(withFilter.FilterStyle == PelnoVelAPI.SearchFilterStyle.Slider){
            if(withFilter.Elements.size() == 1){
                PelnoVelAPI.SearchFilterElement filterElement = withFilter.Elements.get(0);
                Intent rangeIntent = new Intent(v.getContext(), SearchRangeActivity.class);
                // The range screen receives the absolute bounds and the currently selected bounds
                // of that single element.
                rangeIntent.putExtra("minvalue", filterElement.AbsoluteMinimum);
                rangeIntent.putExtra("maxvalue", filterElement.AbsoluteMaximum);
                rangeIntent.putExtra("minvalueSelected", filterElement.SelectedMinimum);
                rangeIntent.putExtra("maxvalueSelected", filterElement.SelectedMaximum);
                rangeIntent.putExtra("title", filterElement.Name);
                // The filter and activity are handed over through static fields, not extras, so
                // they must be set before the activity starts.
                SearchRangeActivity.withFilter = withFilter;
                SearchRangeActivity.withActivity = this.searchActivity;
                // For example, a filter whose AssociatedFieldName is "Price" starts with request
                // code 353 unless associateName overrides it.
                searchActivity.startActivityForResult(rangeIntent, getRequestCode(this.associateName==null?withFilter.AssociatedFieldName:this.associateName));
                return;
            }
        }

        SearchSelectorActivity.withElements = tmp;
        SearchSelectorActivity.withSearchActivity = this.searchActivity;
        intent.putExtra("title", withFilter.Name);
        // This is the same key that getRequestCode uses below, so the selector's reply and its
        // request code agree.
        intent.putExtra("associateName", this.associateName==null?withFilter.AssociatedFieldName:this.associateName);
        searchActivity.startActivityForResult(intent, getRequestCode(this.associateName==null?withFilter.AssociatedFieldName:this.associateName));
    }


    /**
     * Maps a field name to a request code in 350–374, for example "Colors" gives 352; the String
     * switch compares names exactly, case included.
     */
    private int getRequestCode(String associateName){
        switch (associateName){
            case "BikeTypes":
                return 354;
            case "Price":
                return 353;
            case "Equipments":
                return 350;
            case "Brands":
                return 351;
            case "Colors":
                return 352;
            case "Models":
                return 355;
            case "Miscellaneous":
                return 356;
            case "SellerType":
                return 357;
            case "VehicleTypes":
                return 358;
            case "TransmissionTypes":
                return 359;
            case "DriveTypes":
                return 360;
            case "FuelTypes":
                return 361;
            case "Stroke":
                return 362;
            case "Weight":
                return 363;
            case "Torque":
                return 364;
            case "Mileage":
                return 365;
            case "EngineSize":
                return 366;
            case "FirstRegistrationYear":
                return 367;
            case "DrivingLicenseClasses":
                return 368;
            case "OnlineSince":
                return 369;
            case "CustomizationType":
                return 370;
            case "NumberOfPreowners":
                return 371;
            case "CylinderList":
                return 372;
            case "Power":
                return 373;
            case "SeatHeight":
                return 374;
        }
        // Any name not listed gets 300.
        return 300;
    }

    @Override
    public int getItemCount() {
        // itemList takes priority over filters, which is why addFilter drops it.
        if(itemList!=null){
            return itemList.size();
        }else if(filters!=null){
            return (filters.size());
        }else{
            return 0;
        }
    }

    public class SearchItemiewHolder extends RecyclerView.ViewHolder {

        protected TextView title;
        protected TextView text;
        protected ImageView arrow;
        protected AppCompatCheckBox checkBox;

        public SearchItemiewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.search_item_title);
            text = (TextView) view.findViewById(R.id.search_item_text);
            arrow = (ImageView) view.findViewById(R.id.search_item_arrow);
            checkBox = (AppCompatCheckBox) view.findViewById(R.id.search_item_checkbox);
        }

        /**
         * true shows the checkbox and hides the arrow; false does the reverse.
         */
        public void visibility(boolean b){
            arrow.setVisibility(b?View.GONE:View.VISIBLE);
            checkBox.setVisibility(b?View.VISIBLE:View.GONE);
        }
    }

    public String getAssociateName() {
        return associateName;
    }

    /**
     * Affects only later openPicker calls, so it should be set before rows are tapped.
     */
    public void setAssociateName(String associateName) {
        this.associateName = associateName;
    }
}
