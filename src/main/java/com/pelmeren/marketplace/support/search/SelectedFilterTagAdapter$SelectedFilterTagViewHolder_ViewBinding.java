/*
 * Binds the holder's tagRecycler field to the view with id selected_filter_recycler inside the
 * source view, failing at construction if that view is missing or of another type; unbind clears
 * the field again.
 */
package com.pelmeren.marketplace.support.search;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelmeren.marketplace.R;

public class SelectedFilterTagAdapter$SelectedFilterTagViewHolder_ViewBinding implements Unbinder {
  private SelectedFilterTagAdapter.SelectedFilterTagViewHolder target;

  public SelectedFilterTagAdapter$SelectedFilterTagViewHolder_ViewBinding(
      SelectedFilterTagAdapter.SelectedFilterTagViewHolder target, View source) {
    this.target = target;

    target.tagRecycler = Utils.findRequiredViewAsType(source, R.id.selected_filter_recycler, "field 'tagRecycler'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    SelectedFilterTagAdapter.SelectedFilterTagViewHolder target = this.target;
    // The first unbind nulls target, so any later call throws here instead of silently clearing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tagRecycler = null;
  }
}
