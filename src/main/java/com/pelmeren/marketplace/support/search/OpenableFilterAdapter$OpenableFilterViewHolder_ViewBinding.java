/*
 * Connects an OpenableFilterViewHolder to its search_row_item layout: the constructor finds the
 * title, subtitle text, arrow and checkbox by id and assigns them to the holder, and unbind clears
 * all four fields.
 */
package com.pelmeren.marketplace.support.search;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelmeren.marketplace.R;

public class OpenableFilterAdapter$OpenableFilterViewHolder_ViewBinding implements Unbinder {
  private OpenableFilterAdapter.OpenableFilterViewHolder target;

  public OpenableFilterAdapter$OpenableFilterViewHolder_ViewBinding(
      OpenableFilterAdapter.OpenableFilterViewHolder target, View source) {
    this.target = target;

    // Each lookup fails with an error naming the field if the id is absent or the view type does
    // not match.
    target.title = Utils.findRequiredViewAsType(source, R.id.search_item_title, "field 'title'", TextView.class);
    target.text = Utils.findRequiredViewAsType(source, R.id.search_item_text, "field 'text'", TextView.class);
    target.arrow = Utils.findRequiredViewAsType(source, R.id.search_item_arrow, "field 'arrow'", ImageView.class);
    target.checkBox = Utils.findRequiredViewAsType(source, R.id.search_item_checkbox, "field 'checkBox'", AppCompatCheckBox.class);
  }

  @Override
  public void unbind() {
    OpenableFilterAdapter.OpenableFilterViewHolder target = this.target;
    // Unbind is single-use: the target reference is dropped before the fields are cleared, so
    // calling it twice throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.text = null;
    target.arrow = null;
    target.checkBox = null;
  }
}
