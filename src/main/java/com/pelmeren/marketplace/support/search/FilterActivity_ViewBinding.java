/*
 * Binds the FilterActivity view fields to views in a layout by resource id, in ButterKnife's
 * Unbinder style, and clears them again on unbind. Each lookup names its field, so a missing or
 * mistyped view fails with a message that says which field it was.
 */
package com.pelmeren.marketplace.support.search;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelmeren.marketplace.R;
import com.pelmeren.marketplace.support.BoldTextview;
import com.pelmeren.marketplace.support.CustomEditText;

public class FilterActivity_ViewBinding implements Unbinder {
  /**
   * Holds the activity whose fields were filled. It is null after unbind.
   */
  private FilterActivity target;

  @UiThread
  public FilterActivity_ViewBinding(FilterActivity target) {
    // Uses the window's decor view as the root, so each id is searched in the whole window
    // content.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FilterActivity_ViewBinding(FilterActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view is not of the given class.
    // The string names the field in that error.
    target.filterTitle = Utils.findRequiredViewAsType(source, R.id.filter_title, "field 'filterTitle'", BoldTextview.class);
    target.filterConfirm = Utils.findRequiredViewAsType(source, R.id.filter_confirm, "field 'filterConfirm'", Button.class);
    target.searchBar = Utils.findRequiredViewAsType(source, R.id.filter_search, "field 'searchBar'", CustomEditText.class);
    target.selectedElementsRecycler = Utils.findRequiredViewAsType(source, R.id.filter_selected_recycler, "field 'selectedElementsRecycler'", RecyclerView.class);
    target.topsellerLabel = Utils.findRequiredViewAsType(source, R.id.filter_topseller, "field 'topsellerLabel'", TextView.class);
    target.elementsRecycler = Utils.findRequiredViewAsType(source, R.id.filter_elements_recycler, "field 'elementsRecycler'", RecyclerView.class);
    target.similiarModelsContext = Utils.findRequiredViewAsType(source, R.id.filter_similiar_models_context, "field 'similiarModelsContext'", LinearLayout.class);
    target.similiarTitle = Utils.findRequiredViewAsType(source, R.id.filter_similiar_title, "field 'similiarTitle'", BoldTextview.class);
    target.similiarRecycler = Utils.findRequiredViewAsType(source, R.id.filter_similar_recycler, "field 'similiarRecycler'", RecyclerView.class);
    target.submitButton = Utils.findRequiredViewAsType(source, R.id.filter_submit_button, "field 'submitButton'", Button.class);
    // searchShadow is declared as a plain View, so no type cast is needed.
    target.searchShadow = Utils.findRequiredView(source, R.id.filter_search_shadow, "field 'searchShadow'");
  }

  @Override
  @CallSuper
  public void unbind() {
    FilterActivity target = this.target;
    // A second unbind call fails here, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields stops the activity from keeping references to the bound views.
    target.filterTitle = null;
    target.filterConfirm = null;
    target.searchBar = null;
    target.selectedElementsRecycler = null;
    target.topsellerLabel = null;
    target.elementsRecycler = null;
    target.similiarModelsContext = null;
    target.similiarTitle = null;
    target.similiarRecycler = null;
    target.submitButton = null;
    target.searchShadow = null;
  }
}
