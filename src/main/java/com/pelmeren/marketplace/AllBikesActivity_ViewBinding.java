/*
 * Connects AllBikesActivity's bikeRecycler field to the view with id all_bike_recycler and clears
 * it again on unbind; the one-argument constructor looks the view up in the activity's decor view.
 */
package com.pelmeren.marketplace;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class AllBikesActivity_ViewBinding implements Unbinder {
  private AllBikesActivity target;

  public AllBikesActivity_ViewBinding(AllBikesActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public AllBikesActivity_ViewBinding(AllBikesActivity target, View source) {
    this.target = target;

    target.bikeRecycler = Utils.findRequiredViewAsType(source, R.id.all_bike_recycler, "field 'bikeRecycler'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    AllBikesActivity target = this.target;
    // A second unbind throws, because the first one already released the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bikeRecycler = null;
  }
}
