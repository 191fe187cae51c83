/*
 * Connects a ModelAdditionalTagViewHolder to its tag_item layout: the constructor finds the text,
 * clickable container, close icon and card by id and assigns them to the holder's fields, and
 * unbind sets all four back to null so the holder stops referencing the views.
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

public class ModelAdditionalTagAdapter$ModelAdditionalTagViewHolder_ViewBinding implements Unbinder {
  private ModelAdditionalTagAdapter.ModelAdditionalTagViewHolder target;

  public ModelAdditionalTagAdapter$ModelAdditionalTagViewHolder_ViewBinding(
      ModelAdditionalTagAdapter.ModelAdditionalTagViewHolder target, View source) {
    this.target = target;

    // The quoted field name is used in the error raised when the id is missing from the layout or
    // the view has another type.
    target.tagText = Utils.findRequiredViewAsType(source, R.id.tag_text, "field 'tagText'", TextView.class);
    target.tagContext = Utils.findRequiredViewAsType(source, R.id.tag_item_context, "field 'tagContext'", RelativeLayout.class);
    target.closeImg = Utils.findRequiredViewAsType(source, R.id.tag_close, "field 'closeImg'", ImageView.class);
    target.cardView = Utils.findRequiredViewAsType(source, R.id.tag_context, "field 'cardView'", CardView.class);
  }

  @Override
  public void unbind() {
    ModelAdditionalTagAdapter.ModelAdditionalTagViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tagText = null;
    target.tagContext = null;
    target.closeImg = null;
    target.cardView = null;
  }
}
