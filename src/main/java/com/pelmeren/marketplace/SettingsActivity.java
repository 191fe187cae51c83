/*
 * Shows and edits the signed-in user's profile and account settings. onCreate reads the cached
 * profile, then fetches the server copy, and updateData fills the form with it, resolves the
 * stored country and region ids to names, and loads zip suggestions for that country. The two
 * notification switches send each change at once and flip back on a failed call; the Facebook
 * switch runs a login or a disconnect. The country and region pickers report back through
 * onActivityResult into counryID and regionID. profileSubmit copies the form and those ids into
 * newProfileData, saves it, then re-reads the profile to refresh the shared user state.
 */
package com.pelmeren.marketplace;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.pelmeren.marketplace.SearchPickerActivity.PickerHandler;
import com.pelmeren.marketplace.api.Api;
import com.pelmeren.marketplace.api.PelnoVelAPI;
import com.pelmeren.marketplace.api.PelnoVelAPI.NameAndId;
import com.pelmeren.marketplace.api.PelnoVelAPI.ReferenceDataCountriesGet;
import com.pelmeren.marketplace.api.PelnoVelAPI.ReferenceDataCountriesGetResponse;
import com.pelmeren.marketplace.api.PelnoVelAPI.ReferenceDataRegionsForCountryGet;
import com.pelmeren.marketplace.api.PelnoVelAPI.ReferenceDataRegionsForCountryGetResponse;
import com.pelmeren.marketplace.api.PelnoVelAPI.ReferenceDataZipCodesForCountryGet;
import com.pelmeren.marketplace.api.PelnoVelAPI.ReferenceDataZipCodesForCountryGetResponse;
import com.pelmeren.marketplace.api.PelnoVelAPI.UserBikeFavoritesNotificationStatusGet;
import com.pelmeren.marketplace.api.PelnoVelAPI.UserBikeFavoritesNotificationStatusGetResponse;
import com.pelmeren.marketplace.api.PelnoVelAPI.UserBikeSpionNotificationStatusGet;
import com.pelmeren.marketplace.api.PelnoVelAPI.UserBikeSpionNotificationStatusGetResponse;
import com.pelmeren.marketplace.api.PelnoVelAPI.UserDeleteAccount;
import com.pelmeren.marketplace.api.PelnoVelAPI.UserDeleteAccountResponse;
import com.pelmeren.marketplace.api.PelnoVelAPI.UserProfileData;
import com.pelmeren.marketplace.api.PelnoVelAPI.UserProfileDataGet;
import com.pelmeren.marketplace.api.PelnoVelAPI.UserProfileDataGetResponse;
import com.pelmeren.marketplace.api.PelnoVelAPI.UserProfileDataSet;
import com.pelmeren.marketplace.api.PelnoVelAPI.UserProfileDataSetResponse;
import com.pelmeren.marketplace.api.PelnoVelAPI.ZipCode;
import com.pelmeren.marketplace.model.Profile;
import com.pelmeren.marketplace.support.Analytics;
import com.pelmeren.marketplace.support.MyActivity;
import com.pelmeren.marketplace.support.MyScrollView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.pelnovel.client.AsyncResult;
import net.pelnovel.client.WebServiceException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The handlers selectRegion, selectLand, profileSubmit, changePassword, doLogout and
 * doDeleteAccount each take a single View, the signature that a layout onClick attribute calls.
 */
public class SettingsActivity extends MyActivity {

    /**
     * Tag for the debug log lines written by the picker and submit handlers.
     */
    private static String TAG = "settings";
    /**
     * Stays null until switch4 is first turned on. From then on onActivityResult hands every
     * result to it first.
     */
    private CallbackManager callbackManager;

    /**
     * Editable only while the loaded profile has no e-mail; emailFocus otherwise makes it
     * non-focusable.
     */
    @BindView(R.id.email_value) EditText emailField;
    @BindView(R.id.vorname_value) TextView firstnameField;
    @BindView(R.id.nachname_value) TextView lastnameField;
    @BindView(R.id.telephone_value) TextView phoneField;
    @BindView(R.id.strasse_value) TextView streetField;
    /**
     * Its suggestion adapter is replaced each time getPscForCountry receives a zip list.
     */
    @BindView(R.id.plz_value) AutoCompleteTextView zipField;
    @BindView(R.id.land_value) TextView countryField;
    @BindView(R.id.region_value) TextView regionField;
    @BindView(R.id.ort_value) TextView cityField;

