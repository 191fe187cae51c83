/*
 * Connects each view field of DetailActivity.BikeFragment to a view inside an inflated page and
 * later releases them. The constructor looks up each id under the given root view and writes the
 * result straight into the fragment's fields, so those fields must be reachable from this class,
 * which they are as public members. unbind() then sets the same fields back to null. The
 * constructor has to run after the layout is inflated and before the fragment reads any field, and
 * unbind() may succeed only once per binding.
 */
package com.pelmeren.marketplace;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelmeren.marketplace.support.MyScrollView;

/**
 * Implements Unbinder, so the object returned from binding can later undo it. It holds the
 * fragment only from construction until the first unbind().
 */
public class DetailActivity$BikeFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until the first unbind(); a null value is what marks the binding as
   * cleared.
   */
  private DetailActivity.BikeFragment target;

  /**
   * Every lookup is required. If an id is missing under source, or a typed view is of another
   * class, the ButterKnife utility throws and names the field using the quoted description. Fields
   * after that line then stay unassigned. Source is the root that BikeFragment.onCreateView
   * inflates from the detail page layout.
   */
  public DetailActivity$BikeFragment_ViewBinding(DetailActivity.BikeFragment target, View source) {
    this.target = target;

    target.box = Utils.findRequiredViewAsType(source, R.id.detail_page, "field 'box'", MyScrollView.class);
    target.imageView = Utils.findRequiredViewAsType(source, R.id.detail_imageview, "field 'imageView'", ImageView.class);
    target.premiumText = Utils.findRequiredViewAsType(source, R.id.detail_premiumtext, "field 'premiumText'", TextView.class);
    // Plain View fields use findRequiredView, which checks only that the view is present and does
    // no cast. The ImageView, TextView, ImageButton, Button, ListView and MyScrollView fields use
    // the AsType form, which also casts.
    target.premiumTriangle = Utils.findRequiredView(source, R.id.detail_premiumtriangle, "field 'premiumTriangle'");
    target.titleText = Utils.findRequiredViewAsType(source, R.id.detail_titletext, "field 'titleText'", TextView.class);
    target.priceText = Utils.findRequiredViewAsType(source, R.id.detail_pricetext, "field 'priceText'", TextView.class);
    target.kilometerText = Utils.findRequiredViewAsType(source, R.id.detail_kilometertext, "field 'kilometerText'", TextView.class);
    target.galleryBtn = Utils.findRequiredViewAsType(source, R.id.detail_gallerybtn, "field 'galleryBtn'", ImageButton.class);
    target.descText = Utils.findRequiredViewAsType(source, R.id.detail_desctext, "field 'descText'", TextView.class);
    // Only the warning label and the warning box are bound here. The text view inside the box is
    // looked up separately when the fragment expands its details.
    target.warningLabel = Utils.findRequiredView(source, R.id.detail_warning_label, "field 'warningLabel'");
    target.warningBox = Utils.findRequiredView(source, R.id.detail_warning_box, "field 'warningBox'");
    target.enginesizeText = Utils.findRequiredViewAsType(source, R.id.detail_enginesizetext, "field 'enginesizeText'", TextView.class);
    target.enginesizeTitle = Utils.findRequiredViewAsType(source, R.id.detail_enginesizelabel, "field 'enginesizeTitle'", TextView.class);
    target.powerText = Utils.findRequiredViewAsType(source, R.id.detail_powertext, "field 'powerText'", TextView.class);
    target.powerTitle = Utils.findRequiredViewAsType(source, R.id.detail_powerlabel, "field 'powerTitle'", TextView.class);
    target.registrationText = Utils.findRequiredViewAsType(source, R.id.detail_registrationtext, "field 'registrationText'", TextView.class);
    target.registrationTitle = Utils.findRequiredViewAsType(source, R.id.detail_registrationlabel, "field 'registrationTitle'", TextView.class);
    target.sellerText = Utils.findRequiredViewAsType(source, R.id.detail_sellertext, "field 'sellerText'", TextView.class);
    target.sellerTitle = Utils.findRequiredViewAsType(source, R.id.detail_sellerlabel, "field 'sellerTitle'", TextView.class);
    target.favBtn = Utils.findRequiredViewAsType(source, R.id.detail_favbtn, "field 'favBtn'", ImageButton.class);
    target.testlinkBtn = Utils.findRequiredViewAsType(source, R.id.detail_testlinkbutton, "field 'testlinkBtn'", Button.class);
    target.similarHeader = Utils.findRequiredView(source, R.id.detail_similarheader, "field 'similarHeader'");
    // Bound as a ListView because the fragment sets an adapter, an item click listener and an
    // explicit layout height on it.
    target.similarList = Utils.findRequiredViewAsType(source, R.id.detail_similarlist, "field 'similarList'", ListView.class);
    target.moreBox = Utils.findRequiredView(source, R.id.detail_morebox, "field 'moreBox'");
    target.moreText = Utils.findRequiredView(source, R.id.detail_moretext, "field 'moreText'");
    target.detailsBox = Utils.findRequiredView(source, R.id.detail_detailsbox, "field 'detailsBox'");
    target.fueltypeText = Utils.findRequiredViewAsType(source, R.id.detail_fueltypetext, "field 'fueltypeText'", TextView.class);
    target.fueltypeTitle = Utils.findRequiredViewAsType(source, R.id.detail_fueltypelabel, "field 'fueltypeTitle'", TextView.class);
    target.drivetypeText = Utils.findRequiredViewAsType(source, R.id.detail_drivetypetext, "field 'drivetypeText'", TextView.class);
    target.drivetypeTitle = Utils.findRequiredViewAsType(source, R.id.detail_drivetypelabel, "field 'drivetypeTitle'", TextView.class);
    target.transmissionText = Utils.findRequiredViewAsType(source, R.id.detail_transmissiontext, "field 'transmissionText'", TextView.class);
    target.transmissionTitle = Utils.findRequiredViewAsType(source, R.id.detail_transmissionlabel, "field 'transmissionTitle'", TextView.class);
    target.colorText = Utils.findRequiredViewAsType(source, R.id.detail_colortext, "field 'colorText'", TextView.class);
    target.colorTitle = Utils.findRequiredViewAsType(source, R.id.detail_colorlabel, "field 'colorTitle'", TextView.class);
    target.seatheightText = Utils.findRequiredViewAsType(source, R.id.detail_seatheighttext, "field 'seatheightText'", TextView.class);
    target.seatheightTitle = Utils.findRequiredViewAsType(source, R.id.detail_seatheightlabel, "field 'seatheightTitle'", TextView.class);
    target.weightText = Utils.findRequiredViewAsType(source, R.id.detail_weighttext, "field 'weightText'", TextView.class);
    target.weightTitle = Utils.findRequiredViewAsType(source, R.id.detail_weightlabel, "field 'weightTitle'", TextView.class);
    target.cylindersText = Utils.findRequiredViewAsType(source, R.id.detail_cylinderstext, "field 'cylindersText'", TextView.class);
    target.cylindersTitle = Utils.findRequiredViewAsType(source, R.id.detail_cylinderslabel, "field 'cylindersTitle'", TextView.class);
    target.torqueText = Utils.findRequiredViewAsType(source, R.id.detail_torquetext, "field 'torqueText'", TextView.class);
    target.torqueTitle = Utils.findRequiredViewAsType(source, R.id.detail_torquelabel, "field 'torqueTitle'", TextView.class);
    target.strokeText = Utils.findRequiredViewAsType(source, R.id.detail_stroketext, "field 'strokeText'", TextView.class);
    target.strokeTitle = Utils.findRequiredViewAsType(source, R.id.detail_strokelabel, "field 'strokeTitle'", TextView.class);
    target.miscellaneousText = Utils.findRequiredViewAsType(source, R.id.detail_miscellaneoustext, "field 'miscellaneousText'", TextView.class);
    target.miscellaneousTitle = Utils.findRequiredViewAsType(source, R.id.detail_miscellaneouslabel, "field 'miscellaneousTitle'", TextView.class);
    target.biketypeText = Utils.findRequiredViewAsType(source, R.id.detail_biketypetext, "field 'biketypeText'", TextView.class);
    target.biketypeTitle = Utils.findRequiredViewAsType(source, R.id.detail_biketypelabel, "field 'biketypeTitle'", TextView.class);
    target.vehicletypeText = Utils.findRequiredViewAsType(source, R.id.detail_vehicletypetext, "field 'vehicletypeText'", TextView.class);
    target.vehicletypeTitle = Utils.findRequiredViewAsType(source, R.id.detail_vehicletypelabel, "field 'vehicletypeTitle'", TextView.class);
    target.equipmentsText = Utils.findRequiredViewAsType(source, R.id.detail_equipmenttext, "field 'equipmentsText'", TextView.class);
    target.equipmentsTitle = Utils.findRequiredViewAsType(source, R.id.detail_equipmentlabel, "field 'equipmentsTitle'", TextView.class);
    target.sellerfullText = Utils.findRequiredViewAsType(source, R.id.detail_sellerfulltext, "field 'sellerfullText'", TextView.class);
    target.sellerfullTitle = Utils.findRequiredViewAsType(source, R.id.detail_sellerfulllabel, "field 'sellerfullTitle'", TextView.class);
    target.sellerfullAddress = Utils.findRequiredViewAsType(source, R.id.detail_sellerfulladdress, "field 'sellerfullAddress'", TextView.class);
    target.sellerfullPhone = Utils.findRequiredViewAsType(source, R.id.detail_sellerfullphone, "field 'sellerfullPhone'", TextView.class);
    target.sellerfullWeb = Utils.findRequiredViewAsType(source, R.id.detail_sellerfullweb, "field 'sellerfullWeb'", TextView.class);
    // The fragment only changes this view's visibility, hiding it when the bike has no seller.
    target.msgBottomBtn = Utils.findRequiredViewAsType(source, R.id.detail_msgbottombtn, "field 'msgBottomBtn'", TextView.class);
  }

  @Override
  public void unbind() {
    // Copying to a local first lets the field be nulled before the views are cleared. A second
    // call then finds null and throws instead of running again.
    DetailActivity.BikeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Releases each view reference so the fragment no longer holds views of a destroyed layout.
    // This list must name the same fields as the constructor, or a field would keep its old view.
    target.box = null;
    target.imageView = null;
    target.premiumText = null;
    target.premiumTriangle = null;
    target.titleText = null;
    target.priceText = null;
    target.kilometerText = null;
    target.galleryBtn = null;
    target.descText = null;
    target.warningLabel = null;
    target.warningBox = null;
    target.enginesizeText = null;
    target.enginesizeTitle = null;
    target.powerText = null;
    target.powerTitle = null;
    target.registrationText = null;
    target.registrationTitle = null;
    target.sellerText = null;
    target.sellerTitle = null;
    target.favBtn = null;
    target.testlinkBtn = null;
    target.similarHeader = null;
    target.similarList = null;
    target.moreBox = null;
    target.moreText = null;
    target.detailsBox = null;
    target.fueltypeText = null;
    target.fueltypeTitle = null;
    target.drivetypeText = null;
    target.drivetypeTitle = null;
    target.transmissionText = null;
    target.transmissionTitle = null;
    target.colorText = null;
    target.colorTitle = null;
    target.seatheightText = null;
    target.seatheightTitle = null;
    target.weightText = null;
    target.weightTitle = null;
    target.cylindersText = null;
    target.cylindersTitle = null;
    target.torqueText = null;
    target.torqueTitle = null;
    target.strokeText = null;
    target.strokeTitle = null;
    target.miscellaneousText = null;
    target.miscellaneousTitle = null;
    target.biketypeText = null;
    target.biketypeTitle = null;
    target.vehicletypeText = null;
    target.vehicletypeTitle = null;
    target.equipmentsText = null;
    target.equipmentsTitle = null;
    target.sellerfullText = null;
    target.sellerfullTitle = null;
    target.sellerfullAddress = null;
    target.sellerfullPhone = null;
    target.sellerfullWeb = null;
    target.msgBottomBtn = null;
  }
}
