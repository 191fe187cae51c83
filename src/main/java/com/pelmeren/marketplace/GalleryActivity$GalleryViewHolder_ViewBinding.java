/*
 * Fills the box and image fields of a gallery page holder from an inflated page view, and nulls
 * them on unbind. ButterKnife.bind(this, v) in the GalleryViewHolder constructor reaches this
 * class, so every page gets its own instance.
 */
package com.pelmeren.marketplace;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.chrisbanes.photoview.PhotoView;

public class GalleryActivity$GalleryViewHolder_ViewBinding implements Unbinder {
  private GalleryActivity.GalleryViewHolder target;

  public GalleryActivity$GalleryViewHolder_ViewBinding(GalleryActivity.GalleryViewHolder target,
      View source) {
    this.target = target;

    // Both lookups throw if the page layout lacks either ID or holds a different view type there.
    target.box = Utils.findRequiredViewAsType(source, R.id.gallery_page_box, "field 'box'", RelativeLayout.class);
    target.image = Utils.findRequiredViewAsType(source, R.id.gallery_item_image, "field 'image'", PhotoView.class);
  }

  @Override
  public void unbind() {
    GalleryActivity.GalleryViewHolder target = this.target;
    // A second unbind throws, because target was already set to null by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.box = null;
    target.image = null;
  }
}
