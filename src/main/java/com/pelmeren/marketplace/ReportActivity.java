/*
 * Lets the user send a free-text report about one bike. onCreate takes the bike from the static
 * withBike and shows its brand and model. doReport checks the message and posts it together with
 * the bike's id. A successful reply shows a confirmation whose button closes the screen; any other
 * reply keeps the screen open with the message still in the field.
 */
package com.pelmeren.marketplace;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelmeren.marketplace.model.Bike;
import com.pelmeren.marketplace.support.Analytics;
import com.pelmeren.marketplace.support.Api;
import com.pelmeren.marketplace.support.MyActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Reports a suspicious listing with a message (old REST `bike/{bikeId}/mark_suspicious`). The bike
 * is handed over through withBike before the activity starts.
 */
public class ReportActivity extends MyActivity {

    /**
     * Static handoff field; onCreate copies it and then clears it so a later launch does not pick
     * up a stale bike.
     */
    public static Bike withBike = null;

    private Bike bike;

    TextView bikeName;
    EditText text1;
    TextView label1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        super.fixTabbar();

        // With no bike handed over, the screen closes at once, before any view is looked up.
        bike = withBike;
        withBike = null;
        if (bike == null) {
            finish();
            return;
        }

        bikeName = findViewById(R.id.report_bikename);
        text1 = findViewById(R.id.report_text1);
        label1 = findViewById(R.id.report_label1);

        bikeName.setText(bike.brandName + " " + bike.modelName);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.trackScreen("Report");
    }

    public void doReport(View view) {
        // The message is trimmed, so text made only of spaces counts as empty: the field is marked
        // and nothing is sent.
        String message = text1.getText().toString().trim();

        setFieldErrorStatus(text1, label1, message.isEmpty());
        if (message.isEmpty()) {
            showAlert(R.string.error, R.string.report_empty_message);
            return;
        }

        final ProgressDialog dlg = showProgress("");
        Api.report(bike.id, message, new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                dlg.cancel();
                // There are three outcomes: success shows the confirmation, an error body is shown
                // as the server's message, and a failed reply without an error body is reported
                // like a network failure.
                if (response.isSuccessful()) {
                    showAlert(getString(R.string.report_sentlabel), getString(R.string.report_senttext), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                } else if (response.errorBody() != null) {
                    showErrorMessage(response.errorBody());
                } else {
                    showNetworkError();
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                dlg.cancel();
                showNetworkError();
            }
        });
    }
}