    /**
     * switch1 and switch2 mirror the server notification settings read in onCreate, switch3
     * mirrors the local autoshare flag, and switch4 shows whether a Facebook token is stored.
     */
    @BindView(R.id.settings_switch1) Switch switch1;
    @BindView(R.id.settings_switch2) Switch switch2;
    @BindView(R.id.settings_switch3) Switch switch3;
    @BindView(R.id.settings_switch4) Switch switch4;

    @BindView(R.id.content) MyScrollView sv;

    private Profile newprofile;

    private PickerHandler pickerHandler = null;

    /**
     * The profile being edited. It starts as the locally cached copy and is replaced by the
     * fetched server copy. profileSubmit writes into it without a null check, so a profile must be
     * loaded first.
     */
    private UserProfileData newProfileData = null;
    /**
     * Keeps the full ZipCode entries of the last loaded country; the adapter shows only their Zip
     * strings.
     */
    private ArrayList<ZipCode> zipCodes = new ArrayList<>();

    /**
     * -1 means no country is known yet. It is set when updateData matches the profile's country,
     * or when the country picker returns. While it is -1, selectRegion uses Api.countryId instead
     * and profileSubmit leaves the profile's country unchanged.
     */
    private int counryID = -1;
    /**
     * -1 means no region is known. It is reset to -1 whenever a different country is picked, so a
     * region of the old country is not submitted.
     */
    private int regionID = -1;

    /**
     * These two codes tell apart the two SearchSelectorActivity results in onActivityResult.
     */
    private final int REQUESTCODE_COUNTRY = 300;
    private final int REQUESTCODE_REGION = 301;

