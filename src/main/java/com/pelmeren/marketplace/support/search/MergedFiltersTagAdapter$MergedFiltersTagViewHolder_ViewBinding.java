/*
 * Connects a MergedFiltersTagViewHolder to its inflated row: the constructor looks up the nested
 * RecyclerView by id and stores it in the holder, and unbind clears it again.
 */
package com.pelmeren.marketplace.support.search;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelmeren.marketplace.R;

public class MergedFiltersTagAdapter$MergedFiltersTagViewHolder_ViewBinding implements Unbinder {
  private MergedFiltersTagAdapter.MergedFiltersTagViewHolder target;

  public MergedFiltersTagAdapter$MergedFiltersTagViewHolder_ViewBinding(
      MergedFiltersTagAdapter.MergedFiltersTagViewHolder target, View source) {
    this.target = target;

    target.tagRecycler = Utils.findRequiredViewAsType(source, R.id.selected_filter_recycler, "field 'tagRecycler'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    MergedFiltersTagAdapter.MergedFiltersTagViewHolder target = this.target;
    // Unbinding works only once: target is nulled below, so a second call ends here with an
    // exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tagRecycler = null;
  }
}
