/*
 * Shows one bike's data as four titled sections of label/value rows inside a scroll view, with
 * header tabs whose underline follows the section near the middle of the screen. onCreate gives
 * each list an empty adapter, then, if the static withBike slot holds a bike, takes it and lets
 * loadData build the four row lists and hide later sections that end up empty. Some rows need
 * names from reference data, so loadData sends requests whose success callbacks append to the same
 * lists and rebind or refresh them. Scroll events call updateBar, which reads section positions to
 * place the underline, and header taps scroll to a section.
 */
package com.pelmeren.marketplace;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.pelmeren.marketplace.api.Api;
import com.pelmeren.marketplace.api.PelnoVelAPI;
import com.pelmeren.marketplace.support.Analytics;
import com.pelmeren.marketplace.support.BoldTextview;
import com.pelmeren.marketplace.support.MyActivity;
import com.pelmeren.marketplace.support.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import net.pelnovel.client.AsyncResult;

public class BikeDetailTextActivity extends MyActivity {

    /**
     * One list per section; each gets a vertical LinearLayoutManager, a divider and an empty
     * adapter in onCreate, and loadData later replaces the adapter with one over the built rows.
     */
    @BindView(R.id.bike_state_recycler) RecyclerView stRecycler;
    @BindView(R.id.bike_motor_recycler) RecyclerView moRecycler;
    @BindView(R.id.bike_equipment_recycler) RecyclerView eqRecycler;
    @BindView(R.id.bike_detail_recycler) RecyclerView dtRecycler;

    /**
     * Section containers: updateBar reads their position on screen to move the underline, and
     * headerClick uses their top within their parent as a scroll target.
     */
    @BindView(R.id.detail_detail_context) LinearLayout detailContext;
    @BindView(R.id.state_context) LinearLayout stateContext;
    @BindView(R.id.motor_context) LinearLayout motorContext;
    @BindView(R.id.equipment_context) LinearLayout equipmentContext;
    /**
     * The first section is located through its title view rather than its container, so detailY is
     * the title's screen top while detailContext supplies the height.
     */
    @BindView(R.id.detail_detail_title) BoldTextview detailTitle;

    /**
     * Underlines under the four header tabs; each branch of updateBar makes one of them VISIBLE
     * and sets the other three GONE.
     */
    @BindView(R.id.detail_line) View detailLine;
    @BindView(R.id.state_line) View stateLine;
    @BindView(R.id.motor_line) View motorLine;
    @BindView(R.id.equipment_line) View equipmentLine;

    /**
     * Filled from the "description" intent extra, not from the bike object.
     */
    @BindView(R.id.detail_text_text) TextView description;

    @BindView(R.id.detail_scroll) NestedScrollView scrollView;

    /**
     * Header tabs; headerClick matches the tapped view against these by identity, and loadData
     * makes the motor, equipment and state tabs copy their section's visibility.
     */
    @BindView(R.id.header_detail_context) LinearLayout headerDetailContext;
    @BindView(R.id.header_state_context) LinearLayout headerStateContext;
    @BindView(R.id.header_motor_context) LinearLayout headerMotorContext;
    @BindView(R.id.header_equipment_context) LinearLayout headerEquipmentContext;

    /**
     * Row lists built by loadData; the second and fourth are also appended to by the reference
     * lookups in their success callbacks, which run after loadData has bound them.
     */
    ArrayList<StringPair> firstBlock;
    ArrayList<StringPair> secondBlock;
    ArrayList<StringPair> thirdBlock;
    ArrayList<StringPair> fourthBlock;

    /**
     * Last scroll offset seen by BikeDetailScrollListener, which compares against it to tell the
     * direction and then overwrites it.
     */
    int prevScrollY = 0;

    private static final int yIndex = 1;
    private boolean scrollingDown;

    /**
     * Screen y of each section's top, recomputed at the start of every updateBar call and only
     * read within that call.
     */
    private int detailY;
    private int motorY;
    private int equipmentY;
    private int stateY;

    /**
     * Full display height in pixels, set in onCreate; updateBar compares section positions with
     * half of it.
     */
    private int height = 0;

    /**
     * Lets the analytics scroll event fire only once per activity instance.
     */
    private boolean isFirstScroll = true;

