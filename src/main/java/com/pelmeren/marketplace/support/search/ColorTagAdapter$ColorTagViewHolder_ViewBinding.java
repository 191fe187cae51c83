/*
 * Wires a ColorTagViewHolder to its inflated row. The constructor looks up five views by resource
 * id, checks each against the expected widget type and stores it in the holder's matching field.
 * unbind reverses this by nulling those fields and dropping the holder reference, so each instance
 * can be unbound only once.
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

import de.hdodenhof.circleimageview.CircleImageView;

public class ColorTagAdapter$ColorTagViewHolder_ViewBinding implements Unbinder {
  private ColorTagAdapter.ColorTagViewHolder target;

  public ColorTagAdapter$ColorTagViewHolder_ViewBinding(ColorTagAdapter.ColorTagViewHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws, naming the field, when an id is absent or its view has
    // another type, so the layout must contain all five views.
    target.colorContext = Utils.findRequiredViewAsType(source, R.id.color_item_context, "field 'colorContext'", RelativeLayout.class);
    target.colorCircle = Utils.findRequiredViewAsType(source, R.id.color_circle, "field 'colorCircle'", CircleImageView.class);
    target.colorText = Utils.findRequiredViewAsType(source, R.id.color_text, "field 'colorText'", TextView.class);
    target.colorClose = Utils.findRequiredViewAsType(source, R.id.color_close, "field 'colorClose'", ImageView.class);
    target.cardView = Utils.findRequiredViewAsType(source, R.id.color_card, "field 'cardView'", CardView.class);
  }

  @Override
  public void unbind() {
    ColorTagAdapter.ColorTagViewHolder target = this.target;
    // A second call finds target already null and throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.colorContext = null;
    target.colorCircle = null;
    target.colorText = null;
    target.colorClose = null;
    target.cardView = null;
  }
}
