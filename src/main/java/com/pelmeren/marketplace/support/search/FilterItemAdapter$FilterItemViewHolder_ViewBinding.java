/*
 * Finds a filter option row's container, name text, count text and checkbox by id and stores them
 * on the given holder; unbind nulls all four so the holder drops its references to the row's
 * views.
 */
package com.pelmeren.marketplace.support.search;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatCheckBox;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelmeren.marketplace.R;

public class FilterItemAdapter$FilterItemViewHolder_ViewBinding implements Unbinder {
  private FilterItemAdapter.FilterItemViewHolder target;

  @UiThread
  public FilterItemAdapter$FilterItemViewHolder_ViewBinding(
      FilterItemAdapter.FilterItemViewHolder target, View source) {
    this.target = target;

    // The container is stored in the holder's field named context, which FilterItemAdapter uses as
    // the click target for the whole row.
    target.context = Utils.findRequiredViewAsType(source, R.id.filter_item_box, "field 'context'", RelativeLayout.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.filter_item_title, "field 'title'", TextView.class);
    target.text = Utils.findRequiredViewAsType(source, R.id.filter_item_text, "field 'text'", TextView.class);
    target.checkBox = Utils.findRequiredViewAsType(source, R.id.filter_item_checkbox, "field 'checkBox'", AppCompatCheckBox.class);
  }

  @Override
  public void unbind() {
    FilterItemAdapter.FilterItemViewHolder target = this.target;
    // A second unbind finds target already null and throws instead of silently clearing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.context = null;
    target.title = null;
    target.text = null;
    target.checkBox = null;
  }
}
