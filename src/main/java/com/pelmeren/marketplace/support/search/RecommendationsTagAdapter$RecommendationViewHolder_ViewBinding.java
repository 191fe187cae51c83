/*
 * Connects a RecommendationViewHolder to its tag_item layout: the constructor finds the text,
 * container, close icon and card by id and stores them in the holder, and unbind nulls the stored
 * target and then each field.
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

public class RecommendationsTagAdapter$RecommendationViewHolder_ViewBinding implements Unbinder {
  private RecommendationsTagAdapter.RecommendationViewHolder target;

  public RecommendationsTagAdapter$RecommendationViewHolder_ViewBinding(
      RecommendationsTagAdapter.RecommendationViewHolder target, View source) {
    this.target = target;

    // Each lookup raises an error naming the field when the id is missing or the view has another
    // type.
    target.tagText = Utils.findRequiredViewAsType(source, R.id.tag_text, "field 'tagText'", TextView.class);
    target.tagContext = Utils.findRequiredViewAsType(source, R.id.tag_item_context, "field 'tagContext'", RelativeLayout.class);
    target.closeImg = Utils.findRequiredViewAsType(source, R.id.tag_close, "field 'closeImg'", ImageView.class);
    target.cardView = Utils.findRequiredViewAsType(source, R.id.tag_context, "field 'cardView'", CardView.class);
  }

  @Override
  public void unbind() {
    RecommendationsTagAdapter.RecommendationViewHolder target = this.target;
    // Because target is nulled just below, any second unbind call stops here with an
    // IllegalStateException instead of touching the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tagText = null;
    target.tagContext = null;
    target.closeImg = null;
    target.cardView = null;
  }
}
