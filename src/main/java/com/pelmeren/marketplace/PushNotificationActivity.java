/*
 * Keeps two switches in step with two server-side notification types. onCreate first asks the
 * server for both states through loadStatus, and each user tap then calls saveStatus for that
 * switch's type and logs the new state to Analytics. Both loads run at once and can answer in
 * either order, but each callback only touches its own switch. A refused or failed save flips the
 * switch back to where it was before the tap.
 */
package com.pelmeren.marketplace;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Switch;

import com.pelmeren.marketplace.support.Analytics;
import com.pelmeren.marketplace.support.Api;
import com.pelmeren.marketplace.support.MyActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The two push-notification settings of the signed-in user (saved-search alerts and favourites),
 * read and written on the old REST routes `user/{userid}/profile/{type}`. Opened from the More
 * tab's push-notifications row.
 */
public class PushNotificationActivity extends MyActivity {

    /**
     * Passed as the type of every request; the first switch is bound to this type and the second
     * to TYPE_FAVORITES.
     */
    private final static String TYPE_SPION = "bikespionnotification";
    private final static String TYPE_FAVORITES = "favoritesnotification";

    Switch switch1;
    Switch switch2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_notification);
        super.fixTabbar();

        switch1 = findViewById(R.id.push_switch1);
        switch2 = findViewById(R.id.push_switch2);

        loadStatus(TYPE_SPION, switch1);
        loadStatus(TYPE_FAVORITES, switch2);

        // This is a click listener, not a checked-change listener, so it fires only on a user tap.
        // The setChecked calls in loadStatus and in the rollback of saveStatus therefore never
        // start another save. By the time it runs the switch already shows its new state, and that
        // state is what gets saved and logged.
        switch1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveStatus(TYPE_SPION, switch1);
                Analytics.settingsToggleSpionNotification(switch1.isChecked() ? Analytics.yes : Analytics.no);
            }
        });
        switch2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveStatus(TYPE_FAVORITES, switch2);
                Analytics.settingsToggleFavoritesPushNotifications(switch2.isChecked() ? Analytics.yes : Analytics.no);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.trackScreen("Push Notifications");
    }

    /**
     * The server answers "true" or "false" for the type.
     */
    private void loadStatus(String type, final Switch toggle) {
        Api.checknotifications(type, new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    // Boolean.parseBoolean returns true only for "true" in any letter case;
                    // "false", any other text or a null body turn the switch off.
                    toggle.setChecked(Boolean.parseBoolean(response.body()));
                } else if (response.errorBody() != null) {
                    showErrorMessage(response.errorBody());
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                showNetworkError();
            }
        });
    }

    /**
     * As in SettingsActivity: the switch has already flipped when this runs, and it flips back
     * when the server refuses or can't be reached.
     */
    private void saveStatus(String type, final Switch toggle) {
        final ProgressDialog dialog = showProgress("");
        Api.setnotifications(type, toggle.isChecked(), new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                // Only an error body counts as a refusal here; the dialog is cancelled on every
                // path.
                if (response.errorBody() != null) {
                    toggle.setChecked(!toggle.isChecked());
                }
                dialog.cancel();
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                toggle.setChecked(!toggle.isChecked());
                dialog.cancel();
            }
        });
    }
}
