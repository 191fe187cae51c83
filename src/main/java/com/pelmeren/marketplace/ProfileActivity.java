/*
 * Shows the profile screen: a signed-in layout with the user's name, listings and settings
 * entries, or a guest layout with a login button, chosen from the shared state held in Api (userid
 * and user). Each resume redraws from that state and, when a user id is known but no profile is
 * loaded yet, fetches the profile and switches to the signed-in layout. Most taps record an
 * analytics event and open another screen. Country choice goes out to SearchPickerActivity and
 * comes back through the static delegate into pickerResult, which stores the country in Api and
 * updates the label.
 */
package com.pelmeren.marketplace;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.pelmeren.marketplace.model.Profile;
import com.pelmeren.marketplace.support.Analytics;
import com.pelmeren.marketplace.support.Api;
import com.pelmeren.marketplace.support.BottomSheetLoginFragment;
import com.pelmeren.marketplace.support.MyActivity;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfileActivity extends MyActivity implements SearchPickerActivity.PickerDelegate {
    @BindView(R.id.profile_username)
    TextView username;
    @BindView(R.id.profile_usernameshadow)
    View usernameshadow;
    @BindView(R.id.profile_landtext)
    TextView landtext;
    @BindView(R.id.profile_mylistingsitem)
    TextView mylistingsitem;
    @BindView(R.id.profile_settingsitem)
    TextView settingsitem;
    @BindView(R.id.profile_loginbtn)
    Button loginbtn;
    @BindView(R.id.profile_loginbtnlabel)
    TextView loginbtnlabel;
    @BindView(R.id.home_new_btn_full)
    Button newBtnFull;
    @BindView(R.id.home_new_btn_full_label)
    TextView newBtnFullLabel;
    @BindView(R.id.home_new_btn)
    FloatingActionButton newBtn;
    @BindView(R.id.home_new_btn_box)
    RelativeLayout newBtnBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        super.fixTabbar(4);

        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);

        // The label is filled from Api only here; later country changes reach it through
        // pickerResult.
        landtext.setText(Api.countryName);
    }

    @Override
    protected void onResume() {
        super.onResume();

        Analytics.trackScreen("Profile");

        updateVisibility();

        // The profile is fetched only when an id exists and nothing is cached, so once Api.user is
        // set, later resumes skip the network call.
        if (Api.userid > 0 && Api.user == null) {
            ProgressDialog dlg = showProgress("");

            Api.profile(new Callback<Profile>() {
                @Override
                public void onResponse(Call<Profile> call, Response<Profile> response) {
                    // The dialog is cancelled in both callbacks so it cannot stay on screen
                    // whether the call succeeds, returns an error or fails.
                    dlg.cancel();

                    // With neither a body nor an error body nothing changes, and the guest layout
                    // set by updateVisibility stays.
                    if (response.body() != null) {
                        Api.user = response.body();

                        // These steps repeat the signed-in branch of updateVisibility rather than
                        // calling it, so a change to one layout has to be made in both places.
                        username.setText(Api.user.name().trim());
                        username.setVisibility(View.VISIBLE);
                        usernameshadow.setVisibility(View.VISIBLE);
                        mylistingsitem.setVisibility(View.VISIBLE);
                        settingsitem.setVisibility(View.VISIBLE);
                        loginbtn.setVisibility(View.GONE);
                        loginbtnlabel.setVisibility(View.GONE);
                    } else if (response.errorBody() != null) {
                        showErrorMessage(response.errorBody());
                    }
                }

                @Override
                public void onFailure(Call<Profile> call, Throwable e) {
                    dlg.cancel();
                }
            });
        }

        Analytics.trackScreen("Userprofile");
    }

    /**
     * The signed-in or the guest layout, after the user id and profile held now.
     */
    public void updateVisibility() {
        // Both a positive user id and a loaded profile are needed to show the signed-in layout; a
        // user id without a profile shows the login button until the fetch in onResume fills it in.
        if (Api.userid > 0 && Api.user != null) {
            username.setText(Api.user.name().trim());
            username.setVisibility(View.VISIBLE);
            usernameshadow.setVisibility(View.VISIBLE);
            mylistingsitem.setVisibility(View.VISIBLE);
            settingsitem.setVisibility(View.VISIBLE);
            loginbtn.setVisibility(View.GONE);
            loginbtnlabel.setVisibility(View.GONE);
        } else {
            username.setVisibility(View.GONE);
            usernameshadow.setVisibility(View.GONE);
            mylistingsitem.setVisibility(View.GONE);
            settingsitem.setVisibility(View.GONE);
            loginbtn.setVisibility(View.VISIBLE);
            loginbtnlabel.setVisibility(View.VISIBLE);
        }
    }

    public void openBei(View view) {
        Analytics.profileBei();

        Intent intent = new Intent(this, BeiActivity.class);
        startActivity(intent);
    }

    public void openAppInfos(View view) {
        Analytics.profileInfos();

        Intent intent = new Intent(this, AppInfosActivity.class);
        startActivity(intent);
    }

    public void openSettings(View view) {
        Analytics.profileSettings();

        Intent intent = new Intent(this, SettingsActivity.class);
        startActivity(intent);
    }

    public void openMyListings(View view) {
        Analytics.profileMyListings();

        Intent intent = new Intent(this, MyListingsActivity.class);
        startActivity(intent);
    }

    public void selectLand(View v) {
        Intent i = new Intent(this, SearchPickerActivity.class);
        i.putExtra("object", "supported-countries");
        i.putExtra("title", "Land");
        i.putExtra("single", true);
        i.putExtra("defaultsid", Api.countryId);
        // The delegate is a static field, so it is set just before the picker starts; the picker
        // then calls pickerResult on this instance.
        SearchPickerActivity.delegate = this;
        // Request code 0 is the value onActivityResult checks for.
        startActivityForResult(i, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 1 is handled, and here the picked item is only logged; the country
        // itself is stored through pickerResult.
        if (requestCode == 0 && resultCode == 1) {
            data.getExtras();

            Log.d("profile", ((SearchPickerActivity.PickerItem)data.getSerializableExtra("result")).toString());
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    public void doLogin(View view) {
        Analytics.profileLogin();

        BottomSheetLoginFragment sheet = new BottomSheetLoginFragment();
        // The sheet is handed this activity through its myActivity field.
        sheet.myActivity = this;
        sheet.show(getSupportFragmentManager(), sheet.getTag());
    }

    public void doLogout(View view) {
        Api.logoutUser();
        // Selecting the home tab in the shared tab bar is what moves the user away from this
        // screen after logout.
        tabbar.setSelectedItemId(R.id.tab_action_home);
    }

    @Override
    public void pickerResult(String tag, ArrayList<SearchPickerActivity.PickerItem> items) {
        // An empty list leaves the country unchanged; only the first item is read because the
        // picker was opened with single set to true.
        if (items.size() > 0) {
            SearchPickerActivity.PickerItem item = items.get(0);
            Api.setCountry(item.getId(), item.getName());
            landtext.setText(Api.countryName);
            Analytics.profileCountry(Api.countryName);
        }
    }

    public void addNewListing(View view) {
        Analytics.profileNewListing();

        startActivity(new Intent(this, NewListingActivity.class));
    }
}
