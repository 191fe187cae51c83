/*
 * Fills the six view fields of an ExpandableFilterViewHolder from a row view and clears them
 * again. ButterKnife.bind in the holder's constructor reaches this class by its name. The
 * constructor must run before unbind, and unbind may run only once per instance.
 */
package com.pelmeren.marketplace.support.search;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelmeren.marketplace.R;

public class ExpandableFilterAdapter$ExpandableFilterViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder whose fields are filled. Setting it to null in unbind marks the bindings as cleared.
   */
  private ExpandableFilterAdapter.ExpandableFilterViewHolder target;

  public ExpandableFilterAdapter$ExpandableFilterViewHolder_ViewBinding(
      ExpandableFilterAdapter.ExpandableFilterViewHolder target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the field if the id is missing from source or the
    // view has another type, so the row layout must contain all six ids.
    target.title = Utils.findRequiredViewAsType(source, R.id.expandable_filter_title, "field 'title'", TextView.class);
    target.arrow = Utils.findRequiredViewAsType(source, R.id.expandable_filter_arrow, "field 'arrow'", ImageView.class);
    target.expandableContent = Utils.findRequiredViewAsType(source, R.id.expandable_row, "field 'expandableContent'", LinearLayout.class);
    target.filterRecycler = Utils.findRequiredViewAsType(source, R.id.expandable_filter_recycler, "field 'filterRecycler'", RecyclerView.class);
    target.filterHeader = Utils.findRequiredViewAsType(source, R.id.expandable_filter_header, "field 'filterHeader'", RelativeLayout.class);
    target.text = Utils.findRequiredViewAsType(source, R.id.expandable_filter_text, "field 'text'", TextView.class);
  }

  @Override
  public void unbind() {
    ExpandableFilterAdapter.ExpandableFilterViewHolder target = this.target;
    // A second call throws here, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping these references lets the row views be released while the holder object itself
    // lives on.
    target.title = null;
    target.arrow = null;
    target.expandableContent = null;
    target.filterRecycler = null;
    target.filterHeader = null;
    target.text = null;
  }
}
