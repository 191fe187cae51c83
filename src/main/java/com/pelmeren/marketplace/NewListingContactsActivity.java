/*
 * Runs the contact step of creating or editing a bike listing: it fills a form from the seller's
 * profile, checks it, saves the seller, then saves the bike and its photos. onCreate takes the
 * bike handed over in the static withBike and picks one of three profile sources: the cached user,
 * a login sheet for a visitor, or a server fetch. submitForm then either registers a guest, saves
 * a changed profile or goes straight on. After that, one request at a time, submitBike,
 * submitPhoto, submitPhotoPositions and openDetails run in that order, each from the previous
 * one's success callback. The shared state is newprofile, bike, the changed and shownErrors flags,
 * and three image-order lists.
 */
package com.pelmeren.marketplace;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pelmeren.marketplace.model.Bike;
import com.pelmeren.marketplace.model.Profile;
import com.pelmeren.marketplace.support.Analytics;
import com.pelmeren.marketplace.support.Api;
import com.pelmeren.marketplace.support.BottomSheetLoginFragment;
import com.pelmeren.marketplace.support.MyActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NewListingContactsActivity extends MyActivity {

    /**
     * Matched in onActivityResult to recognise a login result: RESULT_OK reloads the profile and
     * RESULT_CANCELED shows the two switch boxes again.
     */
    private static final int REQUESTCODE_NEWLISTING_LOGIN = 41;
    /**
     * One-shot hand-over from the caller: onCreate copies it into bike and sets it back to null,
     * so a later instance does not pick up a stale listing.
     */
    public static Bike withBike;

    private Bike bike;
    /**
     * Filenames in the wanted photo order, used as a queue that submitPhotoPositions takes from
     * the front until it is empty.
     */
    ArrayList<String> imagepositions;
    /**
     * A full copy of the wanted order that is never consumed; the index of a filename here is the
     * position it must move to.
     */
    ArrayList<String> newimagepositions;
    /**
     * The local model of the server's current order (existing URLs, then newly added photos), kept
     * in step by swapping after each move request.
     */
    ArrayList<String> currentimagepositions;

    /**
     * Profile the form edits and submits; id 0 means the seller has no account yet, which sends
     * submitForm down the registration path.
     */
    Profile newprofile;
    /**
     * Set by focus changes and by the pickers; for a seller who has an account, false skips the
     * profile save.
     */
    Boolean changed = false;

    @BindView(R.id.newpage2_label1) TextView label1;
    @BindView(R.id.newpage2_label2) TextView label2;
    @BindView(R.id.newpage2_label3) TextView label3;
    @BindView(R.id.newpage2_label4) TextView label4;
    @BindView(R.id.newpage2_label5) TextView label5;
    @BindView(R.id.newpage2_label6) TextView label6;

    @BindView(R.id.newpage2_text1) EditText text1;
    @BindView(R.id.newpage2_text2) EditText text2;
    @BindView(R.id.newpage2_text3) EditText text3;
    @BindView(R.id.newpage2_text4) EditText text4;
    @BindView(R.id.newpage2_text5) EditText text5;
    @BindView(R.id.newpage2_text6) EditText text6;

    @BindView(R.id.newpage2_progress) ProgressBar progressBar;
    @BindView(R.id.newpage2_progresstext) TextView progressText;

    @BindView(R.id.newpage2_switch1) Switch switch1;
    @BindView(R.id.newpage2_switch2) Switch switch2;

    @BindView(R.id.newpage2_switch1box) View switch1box;
    @BindView(R.id.newpage2_switch2box) View switch2box;
    @BindView(R.id.newpage2_switch2_label) TextView switch2label;

    @BindView(R.id.newpage2_submitbtn) Button submitBtn;
    @BindView(R.id.newpage2_submitshadow) View submitShadow;

    /**
     * False until a submit fails validation; before that, losing focus and picking values never
     * mark fields as errors.
     */
    private boolean shownErrors;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_listing_contacts);

        fixTabbar();
        Log.d("newbike2", "onCreate");
        if (withBike != null) {
            bike = withBike;
            withBike = null;
        }
        // No bike was handed over, so a new one is started for the current user with currency EUR.
        if (bike == null) {
            bike = new Bike();
            bike.sellerId = Api.userid;
            bike.currency = "EUR";
        }
        if (bike.brandName != null) {
            setTitle(bike.brandName + " " + bike.modelName);
        }

        // The Send action, or IME_NULL as sent by a hardware Enter key, on the zip field submits
        // the form; returning false lets the default handling go on as well.
        text5.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_NULL) {
                    submitForm(text5);
                }
                return false;
            }
        });
        // The switches are hidden unless the seller has no account; switch1 is passed to
        // registration and switch2 must be checked before a guest can submit.
        switch1box.setVisibility(View.GONE);
        switch2box.setVisibility(View.GONE);

        // Three cases: a cached user is copied at once; userid 0 means nobody is logged in, so the
        // form starts empty with the switches and a login sheet; otherwise the profile is fetched
        // while the form stays empty.
        if (Api.user != null) {
            newprofile = Api.user.clone();
            newprofile.id = Api.userid;
            showProfileData();
        } else if (Api.userid == 0) {
            newprofile = new Profile();
            switch1box.setVisibility(View.VISIBLE);
            switch2box.setVisibility(View.VISIBLE);
            showProfileData();
            BottomSheetLoginFragment frag = new BottomSheetLoginFragment();
            frag.myActivity = this;
            frag.show(getSupportFragmentManager(), frag.getTag());
        } else {
            newprofile = new Profile();
            final ProgressDialog dlg = showProgress("");
            Api.profile(new Callback<Profile>() {
                @Override
                public void onResponse(Call<Profile> call, Response<Profile> response) {
                    dlg.cancel();
                    // With no body the form stays blank and newprofile stays the empty Profile
                    // created above.
                    if (response.body() != null) {
                        Api.user = response.body();
                        Api.user.id = Api.userid;
                        newprofile = Api.user.clone();
                        showProfileData();
                    }
                }

                @Override
                public void onFailure(Call<Profile> call, Throwable t) {
                    showNetworkError();
                    dlg.cancel();
                }
            });
        }

        View.OnFocusChangeListener changeFocusListener = new View.OnFocusChangeListener() {

            // called when an edit box gains or loses focus. Notes that the data changed for later saving purposes.
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                changed = true;
            }
        };
        text1.setOnFocusChangeListener(changeFocusListener);
        text2.setOnFocusChangeListener(changeFocusListener);
        text5.setOnFocusChangeListener(changeFocusListener);
        text6.setOnFocusChangeListener(changeFocusListener);

        // On losing focus the field is marked only when it is empty and errors have already been
        // shown, and its value is reported with bike.id == 0 as the new-listing flag; the next
        // three listeners do the same for phone, zip and city.
        text1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                changed = true;
                if (!hasFocus) {
                    setFieldErrorStatus(text1, label1, text1.getText().toString().isEmpty() && shownErrors);
                    Analytics.editSelectEmail(bike.id == 0, text1.getText().toString());
                }
            }
        });
        text2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                changed = true;
                if (!hasFocus) {
                    setFieldErrorStatus(text2, label2, text2.getText().toString().isEmpty() && shownErrors);
                    Analytics.editSelectPhone(bike.id == 0, text2.getText().toString());
                }
            }
        });
        text5.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                changed = true;
                if (!hasFocus) {
                    setFieldErrorStatus(text5, label5, text5.getText().toString().isEmpty() && shownErrors);
                    Analytics.editSelectZip(bike.id == 0, text5.getText().toString());
                }
            }
        });
        text6.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                changed = true;
                if (!hasFocus) {
                    setFieldErrorStatus(text6, label6, text6.getText().toString().isEmpty() && shownErrors);
                    Analytics.editSelectCity(bike.id == 0, text6.getText().toString());
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.trackScreen("New/Edit Listing Contact");
    }

    @Override
    public void onKeyboardHide() {
        super.onKeyboardHide();
    }

    @Override
    public void onKeyboardShow() {
        super.onKeyboardShow();
    }

    /**
     * Shows the bike's score in both widgets, for example a score of 60 sets the bar to 60 and the
     * text to "60 %".
     */
    private void updateScore() {
        progressBar.setProgress(bike.getScore());
        progressText.setText(bike.getScore() + " %");
    }

    /**
     * Copies the six profile fields into the boxes; after this the country and region boxes change
     * only through the pickers, never by typing.
     */
    private void showProfileData() {
        text1.setText(newprofile.email);
        text2.setText(newprofile.phone);
        text3.setText(newprofile.addressCountryName);
        text4.setText(newprofile.addressRegionName);
        text5.setText(newprofile.addressZip);
        text6.setText(newprofile.addressCity);
        updateScore();
    }

    /**
     * Opens a single-choice country picker; the choice comes back through the static delegate set
     * before launch, not through onActivityResult.
     */
    public void selectLand(View o) {
        Log.d("newpage2", "selectLand");
        Intent i = new Intent(this, SearchPickerActivity.class);
        i.putExtra("object", "countries");
        i.putExtra("title", "Land");
        i.putExtra("single", true);
        SearchPickerActivity.delegate = new SearchPickerActivity.PickerDelegate() {
            @Override
            public void pickerResult(String query, ArrayList<SearchPickerActivity.PickerItem> result) {
                // An empty selection leaves the country, the region and the form unchanged.
                if (result.isEmpty()) {
                    return;
                }
                if (newprofile == null) {
                    // profile data may not have been loaded yet
                    FirebaseCrashlytics.getInstance().log("newprofile null");
                    return;
                }
                SearchPickerActivity.PickerItem p = result.get(0);
                newprofile.addressCountryId = p.getId();
                newprofile.addressCountryName = p.getName();
                text3.setText(newprofile.addressCountryName);

                // The old region is cleared because it belonged to the previous country; the user
                // must pick a new one unless the lookup below fills it in.
                newprofile.addressRegionId = 0;
                newprofile.addressRegionName = "";
                changed = true;
                text4.setText("");
                // A country id of 0 counts as missing once errors have been shown.
                setFieldErrorStatus(text3, label3, newprofile.addressCountryId == 0 && shownErrors);
                final ProgressDialog dlg = showProgress("");
                Api.labelsdata("countries/" + newprofile.addressCountryId + "/regions", new Callback<Api.LabelsResponse>() {
                    @Override
                    public void onResponse(Call<Api.LabelsResponse> call, Response<Api.LabelsResponse> response) {
                        dlg.cancel();
                        if (response.body() != null) {
                            List<SearchPickerActivity.PickerItem> result = response.body().labels;
                            // Only a country with exactly one region gets it filled in
                            // automatically; for example, a list of five regions leaves the region
                            // box empty for the user to choose.
                            if (result != null && result.size() == 1) {
                                SearchPickerActivity.PickerItem p = result.get(0);
                                newprofile.addressRegionId = p.getId();
                                newprofile.addressRegionName = p.getName();
                                text4.setText(newprofile.addressRegionName);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<Api.LabelsResponse> call, Throwable t) {
                        dlg.cancel();
                    }
                });
                // Logged as soon as the region lookup is sent, without waiting for its answer.
                Analytics.editSelectCountry(bike.id == 0, newprofile.addressCountryName);
            }
        };
        startActivityForResult(i, 0);
    }

    public void selectRegion(View o) {
        Log.d("newpage2", "selectRegion");
        Intent i = new Intent(this, SearchPickerActivity.class);
        // The picker lists the regions of the country currently held in newprofile, so a country
        // should be chosen first.
        i.putExtra("object", "countries/" + newprofile.addressCountryId + "/regions");
        i.putExtra("title", "Region");
        i.putExtra("single", true);
        SearchPickerActivity.delegate = new SearchPickerActivity.PickerDelegate() {
            @Override
            public void pickerResult(String query, ArrayList<SearchPickerActivity.PickerItem> result) {
                if (result.isEmpty()) {
                    return;
                }
                SearchPickerActivity.PickerItem p = result.get(0);
                newprofile.addressRegionId = p.getId();
                newprofile.addressRegionName = p.getName();
                text4.setText(newprofile.addressRegionName);
                changed = true;
                // A region id of 0 counts as missing once errors have been shown.
                setFieldErrorStatus(text4, label4, newprofile.addressRegionId == 0 && shownErrors);
                Analytics.editSelectRegion(bike.id == 0, newprofile.addressRegionName);
            }
        };
        startActivityForResult(i, 0);
    }

    public void submitForm(View view) {
        // Only the four typed fields are read back here; country and region are already in
        // newprofile from the pickers.
        newprofile.email = text1.getText().toString();
        newprofile.phone = text2.getText().toString();
        newprofile.addressZip = text5.getText().toString();
        newprofile.addressCity = text6.getText().toString();

        // Each empty field is marked on every submit, whether or not errors were shown before.
        setFieldErrorStatus(text1, label1, newprofile.email.isEmpty());
        setFieldErrorStatus(text2, label2, newprofile.phone.isEmpty());
        setFieldErrorStatus(text3, label3, newprofile.addressCountryName.isEmpty());
        setFieldErrorStatus(text4, label4, newprofile.addressRegionName.isEmpty());
        setFieldErrorStatus(text5, label5, newprofile.addressZip.isEmpty());
        setFieldErrorStatus(text6, label6, newprofile.addressCity.isEmpty());

        // All six fields must be non-empty; otherwise one alert is shown and shownErrors is set,
        // so later focus changes keep checking the fields.
        if (!newprofile.email.isEmpty() && !newprofile.phone.isEmpty() && !newprofile.addressCity.isEmpty()
        && !newprofile.addressZip.isEmpty() && !newprofile.addressCountryName.isEmpty() && !newprofile.addressRegionName.isEmpty()) {

        } else {
            // show entire error message popup
            showAlert(R.string.error, R.string.newbike2_missing_fields);
            shownErrors = true;
            return;
        }
        Analytics.editSubmitContact(bike.id == 0);

        // A seller with no account must have switch2 checked; its label turns red on refusal and
        // goes back to the normal colour once accepted.
        if (newprofile.id == 0) {
            if (!switch2.isChecked()) {
                showAlert(R.string.register_notaccepted_title, R.string.register_notaccepted_message);
                switch2label.setTextColor(getResources().getColor(R.color.red));
                return;
            }
            switch2label.setTextColor(getResources().getColor(R.color.label_text_color));
            submitNewProfile();
            // edit profile
        } else if (changed) {
            final ProgressDialog dlg = showProgress("");
            Api.saveprofile(newprofile, new Callback() {
                @Override
                public void onResponse(Call call, Response response) {
                    if (response.errorBody() == null) {
                        Api.profile(new Callback<Profile>() {
                            @Override
                            public void onResponse(Call<Profile> call, Response<Profile> response) {
                                dlg.cancel();
                                if (response.errorBody() == null) {
                                    Api.user = response.body();
                                    submitBike();
                                } else {
                                    showErrorMessage(response.errorBody());
                                }
                            }

                            @Override
                            public void onFailure(Call<Profile> call, Throwable t) {
                                dlg.cancel();
                                showNetworkError();
                            }
                        });
                    } else {
                        dlg.cancel();
                        showErrorMessage(response.errorBody());
                    }
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    dlg.cancel();
                    showNetworkError();
                }
            });
            // submit bike
        } else {
            submitBike();
        }
    }

    /**
     * Sets the seller, saves the bike, then moves on to photo upload, which is called from the
     * success branch.
     */
    private void submitBike() {
        bike.sellerId = newprofile.id;
        final ProgressDialog dlg = showProgress("");
        Api.bikeSave(bike, new Callback<Bike>() {
            @Override
            public void onResponse(Call<Bike> call, Response<Bike> response) {
                if (response.errorBody() == null) {
                    dlg.cancel();
                    // The server's bike replaces the local one, but the pending addPhotos and
                    // imagePositions are taken over from the local bike because only the client
                    // knows them.
                    Bike bike = response.body();
                    bike.addPhotos = NewListingContactsActivity.this.bike.addPhotos;
                    bike.imagePositions = NewListingContactsActivity.this.bike.imagePositions;
                    // The lists are built from the old local bike before it is replaced. For
                    // example, imageUrls [a,b], addPhotos [c] and order [c,a,b] give
                    // imagepositions and newimagepositions [c,a,b] and currentimagepositions
                    // [a,b,c].
                    imagepositions = new ArrayList<>();
                    for (NewListingActivity.PhotoItem pi : NewListingContactsActivity.this.bike.imagePositions)
                        imagepositions.add(pi.filename);
                    newimagepositions = new ArrayList<>(imagepositions);
                    currentimagepositions = new ArrayList<>();
                    for (String url : NewListingContactsActivity.this.bike.imageUrls)
                    currentimagepositions.add(url);
                    for (String f : NewListingContactsActivity.this.bike.addPhotos)
                    currentimagepositions.add(f);
                    NewListingContactsActivity.this.bike = bike;
                    submitPhoto();
                } else {
                    dlg.cancel();
                    showErrorMessage(response.errorBody());
                }
            }

            @Override
            public void onFailure(Call<Bike> call, Throwable t) {
                dlg.cancel();
                showNetworkError();
            }
        });
    }

    /**
     * Moves one photo per call and calls itself from the response, so the moves happen in order;
     * openDetails runs once the queue is empty.
     */
    private void submitPhotoPositions() {
        if (imagepositions.isEmpty()) {
            openDetails();
        } else {
            String filename = imagepositions.remove(0);
            // A filename missing from the current order (opos -1) is skipped, and so is one
            // already in place.
            final int opos = currentimagepositions.indexOf(filename);
            if (opos > -1) {
                final int npos = newimagepositions.indexOf(filename);
                if (npos != opos) {
                    final ProgressDialog dlg = showProgress("");
                    Log.d("grid", "move image " + opos + " to " + npos);
                    // The server positions are one-based, so index 0 is sent as 1.
                    Api.imagePosition(bike, opos + 1, npos + 1, new Callback() {
                        @Override
                        public void onResponse(Call call, Response response) {
                            // Keeps the local order in step with the move. Tracing [a,b,c] towards
                            // [c,a,b]: c goes 2 to 0 giving [c,b,a], a goes 2 to 1 giving [c,a,b],
                            // and b is already at 2.
                            Collections.swap(currentimagepositions, opos, npos);
                            dlg.cancel();
                            submitPhotoPositions();
                        }

                        @Override
                        public void onFailure(Call call, Throwable t) {
                            // A failed move stops the chain here, so the details screen is not
                            // opened.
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

    }

    /**
     * Uploads the first pending photo and removes it only after a response with no error, then
     * calls itself; when none are left it goes on to reordering.
     */
    private void submitPhoto() {
        if (bike.addPhotos.isEmpty()) {
            submitPhotoPositions();
        } else {
            final ProgressDialog dlg = showProgress("");
            Api.postImage(bike, bike.addPhotos.get(0), new Callback() {
                @Override
                public void onResponse(Call call, Response response) {
                    dlg.cancel();
                    if (response.errorBody() == null) {
                        // The guard keeps remove(0) from throwing if the list is already empty
                        // when the response arrives.
                        if (!bike.addPhotos.isEmpty())
                            bike.addPhotos.remove(0);
                        submitPhoto();
                    } else {
                        // An upload error stops the chain; the remaining photos stay in addPhotos.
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
    }

    /**
     * Registers a guest with an email that must pass Api.isValidEmailAddress, then saves the
     * profile under the new id, then shows an alert whose button continues with submitBike.
     */
    private void submitNewProfile() {
        if (newprofile.email.isEmpty() || !Api.isValidEmailAddress(newprofile.email)) {
            showAlert(R.string.register_bademail_title, R.string.register_bademail_message);
        } else {
            final ProgressDialog dlg = showProgress("");
            Api.register(newprofile.email, null, switch1.isChecked(), new Callback<Api.LoginResponse>() {
                @Override
                public void onResponse(Call<Api.LoginResponse> call, Response<Api.LoginResponse> response) {
                    dlg.cancel();
                    if (response.errorBody() != null) {
                        showErrorMessage(response.errorBody());
                        return;
                    } else {
                        // The dialog just cancelled is shown again to cover the profile save that
                        // follows.
                        dlg.show();
                    }
                    newprofile.id = response.body().id;
                    // The new account id becomes the seller before the bike is saved; submitBike
                    // sets it again from newprofile.
                    bike.sellerId = newprofile.id;
                    Api.saveprofile(newprofile, new Callback() {
                        @Override
                        public void onResponse(Call call, Response response) {
                            dlg.cancel();
                            if (response.errorBody() != null) {
                                showErrorMessage(response.errorBody());
                                return;
                            }
                            showAlert(getString(R.string.newpage2_registered_guest_title), getString(R.string.newpage2_registered_guest), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    submitBike();
                                }
                            });
                        }

                        @Override
                        public void onFailure(Call call, Throwable t) {
                            dlg.cancel();
                            showNetworkError();
                        }
                    });
                }

                @Override
                public void onFailure(Call<Api.LoginResponse> call, Throwable t) {
                    dlg.cancel();
                    showNetworkError();
                }
            });
        }
    }


    /**
     * Hands the saved bike to the details screen through its static withBike, marked as new, and
     * waits for its result.
     */
    private void openDetails() {
        Intent i = new Intent(this, NewListingDetailsActivity.class);
        NewListingDetailsActivity.withBike = bike;
        i.putExtra("wasnew", true);
        startActivityForResult(i, NewListingDetailsActivity.REQUESTCODE_NEW_DETAILS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // After a successful login the profile is taken from Api.user and the switches are hidden,
        // because the seller now has an account.
        if (requestCode == REQUESTCODE_NEWLISTING_LOGIN && resultCode == RESULT_OK) {
            // reload profile data after login
            newprofile = Api.user.clone();
            newprofile.id = Api.userid;
            switch1box.setVisibility(View.GONE);
            switch2box.setVisibility(View.GONE);
            showProfileData();
        } else if (requestCode == REQUESTCODE_NEWLISTING_LOGIN && resultCode == RESULT_CANCELED) {
            switch1box.setVisibility(View.VISIBLE);
            switch2box.setVisibility(View.VISIBLE);
        } else if (requestCode == NewListingDetailsActivity.REQUESTCODE_NEW_DETAILS) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
