/*
 * Collects a message about a bike, with the sender's contact details, and sends it. The bike
 * arrives through the static withBike or withSimpleBike fields, which onCreate copies into
 * instance fields and then clears; if neither is set, the activity finishes. The contact fields
 * are pre-filled from Api.user, and the profile is loaded first when a user id is known but no
 * profile is held. submitForm checks the message and the email, posts them with the bike id, and
 * closes the screen once the user dismisses the success alert.
 */
package com.pelmeren.marketplace;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;

import com.pelmeren.marketplace.model.Bike;
import com.pelmeren.marketplace.model.Profile;
import com.pelmeren.marketplace.model.SimpleBike;
import com.pelmeren.marketplace.support.Analytics;
import com.pelmeren.marketplace.support.Api;
import com.pelmeren.marketplace.support.MyActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MessageActivity extends MyActivity {
    /**
     * One-shot handoff from the caller: set it before starting this activity. It is cleared in
     * onCreate so that a later launch does not reuse a stale bike.
     */
    public static Bike withBike = null;

    public static SimpleBike withSimpleBike = null;
    private SimpleBike simpleBike;

    private Bike bike;

    @BindView(R.id.message_progress) ProgressBar progress;

    @BindView(R.id.message_label1) TextView label1;
    @BindView(R.id.message_label2) TextView label2;
    @BindView(R.id.message_label3) TextView label3;
    @BindView(R.id.message_label4) TextView label4;
    @BindView(R.id.message_label5) TextView label5;

    @BindView(R.id.message_text1) EditText text1;
    @BindView(R.id.message_text2) EditText text2;
    @BindView(R.id.message_text3) EditText text3;
    @BindView(R.id.message_text4) EditText text4;
    @BindView(R.id.message_text5) EditText text5;

    Boolean shownError = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        super.fixTabbar();

        if (withBike != null) {
            bike = withBike;
            withBike = null;
        }


        if (withSimpleBike != null) {
            simpleBike = withSimpleBike;
            withSimpleBike = null;
        } else if (bike == null) {
            finish();
        }



        int userid = Api.userid;
            // logged in, but the profile has not been loaded yet
        if (Api.user == null && Api.userid > 0){
            // The progress bar is hidden on both success and failure. A null body leaves Api.user
            // null, and then showProfileData leaves the fields empty.
            Api.profile(new Callback<Profile>() {
                @Override
                public void onResponse(Call<Profile> call, Response<Profile> response) {
                    progress.setVisibility(View.GONE);

                    Api.user = response.body();
                    if (Api.user != null) {
                        // The user id comes from Api.userid, not from the profile response.
                        Api.user.id = Api.userid;
                    }

                    showProfileData();
                }

                @Override
                public void onFailure(Call<Profile> call, Throwable t) {
                    showNetworkError();
                    progress.setVisibility(View.GONE);
                }
            });
        } else {
            // No request is needed here, either because the profile is already loaded or because
            // nobody is signed in.
            showProfileData();
            progress.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.trackScreen("Message");
    }

    private void showProfileData() {
        if (Api.user == null) {
            return;
        }

        // The fields are text1 message, text2 email, text3 first name, text4 last name and text5
        // phone.
        text2.setText(Api.user.email);
        text3.setText(Api.user.firstName);
        text4.setText(Api.user.lastName);
        text5.setText(Api.user.phone);
    }


    public void submitForm(View view) {
        // The error styling checks the untrimmed text, but the checks below use trimmed values. A
        // message of "  " is therefore not styled as an error, yet it still triggers the
        // empty-message alert.
        setFieldErrorStatus(text1, label1, text1.getText().toString().isEmpty());
        setFieldErrorStatus(text2, label2, text2.getText().toString().isEmpty());

        String text1value = text1.getText().toString().trim();
        String text2value = text2.getText().toString().trim();
        String text5value = text5.getText().toString().trim();
        String text3value = text3.getText().toString().trim();
        String text4value = text4.getText().toString().trim();

        if (text1value.isEmpty()) {
            showAlert(R.string.message_emptytitle, R.string.message_emptymsg);
            return;
        }

        if ( text2value.isEmpty() || ! Api.isValidEmailAddress(text2value) ) {
            showAlert(R.string.register_bademail_title, R.string.register_bademail_message);
            return;
        }

        String name;
        // The analytics name is the simple bike's infoText1 when there is one, and otherwise the
        // full bike's brand and model.
        if(simpleBike != null){
            name = simpleBike.infoText1;
        } else {
            name = bike.brandName + " " + bike.modelName;
        }
        Analytics.detailSendMessage(name);

        ProgressDialog dlg = showProgress();
        // The id sent is the full bike's id if present, else the simple bike's id, else 0.
        int bikeId = simpleBike != null ? simpleBike.bikeId : 0;
        // The arguments go in this order: bike id, email, first name, last name, phone, message.
        Api.message(bike != null ? bike.id : bikeId, text2value, text3value, text4value, text5value, text1value, new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                dlg.cancel();

                if (response.isSuccessful()) {
                    // The activity closes only after the user taps the success alert's button.
                    showAlert(getString(R.string.message_sentlabel),
                            getString(R.string.message_senttext),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            });
                } else {
                    // A non-success response shows the server's error body when one is present,
                    // and the generic network error otherwise.
                    if (response.errorBody() != null) {
                        showErrorMessage(response.errorBody());
                    } else {
                        showNetworkError();
                    }
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                showNetworkError();
                dlg.cancel();
            }
        });
    }
}
