/*
 * Places two NumberPickers side by side with equal weight in a plain AlertDialog, starting from
 * the values given to setDate or else today's month and year. Only OK reports a choice; Cancel and
 * back close the dialog without calling the listener.
 */
package com.pelmeren.marketplace.support;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

/**
 * Dialog picking a month (1-12) and a year; OK hands them to the listener as
 * onDateSet(null, year, month, 1). Without a date set it starts at the current month.
 */
public class MonthYearPickerDialog extends DialogFragment {
    /**
     * Lowest selectable year; the highest is always the current year, so no future year can be
     * picked.
     */
    private static final int MIN_YEAR = 1900;

    private DatePickerDialog.OnDateSetListener listener;
    private Integer month;
    private Integer year;

    public void setListener(DatePickerDialog.OnDateSetListener listener) {
        this.listener = listener;
    }

    public void setDate(Integer month, Integer year) {
        this.month = month;
        this.year = year;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar now = Calendar.getInstance();
        int maxYear = now.get(Calendar.YEAR);

        final NumberPicker monthPicker = new NumberPicker(getActivity());
        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        // Calendar.MONTH counts from 0, so the +1 turns March (2) into 3 to match the 1-12 picker.
        monthPicker.setValue(month != null ? month : now.get(Calendar.MONTH) + 1);

        final NumberPicker yearPicker = new NumberPicker(getActivity());
        yearPicker.setMinValue(MIN_YEAR);
        yearPicker.setMaxValue(maxYear);
        yearPicker.setValue(year != null ? year : maxYear);

        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.addView(monthPicker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        layout.addView(yearPicker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

        return new AlertDialog.Builder(getActivity())
                .setView(layout)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The month is passed 1-based, unlike DatePickerDialog's own 0-based
                        // month, and the day is always 1. The listener must be set before OK is
                        // tapped and must accept a null view.
                        listener.onDateSet(null, yearPicker.getValue(), monthPicker.getValue(), 1);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
