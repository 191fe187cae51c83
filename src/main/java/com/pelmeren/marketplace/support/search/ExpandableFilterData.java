/*
 * Holds the data for one collapsible filter section and, when it is built from a list of search
 * filters, groups those filters into sub-rows. Only the title-and-filters constructor fills rows;
 * the others leave it null and set text or distance options instead. The distance constructor sets
 * the title the adapter checks for and turns a missing selection into -1.
 */
package com.pelmeren.marketplace.support.search;

import com.pelmeren.marketplace.api.PelnoVelAPI;

import java.util.ArrayList;

public class ExpandableFilterData {
    public String title;
    public String text;
    public Integer selectedData;
    public Double latitude;
    public Double longitude;
    /**
     * Shared with the adapter, which flips it on header clicks. It is boxed, so it must stay
     * non-null to be unboxed.
     */
    public Boolean isExpanded = false;
    public ArrayList<PelnoVelAPI.NameAndId> someData;
    private ArrayList<PelnoVelAPI.SearchFilter> filters;
    public ArrayList<SubRow> rows;

    public ExpandableFilterData(String title) {
        this.title = title;
    }

    public ExpandableFilterData(String title, String text, ArrayList<PelnoVelAPI.SearchFilter> filters) {
        this.title = title;
        this.text = text;
        this.filters = filters;
    }

    public ExpandableFilterData(String title, ArrayList<PelnoVelAPI.SearchFilter> filters) {
        this.title = title;
        this.filters = filters;

        handleMergedFilters();
    }

    public ExpandableFilterData(ArrayList<PelnoVelAPI.NameAndId> options, Integer selectedIndex, Double latitude, Double longitude) {
        this.title = "Umkreis Suche";
        this.someData = options;
        this.selectedData = selectedIndex;
        this.latitude = latitude;
        this.longitude = longitude;
        if(selectedIndex == null) {
            this.selectedData = -1;
        }
    }

    /**
     * Walks the filters in order. Transmission and drive types share one merged row, fuel types
     * and stroke share another, and every other filter gets a row of its own. A merged row sits
     * where its first member appeared, so FuelTypes, Color, Stroke gives [Antriebskonzept with
     * FuelTypes and Stroke, Color]. Each AssociatedFieldName must be non-null.
     */
    private void handleMergedFilters() {
        rows = new ArrayList<SubRow>();

        for (PelnoVelAPI.SearchFilter filter : filters) {
            if (filter.AssociatedFieldName.equals("TransmissionTypes")
                    || filter.AssociatedFieldName.equals("DriveTypes")) {
                findOrCreate("Sekundärtrieb & Getriebe", filter);
            } else if (filter.AssociatedFieldName.equals("FuelTypes")
                    || filter.AssociatedFieldName.equals("Stroke")) {
                findOrCreate("Antriebskonzept", filter);
            } else {
                rows.add( new SubRow(filter) );
            }
        }
    }

    /**
     * Plain rows have the empty title, so they never match a group title here.
     */
    private void findOrCreate(String title, PelnoVelAPI.SearchFilter filter) {
        for(int i = 0; i < rows.size(); i++) {
            if( rows.get(i).title.equals(title) ) {
                rows.get(i).addMergedFilter(filter);
                return;
            }
        }

        /* create new row */
        rows.add(new SubRow(title, filter));
    }

    /**
     * A sub-row either has filter set and mergedFilters empty, or has filter null and at least one
     * merged filter.
     */
    class SubRow {
        public String title = "";
        public PelnoVelAPI.SearchFilter filter; //normal filter row
        public ArrayList<PelnoVelAPI.SearchFilter> mergedFilters; //merge items from different "normal" rows

        public SubRow(PelnoVelAPI.SearchFilter filter) {
            mergedFilters = new ArrayList<>();

            this.filter = filter;
        }

        public SubRow(String title, PelnoVelAPI.SearchFilter filter) {
            mergedFilters = new ArrayList<>();

            this.title = title;
            this.filter = null;
            this.mergedFilters.add(filter);
        }

        public void addMergedFilter(PelnoVelAPI.SearchFilter filter) {
            mergedFilters.add(filter);
        }
    }
}
