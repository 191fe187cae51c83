/*
 * Binds the sort tag holder's text, inner layout, close icon and card to the views with ids
 * tag_text, tag_item_context, tag_close and tag_context in the source view, failing at
 * construction if any is missing or of another type. unbind nulls all four so the holder no longer
 * references them.
 */
package com.pelmeren.marketplace.support.search;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelmeren.marketplace.R;

public class SortTagAdapter$SortTagViewHolder_ViewBinding implements Unbinder {
  private SortTagAdapter.SortTagViewHolder target;

  public SortTagAdapter$SortTagViewHolder_ViewBinding(SortTagAdapter.SortTagViewHolder target,
      View source) {
    this.target = target;

    target.tagText = Utils.findRequiredViewAsType(source, R.id.tag_text, "field 'tagText'", TextView.class);
    target.tagContext = Utils.findRequiredViewAsType(source, R.id.tag_item_context, "field 'tagContext'", RelativeLayout.class);
    target.closeImg = Utils.findRequiredViewAsType(source, R.id.tag_close, "field 'closeImg'", ImageView.class);
    target.cardView = Utils.findRequiredViewAsType(source, R.id.tag_context, "field 'cardView'", CardView.class);
  }

  @Override
  public void unbind() {
    SortTagAdapter.SortTagViewHolder target = this.target;
    // The first unbind nulls target, so a second call throws rather than clearing the fields
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tagText = null;
    target.tagContext = null;
    target.closeImg = null;
    target.cardView = null;
  }
}
