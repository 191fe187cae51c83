/*
 * Assigns the eight GalleryActivity view fields (pager, price and title labels, contact button,
 * dot TabLayout, both arrows and the dot scroller) by resource ID, and nulls them on unbind. The
 * one-argument constructor searches the activity's decor view. This supplies every view that
 * onCreate uses right after ButterKnife.bind(this).
 */
package com.pelmeren.marketplace;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.pelmeren.marketplace.support.MyHorizontalScrollView;

public class GalleryActivity_ViewBinding implements Unbinder {
  private GalleryActivity target;

  public GalleryActivity_ViewBinding(GalleryActivity target) {
    // Uses the window's root view, so IDs anywhere in activity_gallery are found.
    this(target, target.getWindow().getDecorView());
  }

  public GalleryActivity_ViewBinding(GalleryActivity target, View source) {
    this.target = target;

    // Each lookup throws if its ID is absent or has another view type, naming the field in the
    // message. onCreate therefore never sees a null view from here.
    target.pager = Utils.findRequiredViewAsType(source, R.id.gallery_pager, "field 'pager'", ViewPager.class);
    target.bikePrice = Utils.findRequiredViewAsType(source, R.id.gallery_bike_price, "field 'bikePrice'", TextView.class);
    target.bikeTitle = Utils.findRequiredViewAsType(source, R.id.gallery_bike_title, "field 'bikeTitle'", TextView.class);
    target.bikeButton = Utils.findRequiredViewAsType(source, R.id.gallery_button, "field 'bikeButton'", Button.class);
    target.dots = Utils.findRequiredViewAsType(source, R.id.gallery_dots, "field 'dots'", TabLayout.class);
    target.leftButton = Utils.findRequiredViewAsType(source, R.id.gallery_arrow_back, "field 'leftButton'", ImageView.class);
    target.rightButton = Utils.findRequiredViewAsType(source, R.id.gallery_arrow, "field 'rightButton'", ImageView.class);
    target.dotScrollView = Utils.findRequiredViewAsType(source, R.id.gallery_dots_scroller, "field 'dotScrollView'", MyHorizontalScrollView.class);
  }

  @Override
  public void unbind() {
    GalleryActivity target = this.target;
    // A second unbind throws instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pager = null;
    target.bikePrice = null;
    target.bikeTitle = null;
    target.bikeButton = null;
    target.dots = null;
    target.leftButton = null;
    target.rightButton = null;
    target.dotScrollView = null;
  }
}
