/*
 * Assigns the search screen's list and submit-button text to the activity's fields by resource id,
 * and nulls them on unbind; a second unbind throws because the target is already cleared.
 */
package com.pelmeren.marketplace;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class SearchActivity_ViewBinding implements Unbinder {
  private SearchActivity target;

  public SearchActivity_ViewBinding(SearchActivity target) {
    // Uses the window's decor view as the root, so the content view must be set before this runs.
    this(target, target.getWindow().getDecorView());
  }

  public SearchActivity_ViewBinding(SearchActivity target, View source) {
    this.target = target;

    target.lv = Utils.findRequiredViewAsType(source, R.id.search_list, "field 'lv'", ListView.class);
    target.submitBtnText = Utils.findRequiredViewAsType(source, R.id.search_submitbtn_text, "field 'submitBtnText'", TextView.class);
  }

  @Override
  public void unbind() {
    SearchActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lv = null;
    target.submitBtnText = null;
  }
}
