/*
 * Assigns the picker screen's list, progress bar, submit button and filter field to the activity's
 * fields by resource id, and nulls them on unbind; unbinding twice throws because the target is
 * cleared first.
 */
package com.pelmeren.marketplace;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class SearchPickerActivity_ViewBinding implements Unbinder {
  private SearchPickerActivity target;

  public SearchPickerActivity_ViewBinding(SearchPickerActivity target) {
    // Defaults the root to the window's decor view, so setContentView must have run before this
    // constructor.
    this(target, target.getWindow().getDecorView());
  }

  public SearchPickerActivity_ViewBinding(SearchPickerActivity target, View source) {
    this.target = target;

    // Each lookup is required and type-checked, so a missing or differently typed view fails here
    // at bind time.
    target.lv = Utils.findRequiredViewAsType(source, R.id.picker_list, "field 'lv'", ListView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.picker_progress, "field 'progressBar'", ProgressBar.class);
    target.submitbtn = Utils.findRequiredViewAsType(source, R.id.picker_submit, "field 'submitbtn'", Button.class);
    target.filterText = Utils.findRequiredViewAsType(source, R.id.picker_filtertext, "field 'filterText'", EditText.class);
  }

  @Override
  public void unbind() {
    SearchPickerActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lv = null;
    target.progressBar = null;
    target.submitbtn = null;
    target.filterText = null;
  }
}