    /**
     * Handoff slot: onCreate moves a non-null value into bike and clears the slot, so one creation
     * uses it and a later creation finds null unless it is set again.
     */
    public static PelnoVelAPI.BikeDetail withBike;
    /**
     * Bike read by loadData and by the color callback; stays null when no handoff value was
     * present, and then loadData and the lookups do not run.
     */
    private PelnoVelAPI.BikeDetail bike;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bike_detail_text);

        fixTabbar();

        getSupportActionBar().hide();

        // Every list gets its manager, divider and an empty adapter up front, so all four can lay
        // out even when no bike data arrives.
        eqRecycler.setLayoutManager(new LinearLayoutManager(this));
        stRecycler.setLayoutManager(new LinearLayoutManager(this));
        moRecycler.setLayoutManager(new LinearLayoutManager(this));
        dtRecycler.setLayoutManager(new LinearLayoutManager(this));

        dtRecycler.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        moRecycler.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        stRecycler.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        eqRecycler.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        eqRecycler.setAdapter(new DetailTextItemAdapter(new ArrayList<StringPair>()));
        stRecycler.setAdapter(new DetailTextItemAdapter(new ArrayList<StringPair>()));
        moRecycler.setAdapter(new DetailTextItemAdapter(new ArrayList<StringPair>()));
        dtRecycler.setAdapter(new DetailTextItemAdapter(new ArrayList<StringPair>()));

        // The halfway line in updateBar is half of the whole display height, not of the scroll
        // view.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        height = displayMetrics.heightPixels;

        // Passes true when newY is below oldY, that is when the scroll offset decreased; updateBar
        // receives that flag as its scrollingDown argument.
        scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {

            @Override
            public void onScrollChange(View view, int i, int newY, int i2, int oldY) {
                updateBar(newY < oldY);
            }
        });

        // loadData dereferences bike.BikeData, so bike has to be assigned before the call.
        if (withBike != null) {
            bike = withBike;
            withBike = null;
            loadData();
        }

        // The description is shown whether or not bike data was handed over.
        description.setVisibility(View.VISIBLE);
        description.setText(getIntent().getStringExtra("description"));
    }

    /**
     * Marks one section by comparing section positions on screen with the halfway line, height /
     * 2. With the flag false, the state, equipment and motor tops are tested in that order and the
     * first visible one above the line wins, else detail; with the flag true, the detail, motor
     * and equipment bottoms are tested in that order and the first still below the line wins, else
     * state.
     */
    public void updateBar(boolean scrollingDown) {

        if (isFirstScroll) {
            isFirstScroll = false;
            Analytics.detailTextScroll();
        }

        // One buffer reused for all four views; getLocationOnScreen writes x to index 0 and y to
        // index 1, and only y is kept.
        int[] location = new int[2];

        motorContext.getLocationOnScreen(location);
        motorY = location[1];
        equipmentContext.getLocationOnScreen(location);
        equipmentY = location[1];
        stateContext.getLocationOnScreen(location);
        stateY = location[1];
        detailTitle.getLocationOnScreen(location);
        detailY = location[1];

        // Example with height 2000, halfway 1000: stateY 1400, equipmentY 700 and motorY 200, all
        // visible, mark equipment, because state is not above 1000 but equipment, tested next, is.
        // A hidden section is skipped even if its position qualifies.
        if (!scrollingDown) {

            if (stateY < height / 2 && stateContext.getVisibility() == View.VISIBLE) {
                motorLine.setVisibility(View.GONE);
                detailLine.setVisibility(View.GONE);
                stateLine.setVisibility(View.VISIBLE);
                equipmentLine.setVisibility(View.GONE);

            } else if (equipmentY < height / 2 && equipmentContext.getVisibility() == View.VISIBLE) {
                motorLine.setVisibility(View.GONE);
                detailLine.setVisibility(View.GONE);
                stateLine.setVisibility(View.GONE);
                equipmentLine.setVisibility(View.VISIBLE);

            } else if (motorY < height / 2 && motorContext.getVisibility() == View.VISIBLE) {
                motorLine.setVisibility(View.VISIBLE);
                detailLine.setVisibility(View.GONE);
                stateLine.setVisibility(View.GONE);
                equipmentLine.setVisibility(View.GONE);

            } else {
                motorLine.setVisibility(View.GONE);
                detailLine.setVisibility(View.VISIBLE);
                stateLine.setVisibility(View.GONE);
                equipmentLine.setVisibility(View.GONE);
            }

        } else {

            // A section's bottom is its screen top plus its measured height. Example with height
            // 2000: detailY -300 plus a detail height of 1000 is 700, not past 1000, so motor is
            // tried; motorY 600 plus 500 is 1100, so motor is marked. The detail test has no
            // visibility condition.
            if (detailY + detailContext.getMeasuredHeight() > height / 2) {
                motorLine.setVisibility(View.GONE);
                detailLine.setVisibility(View.VISIBLE);
                stateLine.setVisibility(View.GONE);
                equipmentLine.setVisibility(View.GONE);

            } else if (motorY + motorContext.getMeasuredHeight() > height / 2 && motorContext.getVisibility() == View.VISIBLE) {
                motorLine.setVisibility(View.VISIBLE);
                detailLine.setVisibility(View.GONE);
                stateLine.setVisibility(View.GONE);
                equipmentLine.setVisibility(View.GONE);

            } else if (equipmentY + equipmentContext.getMeasuredHeight() > height / 2 && equipmentContext.getVisibility() == View.VISIBLE) {
                motorLine.setVisibility(View.GONE);
                detailLine.setVisibility(View.GONE);
                stateLine.setVisibility(View.GONE);
                equipmentLine.setVisibility(View.VISIBLE);

            } else {
                motorLine.setVisibility(View.GONE);
                detailLine.setVisibility(View.GONE);
                stateLine.setVisibility(View.VISIBLE);
                equipmentLine.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds the four row lists from bike.BikeData in a fixed order, skipping null fields and, for
     * Boolean flags, false ones, so every flag row reads "ja". Each block is bound to its list
     * with a new adapter right after it is built, and the last three blocks set their section and
     * header visibility from whether the list is empty at that moment. bike must be non-null.
     */
    private void loadData() {

        String ERSTEZULASSUNG = "Erstzulassung";
        String KMSTAND = "KM-Stand";
        String GARANTIE = "Garantie";
        String ANZAHL_VORBESITZER = "Anzahl Vorbesitzer";
        String PROBEFAHRT_MÖGLICH = "Probefahrt möglich";
        String UMGEBAUT_ALS = "Umgebaut als";

        firstBlock = new ArrayList<>();

        PelnoVelAPI.Bike b = bike.BikeData;

        // The month is only used together with a year: month 3 and year 2015 give "3/2015", a year
        // alone gives "2015", and a month without a year adds no row.
        if (b.FirstRegistrationYear != null) {
            if (b.FirstRegistrationMonth != null) {
                firstBlock.add(new StringPair(ERSTEZULASSUNG, b.FirstRegistrationMonth.toString() + "/" + b.FirstRegistrationYear));
            } else {
                firstBlock.add(new StringPair(ERSTEZULASSUNG, b.FirstRegistrationYear.toString()));
            }
        }
        // Api.getNumberFormat formats the count; " km" is appended with a leading space here,
        // unlike the later "km" units.
        if (b.Kilometers != null) {
            firstBlock.add(new StringPair(KMSTAND, Api.getNumberFormat().format(b.Kilometers) + " km"));
        }
        if (b.HasWarranty != null) {
            if (b.HasWarranty) {
                firstBlock.add(new StringPair(GARANTIE, getYesNo(b.HasWarranty)));
            }
        }
        if (b.NumberOfPreowners != null) {
            firstBlock.add(new StringPair(ANZAHL_VORBESITZER, b.NumberOfPreowners.toString()));
        }
        if (b.IsTestDrivePossible != null) {
            if (b.IsTestDrivePossible) {
                firstBlock.add(new StringPair(PROBEFAHRT_MÖGLICH, getYesNo(b.IsTestDrivePossible)));
            }
        }
        // Every entry is followed by a newline, the last one included, so ["A", "B"] becomes
        // "A\nB\n"; an empty list adds no row.
        if (b.RebuiltAs != null) {
            if (!b.RebuiltAs.isEmpty()) {

                StringBuilder uabsText = new StringBuilder();

                for (String uabs : b.RebuiltAs) {
                    uabsText.append(uabs + "\n");
                }
                firstBlock.add(new StringPair(UMGEBAUT_ALS, uabsText.toString()));
            }
        }

        // The first section has no visibility toggle and stays visible even with no rows.
        dtRecycler.setAdapter(new DetailTextItemAdapter(firstBlock));

        String HUBRAUM = "Hubraum";
        String LEISTUNG = "Leistung";
        String MAX_BAUARTGESCHWINDIGKEIT = "Max. Bauartgeschwindigkeit";
        String REICHWEITE = "Reichweite";
        String AKKULEISTUNG = "Akkuleistung";
        String AKKU_ENTNEHMBAR = "Akku entnehmbar";
        String VERBRAUCH_INNERORTS = "Verbrauch Innerorts";
        String VERBRAUCH_AUSSERORTS = "Verbrauch Außerorts";
        String VERBRAUCH_KOMBINIERT = "Verbrauch Kombiniert";
        String CO2_EMISSIONEN = "CO2-Emission";

        secondBlock = new ArrayList<>();

        if (b.CubicCapacity != null) {
            secondBlock.add(new StringPair(HUBRAUM, Api.getNumberFormat().format(b.CubicCapacity) + "ccm"));
        }

        // Power needs both values; if either is null no power row is added.
        if (b.PowerHp != null && b.PowerKW != null) {
            secondBlock.add(new StringPair(LEISTUNG, Api.getNumberFormat().format(b.PowerHp) + " PS / " + Api.getNumberFormat().format(b.PowerKW) + " kW"));
        }
        // Each of these four sends a reference-data request and appends its row in the success
        // callback, so these rows land wherever secondBlock ends when each callback runs rather
        // than at this point in the order.
        if (b.EngineTypeId != null) {
            getEngineType(b.EngineTypeId);
        }
        if (b.FuelTypeId != null) {
            getFuelType(b.FuelTypeId);
        }
        if (b.DriveTypeId != null) {
            getDriveType(b.DriveTypeId);
        }

        if (b.TransmissionTypeId != null) {
            getTransmissionType(b.TransmissionTypeId);
        }

        if (b.MaximumDesignSpeed != null) {
            secondBlock.add(new StringPair(MAX_BAUARTGESCHWINDIGKEIT, b.MaximumDesignSpeed.toString() + "km/h"));
        }
        if (b.ReachInKilometers != null) {
            secondBlock.add(new StringPair(REICHWEITE, Api.getNumberFormat().format(b.ReachInKilometers) + "km"));
        }
        // Both values are needed; 14 and 36 give "14 Ah 36 V".
        if (b.BatteryPerformanceInAmpereHours != null && b.BatteryPerformanceInVolt != null) {
            secondBlock.add(new StringPair(AKKULEISTUNG, b.BatteryPerformanceInAmpereHours + " Ah " + b.BatteryPerformanceInVolt + " V"));
        }
        if (b.IsBatteryRemovable != null) {
            if (b.IsBatteryRemovable) {
                secondBlock.add(new StringPair(AKKU_ENTNEHMBAR, getYesNo(b.IsBatteryRemovable)));
            }
        }

        // String.format uses the default locale, so 4.5 gives "4.50 l/100km" or "4,50 l/100km"
        // depending on it; the same holds for the next three rows.
        if (b.ConsumptionInTown != null) {
            secondBlock.add(new StringPair(VERBRAUCH_INNERORTS, String.format("%.2f l/100km", b.ConsumptionInTown.doubleValue())));
        }
        if (b.ConsumptionOutOfTown != null) {
            secondBlock.add(new StringPair(VERBRAUCH_AUSSERORTS, String.format("%.2f l/100km", b.ConsumptionOutOfTown.doubleValue())));
        }
        if (b.ConsumptionCombined != null) {
            secondBlock.add(new StringPair(VERBRAUCH_KOMBINIERT, String.format("%.2f l/100km", b.ConsumptionCombined.doubleValue())));
        }
        if (b.CO2EmissionCombined != null) {
            secondBlock.add(new StringPair(CO2_EMISSIONEN, String.format("%.2f g/km", b.CO2EmissionCombined.doubleValue())));
        }

        // Visibility is decided from the rows present now; the reference callbacks append to
        // secondBlock without touching it.
        motorContext.setVisibility(secondBlock.isEmpty() ? View.GONE : View.VISIBLE);
        headerMotorContext.setVisibility(motorContext.getVisibility());

        moRecycler.setAdapter(new DetailTextItemAdapter(secondBlock));

        String BERGANFAHRHILFE = "Berganfahrhile";
        String E_STARTER = "E-Starter";
        String GRIFFHEIZUNG = "Griffheizung";
        String KURVENLICHT = "Kurvenlicht";
        String KOFFERTOPCASE = "Koffer / Topcase";
        String SCHEIBEWINDSCHILD = "Scheibe / Windschild";

        thirdBlock = new ArrayList<>();

        // Each equipment flag adds one row only when true; the order of these checks is the order
        // of the rows.
        if (b.HasAbs != null) {
            if (b.HasAbs) {
                thirdBlock.add(new StringPair("ABS", getYesNo(b.HasAbs)));
            }
        }
        if (b.HasHillStartAssist != null) {
            if (b.HasHillStartAssist) {
                thirdBlock.add(new StringPair(BERGANFAHRHILFE, getYesNo(b.HasHillStartAssist)));
            }
        }
        if (b.HasESP != null) {
            if (b.HasESP) {
                thirdBlock.add(new StringPair("ESP", getYesNo(b.HasESP)));
            }
        }
        if (b.HasEStarter != null) {
            if (b.HasEStarter) {
                thirdBlock.add(new StringPair(E_STARTER, getYesNo(b.HasEStarter)));
            }
        }
        if (b.HasHeatedHandle != null) {
            if (b.HasHeatedHandle) {
                thirdBlock.add(new StringPair(GRIFFHEIZUNG, getYesNo(b.HasHeatedHandle)));
            }
        }
        if (b.HasCatalysator != null) {
            if (b.HasCatalysator) {
                thirdBlock.add(new StringPair("Katalysator", getYesNo(b.HasCatalysator)));
            }
        }
        if (b.HasKickstarter != null) {
            if (b.HasKickstarter) {
                thirdBlock.add(new StringPair("Kickstarter", getYesNo(b.HasKickstarter)));
            }
        }
        if (b.HasSuitcaseTopcase != null) {
            if (b.HasSuitcaseTopcase) {
                thirdBlock.add(new StringPair(KOFFERTOPCASE, getYesNo(b.HasSuitcaseTopcase)));
            }
        }
        if (b.HasAdaptiveHeadlights != null) {
            if (b.HasAdaptiveHeadlights) {
                thirdBlock.add(new StringPair(KURVENLICHT, getYesNo(b.HasAdaptiveHeadlights)));
            }
        }
        if (b.HasCurveABS != null) {
            if (b.HasCurveABS) {
                thirdBlock.add(new StringPair("Kurven-ABS", getYesNo(b.HasCurveABS)));
            }
        }
        if (b.HasLEDLights != null) {
            if (b.HasLEDLights) {
                thirdBlock.add(new StringPair("LED-Scheinwerfer", getYesNo(b.HasLEDLights)));
            }
        }
        if (b.HasNavigationsSystem != null) {
            if (b.HasNavigationsSystem) {
                thirdBlock.add(new StringPair("Navigationssystem", getYesNo(b.HasNavigationsSystem)));
            }
        }
        if (b.HasFogLight != null) {
            if (b.HasFogLight) {
                thirdBlock.add(new StringPair("Nebelscheinwerfer", getYesNo(b.HasFogLight)));
            }
        }
        if (b.HasAutomaticSwitch != null) {
            if (b.HasAutomaticSwitch) {
                thirdBlock.add(new StringPair("Schaltautomat", getYesNo(b.HasAutomaticSwitch)));
            }
        }
        if (b.HasShieldOrWindshield != null) {
            if (b.HasShieldOrWindshield) {
                thirdBlock.add(new StringPair(SCHEIBEWINDSCHILD, getYesNo(b.HasShieldOrWindshield)));
            }
        }
        if (b.HasHeatedSeats != null) {
            if (b.HasHeatedSeats) {
                thirdBlock.add(new StringPair("Sitzheizung", getYesNo(b.HasHeatedSeats)));
            }
        }
        if (b.HasSportSuspension != null) {
            if (b.HasSportSuspension) {
                thirdBlock.add(new StringPair("Sportfahrwerk", getYesNo(b.HasSportSuspension)));
            }
        }
        if (b.HasStartStopAutomatic != null) {
            if (b.HasStartStopAutomatic) {
                thirdBlock.add(new StringPair("Start/Stop Automatik", getYesNo(b.HasStartStopAutomatic)));
            }
        }

        if (b.HasFallBow != null) {
            if (b.HasFallBow) {
                thirdBlock.add(new StringPair("Sturzbügel", getYesNo(b.HasFallBow)));
            }
        }

        if (b.HasDaytimeRunningLight != null) {
            if (b.HasDaytimeRunningLight) {
                thirdBlock.add(new StringPair("Tagfahrlicht", getYesNo(b.HasDaytimeRunningLight)));
            }
        }
        if (b.HasLEDDaylightSavingLight != null) {
            if (b.HasLEDDaylightSavingLight) {
                thirdBlock.add(new StringPair("Tagfahrlicht LED", getYesNo(b.HasLEDDaylightSavingLight)));
            }
        }
        if (b.HasCruiseControl != null) {
            if (b.HasCruiseControl) {
                thirdBlock.add(new StringPair("Tempomat", getYesNo(b.HasCruiseControl)));
            }
        }
        if (b.HasTFTDisplay != null) {
            if (b.HasTFTDisplay) {
                thirdBlock.add(new StringPair("TFT-Display", getYesNo(b.HasTFTDisplay)));
            }
        }
        if (b.HasTractionControl != null) {
            if (b.HasTractionControl) {
                thirdBlock.add(new StringPair("Traktionskontrolle", getYesNo(b.HasTractionControl)));
            }
        }
        if (b.HasCovering != null) {
            if (b.HasCovering) {
                thirdBlock.add(new StringPair("Verkleidung", getYesNo(b.HasCovering)));
            }
        }

        if (b.HasXenonHeadlights != null) {
            if (b.HasXenonHeadlights) {
                thirdBlock.add(new StringPair("Xenon-Scheinwerfer", getYesNo(b.HasXenonHeadlights)));
            }
        }

        // A bike with no true equipment flag hides both the section and its header tab.
        equipmentContext.setVisibility(thirdBlock.isEmpty() ? View.GONE : View.VISIBLE);
        headerEquipmentContext.setVisibility(equipmentContext.getVisibility());

        eqRecycler.setAdapter(new DetailTextItemAdapter(thirdBlock));

        String BESCHAEDIGT = "Beschädigt";
        String SCHECKHEFTGEPFLEGT = "Scheckheftgepflegt";
        String NAECHSTE_ASU = "Nächste ASU";
        String FARBE = "Farbe";

        fourthBlock = new ArrayList<>();

        // These rows use a literal "ja" instead of getYesNo, which gives the same text for a true
        // flag.
        if (b.IsDamaged != null) {
            if (b.IsDamaged) {
                fourthBlock.add(new StringPair(BESCHAEDIGT, "ja"));
            }
        }
        if (b.HasFullServiceHistory != null) {
            if (b.HasFullServiceHistory) {
                fourthBlock.add(new StringPair(SCHECKHEFTGEPFLEGT, "ja"));
            }
        }

        if (b.HasNewInspection != null) {
            if (b.HasNewInspection) {
                fourthBlock.add(new StringPair("Haupt- und Abgascheck NEU ", "ja"));
            }
        }

        // One current time serves the inspection check; the pattern prints two-digit day and month
        // and a four-digit year, separated by dots, in the default time zone.
        Date now = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");

        if (b.NextGeneralInspectionDate != null) {
            // A date already in the past is labelled "Letzte HU", otherwise "Nächste HU"; the date
            // itself is shown either way.
            String nextHU = b.NextGeneralInspectionDate.before(now) ? "Letzte HU" : "Nächste HU";
            fourthBlock.add(new StringPair(nextHU, dateFormat.format(b.NextGeneralInspectionDate)));
        }
        if (b.NextExhaustInspectionDate != null) {
            fourthBlock.add(new StringPair(NAECHSTE_ASU, dateFormat.format(b.NextExhaustInspectionDate)));
        }

        // A non-empty manufacturer color name wins; only without one is the color id looked up,
        // and that row arrives through getColorType, which also recomputes the visibility.
        if (b.ColorManufacturerName != null && !b.ColorManufacturerName.isEmpty()) {
            fourthBlock.add(new StringPair(FARBE, b.ColorManufacturerName));

        } else {
            if (b.ColorId != null) {
                getColorType(b.ColorId);
            }
        }

        // Visibility here counts only the rows present now, so a section whose sole row is the
        // looked-up color starts hidden until that callback runs.
        stateContext.setVisibility(fourthBlock.isEmpty() ? View.GONE : View.VISIBLE);

        headerStateContext.setVisibility(stateContext.getVisibility());

        stRecycler.setAdapter(new DetailTextItemAdapter(fourthBlock));
    }
    /**
     * Requests transmission type names in Api.langaugeId, appends the first entry whose Id equals
     * typeID as a "Getriebe" row, then rebinds the motor list with a new adapter over the same
     * secondBlock; with no matching entry nothing changes.
     */
    private void getTransmissionType(final int typeID) {

        PelnoVelAPI.ReferenceDataTransmissionTypesGet req = new PelnoVelAPI.ReferenceDataTransmissionTypesGet();
        req.LanguageId = Api.langaugeId;

        Api.send(req, new AsyncResult<PelnoVelAPI.ReferenceDataTransmissionTypesGetResponse>() {

            @Override
            public void success(PelnoVelAPI.ReferenceDataTransmissionTypesGetResponse response) {
                super.success(response);

                for (PelnoVelAPI.NameAndId nameAndId : response.TransmissionTypes) {
                    if (nameAndId.Id != typeID) continue;
                    secondBlock.add(new StringPair("Getriebe", nameAndId.Name));
                    moRecycler.setAdapter(new DetailTextItemAdapter(secondBlock));
                    break;
                }
            }
        });
    }
    /**
     * Requests the color names and, for each entry whose Id matches, appends a "Farbe" row, adding
     * a second "metallic" line when IsColorMetalic is true.
     */
    private void getColorType(final int typeID) {

        PelnoVelAPI.ReferenceDataColorsGet req = new PelnoVelAPI.ReferenceDataColorsGet();
        req.LanguageId = Api.langaugeId;

        Api.send(req, new AsyncResult<PelnoVelAPI.ReferenceDataColorsGetResponse>() {

            @Override
            public void success(PelnoVelAPI.ReferenceDataColorsGetResponse response) {
                super.success(response);

                for (PelnoVelAPI.NameAndId nameAndId : response.Colors) {

                    if (nameAndId.Id != typeID) continue;
                    String colorName = nameAndId.Name;

                    // bike is read when the callback runs, so it has to still be set then.
                    if (bike.BikeData.IsColorMetalic != null) {
                        if (bike.BikeData.IsColorMetalic) {
                            colorName += "\nmetallic";
                        }
                    }

                    fourthBlock.add(new StringPair("Farbe", colorName));
                    // This row may be the section's first, so section and header visibility are
                    // recomputed after adding it.
                    stateContext.setVisibility(fourthBlock.isEmpty() ? View.GONE : View.VISIBLE);
                    headerStateContext.setVisibility(stateContext.getVisibility());
                    // The list's adapter is the one loadData built over fourthBlock itself, so
                    // notifying it shows the appended row without a new adapter.
                    stRecycler.getAdapter().notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Same pattern as the transmission lookup, adding an "Antrieb" row from the drive type names.
     */
    private void getDriveType(final int typeID) {

        PelnoVelAPI.ReferenceDataDriveTypesGet req = new PelnoVelAPI.ReferenceDataDriveTypesGet();
        req.LanguageId = Api.langaugeId;

        Api.send(req, new AsyncResult<PelnoVelAPI.ReferenceDataDriveTypesGetResponse>() {

            @Override
            public void success(PelnoVelAPI.ReferenceDataDriveTypesGetResponse response) {
                super.success(response);

                for (PelnoVelAPI.NameAndId nameAndId : response.DriveTypes) {
                    if (nameAndId.Id != typeID) continue;
                    secondBlock.add(new StringPair("Antrieb", nameAndId.Name));
                    moRecycler.setAdapter(new DetailTextItemAdapter(secondBlock));
                    break;
                }
            }
        });
    }

    /**
     * Same pattern, adding a "Kraftstoff" row from the fuel type names.
     */
    private void getFuelType(final int typeID) {

        PelnoVelAPI.ReferenceDataFuelTypesGet req = new PelnoVelAPI.ReferenceDataFuelTypesGet();
        req.LanguageId = Api.langaugeId;

        Api.send(req, new AsyncResult<PelnoVelAPI.ReferenceDataFuelTypesGetResponse>() {

            @Override
            public void success(PelnoVelAPI.ReferenceDataFuelTypesGetResponse response) {
                super.success(response);

                for (PelnoVelAPI.NameAndId nameAndId : response.FuelTypes) {
                    if (nameAndId.Id != typeID) continue;
                    secondBlock.add(new StringPair("Kraftstoff", nameAndId.Name));
                    moRecycler.setAdapter(new DetailTextItemAdapter(secondBlock));
                    break;
                }
            }
        });
    }

    /**
     * Same pattern, adding a "Motor" row from the engine type names.
     */
    private void getEngineType(final int typeID) {

        PelnoVelAPI.ReferenceDataEngineTypesGet req = new PelnoVelAPI.ReferenceDataEngineTypesGet();
        req.LanguageId = Api.langaugeId;

        Api.send(req, new AsyncResult<PelnoVelAPI.ReferenceDataEngineTypesGetResponse>() {

            @Override
            public void success(PelnoVelAPI.ReferenceDataEngineTypesGetResponse response) {
                for (PelnoVelAPI.NameAndId nameAndId : response.EngineTypes) {
                    if (nameAndId.Id != typeID) continue;
                    secondBlock.add(new StringPair("Motor", nameAndId.Name));
                    moRecycler.setAdapter(new DetailTextItemAdapter(secondBlock));
                    break;
                }
            }
        });
    }

    /**
     * Scrolls to the tapped header's section; getTop is measured within the container's parent,
     * not the screen, and the detail header or any unmatched view scrolls to 0.
     */
    public void headerClick(View header) {

        int y =  0;

        if (header == headerDetailContext) {
            y =  0;

        } else if (header == headerMotorContext) {
            y = motorContext.getTop();

        } else if (header == headerEquipmentContext) {
            y = equipmentContext.getTop();

        } else if (header == headerStateContext) {
            y = stateContext.getTop();

        }

        scrollView.smoothScrollTo(0, y);
    }

    /**
     * Unboxes b, so a null argument would throw; every caller passes a flag it has already checked
     * for null.
     */
    private String getYesNo(Boolean b) {
        return b ? "ja" : "nein";
    }

    /**
     * Shows StringPair rows as label and value, and keeps the list it was given rather than a
     * copy, so rows appended to that list appear after notifyDataSetChanged or a rebind.
     */
    public class DetailTextItemAdapter extends RecyclerView.Adapter<DetailTextItemAdapter.DetailTextItemViewHolder> {

        ArrayList<StringPair> items;

        public class DetailTextItemViewHolder extends RecyclerView.ViewHolder {

            public android.widget.TextView label, value;

            public DetailTextItemViewHolder(View v) {
                super(v);
                // Both text views are looked up once per holder, so binding only sets text.
                label = (android.widget.TextView)v.findViewById(R.id.detail_item_label);
                value = (android.widget.TextView)v.findViewById(R.id.detail_item_value);
            }
        }

        private DetailTextItemAdapter(ArrayList<StringPair> items) {
            this.items = items;
        }

        @Override
        public DetailTextItemAdapter.DetailTextItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // Inflated against the parent for its layout params but not attached, because
            // RecyclerView attaches item views itself.
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.detail_bike_item, parent, false);

            DetailTextItemAdapter.DetailTextItemViewHolder vh = new DetailTextItemAdapter.DetailTextItemViewHolder(itemView);
            return vh;
        }

        @Override
        public void onBindViewHolder(DetailTextItemAdapter.DetailTextItemViewHolder holder, int position) {
            // s1 becomes the label and s2 the value.
            StringPair item = items.get(position);
            holder.label.setText(item.s1);
            holder.value.setText(item.s2);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * One row: s1 is shown as the label and s2 as the value. As a non-static inner class, each
     * pair holds a reference to the activity.
     */
    public class StringPair {
        public String s1, s2;

        public StringPair(String s1, String s2) {
            this.s1 = s1;
            this.s2 = s2;
        }
    }

    /**
     * Takes a View so it can serve as a click handler; it ends this activity.
     */
    public void onCloseClick(View view) {
        finish();
    }

}
