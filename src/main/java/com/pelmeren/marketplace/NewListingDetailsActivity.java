/*
 * Edits the detail fields of one Bike listing (color, three condition switches, equipment and
 * classification flags, drive, transmission and fuel types, description) and saves it. The bike
 * comes in through the static withBike field. Each picker runs in SearchPickerActivity, which
 * receives its items and a result delegate through static fields set just before launch; each
 * delegate writes into bike and refreshes the views. Submitting runs a callback chain: submitForm
 * saves the bike, submitPhoto uploads queued photos one at a time, submitPhotoPositions moves
 * images one at a time, and finishSaving shows a closing dialog. Each step starts the next only
 * from its onResponse callback, and onFailure only shows a network error, so a failure stops the
 * chain at that step.
 */
package com.pelmeren.marketplace;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;

import com.pelmeren.marketplace.model.Bike;
import com.pelmeren.marketplace.model.SimpleBike;
import com.pelmeren.marketplace.support.Analytics;
import com.pelmeren.marketplace.support.Api;
import com.pelmeren.marketplace.support.MyActivity;

import java.util.ArrayList;
import java.util.Collections;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NewListingDetailsActivity extends MyActivity {
    public static final int REQUESTCODE_NEW_DETAILS = 42;

    @BindView(R.id.newpage3_progress) ProgressBar progressBar;

    @BindView(R.id.newpage3_progresstext) TextView progressText;

    @BindView(R.id.newpage3_text1) EditText text1;

    @BindView(R.id.newpage3_switch1) Switch switch1;

    @BindView(R.id.newpage3_switch2) Switch switch2;

    @BindView(R.id.newpage3_switch3) Switch switch3;

    @BindView(R.id.newpage3_text2) EditText text2;

    @BindView(R.id.newpage3_text3) EditText text3;

    @BindView(R.id.newpage3_text4) EditText text4;

    @BindView(R.id.newpage3_text5) EditText text5;

    @BindView(R.id.newpage3_text6) EditText text6;

    @BindView(R.id.newpage3_text7) EditText text7;

    @BindView(R.id.newpage3_submitbtn) Button submitBtn;

    /**
     * The listing being edited; every handler changes this object directly, and submitForm sends
     * it.
     */
    private Bike bike;
    /**
     * The server's copy returned by bikeSave; finishSaving and continueToDetail read activation
     * URLs and images from it, and it is only set after a save response without an error body.
     */
    private Bike savedBike;
    /**
     * Hand-off slot: a caller sets it before starting this activity, and onCreate takes the value
     * and clears it so a later launch cannot pick up a stale bike.
     */
    public static Bike withBike;

    /**
     * Image order used while reordering: existing image URLs followed by the photos queued for
     * upload, updated by a swap after each move request returns.
     */
    ArrayList<String> currentimagepositions;
    /**
     * Work queue of filenames in the wanted order; submitPhotoPositions removes one per step and
     * calls finishSaving once it is empty.
     */
    ArrayList<String> imagepositions;
    /**
     * Untouched copy of the wanted order, used to look up each filename's target index while
     * imagepositions shrinks.
     */
    ArrayList<String> newimagepositions;

    /**
     * Set to true by the switch and picker handlers when the user alters a value.
     */
    Boolean changed = false;
    /**
     * Read from the wasnew intent extra; it decides whether onCreate shows the saved dialog, which
     * closing dialog finishSaving shows, and it is forwarded to the detail screen.
     */
    Boolean wasnew = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_listing_details);
        fixTabbar();

        Log.d("newbike3", "onCreate");

        // read bike object
        if (withBike != null) {
            // The static slot is cleared right after reading, so only this launch uses the
            // handed-over bike.
            bike = withBike;
            withBike = null;
        }
        // finish() only schedules closing, so the rest of onCreate still runs; showBikeData
        // returns early when bike is null.
        if (bike == null) {
            finish();
        }
        // The title combines brand and model and stays unchanged when brandName is null.
        if (bike != null && bike.brandName != null) {
            setTitle(bike.brandName + " " + bike.modelName);
        }

        // bind controls
        text1.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false leaves the editor action unconsumed, so the default keyboard
                // action still happens after the color text is copied into bike.
                bike.colorManufacturerName = text1.getText().toString();
                return false;
            }
        });
        text1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The color is copied both when the field gains focus and when it loses it, and
                // analytics receives the current text each time.
                bike.colorManufacturerName = text1.getText().toString();
                Analytics.editSelectColorDesc(bike.id == 0, bike.colorManufacturerName);
            }
        });
        switch1.setOnClickListener(new View.OnClickListener() {
           public void onClick(View view) {
               // Each switch writes its state straight into bike; submitForm reads the switches
               // again before saving, so the two agree.
               bike.isColorMetalic = switch1.isChecked();
               changed = true;
               Analytics.editSelectMetallic(bike.id == 0, bike.isColorMetalic ? Analytics.yes : Analytics.no);
           }
        });
        switch2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                bike.isDamaged = switch2.isChecked();
                changed = true;
                Analytics.editSelectDamaged(bike.id == 0, bike.isDamaged ? Analytics.yes : Analytics.no);
            }
        });
        switch3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                bike.hasFullServiceHistory = switch3.isChecked();
                changed = true;
                Analytics.editSelectFullHistory(bike.id == 0, bike.hasFullServiceHistory ? Analytics.yes : Analytics.no);
            }
        });
        text7.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only reports the description to analytics; the text is copied into
                // bike.description in submitForm.
                Analytics.editSelectDescription(bike.id == 0, text7.getText().toString());
            }
        });

        // show bike data
        showBikeData(true);

        // coming from a newly created listing, show saved dialog
        wasnew = getIntent().getBooleanExtra("wasnew", false);
        // Shown once on entry when the extra says the listing was just created; the OK button only
        // dismisses it.
        if (wasnew) {
            new AlertDialog.Builder(this)
                .setTitle(R.string.newbike3_saved_title)
                .setMessage(R.string.newbike3_saved_message)
                .setPositiveButton(R.string.ok, null)
                .show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        Analytics.trackScreen("New/Edit Listing Details");
    }

    @Override
    public void onKeyboardHide() {
        super.onKeyboardHide();
        // Syncs the color text when the keyboard closes, covering edits that end without an editor
        // action or a focus change.
        bike.colorManufacturerName = text1.getText().toString();
    }

    @Override
    public void onKeyboardShow() {
        super.onKeyboardShow();
    }


    private void updateScore() {
        // Bar and label show the same getScore value, e.g. a score of 65 sets the progress to 65
        // and the text to "65 %".
        progressBar.setProgress(bike.getScore());
        progressText.setText(bike.getScore() + " %");
    }

    /**
     * Used by the multi-choice picker delegates: refreshes everything except the two free-text
     * fields, so text the user is typing is not overwritten.
     */
    private void showBikeData() {
        showBikeData(false);
    }

    private void showBikeData(Boolean withDetails) {
        ArrayList<String> san = new ArrayList<String>();
        if (bike == null) {
            return;
        }

        // sa and sn are parallel arrays of 20 entries in the same order as the items offered in
        // selectAusstatung; index i pairs a flag with its label, so a new flag must go into both
        // at the same position.
        Boolean[] sa = { bike.hasAbs, bike.hasCatalysator, bike.hasKickstarter, bike.hasEStarter, bike.hasESP, bike.hasSuitcaseTopcase, bike.hasAdaptiveHeadlights, bike.hasNavigationsSystem, bike.hasFogLight, bike.hasShieldOrWindshield, bike.hasHeatedSeats, bike.hasSportSuspension, bike.hasStartStopAutomatic, bike.hasFallBow, bike.hasDaytimeRunningLight, bike.hasCruiseControl, bike.hasTractionControl, bike.hasCovering, bike.hasXenonHeadlights, bike.isAllowdToBeUsedOnStreets };
        String[] sn = { "ABS", "Katalysator", "Kickstarter", "E-Starter", "ESP", "Seiten- oder Top-Koffer", "Kurvenlicht", "Navigationssystem", "Nebelscheinwerfer", "Scheibe oder Windschild", "Sitzheizung", "Sportfahrwerk", "Start/Stop-Automatik", "Sturzbügel", "Tagfahrlicht", "Tempomat", "Traktionskontrolle", "Verkleidung", "Xenon-Scheinwerfer", "Straßenzulassung" };
        for (int i=0; i<sa.length; i++) {
            // Only set flags add labels, e.g. hasAbs and hasCruiseControl set gives "ABS,
            // Tempomat"; with none set the field becomes empty.
            if (sa[i]) {
                san.add(sn[i]);
            }
        }
        text2.setText(TextUtils.join(", ", san));

        ArrayList<String> class_ = new ArrayList<String>();
        // Classification labels use the same fixed order as the items in selectKlassifizierung.
        if (bike.isNewBike) class_.add("Neufahrzeug");
        if (bike.isRacingBike) class_.add("Renn-Umbau");
        if (bike.isTrailerBike) class_.add("Gespann");
        if (bike.isSuperMotoCustomized) class_.add("Supermoto-Umbau");
        if (bike.isStreetFighterCustomized) class_.add("Streetfighter-Umbau");
        if (bike.isTestDrivePossible) class_.add("Probefahrt Möglich");
        text3.setText(TextUtils.join(", ", class_));

        text4.setText(bike.driveTypeName);
        text5.setText(bike.transmissionTypeName);
        text6.setText(bike.fuelTypeName);

        // Color and description are written only when withDetails is true, which only the onCreate
        // call passes.
        if (withDetails) {
            text1.setText(bike.colorManufacturerName);
            text7.setText(bike.description);
        }

        // The switches are refreshed on every call so they match the flags in bike.
        switch1.setChecked(bike.isColorMetalic);
        switch2.setChecked(bike.isDamaged);
        switch3.setChecked(bike.hasFullServiceHistory);

        updateScore();
    }

    /**
     * Each item is {label, value key, "1" if the flag is currently set, else ""}; the third entry
     * becomes the PickerItem's initial checked state.
     */
    public void selectAusstatung(View view) {
        Intent pickerIntent = new Intent(this, SearchPickerActivity.class);
        pickerIntent.putExtra("object", "ausstatung");
        pickerIntent.putExtra("title", "Ausstatung");
        pickerIntent.putExtra("single", false);
        ArrayList<String[]> items = new ArrayList<>();
        items.add(new String[]{ "ABS", "hasAbs", bike.hasAbs ? "1" : ""});
        items.add(new String[]{ "Katalysator", "hasCatalysator", bike.hasCatalysator ? "1" : ""});
        items.add(new String[]{ "Kickstarter", "hasKickstarter", bike.hasKickstarter ? "1" : ""});
        items.add(new String[]{ "E-Starter", "hasEStarter", bike.hasEStarter ? "1" : ""});
        items.add(new String[]{ "ESP", "hasESP", bike.hasESP ? "1" : ""});
        items.add(new String[]{ "Seiten- oder Top-Koffer", "hasSuitcaseTopcase", bike.hasSuitcaseTopcase ? "1" : ""});
        items.add(new String[]{ "Kurvenlicht", "hasAdaptiveHeadlights", bike.hasAdaptiveHeadlights ? "1" : ""});
        items.add(new String[]{ "Navigationssystem", "hasNavigationsSystem", bike.hasNavigationsSystem ? "1" : ""});
        items.add(new String[]{ "Nebelscheinwerfer", "hasFogLight", bike.hasFogLight ? "1" : ""});
        items.add(new String[]{ "Scheibe oder Windschild", "hasShieldOrWindshield", bike.hasShieldOrWindshield ? "1" : ""});
        items.add(new String[]{ "Sitzheizung", "hasHeatedSeats", bike.hasHeatedSeats ? "1" : ""});
        items.add(new String[]{ "Sportfahrwerk", "hasSportSuspension", bike.hasSportSuspension ? "1" : ""});
        items.add(new String[]{ "Start/Stop-Automatik", "hasStartStopAutomatic", bike.hasStartStopAutomatic ? "1" : ""});
        items.add(new String[]{ "Sturzbügel", "hasFallBow", bike.hasFallBow ? "1" : ""});
        items.add(new String[]{ "Tagfahrlicht", "hasDaytimeRunningLight", bike.hasDaytimeRunningLight ? "1" : ""});
        items.add(new String[]{ "Tempomat", "hasCruiseControl", bike.hasCruiseControl ? "1" : ""});
        items.add(new String[]{ "Traktionskontrolle", "hasTractionControl", bike.hasTractionControl ? "1" : ""});
        items.add(new String[]{ "Verkleidung", "hasCovering", bike.hasCovering ? "1" : ""});
        items.add(new String[]{ "Xenon-Scheinwerfer", "hasXenonHeadlights", bike.hasXenonHeadlights ? "1" : ""});
        items.add(new String[]{ "Straßenzulassung", "isAllowdToBeUsedOnStreets", bike.isAllowdToBeUsedOnStreets ? "1" : ""});
        // The delegate is stored in the static field before launching, and SearchPickerActivity
        // hands the chosen items back through it.
        SearchPickerActivity.delegate = new SearchPickerActivity.PickerDelegate() {
            @Override
            public void pickerResult(String title, ArrayList<SearchPickerActivity.PickerItem> result) {
                // Every equipment flag is cleared first, so each flag whose item is missing from
                // result ends up false; the loop below then sets flags for the returned items.
                bike.hasAbs = false;
                bike.hasCatalysator = false;
                bike.hasKickstarter = false;
                bike.hasEStarter = false;
                bike.hasESP = false;
                bike.hasSuitcaseTopcase = false;
                bike.hasAdaptiveHeadlights = false;
                bike.hasNavigationsSystem = false;
                bike.hasFogLight = false;
                bike.hasShieldOrWindshield = false;
                bike.hasHeatedSeats = false;
                bike.hasSportSuspension = false;
                bike.hasStartStopAutomatic = false;
                bike.hasFallBow = false;
                bike.hasDaytimeRunningLight = false;
                bike.hasCruiseControl = false;
                bike.hasTractionControl = false;
                bike.hasCovering = false;
                bike.hasXenonHeadlights = false;
                bike.isAllowdToBeUsedOnStreets = false;
                for (SearchPickerActivity.PickerItem rnd_item : result) {
                    if (rnd_item.getValue() == "hasAbs") bike.hasAbs = true;
                    else if (rnd_item.getValue() == "hasCatalysator") bike.hasCatalysator = true;
                    else if (rnd_item.getValue() == "hasKickstarter") bike.hasKickstarter = true;
                    else if (rnd_item.getValue() == "hasEStarter") bike.hasEStarter = true;
                    else if (rnd_item.getValue() == "hasESP") bike.hasESP = true;
                    else if (rnd_item.getValue() == "hasSuitcaseTopcase") bike.hasSuitcaseTopcase = true;
                    else if (rnd_item.getValue() == "hasAdaptiveHeadlights") bike.hasAdaptiveHeadlights = true;
                    else if (rnd_item.getValue() == "hasNavigationsSystem") bike.hasNavigationsSystem = true;
                    else if (rnd_item.getValue() == "hasFogLight") bike.hasFogLight = true;
                    else if (rnd_item.getValue() == "hasShieldOrWindshield") bike.hasShieldOrWindshield = true;
                    else if (rnd_item.getValue() == "hasHeatedSeats") bike.hasHeatedSeats = true;
                    else if (rnd_item.getValue() == "hasSportSuspension") bike.hasSportSuspension = true;
                    else if (rnd_item.getValue() == "hasStartStopAutomatic") bike.hasStartStopAutomatic = true;
                    else if (rnd_item.getValue() == "hasFallBow") bike.hasFallBow = true;
                    else if (rnd_item.getValue() == "hasDaytimeRunningLight") bike.hasDaytimeRunningLight = true;
                    else if (rnd_item.getValue() == "hasCruiseControl") bike.hasCruiseControl = true;
                    else if (rnd_item.getValue() == "hasTractionControl") bike.hasTractionControl = true;
                    else if (rnd_item.getValue() == "hasCovering") bike.hasCovering = true;
                    else if (rnd_item.getValue() == "hasXenonHeadlights") bike.hasXenonHeadlights = true;
                    else if (rnd_item.getValue() == "isAllowdToBeUsedOnStreets") bike.isAllowdToBeUsedOnStreets = true;
                }
                // Refreshes without details so text1 and text7 keep the user's edits; text2 then
                // holds the new equipment list, which is what analytics receives.
                showBikeData();
                changed = true;
                Analytics.editSelectMultiItem(bike.id == 0, "Equipment", text2.getText().toString());
            }
        };
        // A fresh list replaces any items left over from an earlier picker launch.
        SearchPickerActivity.withItems = new ArrayList<SearchPickerActivity.PickerItem>();
        for (String[] i : items) {
            SearchPickerActivity.withItems.add(new SearchPickerActivity.PickerItem(i[0], i[1], i[2] == "1"));
        }
        // The chosen items come back through the delegate set above.
        startActivityForResult(pickerIntent, 0);
    }

    /**
     * Same pattern as selectAusstatung, for the six classification flags.
     */
    public void selectKlassifizierung(View view) {
        Intent pickerIntent = new Intent(this, SearchPickerActivity.class);
        pickerIntent.putExtra("object", "klassifizierung");
        pickerIntent.putExtra("title", "Klassifizierung");
        pickerIntent.putExtra("single", false);
        ArrayList<String[]> items = new ArrayList<>();
        items.add(new String[]{ "Neufahrzeug", "isNewBike", bike.isNewBike ? "1" : ""});
        items.add(new String[]{ "Renn-Umbau", "isRacingBike", bike.isRacingBike ? "1" : ""});
        items.add(new String[]{ "Gespann", "isTrailerBike", bike.isTrailerBike ? "1" : ""});
        items.add(new String[]{ "Supermoto-Umbau", "isSuperMotoCustomized", bike.isSuperMotoCustomized ? "1" : ""});
        items.add(new String[]{ "Streetfighter-Umbau", "isStreetFighterCustomized", bike.isStreetFighterCustomized ? "1" : ""});
        items.add(new String[]{ "Probefahrt Möglich", "isTestDrivePossible", bike.isTestDrivePossible ? "1" : ""});
        SearchPickerActivity.delegate = new SearchPickerActivity.PickerDelegate() {
            @Override
            public void pickerResult(String title, ArrayList<SearchPickerActivity.PickerItem> result) {
                // Clears all six flags first, so classifications missing from result end up false.
                bike.isNewBike = false;
                bike.isRacingBike = false;
                bike.isTrailerBike = false;
                bike.isSuperMotoCustomized = false;
                bike.isStreetFighterCustomized = false;
                bike.isTestDrivePossible = false;
                for (SearchPickerActivity.PickerItem rnd_item : result) {
                    if (rnd_item.getValue() == "isNewBike") bike.isNewBike = true;
                    else if (rnd_item.getValue() == "isRacingBike") bike.isRacingBike = true;
                    else if (rnd_item.getValue() == "isTrailerBike") bike.isTrailerBike = true;
                    else if (rnd_item.getValue() == "isSuperMotoCustomized") bike.isSuperMotoCustomized = true;
                    else if (rnd_item.getValue() == "isStreetFighterCustomized") bike.isStreetFighterCustomized = true;
                    else if (rnd_item.getValue() == "isTestDrivePossible") bike.isTestDrivePossible = true;
                }
                showBikeData();
                changed = true;
                // text3 was just rebuilt by showBikeData, so analytics gets the new classification
                // list.
                Analytics.editSelectMultiItem(bike.id == 0, "Classification", text3.getText().toString());
            }
        };
        SearchPickerActivity.withItems = new ArrayList<SearchPickerActivity.PickerItem>();
        for (String[] i : items) {
            SearchPickerActivity.withItems.add(new SearchPickerActivity.PickerItem(i[0], i[1], i[2] == "1"));
        }
        startActivityForResult(pickerIntent, 0);
    }

    /**
     * Single-choice picker with labels for the drive type; the bike's current driveTypeId goes in
     * as defaultsid.
     */
    public void selectAntrieb(View view) {
        Log.d("newpage3", "selectAntrieb");
        Intent pickerIntent = new Intent(this, SearchPickerActivity.class);
        pickerIntent.putExtra("object", "drive-types");
        pickerIntent.putExtra("title", "Antrieb");
        pickerIntent.putExtra("uselabels", true);
        pickerIntent.putExtra("single", true);
        pickerIntent.putExtra("defaultsid", bike.driveTypeId);
        SearchPickerActivity.delegate = new SearchPickerActivity.PickerDelegate() {
            @Override
            public void pickerResult(String title, ArrayList<SearchPickerActivity.PickerItem> result) {
                // An empty result leaves the bike's drive type unchanged and records no analytics.
                if (result.isEmpty()) return;
                SearchPickerActivity.PickerItem rnd_item = result.get(0);
                // Both id and name are stored; the name is what text4 shows.
                bike.driveTypeId = rnd_item.getId();
                bike.driveTypeName = rnd_item.getName();
                text4.setText(bike.driveTypeName);
                // Recomputes the score because the bike changed.
                updateScore();
                changed = true;
                Analytics.editSelectDriveType(bike.id == 0, bike.driveTypeName);
            }
        };
        startActivityForResult(pickerIntent, 0);
    }

    /**
     * Same single-choice flow as selectAntrieb, for the transmission type shown in text5.
     */
    public void selectSchaltung(View view) {
        Log.d("newpage3", "selectSchaltung");
        Intent pickerIntent = new Intent(this, SearchPickerActivity.class);
        pickerIntent.putExtra("object", "transmission-types");
        pickerIntent.putExtra("title", "Schaltung");
        pickerIntent.putExtra("uselabels", true);
        pickerIntent.putExtra("single", true);
        pickerIntent.putExtra("defaultsid", bike.transmissionTypeId);
        SearchPickerActivity.delegate = new SearchPickerActivity.PickerDelegate() {
            @Override
            public void pickerResult(String title, ArrayList<SearchPickerActivity.PickerItem> result) {
                // An empty result leaves the transmission unchanged.
                if (result.isEmpty()) return;
                SearchPickerActivity.PickerItem rnd_item = result.get(0);
                bike.transmissionTypeId = rnd_item.getId();
                bike.transmissionTypeName = rnd_item.getName();
                text5.setText(bike.transmissionTypeName);
                updateScore();
                changed = true;
                Analytics.editSelectTransmission(bike.id == 0, bike.transmissionTypeName);
            }
        };
        startActivityForResult(pickerIntent, 0);
    }

    /**
     * Same single-choice flow as selectAntrieb, for the fuel type shown in text6.
     */
    public void selectKraftstoff(View view) {
        Log.d("newpage3", "selectKraftstoff");
        Intent pickerIntent = new Intent(this, SearchPickerActivity.class);
        pickerIntent.putExtra("object", "fuel-types");
        pickerIntent.putExtra("title", "Kraftstoff");
        pickerIntent.putExtra("uselabels", true);
        pickerIntent.putExtra("single", true);
        pickerIntent.putExtra("defaultsid", bike.fuelTypeId);
        SearchPickerActivity.delegate = new SearchPickerActivity.PickerDelegate() {
            @Override
            public void pickerResult(String title, ArrayList<SearchPickerActivity.PickerItem> result) {
                // An empty result leaves the fuel type unchanged.
                if (result.isEmpty()) return;
                SearchPickerActivity.PickerItem rnd_item = result.get(0);
                bike.fuelTypeId = rnd_item.getId();
                bike.fuelTypeName = rnd_item.getName();
                text6.setText(bike.fuelTypeName);
                updateScore();
                changed = true;
                Analytics.editSelectFuel(bike.id == 0, bike.fuelTypeName);
            }
        };
        startActivityForResult(pickerIntent, 0);
    }

    /**
     * Copies every on-screen value into bike before saving, because description has no listener
     * that keeps it in sync and the color may not have been copied yet.
     */
    public void submitForm(View view) {

        // get values
        bike.isColorMetalic = switch1.isChecked();
        bike.isDamaged = switch2.isChecked();
        bike.hasFullServiceHistory = switch3.isChecked();
        bike.description = text7.getText().toString();
        bike.colorManufacturerName = text1.getText().toString();

        // progress
        final ProgressDialog dlg = showProgress("");

        // save
        Analytics.editSubmitDetails(bike.id == 0);
        // The progress dialog is closed first in both callbacks, whatever the outcome.
        Api.bikeSave(bike, new Callback<Bike>() {
            @Override
            public void onResponse(Call<Bike> call, Response<Bike> response) {
                dlg.cancel();

                // check error
                if (response.errorBody() != null) {
                    // An error body ends the chain here: no result is set and no photos are
                    // uploaded.
                    showErrorMessage(response.errorBody());
                    return;
                }

                // success
                savedBike = response.body();
                // RESULT_OK is set as soon as the listing itself is saved, before photo uploads
                // and reordering finish.
                setResult(RESULT_OK);

                // collect image positions
                imagepositions = new ArrayList<String>();
                // The reordering inputs come from the bike as sent: the target order from the
                // imagePositions filenames, the current order as imageUrls followed by addPhotos.
                // They are new lists, so submitPhoto removing entries from addPhotos later does
                // not change currentimagepositions.
                for (NewListingActivity.PhotoItem p : bike.imagePositions) {
                    imagepositions.add(p.filename);
                }
                newimagepositions = new ArrayList<String>(imagepositions);
                currentimagepositions = new ArrayList<String>();
                for (String i : bike.imageUrls) {
                    currentimagepositions.add(i);
                }
                for (String i : bike.addPhotos) {
                    currentimagepositions.add(i);
                }

                // submit photo(s)
                submitPhoto();
            }

            @Override
            public void onFailure(Call<Bike> call, Throwable t) {
                dlg.cancel();
                // A network failure only shows an error; nothing after the save runs.
                showNetworkError();
            }
        });
    }

    /**
     * Handles one filename per call and continues from the server callback, so moves run strictly
     * one after another. Trace with current [a,b,c] and wanted [c,a,b]: c has opos 2 and npos 0,
     * so a request with 3 and 1, then current becomes [c,b,a]; a has opos 2 and npos 1, so a
     * request with 3 and 2, giving [c,a,b]; b sits at 2 in both lists, so no request.
     */
    private void submitPhotoPositions() {
        if (imagepositions.isEmpty()) {
            finishSaving();
            return;
        }

        String s = imagepositions.remove(0);

        // Filenames missing from the current order (opos -1) are skipped without a server call.
        int opos = currentimagepositions.indexOf(s);
        if (opos > -1) {
            int npos = newimagepositions.indexOf(s);
            if (npos != opos) {
                final ProgressDialog dlg = showProgress("");

                Log.d("grid", "move image " + opos + " to " + npos);
                // Positions are sent 1-based, hence the +1 on both indexes.
                Api.imagePosition(bike, opos + 1, npos + 1, new Callback() {
                    @Override
                    public void onResponse(Call call, Response response) {
                        // The local list changes only after the response, so the next index lookup
                        // sees the order after this move.
                        Collections.swap(currentimagepositions, opos, npos);
                        dlg.cancel();
                        submitPhotoPositions();
                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {
                        // On failure the chain stops here and finishSaving is never reached.
                        dlg.cancel();
                        showNetworkError();
                    }
                });
            } else {
                submitPhotoPositions();
            }
        } else {
            submitPhotoPositions();
        }
    }

    private void finishSaving() {

        // A new listing gets a dialog that cannot be cancelled, offering the two activation links
        // or continuing; an edited listing gets a plain confirmation that closes this screen.
        if (wasnew) {
            // show activation links
            AlertDialog dlg = new AlertDialog.Builder(this)
                .setTitle(R.string.newbike3_maximize_title)
                .setItems(new String[]{
                        getString(R.string.newbike3_maximize_printlink),
                        getString(R.string.newbike3_maximize_premiumlink)
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Index 0 is the print link and any other index the premium link; both
                        // then move on to the detail screen.
                        if (which == 0) {
                            Analytics.editSelectPrint(bike.id == 0);
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(savedBike.printActivationUrl)));
                        } else {
                            Analytics.editSelectPremium(bike.id == 0);
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(savedBike.premiumActivationUrl)));
                        }

                        continueToDetail();
                    }
                })
                .setNeutralButton(R.string.newbike3_maximize_continuebtn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        continueToDetail();
                    }
                })
                .setCancelable(false)
                .create();
            dlg.show();
            // Called after show(), when the dialog's views exist.
            customizeAlertDialog(dlg);

        } else {
            // show alert
            showAlert(getString(R.string.newbike3_final_title), getString(R.string.newbike3_final_message), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    finish();
                }
            });
        }
    }

    /**
     * Uploads the first entry of addPhotos, removes it only after a response without an error
     * body, then calls itself again; once the list is empty it moves on to reordering. After an
     * error body or a network failure the remaining photos stay in addPhotos and the chain stops.
     */
    private void submitPhoto() {
        if (bike.addPhotos.isEmpty()) {
            submitPhotoPositions();
            return;
        }
        final ProgressDialog dlg = showProgress("");
        Api.postImage(bike, bike.addPhotos.get(0), new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                dlg.cancel();
                // success
                if (response.errorBody() == null) {
                    bike.addPhotos.remove(0);
                    submitPhoto();
                } else {
                    // error
                    showErrorMessage(response.errorBody());
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                dlg.cancel();
                showNetworkError();
            }
        });
    }

    /**
     * Opens the detail screen with a one-item list passed through the static
     * DetailActivity.openWithBikes, then finishes so this screen closes behind it.
     */
    private void continueToDetail() {
        // continue to detail page
        Intent detailIntent = new Intent(this, DetailActivity.class);
        SimpleBike sb = new SimpleBike();
        sb.bikeId = bike.id;
        // Uses the first saved image URL, or null when the saved bike's list is null or empty.
        sb.imageUrl = (savedBike.imageUrls != null && !savedBike.imageUrls.isEmpty() ? savedBike.imageUrls.get(0) : null);
        sb.infoText3 = String.valueOf(bike.price);
        // Brand and model, or an empty string when brandName is null.
        sb.infoText1 = (bike.brandName != null ? bike.brandName + " " + bike.modelName : "");
        ArrayList<SimpleBike> sbl = new ArrayList<SimpleBike>();
        sbl.add(sb);
        DetailActivity.openWithBikes = sbl;
        // Forwards wasnew to the detail screen.
        detailIntent.putExtra("wasnew", wasnew);
        startActivity(detailIntent);
        finish();
    }
}
