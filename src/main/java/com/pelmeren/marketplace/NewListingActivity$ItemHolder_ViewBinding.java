/*
 * Connects an ItemHolder to one photo cell by looking up its image, plus and delete views by
 * resource id, using ButterKnife's Utils. These lookups throw when a view is missing or has the
 * wrong type. unbind nulls the three fields and drops the target.
 */
package com.pelmeren.marketplace;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class NewListingActivity$ItemHolder_ViewBinding implements Unbinder {
  private NewListingActivity.ItemHolder target;

  public NewListingActivity$ItemHolder_ViewBinding(NewListingActivity.ItemHolder target,
      View source) {
    this.target = target;

    target.imageView = Utils.findRequiredViewAsType(source, R.id.newpage1_photoitem, "field 'imageView'", ImageView.class);
    target.plusView = Utils.findRequiredView(source, R.id.newpage1_photoplus, "field 'plusView'");
    target.deleteView = Utils.findRequiredViewAsType(source, R.id.newpage1_photodelete, "field 'deleteView'", ImageView.class);
  }

  @Override
  public void unbind() {
    NewListingActivity.ItemHolder target = this.target;
    // Clearing target first makes a second unbind throw instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
    target.plusView = null;
    target.deleteView = null;
  }
}
