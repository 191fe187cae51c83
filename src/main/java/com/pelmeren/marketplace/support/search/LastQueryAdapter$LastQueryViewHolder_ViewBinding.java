/*
 * Connects a LastQueryViewHolder to the row, search text and close icon of its inflated layout.
 * The constructor looks up each view by id, requires it to exist and casts it, and unbind later
 * nulls the three fields. Calling unbind twice throws, because the first call drops the stored
 * holder reference.
 */
package com.pelmeren.marketplace.support.search;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelmeren.marketplace.R;

public class LastQueryAdapter$LastQueryViewHolder_ViewBinding implements Unbinder {
  private LastQueryAdapter.LastQueryViewHolder target;

  @UiThread
  public LastQueryAdapter$LastQueryViewHolder_ViewBinding(
      LastQueryAdapter.LastQueryViewHolder target, View source) {
    this.target = target;

    target.content = Utils.findRequiredViewAsType(source, R.id.last_query_content, "field 'content'", LinearLayout.class);
    target.searchText = Utils.findRequiredViewAsType(source, R.id.last_query_text, "field 'searchText'", TextView.class);
    target.closeImage = Utils.findRequiredViewAsType(source, R.id.last_query_close, "field 'closeImage'", ImageView.class);
  }

  @Override
  public void unbind() {
    LastQueryAdapter.LastQueryViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.content = null;
    target.searchText = null;
    target.closeImage = null;
  }
}
