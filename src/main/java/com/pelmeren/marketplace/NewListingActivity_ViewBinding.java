/*
 * Fills NewListingActivity's view fields with ButterKnife's Utils lookups by resource id, all in
 * the constructor, and clears them again in unbind. Each required lookup throws
 * IllegalStateException, quoting the given field description, when the id is absent or the view
 * cannot be cast. Lookups run top to bottom, so a failure leaves the earlier fields already set.
 * The constructor and unbind each name the same fields; a field added to only one of them is
 * either never bound or never released.
 */
package com.pelmeren.marketplace;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelmeren.marketplace.support.DynamicGridView;
import com.pelmeren.marketplace.support.MyScrollView;

public class NewListingActivity_ViewBinding implements Unbinder {
  private NewListingActivity target;

  public NewListingActivity_ViewBinding(NewListingActivity target) {
    // Uses the window's decor view as the search root, so the activity's layout must already be
    // set. Otherwise the first required lookup, photogrid, throws.
    this(target, target.getWindow().getDecorView());
  }

  public NewListingActivity_ViewBinding(NewListingActivity target, View source) {
    this.target = target;

    target.photogrid = Utils.findRequiredViewAsType(source, R.id.newpage1_photogrid, "field 'photogrid'", DynamicGridView.class);
    target.saveButton = Utils.findRequiredViewAsType(source, R.id.sell_save_button, "field 'saveButton'", Button.class);
    // sv to sv4 each take a separate scroll view, one per newpage1 to newpage4 id, all of the
    // app's MyScrollView type.
    target.sv = Utils.findRequiredViewAsType(source, R.id.newpage1_scrollview, "field 'sv'", MyScrollView.class);
    target.sv2 = Utils.findRequiredViewAsType(source, R.id.newpage2_scrollview, "field 'sv2'", MyScrollView.class);
    target.sv3 = Utils.findRequiredViewAsType(source, R.id.newpage3_scrollview, "field 'sv3'", MyScrollView.class);
    target.sv4 = Utils.findRequiredViewAsType(source, R.id.newpage4_scrollview, "field 'sv4'", MyScrollView.class);
    target.summaryRecycler = Utils.findRequiredViewAsType(source, R.id.sell_summary_recycler, "field 'summaryRecycler'", RecyclerView.class);
    target.kmValue = Utils.findRequiredViewAsType(source, R.id.sell_km_value, "field 'kmValue'", EditText.class);
    target.priceValue = Utils.findRequiredViewAsType(source, R.id.sell_price_value, "field 'priceValue'", EditText.class);
    target.dateValue = Utils.findRequiredViewAsType(source, R.id.sell_date_value, "field 'dateValue'", TextView.class);
    target.brandValue = Utils.findRequiredViewAsType(source, R.id.sell_marke_value, "field 'brandValue'", TextView.class);
    target.modellValue = Utils.findRequiredViewAsType(source, R.id.sell_modell_value, "field 'modellValue'", TextView.class);
    target.colorValue = Utils.findRequiredViewAsType(source, R.id.sell_farbe_value, "field 'colorValue'", TextView.class);
    target.emailValue = Utils.findRequiredViewAsType(source, R.id.sell_email, "field 'emailValue'", EditText.class);
    target.mobilValue = Utils.findRequiredViewAsType(source, R.id.sell_telephone, "field 'mobilValue'", EditText.class);
    target.pscValue = Utils.findRequiredViewAsType(source, R.id.sell_psc, "field 'pscValue'", AutoCompleteTextView.class);
    target.ortValue = Utils.findRequiredViewAsType(source, R.id.sell_ort, "field 'ortValue'", EditText.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.sell_description, "field 'description'", EditText.class);
    target.damagedValue = Utils.findRequiredViewAsType(source, R.id.sell_damaged_vehicle, "field 'damagedValue'", AppCompatCheckBox.class);
    // Cast to the app's own support TextView rather than android.widget.TextView, so the
    // countryValue field must have a compatible type.
    target.countryValue = Utils.findRequiredViewAsType(source, R.id.sell_country_value, "field 'countryValue'", com.pelmeren.marketplace.support.TextView.class);
    target.testRide = Utils.findRequiredViewAsType(source, R.id.sell_test, "field 'testRide'", AppCompatCheckBox.class);
    target.usedVehicle = Utils.findRequiredViewAsType(source, R.id.sell_used, "field 'usedVehicle'", AppCompatCheckBox.class);
    target.newVehicle = Utils.findRequiredViewAsType(source, R.id.sell_new_vehicle, "field 'newVehicle'", AppCompatCheckBox.class);
    // guideRow and damagedRow are bound as plain View with no cast, so any view type under these
    // ids passes.
    target.guideRow = Utils.findRequiredView(source, R.id.sell_guide_row, "field 'guideRow'");
    target.damagedRow = Utils.findRequiredView(source, R.id.sell_damaged_vehicle_row, "field 'damagedRow'");
    target.fuelValue = Utils.findRequiredViewAsType(source, R.id.sell_fuel_value, "field 'fuelValue'", TextView.class);
    target.driveValue = Utils.findRequiredViewAsType(source, R.id.sell_drive_value, "field 'driveValue'", TextView.class);
    target.transmisionValue = Utils.findRequiredViewAsType(source, R.id.sell_transmission_value, "field 'transmisionValue'", TextView.class);
    target.metallicValue = Utils.findRequiredViewAsType(source, R.id.sell_metallic_value, "field 'metallicValue'", AppCompatCheckBox.class);
    target.guideValue = Utils.findRequiredViewAsType(source, R.id.sell_guide_value, "field 'guideValue'", AppCompatCheckBox.class);
    target.colorManufactedValue = Utils.findRequiredViewAsType(source, R.id.sell_color_name, "field 'colorManufactedValue'", EditText.class);
    target.modificationValue = Utils.findRequiredViewAsType(source, R.id.sell_modification_value, "field 'modificationValue'", TextView.class);
    target.equipmentValue = Utils.findRequiredViewAsType(source, R.id.sell_equipments_value, "field 'equipmentValue'", TextView.class);
    target.regionValue = Utils.findRequiredViewAsType(source, R.id.region_value, "field 'regionValue'", TextView.class);
    target.page2Button = Utils.findRequiredViewAsType(source, R.id.page2_button, "field 'page2Button'", Button.class);
    target.firstnameValue = Utils.findRequiredViewAsType(source, R.id.sell_first_name, "field 'firstnameValue'", EditText.class);
    target.lastnameValue = Utils.findRequiredViewAsType(source, R.id.sell_lastname, "field 'lastnameValue'", EditText.class);
  }