    /**
     * Sets the layout, then starts three independent requests: the profile fetch and the two
     * notification status reads. Their callbacks may arrive in any order. All listeners are
     * attached at once, so the switches already respond before their status has loaded.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        fixTabbar();

        getSupportActionBar().hide();

        // Read before the fetch so the error path has something to show. It is null when nothing
        // is stored under "userprofile"; the fields then stay empty and the e-mail field is
        // locked.
        newProfileData = (UserProfileData) Api.readLocalData("userprofile", PelnoVelAPI.UserProfileData.class);
        // Either callback closes it. The null and isShowing checks guard against a missing dialog
        // or one already dismissed.
        final ProgressDialog dlg = showProgress("");
        // On success the fields are filled from the server copy. On error the fields are filled
        // from the cached profile in newProfileData, if there is one.
        Api.send(new PelnoVelAPI.UserProfileDataGet(), new AsyncResult<PelnoVelAPI.UserProfileDataGetResponse>() {
            @Override
            public void success(PelnoVelAPI.UserProfileDataGetResponse userProfileDataGetResponse) {
                super.success(userProfileDataGetResponse);

                if(dlg != null && dlg.isShowing()) dlg.cancel();

                // The server copy replaces the cached one, so later edits and profileSubmit work
                // on the server version.
                newProfileData = userProfileDataGetResponse.getUserProfile();
                updateData();
            }

            @Override
            public void error(Exception e) {
                super.error(e);

                if(dlg != null && dlg.isShowing()) dlg.cancel();

                if(newProfileData != null) updateData();
                showNetworkError();
            }
        });

        // When onClick runs, the switch has already toggled, so isChecked() is the state the user
        // wants. If the request fails or returns an error body, the switch is flipped back.
        switch1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ProgressDialog dialog = showProgress("");

                com.pelmeren.marketplace.support.Api.setnotifications("bikespionnotification", switch1.isChecked(), new Callback() {
                    @Override
                    public void onResponse(Call call, Response response) {
                        // Example: the user turns the switch on and the server returns an error
                        // body. isChecked() is true, so the switch goes back to false.
                        if(response.errorBody() != null){
                            switch1.setChecked(!switch1.isChecked());
                        }

                        dialog.cancel();
                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {
                        switch1.setChecked(!switch1.isChecked());
                        dialog.cancel();
                    }
                });

                // Logged right after sending, with the chosen state, even if the switch later
                // reverts.
                Analytics.settingsToggleSpionNotification(switch1.isChecked() ? Analytics.yes : Analytics.no);
            }
        });
        // Same pattern as switch1, under the "favoritesnotification" key.
        switch2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ProgressDialog dialog = showProgress("");
                com.pelmeren.marketplace.support.Api.setnotifications("favoritesnotification", switch2.isChecked(), new Callback() {
                    @Override
                    public void onResponse(Call call, Response response) {
                        if(response.errorBody() != null){
                            switch2.setChecked(!switch2.isChecked());
                        }

                        dialog.cancel();
                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {
                        switch2.setChecked(!switch2.isChecked());
                        dialog.cancel();
                    }
                });

                Analytics.settingsToggleFavoritesPushNotifications(switch2.isChecked() ? Analytics.yes : Analytics.no);
            }
        });
        // Only sets the local autoshare flag through setautoshare, with no progress dialog and no
        // rollback.
        switch3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.pelmeren.marketplace.support.Api.setautoshare(switch3.isChecked());

                Analytics.settingsToggleFBAutoshare(switch3.isChecked() ? Analytics.yes : Analytics.no);
            }
        });
        // Turning the switch on starts a Facebook login, and the switch only stays on once the
        // server accepts the token. Turning it off logs out of Facebook at once and tells the
        // server to disconnect.
        switch4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(switch4.isChecked()){
                    // A fresh manager is created on each turn-on, and onActivityResult forwards to
                    // whichever manager is current.
                    callbackManager = CallbackManager.Factory.create();

                    LoginManager.getInstance().registerCallback(callbackManager,
                            new FacebookCallback<LoginResult>() {
                                @Override
                                public void onSuccess(LoginResult loginResult) {
                                    Log.d("login",loginResult.toString());

                                    // The login's access token goes to the server. The switch ends
                                    // up checked only if the server answers without an error body.
                                    com.pelmeren.marketplace.support.Api.fbconnect(loginResult.getAccessToken().getToken(), new Callback() {
                                        @Override
                                        public void onResponse(Call call, Response response) {
                                            if(response.errorBody() != null){
                                                showErrorMessage(response.errorBody());
                                                switch4.setChecked(false);
                                            }else{
                                                switch4.setChecked(true);
                                            }
                                        }

                                        @Override
                                        public void onFailure(Call call, Throwable t) {
                                            switch4.setChecked(false);
                                            showNetworkError();
                                        }
                                    });
                                }

                                @Override
                                public void onCancel() {
                                    // A cancelled login also shows the network error and unchecks
                                    // the switch.
                                    showNetworkError();
                                    switch4.setChecked(false);
                                }

                                @Override
                                public void onError(FacebookException exception) {
                                    showNetworkError();
                                    switch4.setChecked(false);
                                }
                            });
                    // Asks only for the "email" read permission; the outcome of the login screen
                    // arrives through onActivityResult.
                    LoginManager.getInstance().logInWithReadPermissions(SettingsActivity.this, Arrays.asList("email"));

                }else{
                    // The local Facebook session is closed before the server call. A failed
                    // disconnect only shows an error, and the switch stays off.
                    final ProgressDialog dialog = showProgress();
                    LoginManager.getInstance().logOut();
                    com.pelmeren.marketplace.support.Api.fbdisconnect(new Callback() {
                        @Override
                        public void onResponse(Call call, Response response) {
                            dialog.cancel();

                        }

                        @Override
                        public void onFailure(Call call, Throwable t) {
                            dialog.cancel();
                            showNetworkError();
                        }
                    });
                }

                // Uses the switch state at click time. When turning on, the login has not finished
                // yet.
                Analytics.settingsToggleFBConnect(switch4.isChecked() ? Analytics.yes : Analytics.no);
            }
        });

        // setChecked does not fire the click listeners, so the status read from the server is not
        // sent back.
        Api.send(new UserBikeSpionNotificationStatusGet(), new AsyncResult<UserBikeSpionNotificationStatusGetResponse>() {
            @Override
            public void success(UserBikeSpionNotificationStatusGetResponse userBikeSpionNotificationStatusGetResponse) {
                super.success(userBikeSpionNotificationStatusGetResponse);
                switch1.setChecked(userBikeSpionNotificationStatusGetResponse.isUserGetsBikeSpionNotificationPerApp());
            }

            @Override
            public void error(Exception e) {
                super.error(e);
                showNetworkError();
            }
        });

        // Unlike the spion status read, a failure here shows no error and leaves switch2 as it is.
        Api.send(new UserBikeFavoritesNotificationStatusGet(), new AsyncResult<UserBikeFavoritesNotificationStatusGetResponse>() {
            @Override
            public void success(UserBikeFavoritesNotificationStatusGetResponse userBikeSpionNotificationStatusGetResponse) {
                super.success(userBikeSpionNotificationStatusGetResponse);

                switch2.setChecked(userBikeSpionNotificationStatusGetResponse.UserGetsFavoriteNotificationPerApp);
            }

            @Override
            public void error(Exception e) {
                super.error(e);

            }
        });

        // Both start from local storage. switch4 starts on when the stored Facebook token differs
        // from the empty string.
        switch3.setChecked(com.pelmeren.marketplace.support.Api.isautoshare());
        switch4.setChecked(!"".equals(com.pelmeren.marketplace.support.Api.fbtoken()));
        // Pressing Next on the city keyboard drops focus and opens the country picker. Returning
        // true consumes that action; any other action returns false and gets the default handling.
        cityField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    cityField.clearFocus();
                    selectLand(cityField);

                    return true;
                }
                return false;
            }
        });


        sv.setOnScrollViewListener(new MyScrollView.OnScrollViewListener() {

            // Lives in this listener instance, so the scroll event is reported at most once each
            // time the screen is created.
            public boolean reportedScrolling = false;

            @Override
            public void onScrollChanged(MyScrollView v, int l, int t, int oldl, int oldt) {
                if(reportedScrolling == false) {
                    reportedScrolling = true;
                    Analytics.settingsScroll();
                }
            }
        });

        // Runs here with the cached profile and again in updateData once the server copy arrives.
        // Whether the e-mail is editable depends on which profile is loaded.
        emailFocus();

        // Each text field reports its final text to analytics when it loses focus.
        firstnameField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if( ! hasFocus) Analytics.settingsSelectName( firstnameField.getText().toString() );
            }
        });
        lastnameField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if( ! hasFocus) Analytics.settingsSelectSurname( lastnameField.getText().toString() );
            }
        });
        phoneField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if( ! hasFocus) Analytics.settingsSelectPhone( phoneField.getText().toString() );
            }
        });
        streetField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if( ! hasFocus) Analytics.settingsSelectStreet( streetField.getText().toString() );
            }
        });
        zipField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if( ! hasFocus) Analytics.settingsSelectZip( zipField.getText().toString() );
            }
        });
        cityField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if( ! hasFocus) Analytics.settingsSelectCity( cityField.getText().toString() );
            }
        });
    }

    /**
     * Decides how emailField behaves, based on the current newProfileData. A null profile takes
     * the locked branch.
     */
    private void emailFocus() {
        // The e-mail can only be entered while the loaded profile has none
        if(newProfileData != null && (newProfileData.Email == null || newProfileData.Email.isEmpty())) {
            emailField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if( ! hasFocus) Analytics.settingsSelectEmail( emailField.getText().toString() );
                }
            });
        } else {
            // The field no longer takes focus or typing, but stays clickable so a tap opens the
            // explanation dialog.
            emailField.setFocusable(false);
            emailField.setClickable(true);

            emailField.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog dialog =  new AlertDialog.Builder(SettingsActivity.this)
                            .setTitle("Fehler")
                            .setMessage("Um deine E-Mail Adresse zu ändern, kontaktiere bitte support@shop.example")
                            .setCancelable(true)
                            .create();
                    dialog.show();
                    customizeAlertDialog(dialog);
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Also reported when the user comes back from the pickers or the password screen.
        Analytics.trackScreen("Settings");
    }

    /**
     * Requires newProfileData to be non-null. It is called after a profile fetch, or with the
     * cached profile when the fetch fails.
     */
    void updateData(){
        // Checked again for the loaded profile, which can differ from the cached one used in
        // onCreate.
        emailFocus();

        emailField.setText(newProfileData.getEmail());
        firstnameField.setText(newProfileData.getFirstName());
        lastnameField.setText(newProfileData.getLastName());
        phoneField.setText(newProfileData.getPhone());
        streetField.setText(newProfileData.getAddressStreet());
        zipField.setText(newProfileData.getAddressZip());
        cityField.setText(newProfileData.getAddressCity());

        // Regions are requested for the profile's stored country, not for counryID, which may not
        // be set yet.
        ReferenceDataRegionsForCountryGet rdr = new ReferenceDataRegionsForCountryGet();
        rdr.CountryId = newProfileData.AddressCountryId;
        rdr.setLanguageId(Api.langaugeId);
        Api.send(rdr, new AsyncResult<ReferenceDataRegionsForCountryGetResponse>() {
            @Override
            public void success(ReferenceDataRegionsForCountryGetResponse o) {
                super.success(o);

                ArrayList<NameAndId> items = o.getRegions();
                // The raw id is shown first as a fallback and is replaced if a list entry matches.
                // Example: with profile region 7 the field shows "7" until the entry with Id 7 is
                // found; then it shows that entry's name and regionID becomes 7.
                if(newProfileData.getAddressRegionId() != null) regionField.setText(""+newProfileData.getAddressRegionId());
                for(NameAndId item : items){
                    // Entries with a null Id are skipped. The ids are compared through intValue,
                    // because == on two Integer objects compares references.
                    if(item.Id != null && newProfileData != null){
                        if(newProfileData.getAddressRegionId() != null)
                            if(item.Id.intValue() == newProfileData.getAddressRegionId().intValue()){
                                regionField.setText(item.getName());
                                regionID = item.Id;
                            }
                    }
                }
            }

            @Override
            public void error(Exception e) {
                super.error(e);
                // On error only the raw id is shown and regionID stays as it was, so a submit
                // keeps the profile's own region.
                if(newProfileData.getAddressRegionId() != null) regionField.setText(""+newProfileData.getAddressRegionId());
            }
        });

        ReferenceDataCountriesGet rdc = new ReferenceDataCountriesGet();
        rdc.setLanguageId(Api.langaugeId);
        // A matching country sets counryID and starts the zip suggestion load. If nothing matches,
        // counryID stays -1 and no suggestions are requested.
        Api.send(rdc, new AsyncResult<ReferenceDataCountriesGetResponse>() {
            @Override
            public void success(ReferenceDataCountriesGetResponse o) {
                super.success(o);
                if(newProfileData.getAddressCountryId() != null) countryField.setText(""+newProfileData.getAddressCountryId());
                for(NameAndId item : o.getCountries()){
                    if(item.getId() != null && newProfileData != null){
                        if(newProfileData.getAddressCountryId() != null)
                            if(item.getId().intValue() == newProfileData.getAddressCountryId().intValue()){
                                countryField.setText(item.getName());
                                counryID = item.Id;
                                getPscForCountry();
                            }
                    }
                }
            }

            @Override
            public void error(Exception e) {
                super.error(e);
                // Same fallback as for the region: the raw country id is shown and counryID is not
                // set.
                if(newProfileData.getAddressCountryId() != null) countryField.setText(""+newProfileData.getAddressCountryId());
            }
        });
    }

    /**
     * Loads the regions for counryID, or for Api.countryId while it is -1, and opens
     * SearchSelectorActivity with them. The current regionID is passed as "selected". Only the
     * success path is handled here, and the pick returns through onActivityResult.
     */
    public void selectRegion(final View view) {
        Log.d(TAG, "selectRegion");

        ReferenceDataRegionsForCountryGet rdr = new ReferenceDataRegionsForCountryGet();
        rdr.CountryId = counryID == -1 ? Api.countryId : counryID;
        rdr.LanguageId = Api.langaugeId;

        Api.send(rdr, new AsyncResult<ReferenceDataRegionsForCountryGetResponse>() {
            @Override
            public void success(ReferenceDataRegionsForCountryGetResponse o) {
                super.success(o);

                // The items go through this static field, not the intent, and are set before the
                // picker starts.
                SearchSelectorActivity.withSellItems = o.Regions;
                Intent i = new Intent(SettingsActivity.this, SearchSelectorActivity.class);
                i.putExtra("associateName", "selling");
                i.putExtra("selected", regionID);
                startActivityForResult(i, REQUESTCODE_REGION);
            }
        });
    }

    /**
     * Loads the country list and opens the same picker. counryID is passed as "selected", which is
     * -1 while no country is known.
     */
    public void selectLand(final View view) {
        Log.d(TAG, "selectLand");

        ReferenceDataCountriesGet rdc = new ReferenceDataCountriesGet();
        rdc.LanguageId = Api.langaugeId;

        Api.send(rdc, new AsyncResult<ReferenceDataCountriesGetResponse>() {
            @Override
            public void success(ReferenceDataCountriesGetResponse o) {
                super.success(o);

                SearchSelectorActivity.withSellItems = o.Countries;
                Intent i = new Intent(SettingsActivity.this, SearchSelectorActivity.class);
                i.putExtra("associateName", "selling");
                i.putExtra("selected", counryID);
                startActivityForResult(i, REQUESTCODE_COUNTRY);
            }
        });
    }

    /**
     * Copies the editable text fields and the picked country and region into the loaded profile
     * and saves it. It requires newProfileData to be non-null, which the cached read or the first
     * fetch provides.
     */
    public void profileSubmit(final View view) {
        Log.d(TAG, "profileSubmit");

        // The e-mail is not copied back; this screen never changes it.
        newProfileData.setFirstName(firstnameField.getText().toString());
        newProfileData.setLastName(lastnameField.getText().toString());
        newProfileData.setPhone(phoneField.getText().toString());
        newProfileData.setAddressZip(zipField.getText().toString());
        newProfileData.setAddressStreet(streetField.getText().toString());
        newProfileData.setAddressCity(cityField.getText().toString());
        // -1 means there was neither a pick nor a match, so the profile keeps its earlier ids.
        // After a country change regionID is -1, and onActivityResult has already set
        // AddressRegionId to null.
        if (counryID != -1) newProfileData.AddressCountryId = counryID;
        if (regionID != -1) newProfileData.AddressRegionId = regionID;

        Analytics.settingsSubmitProfile();
        final ProgressDialog dlg = showProgress("");

        UserProfileDataSet profileSet = new UserProfileDataSet();
        profileSet.setUserProfile(newProfileData);
        // After a successful save the profile is fetched again, so the stored profile and the
        // shared user come from the server's version.
        Api.send(profileSet, new AsyncResult<UserProfileDataSetResponse>() {
            @Override
            public void success(UserProfileDataSetResponse userProfileDataSetResponse) {
                super.success(userProfileDataSetResponse);
                Api.send(new UserProfileDataGet(), new AsyncResult<UserProfileDataGetResponse>(){
                    @Override
                    public void success(UserProfileDataGetResponse response) {
                        super.success(response);

                        dlg.cancel();
                        // Marks the session as signed in and rebuilds support.Api.user as a new
                        // Profile that holds only the e-mail and the names.
                        Api.isSigned = true;
                        Api.setProfile(response.getUserProfile());
                        com.pelmeren.marketplace.support.Api.user = new Profile();
                        com.pelmeren.marketplace.support.Api.user.email = response.UserProfile.Email;
                        com.pelmeren.marketplace.support.Api.user.firstName = response.UserProfile.FirstName;
                        com.pelmeren.marketplace.support.Api.user.lastName = response.UserProfile.LastName;
                        showAlert(R.string.profile_updated_title,R.string.profile_updated_message);
                    }

                    @Override
                    public void error(Exception e) {
                        dlg.cancel();
                        super.error(e);
                        showNetworkError();
                    }
                });
            }

            @Override
            public void error(Exception e) {
                dlg.cancel();
                super.error(e);
                // getClass().equals does not match subclasses, so only an exact
                // WebServiceException shows its server message; every other exception shows the
                // generic network error.
                if(e.getClass().equals(WebServiceException.class))
                    showErrorMessage((WebServiceException) e);
                else
                    showNetworkError();
            }
        });
    }

    /**
     * Requests the zip codes for counryID and installs a new suggestion adapter on zipField. It
     * runs after the profile's country is resolved and after each country pick. Each response
     * replaces zipCodes.
     */
    public void getPscForCountry(){
        ReferenceDataZipCodesForCountryGet rdz = new ReferenceDataZipCodesForCountryGet();
        rdz.CountryId = counryID;

        Api.send(rdz, new AsyncResult<ReferenceDataZipCodesForCountryGetResponse>() {
            @Override
            public void success(ReferenceDataZipCodesForCountryGetResponse o) {
                super.success(o);

                List<String> list = new ArrayList<>();
                // Keeps the server's order. Only the Zip text of each entry becomes a suggestion.
                for (ZipCode item:o.ZipCodes) {
                    list.add(item.Zip);
                }

                zipCodes = o.ZipCodes;

                //Creating the instance of ArrayAdapter containing list of ZIPs
                ArrayAdapter<String> zipAdapter = new ArrayAdapter<>(SettingsActivity.this, android.R.layout.simple_list_item_1, list );
                zipField.setAdapter(zipAdapter);//setting the adapter data into the AutoCompleteTextView
            }
        });
    }

    /**
     * Opens the password screen without waiting for a result.
     */
    public void changePassword(final View view) {
        Analytics.settingsSelectPassword();
        Intent i = new Intent(this, PasswordActivity.class);
        startActivity(i);
    }

    /**
     * The confirm action sits on the negative button and cancel on the neutral one, so only the
     * confirm button logs out. Logging out clears the session in both Api classes, drops the
     * shared listings adapter and zeroes both badges. It then replaces this screen with
     * MoreActivity.
     */
    public void doLogout(final View view) {
        AlertDialog dialog =  new AlertDialog.Builder(this)
                .setTitle(R.string.profile_logoutprompt_title)
                .setNegativeButton(R.string.profile_logoutprompt_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        com.pelmeren.marketplace.support.Api.logoutUser();
                        Api.logout();

                        Analytics.settingsLogout();

                        if(MyListingsActivity.mylistingsAdapter != null) MyListingsActivity.mylistingsAdapter = null;

                        updateSpionBadge(0);
                        updateFavBadge(0);

                        startActivity(new Intent(SettingsActivity.this, MoreActivity.class));
                        // finish() takes this screen off the back stack, so Back does not return
                        // to a signed-out settings screen.
                        finish();
                    }
                })
                .setNeutralButton(R.string.cancel, null)
                .setCancelable(true)
                .create();
        dialog.show();
        customizeAlertDialog(dialog);
    }

    /**
     * Uses the same dialog layout as doLogout. The local logout steps run only after the server
     * confirms the deletion. On error the user stays signed in on this screen.
     */
    public void doDeleteAccount(View view) {
        AlertDialog dialog =  new AlertDialog.Builder(this)
                .setTitle(R.string.delete_account)
                .setMessage(R.string.profile_deleteprompt_title)
                .setNegativeButton(R.string.profile_deleteprompt_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final ProgressDialog dlg = showProgress("");
                        Api.send(new UserDeleteAccount(), new AsyncResult<UserDeleteAccountResponse>(){
                            @Override
                            public void success(UserDeleteAccountResponse response) {
                                super.success(response);

                                dlg.cancel();

                                com.pelmeren.marketplace.support.Api.logoutUser();
                                Api.logout();

                                Analytics.settingsLogout();

                                if(MyListingsActivity.mylistingsAdapter != null) MyListingsActivity.mylistingsAdapter = null;

                                updateSpionBadge(0);
                                updateFavBadge(0);

                                startActivity(new Intent(SettingsActivity.this, MoreActivity.class));
                                finish();
                            }

                            @Override
                            public void error(Exception e) {
                                super.error(e);

                                dlg.cancel();
                                showNetworkError();
                            }
                        });
                    }
                })
                .setNeutralButton(R.string.cancel, null)
                .setCancelable(true)
                .create();
        dialog.show();
        customizeAlertDialog(dialog);
    }

    /**
     * Facebook login results go to callbackManager first. When it consumes them, the picker
     * branches are skipped.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (callbackManager != null && callbackManager.onActivityResult(requestCode, resultCode, data)) {
            return;
        }

        // data is read only on RESULT_OK, so a cancelled picker changes nothing.
        if(resultCode == Activity.RESULT_OK && requestCode == REQUESTCODE_COUNTRY){
            String countryName = data.getStringExtra("name");
            // A missing extra gives -1, the same value counryID uses for "none".
            int countryId = data.getIntExtra("value", -1);
            Analytics.settingsSelectCountry(countryName);

            // Example: a profile in country 1 with region 5 picks country 2. regionID becomes -1
            // and AddressRegionId becomes null, so no region is submitted until a new one is
            // picked. Picking country 1 again keeps region 5.
            if(countryId != counryID){
                regionID = -1;
                regionField.setText("");
                if(newProfileData != null) newProfileData.AddressRegionId = null;
            }
            counryID = countryId;
            countryField.setText(countryName);

            // A new country invalidates the zip suggestions, so they are reloaded for it. The
            // region is cleared above when the country changes.
            getPscForCountry();
        }else if(resultCode == Activity.RESULT_OK && requestCode == REQUESTCODE_REGION){
            String regionName =  data.getStringExtra("name");
            int regionId = data.getIntExtra("value", -1);
            Analytics.settingsSelectRegion(regionName);

            // Only the id and the label change here; newProfileData gets the region in
            // profileSubmit.
            regionID = regionId;
            regionField.setText(regionName);
        }
    }
}
