/*
 * Pairs a search tag with the name it belongs to; the filter element and brand-model pair start
 * null and are set afterwards.
 */
package com.pelmeren.marketplace.model;

import com.pelmeren.marketplace.api.PelnoVelAPI;

public class SearchCheckedTag {

    public PelnoVelAPI.BikeSearchTag tag;
    public PelnoVelAPI.SearchFilterElement item;

    public String associateName;
    public PelnoVelAPI.BrandAndModel brandAndModel;

    public SearchCheckedTag(String associateName, PelnoVelAPI.BikeSearchTag tag) {
        this.associateName = associateName;
        this.tag = tag;
    }
}