  /**
   * Nulling target before the fields makes a repeated call throw. Every field set in the
   * constructor is then released, so the activity no longer keeps its views alive after unbinding.
   */
  @Override
  public void unbind() {
    NewListingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.photogrid = null;
    target.saveButton = null;
    target.sv = null;
    target.sv2 = null;
    target.sv3 = null;
    target.sv4 = null;
    target.summaryRecycler = null;
    target.kmValue = null;
    target.priceValue = null;
    target.dateValue = null;
    target.brandValue = null;
    target.modellValue = null;
    target.colorValue = null;
    target.emailValue = null;
    target.mobilValue = null;
    target.pscValue = null;
    target.ortValue = null;
    target.description = null;
    target.damagedValue = null;
    target.countryValue = null;
    target.testRide = null;
    target.usedVehicle = null;
    target.newVehicle = null;
    target.guideRow = null;
    target.damagedRow = null;
    target.fuelValue = null;
    target.driveValue = null;
    target.transmisionValue = null;
    target.metallicValue = null;
    target.guideValue = null;
    target.colorManufactedValue = null;
    target.modificationValue = null;
    target.equipmentValue = null;
    target.regionValue = null;
    target.page2Button = null;
    target.firstnameValue = null;
    target.lastnameValue = null;
  }
}
