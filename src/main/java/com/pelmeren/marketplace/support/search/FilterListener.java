/*
 * Declares the callbacks through which the filter adapters report selections, slider values,
 * distance, sort, scroll and reset requests to whatever implements it.
 */
package com.pelmeren.marketplace.support.search;

import com.pelmeren.marketplace.api.PelnoVelAPI;

public interface FilterListener {
    void openFilterActivity(PelnoVelAPI.SearchFilter filters);
    void openFilterDialog(PelnoVelAPI.SearchFilter filter);
    void updateDefaultFilter(PelnoVelAPI.SearchFilter filter, PelnoVelAPI.SearchFilterElement element);
    /**
     * FilterItemAdapter calls this before flipping the element's IsSelected, so implementations
     * see the state from before the tap.
     */
    void updateMultiSelectFilter(PelnoVelAPI.SearchFilter filter, PelnoVelAPI.SearchFilterElement element);
    void recommendationFilter(PelnoVelAPI.SearchFilterElement element);
    void onDistanceChange(Integer distance, Double latitude, Double longitude);
    void onSortChange(int position, String sortName);
    void submitSliderValue(PelnoVelAPI.SearchFilter filter, String sliderItem);
    void onExpandClickScrollRecycler(int position);
    void resetMask();
    void additionalModel(String searchText, String listingId);
}
