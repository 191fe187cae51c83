/*
 * Finds a filter row's title text view and tag list by id and stores them on the given holder;
 * unbind later nulls both fields so the holder no longer keeps the row's views.
 */
package com.pelmeren.marketplace.support.search;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelmeren.marketplace.R;

public class FilterAdapter$FilterViewHolder_ViewBinding implements Unbinder {
  private FilterAdapter.FilterViewHolder target;

  @UiThread
  public FilterAdapter$FilterViewHolder_ViewBinding(FilterAdapter.FilterViewHolder target,
      View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.fitler_tag_title, "field 'title'", TextView.class);
    target.tagRecycler = Utils.findRequiredViewAsType(source, R.id.filter_tag_recycler, "field 'tagRecycler'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    FilterAdapter.FilterViewHolder target = this.target;
    // Clearing twice is rejected: the first unbind nulls target, so any later call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.tagRecycler = null;
  }
}
