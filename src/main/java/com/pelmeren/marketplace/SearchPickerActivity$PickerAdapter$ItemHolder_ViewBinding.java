/*
 * Fills an item holder's row container, label and checkbox fields from views found under one row
 * view, and nulls them again on unbind. Each lookup is required and type-checked, so a missing or
 * differently typed view fails at bind time rather than on first use.
 */
package com.pelmeren.marketplace;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class SearchPickerActivity$PickerAdapter$ItemHolder_ViewBinding implements Unbinder {
  private SearchPickerActivity.PickerAdapter.ItemHolder target;

  public SearchPickerActivity$PickerAdapter$ItemHolder_ViewBinding(SearchPickerActivity.PickerAdapter.ItemHolder target,
      View source) {
    this.target = target;

    target.box = Utils.findRequiredViewAsType(source, R.id.picker_item_box, "field 'box'", ViewGroup.class);
    target.text1 = Utils.findRequiredViewAsType(source, R.id.picker_item_text, "field 'text1'", TextView.class);
    target.checkBox = Utils.findRequiredViewAsType(source, R.id.picker_item_checkbox, "field 'checkBox'", CheckBox.class);
  }

  @Override
  public void unbind() {
    SearchPickerActivity.PickerAdapter.ItemHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target before the fields makes unbinding one-shot: a second call throws instead
    // of nulling fields twice.
    this.target = null;

    target.box = null;
    target.text1 = null;
    target.checkBox = null;
  }
}
