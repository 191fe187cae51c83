/*
 * Callbacks that clear all bike types or report one element's new selected state.
 */
package com.pelmeren.marketplace.support.search;

import com.pelmeren.marketplace.api.PelnoVelAPI;

public interface WidgetListener {
    void resetBikeTypes();
    void onBikeTypeClick(PelnoVelAPI.SearchFilterElement element, boolean selected);
}
