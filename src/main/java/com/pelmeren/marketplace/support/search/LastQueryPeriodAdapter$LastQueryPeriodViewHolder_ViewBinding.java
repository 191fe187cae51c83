/*
 * Connects a LastQueryPeriodViewHolder to its title text and nested list. The constructor looks up
 * both views by id, requires them and casts them to the field types, and unbind nulls both fields.
 * The held reference to the holder is cleared first, so a repeated unbind throws rather than
 * running twice.
 */
package com.pelmeren.marketplace.support.search;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelmeren.marketplace.R;

public class LastQueryPeriodAdapter$LastQueryPeriodViewHolder_ViewBinding implements Unbinder {
  private LastQueryPeriodAdapter.LastQueryPeriodViewHolder target;

  @UiThread
  public LastQueryPeriodAdapter$LastQueryPeriodViewHolder_ViewBinding(
      LastQueryPeriodAdapter.LastQueryPeriodViewHolder target, View source) {
    this.target = target;

    target.periodTitle = Utils.findRequiredViewAsType(source, R.id.last_query_period_title, "field 'periodTitle'", TextView.class);
    target.periodRecycler = Utils.findRequiredViewAsType(source, R.id.last_query_period_recycler, "field 'periodRecycler'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    LastQueryPeriodAdapter.LastQueryPeriodViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.periodTitle = null;
    target.periodRecycler = null;
  }
}
