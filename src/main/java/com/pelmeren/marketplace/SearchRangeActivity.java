/*
 * Lets the user pick a numeric range for one search filter, using two number pickers and two text
 * fields, and then writes the chosen range back into the calling search screen. Before starting,
 * the caller hands over the filter, the search screen and a delegate through static fields. It
 * passes the range bounds and labels as intent extras. onCreate claims the static fields, builds
 * the list of picker values and wires listeners that keep the lower bound at or below the upper
 * one. rangeSubmit reads the text fields, stores the range in the search screen's maps and
 * parameters, passes them back through SearchActivity's static fields and finishes with RESULT_OK.
 */
package com.pelmeren.marketplace;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import butterknife.BindView;

import com.pelmeren.marketplace.api.PelnoVelAPI;
import com.pelmeren.marketplace.support.Analytics;
import com.pelmeren.marketplace.support.BoldTextview;
import com.pelmeren.marketplace.support.MyActivity;

import java.util.ArrayList;

public class SearchRangeActivity extends MyActivity {
    @BindView(R.id.range_text1) EditText text1;
    @BindView(R.id.range_text2) EditText text2;
    @BindView(R.id.range_picker1) NumberPicker picker1;
    @BindView(R.id.range_picker2) NumberPicker picker2;
    @BindView(R.id.filter_title) BoldTextview titleLabel;

    /**
     * Picker labels by index; step values carry the unit suffix, while the inserted selected
     * values do not.
     */
    private ArrayList<String> values;

    private String object;
    private String title;
    private int minvalue;
    private int maxvalue;
    private int step;
    private SearchActivity activity;
    private String unit = "";
    private RangeDelegate rangeDelegate;
    private PelnoVelAPI.SearchFilter filter;

