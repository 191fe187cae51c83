/*
 * Binds a DistanceItemViewHolder to its row. The constructor fetches the address container, the
 * address text and the nested tag list by id, type-checks each and assigns it to the holder.
 * unbind nulls those three fields and the holder reference.
 */
package com.pelmeren.marketplace.support.search;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelmeren.marketplace.R;

public class DistanceItemAdapter$DistanceItemViewHolder_ViewBinding implements Unbinder {
  private DistanceItemAdapter.DistanceItemViewHolder target;

  public DistanceItemAdapter$DistanceItemViewHolder_ViewBinding(DistanceItemAdapter.DistanceItemViewHolder target,
      View source) {
    this.target = target;

    target.addressContent = Utils.findRequiredViewAsType(source, R.id.address_content, "field 'addressContent'", RelativeLayout.class);
    target.addressValue = Utils.findRequiredViewAsType(source, R.id.distance_address_value, "field 'addressValue'", TextView.class);
    target.distanceRecycler = Utils.findRequiredViewAsType(source, R.id.distance_tag_recycler, "field 'distanceRecycler'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    DistanceItemAdapter.DistanceItemViewHolder target = this.target;
    // A second unbind finds target already null and throws instead of silently returning.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.addressContent = null;
    target.addressValue = null;
    target.distanceRecycler = null;
  }
}
