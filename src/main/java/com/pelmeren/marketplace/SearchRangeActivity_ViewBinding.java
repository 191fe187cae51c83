/*
 * Looks up the activity's five views by id, assigns them to its fields and clears them again on
 * unbind. The one-argument constructor searches the window's decor view, so it must run after the
 * content view is set. Each lookup throws if the view is missing or has the wrong type.
 */
package com.pelmeren.marketplace;

import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelmeren.marketplace.support.BoldTextview;

public class SearchRangeActivity_ViewBinding implements Unbinder {
  private SearchRangeActivity target;

  public SearchRangeActivity_ViewBinding(SearchRangeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SearchRangeActivity_ViewBinding(SearchRangeActivity target, View source) {
    this.target = target;

    target.text1 = Utils.findRequiredViewAsType(source, R.id.range_text1, "field 'text1'", EditText.class);
    target.text2 = Utils.findRequiredViewAsType(source, R.id.range_text2, "field 'text2'", EditText.class);
    target.picker1 = Utils.findRequiredViewAsType(source, R.id.range_picker1, "field 'picker1'", NumberPicker.class);
    target.picker2 = Utils.findRequiredViewAsType(source, R.id.range_picker2, "field 'picker2'", NumberPicker.class);
    target.titleLabel = Utils.findRequiredViewAsType(source, R.id.filter_title, "field 'titleLabel'", BoldTextview.class);
  }

  @Override
  public void unbind() {
    SearchRangeActivity target = this.target;
    // The target is cleared before the fields, so a second unbind on the same binding throws
    // instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.text1 = null;
    target.text2 = null;
    target.picker1 = null;
    target.picker2 = null;
    target.titleLabel = null;
  }
}
