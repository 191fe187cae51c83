/*
 * Binds a DistanceTagViewHolder to the tag_item layout. The constructor resolves the tag text, its
 * background container, the close icon and the card by id, checks each type and stores them in the
 * holder. unbind clears those four fields and the holder reference.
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

public class DistanceTagAdapter$DistanceTagViewHolder_ViewBinding implements Unbinder {
  private DistanceTagAdapter.DistanceTagViewHolder target;

  public DistanceTagAdapter$DistanceTagViewHolder_ViewBinding(DistanceTagAdapter.DistanceTagViewHolder target,
      View source) {
    this.target = target;

    target.tagText = Utils.findRequiredViewAsType(source, R.id.tag_text, "field 'tagText'", TextView.class);
    target.tagContext = Utils.findRequiredViewAsType(source, R.id.tag_item_context, "field 'tagContext'", RelativeLayout.class);
    target.closeImg = Utils.findRequiredViewAsType(source, R.id.tag_close, "field 'closeImg'", ImageView.class);
    // The card, not tagContext, receives the margins set by the holder's three margin methods.
    target.cardView = Utils.findRequiredViewAsType(source, R.id.tag_context, "field 'cardView'", CardView.class);
  }

  @Override
  public void unbind() {
    DistanceTagAdapter.DistanceTagViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tagText = null;
    target.tagContext = null;
    target.closeImg = null;
    target.cardView = null;
  }
}
