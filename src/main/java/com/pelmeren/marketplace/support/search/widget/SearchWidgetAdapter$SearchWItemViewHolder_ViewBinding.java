/*
 * Looks up the four views of one search widget row inside a given root view and stores them in the
 * holder's fields, then clears those fields again on unbind. Each lookup goes through
 * Utils.findRequiredViewAsType, which fails when an id is missing or has the wrong view type,
 * naming the field in its message.
 */
package com.pelmeren.marketplace.support.search.widget;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.imageview.ShapeableImageView;
import com.pelmeren.marketplace.R;

public class SearchWidgetAdapter$SearchWItemViewHolder_ViewBinding implements Unbinder {
  private SearchWidgetAdapter.SearchWItemViewHolder target;

  public SearchWidgetAdapter$SearchWItemViewHolder_ViewBinding(
      SearchWidgetAdapter.SearchWItemViewHolder target, View source) {
    this.target = target;

    target.bikeTypeName = Utils.findRequiredViewAsType(source, R.id.widget_biketype_name, "field 'bikeTypeName'", TextView.class);
    target.bikeTypeNameSelected = Utils.findRequiredViewAsType(source, R.id.widget_biketype_name_selected, "field 'bikeTypeNameSelected'", TextView.class);
    target.imageSelected = Utils.findRequiredViewAsType(source, R.id.widget_image_selected, "field 'imageSelected'", ShapeableImageView.class);
    target.imageUnselected = Utils.findRequiredViewAsType(source, R.id.widget_image_unseelcted, "field 'imageUnselected'", ShapeableImageView.class);
  }

  @Override
  public void unbind() {
    SearchWidgetAdapter.SearchWItemViewHolder target = this.target;
    // Target is cleared on the first call, so each binding object can be unbound only once; a
    // second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bikeTypeName = null;
    target.bikeTypeNameSelected = null;
    target.imageSelected = null;
    target.imageUnselected = null;
  }
}
