/*
 * Binds and releases DealerActivity's three view fields. The constructor looks up each id in the
 * given root view, the window's decor view by default, and casts it, failing if a view is missing
 * or of another type. unbind sets the fields back to null.
 */
package com.pelmeren.marketplace;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class DealerActivity_ViewBinding implements Unbinder {
  private DealerActivity target;

  @UiThread
  public DealerActivity_ViewBinding(DealerActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DealerActivity_ViewBinding(DealerActivity target, View source) {
    this.target = target;

    target.dealerRecycler = Utils.findRequiredViewAsType(source, R.id.dealer_recycler, "field 'dealerRecycler'", RecyclerView.class);
    target.searchField = Utils.findRequiredViewAsType(source, R.id.dealer_search_bar, "field 'searchField'", AutoCompleteTextView.class);
    target.locationBtn = Utils.findRequiredViewAsType(source, R.id.dealer_location_btn, "field 'locationBtn'", ImageButton.class);
  }

  @Override
  public void unbind() {
    DealerActivity target = this.target;
    // Guards against a second unbind: target is cleared before the fields, so any later call
    // throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.dealerRecycler = null;
    target.searchField = null;
    target.locationBtn = null;
  }
}
