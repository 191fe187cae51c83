/*
 * Connects a FilterTagViewHolder to the views of its inflated tag layout. The constructor finds
 * each required child by id, casts it to the field's type and stores it in the holder, and unbind
 * clears those four fields again. The binding keeps its own reference to the holder and drops it
 * before clearing the fields.
 */
package com.pelmeren.marketplace.support.search;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelmeren.marketplace.R;

public class FilterTagAdapter$FilterTagViewHolder_ViewBinding implements Unbinder {
  private FilterTagAdapter.FilterTagViewHolder target;

  @UiThread
  public FilterTagAdapter$FilterTagViewHolder_ViewBinding(FilterTagAdapter.FilterTagViewHolder target,
      View source) {
    this.target = target;

    target.tagText = Utils.findRequiredViewAsType(source, R.id.tag_text, "field 'tagText'", TextView.class);
    target.tagContext = Utils.findRequiredViewAsType(source, R.id.tag_item_context, "field 'tagContext'", RelativeLayout.class);
    target.closeImg = Utils.findRequiredViewAsType(source, R.id.tag_close, "field 'closeImg'", ImageView.class);
    target.cardView = Utils.findRequiredViewAsType(source, R.id.tag_context, "field 'cardView'", CardView.class);
  }

  @Override
  public void unbind() {
    FilterTagAdapter.FilterTagViewHolder target = this.target;
    // A second unbind finds the reference already null and throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tagText = null;
    target.tagContext = null;
    target.closeImg = null;
    target.cardView = null;
  }
}
