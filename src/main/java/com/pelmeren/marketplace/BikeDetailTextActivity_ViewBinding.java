/*
 * Looks up the bike detail screen's views by id and stores each one in a field of a
 * BikeDetailTextActivity, then sets those fields back to null on unbind. The one-argument
 * constructor searches the activity window's decor view, so it must run after the content view is
 * set. The two-argument constructor accepts any root view. A binding keeps its target until
 * unbind, and unbind may run only once.
 */
package com.pelmeren.marketplace;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelmeren.marketplace.support.BoldTextview;
import com.pelmeren.marketplace.support.TextView;

public class BikeDetailTextActivity_ViewBinding implements Unbinder {
  /**
   * Holds the activity whose fields were filled. It becomes null after unbind, which is how a
   * second unbind is detected.
   */
  private BikeDetailTextActivity target;

  @UiThread
  public BikeDetailTextActivity_ViewBinding(BikeDetailTextActivity target) {
    // Uses the window's decor view as the search root, so every id below must exist somewhere in
    // the inflated content.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BikeDetailTextActivity_ViewBinding(BikeDetailTextActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent from source or, for the typed calls, if the view is
    // not of the given class. The quoted string names the field in that error, and a layout
    // missing any one of these views fails the whole binding.
    target.eqRecycler = Utils.findRequiredViewAsType(source, R.id.bike_equipment_recycler, "field 'eqRecycler'", RecyclerView.class);
    target.stRecycler = Utils.findRequiredViewAsType(source, R.id.bike_state_recycler, "field 'stRecycler'", RecyclerView.class);
    target.moRecycler = Utils.findRequiredViewAsType(source, R.id.bike_motor_recycler, "field 'moRecycler'", RecyclerView.class);
    target.dtRecycler = Utils.findRequiredViewAsType(source, R.id.bike_detail_recycler, "field 'dtRecycler'", RecyclerView.class);
    target.motorContext = Utils.findRequiredViewAsType(source, R.id.motor_context, "field 'motorContext'", LinearLayout.class);
    target.equipmentContext = Utils.findRequiredViewAsType(source, R.id.equipment_context, "field 'equipmentContext'", LinearLayout.class);
    target.stateContext = Utils.findRequiredViewAsType(source, R.id.state_context, "field 'stateContext'", LinearLayout.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.detail_text_text, "field 'description'", TextView.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.detail_scroll, "field 'scrollView'", NestedScrollView.class);
    target.headerDetailContext = Utils.findRequiredViewAsType(source, R.id.header_detail_context, "field 'headerDetailContext'", LinearLayout.class);
    target.headerEquipmentContext = Utils.findRequiredViewAsType(source, R.id.header_equipment_context, "field 'headerEquipmentContext'", LinearLayout.class);
    target.headerMotorContext = Utils.findRequiredViewAsType(source, R.id.header_motor_context, "field 'headerMotorContext'", LinearLayout.class);
    target.headerStateContext = Utils.findRequiredViewAsType(source, R.id.header_state_context, "field 'headerStateContext'", LinearLayout.class);
    target.detailTitle = Utils.findRequiredViewAsType(source, R.id.detail_detail_title, "field 'detailTitle'", BoldTextview.class);
    // The four divider lines are bound as plain View, so these ids accept any view type.
    target.detailLine = Utils.findRequiredView(source, R.id.detail_line, "field 'detailLine'");
    target.equipmentLine = Utils.findRequiredView(source, R.id.equipment_line, "field 'equipmentLine'");
    target.motorLine = Utils.findRequiredView(source, R.id.motor_line, "field 'motorLine'");
    target.stateLine = Utils.findRequiredView(source, R.id.state_line, "field 'stateLine'");
    target.detailContext = Utils.findRequiredViewAsType(source, R.id.detail_detail_context, "field 'detailContext'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The field is copied to a local and nulled before the views are cleared, so a repeat call
    // hits the check and throws.
    BikeDetailTextActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping these references means the activity no longer holds the views once they are
    // unbound.
    target.eqRecycler = null;
    target.stRecycler = null;
    target.moRecycler = null;
    target.dtRecycler = null;
    target.motorContext = null;
    target.equipmentContext = null;
    target.stateContext = null;
    target.description = null;
    target.scrollView = null;
    target.headerDetailContext = null;
    target.headerEquipmentContext = null;
    target.headerMotorContext = null;
    target.headerStateContext = null;
    target.detailTitle = null;
    target.detailLine = null;
    target.equipmentLine = null;
    target.motorLine = null;
    target.stateLine = null;
    target.detailContext = null;
  }
}