    /**
     * Hand-off like withFilter: moved into rangeDelegate and cleared in onCreate.
     */
    public static RangeDelegate delegate;
    // Set by the caller before starting this activity; taken over and cleared in onCreate
    public static PelnoVelAPI.SearchFilter withFilter;
    /**
     * Search screen that rangeSubmit writes into; taken over the same way as the other static
     * fields.
     */
    public static SearchActivity withActivity;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search_range);
        super.fixTabbar();

        getSupportActionBar().hide();

        this.object = getIntent().getStringExtra("object");
        String title = getIntent().getStringExtra("title");
        titleLabel.setText(title);
        if (title != null)
            super.setTitle(title);

        // Each static hand-off is moved into an instance field and cleared, so the next launch
        // only sees what its own caller sets.
        if (delegate != null) {
            rangeDelegate = delegate;
            delegate = null;
        }
        if (withFilter != null) {
            filter = withFilter;
            withFilter = null;
        }
        if (withActivity != null) {
            activity = withActivity;
            withActivity = null;
        }
        // After a recreation (e.g. rotation) the hand-off is already cleared, so the previous
        // instance's fields are taken over
        Object[] kept = (Object[]) getLastCustomNonConfigurationInstance();
        if (kept != null) {
            rangeDelegate = (RangeDelegate) kept[0];
            filter = (PelnoVelAPI.SearchFilter) kept[1];
            activity = (SearchActivity) kept[2];
        }

        String unitExtra = getIntent().getStringExtra("unit");
        if (unitExtra != null)
            this.unit = unitExtra;
        
        // Bounds arrive as doubles and are truncated to int; without extras the range is 0 to 1,
        // and the selected bounds default to the full range.
        this.minvalue = (int)getIntent().getDoubleExtra("minvalue", 0);
        this.maxvalue = (int)getIntent().getDoubleExtra("maxvalue", 1);
        int minval = (int)getIntent().getDoubleExtra("minvalueSelected", this.minvalue);
        int maxval = (int)getIntent().getDoubleExtra("maxvalueSelected", this.maxvalue);
        this.step = getIntent().getIntExtra("step", 1);

        values = new ArrayList<>();

        int ival = this.minvalue;
        int valuerange = this.maxvalue - this.minvalue;
        // Step is a power of ten, two digits below the size of the range
        int factor = (int) Math.pow(10, Math.max(String.valueOf(valuerange).length() - 2, 0));
        this.step = factor;
        // factor is at least 5 only when the range has three or more digits (100 or more); the
        // integer division already truncates toward zero before floor runs.
        if (factor >= 5) {
            ival = (int)Math.floor(this.minvalue / factor) * this.step;
        }
        // Ranges up to 150 wide, such as years 1990 to 2024, step by 1 whatever factor is.
        if (valuerange <= 150)
            this.step = 1;
        // For 0 to 200000 the range has six digits, so factor is 10^4; the step of 10000 is halved
        // to 5000, giving 0, 5000, …, 200000.
        if (this.step >= 10000) {
            this.step /= 2;
        }
        // Example with 0 to 1000, step 100 and selected minimum 250: when num reaches 300, "250"
        // is added first, so the list reads 200, 250, 300.
        int num = ival;
        boolean added1 = false, added2 = false;
        // Insert the selected values into the list where they fall between steps
        while (num <= this.maxvalue) {
            if (!added1 && num > minval) {
                values.add(String.valueOf(minval));
                added1 = true;
            }
            else if (minval == num)
                added1 = true;
            if (!added2 && num > maxval) {
                values.add(String.valueOf(maxval));
                added2 = true;
            }
            else if (maxval == num)
                added2 = true;

            values.add(String.valueOf(num)+unit);
            num += this.step;
        }
        // A selected maximum above maxvalue is never passed by the loop, so it is appended last.
        if (!added2)
            values.add(String.valueOf(maxval));
        if (values.isEmpty())
            values.add("0");
        String[] valueStrings = new String[values.size()];
        values.toArray(valueStrings);

        picker1.setMinValue(0);
        // The displayed values must cover every index from min to max, so the highest index is the
        // list size minus one.
        picker1.setMaxValue(Math.max(values.size()-1, 0));
        picker1.setDisplayedValues(valueStrings);
        picker1.setWrapSelectorWheel(false);
        // Inserted values have no unit and step values do, so the lookup tries the bare string
        // first and then the string with the unit.
        int index1 = values.indexOf(String.valueOf(minval));
        picker1.setValue(index1 >= 0 ? index1 : values.indexOf(String.valueOf(minval) + unit));

        picker2.setMinValue(0);
        picker2.setMaxValue(Math.max(values.size()-1, 0));
        int index2 = values.indexOf(String.valueOf(maxval));
        picker2.setValue(index2 >= 0 ? index2 : values.indexOf(String.valueOf(maxval) + unit));
        picker2.setDisplayedValues(valueStrings);
        picker2.setWrapSelectorWheel(false);

        text1.setText(String.valueOf(minval));
        // The text field shows at most maxvalue, even when the selected maximum lies above it.
        text2.setText(maxval > this.maxvalue ? String.valueOf(this.maxvalue) : String.valueOf(maxval));

        picker1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // The unit suffix is stripped so the field holds only digits that intval can
                // parse; if the new minimum exceeds the maximum, the maximum field and picker
                // follow it, so the range never inverts.
                String value1 = values.get(newVal).replace(unit, "").trim();
                text1.setText(value1);
                text1.requestFocus();
                if (intval(text1) > intval(text2)) {
                    text2.setText(value1);
                    text2.setSelection(value1.length());
                    picker2.setValue(newVal);

                }
            }
        });
        picker2.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Mirror of the minimum picker: a maximum dropped below the minimum pulls the
                // minimum field and picker down with it.
                String value2 = values.get(newVal).replace(unit, "").trim();
                text2.setText(value2);
                text2.requestFocus();
                if (intval(text1) > intval(text2)) {
                    text1.setText(value2);
                    text1.setSelection(value2.length());
                    picker1.setValue(newVal);
                }
            }
        });
        // The IME send action submits the range as the submit button would.
        text2.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    rangeSubmit(text2);
                    return true;
                }
                return false;
            }
        });

        // On focus, a minimum above the current maximum is clamped down to it, with the cursor
        // placed at the end.
        text1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    int min = intval(text1);
                    int max = intval(text2);
                    if (min > max) {
                        text1.setText(String.valueOf(max));
                        text1.setSelection(String.valueOf(max).length());
                    }
                }
            }
        });
        text2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    int min = intval(text1);
                    int max = intval(text2);
                    if (max < min) {
                        text2.setText(String.valueOf(min));
                        text2.setSelection(String.valueOf(min).length());
                    }
                }
            }
        });
    }

    /**
     * Empty or non-numeric text, including decimals, yields 0, so the comparisons treat such a
     * field as zero.
     */
    int intval(TextView text) {
        int val = 0;
        String str = text.getText().toString();
        if (!str.isEmpty()) {
            try {
                val = Integer.valueOf(str);
            }
            catch (NumberFormatException ignored) {
            }
        }
        return val;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.trackScreen("Select "+titleLabel.getText().toString());
    }

    /**
     * Keeps the handed-over objects across recreation, because the static hand-off fields are
     * already cleared by then.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return new Object[]{rangeDelegate, filter, activity};
    }

    public void rangeSubmit(View view) {
        // This local shadows the field: the result uses the filter's Unit with a leading space,
        // such as " km", not the intent extra.
        String unit = "";

        int val1 = intval(text1);
        int val2 = intval(text2);
        // When submitted from the maximum field, an inverted pair is fixed by lowering the minimum
        // to the maximum, so value reads for example "300 - 300".
        if (text2.hasFocus() && val2 < val1) {
            text1.setText(String.valueOf(val2));
        }
        String value = text1.getText() + " - " + text2.getText();

        if (filter != null) {
            if (filter.Unit != null)
                unit = " " + filter.Unit;
        }

        ArrayList<String> values = new ArrayList<>();
        values.add(value);

        // Submitting needs the filter and the search screen handed over at launch. Each known
        // field name stores the text with unit in sliders and filterText, and the bare range in
        // prevParams; other names leave the screen unchanged.
        switch (filter.AssociatedFieldName) {
            case "OnlineSince":
                activity.sliders.put("OnlineSince", value + unit);
                activity.filterText.put("OnlineSince", value + unit);
                activity.prevParams.OnlineSince = value;
                break;
            case "FirstRegistrationYear":
                activity.sliders.put("FirstRegistrationYear", value + unit);
                activity.filterText.put("FirstRegistrationYear", value + unit);
                activity.prevParams.FirstRegistrationYear = value;
                break;
            case "Mileage":
                activity.prevParams.Mileage = value;
                activity.sliders.put("Mileage", value + unit);
                activity.filterText.put("Mileage", value + unit);
                break;
            case "Torque":
                activity.sliders.put("Torque", value + unit);
                activity.filterText.put("Torque", value + unit);
                activity.prevParams.Torque = value;
                break;
            case "Power":
                activity.sliders.put("Power", value + unit);
                activity.filterText.put("Power", value + unit);
                activity.prevParams.Power = value;
                break;
            case "Weight":
                activity.sliders.put("Weight", value + unit);
                activity.filterText.put("Weight", value + unit);
                activity.prevParams.Weight = value;
                break;
            case "SeatHeight":
                activity.sliders.put("SeatHeight", value + unit);
                activity.filterText.put("SeatHeight", value + unit);
                activity.prevParams.SeatHeight = value;
                break;
            case "EngineSize":
                activity.sliders.put("EngineSize", value + unit);
                activity.filterText.put("EngineSize", value + unit);
                activity.prevParams.EngineSize = value;
                break;
            case "NumberOfPreowners":
                activity.sliders.put("NumberOfPreowners", value + unit);
                activity.filterText.put("NumberOfPreowners", value + unit);
                activity.prevParams.NumberOfPreowners = value;
                break;
        }

        // Updated parameters and sliders go back through SearchActivity's static fields, while the
        // intent carries only a one-element list with the range text.
        Intent intent = new Intent();
        SearchActivity.withParams = activity.prevParams;
        SearchActivity.withSliders = activity.sliders;
        intent.putStringArrayListExtra("values", values);
        setResult(RESULT_OK, intent);
        finish();
    }

    public interface RangeDelegate {
        public void rangeResult(String range, String label, String unit);
    }
}
