/*
 * Builds a menu screen with three tappable lists (social links, account items, legal pages) and a
 * login button whose visibility follows Api.isSigned. onCreate turns string resources into row
 * labels and maps each label to a Runnable. MoreItemAdapter shows the labels and runs the matching
 * Runnable when a row is tapped. Account actions check Api.isSigned first and open the login
 * bottom sheet when the user is signed out, while legal links choose a URL by Api.countryId. Back
 * navigation goes to HomeActivity rather than to the previous screen.
 */
package com.pelmeren.marketplace;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.pelmeren.marketplace.api.Api;
import com.pelmeren.marketplace.support.Analytics;
import com.pelmeren.marketplace.support.BottomSheetLoginFragment;
import com.pelmeren.marketplace.support.BottomSheetReviewFragment;
import com.pelmeren.marketplace.support.MyActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class MoreActivity extends MyActivity {

    /**
     * The three lists are configured the same way in onCreate, each with its own vertical layout
     * manager, divider and adapter.
     */
    RecyclerView mehrRecycler, meinRecycler, rechtlichesRecycler;
    MoreItemAdapter mehrHolder, rechtlichesHolder, meinHolder;



    @BindView(R.id.more_login_button)
    Button loginButton;

    /**
     * Holds the last login sheet opened by onLoginClick; doLogin does not set it.
     */
    BottomSheetLoginFragment bottomSheetLoginFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_more);

        super.fixTabbar(4);

        getSupportActionBar().hide();

        mehrRecycler = findViewById(R.id.more_mehr_recycler);
        meinRecycler = findViewById(R.id.more_mein_recycler);
        rechtlichesRecycler = findViewById(R.id.more_rechtliches_recycler);

        mehrRecycler.setLayoutManager(new LinearLayoutManager(this));
        meinRecycler.setLayoutManager(new LinearLayoutManager(this));
        rechtlichesRecycler.setLayoutManager(new LinearLayoutManager(this));

        mehrRecycler.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        meinRecycler.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        rechtlichesRecycler.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));


        // Each list's order is the row order on screen. The same getString values serve as keys in
        // the Runnable maps below, so a label and its key must come from the same resource, or the
        // row gets no click handler.
        List<String> mehr = Arrays.asList(getString(R.string.more_mehr_youtube), getString(R.string.more_mehr_instagram), getString(R.string.more_mehr_facebook));
        ArrayList<String> list_mehr = new ArrayList<>(mehr);

        List<String> mein = Arrays.asList(getString(R.string.more_mein_meine_inserate),getString(R.string.more_mein_account), getString(R.string.more_mein_push_notifications));
        ArrayList<String> list_mein = new ArrayList<>(mein);

        List<String> rechtliches = Arrays.asList(getString(R.string.appinfo_impressum_label), getString(R.string.more_kontakt), getString(R.string.more_dataprocetion));
        ArrayList<String> list_rechtliches = new ArrayList<>(rechtliches);

        // Keys are the visible labels. If two resources in one group resolved to the same text,
        // the second put would replace the first action, and both rows would run it.
        HashMap<String, Runnable> mehrFunc = new HashMap<>();
        mehrFunc.put(getString(R.string.more_mehr_youtube), () -> openYoutube());
        mehrFunc.put(getString(R.string.more_mehr_instagram), () -> openInstagram());
        mehrFunc.put(getString(R.string.more_mehr_facebook), () ->  openFB());

        HashMap<String, Runnable> rechtlichesFunc = new HashMap<>();
        rechtlichesFunc.put(getString(R.string.appinfo_impressum_label), () -> openImpressum());
        rechtlichesFunc.put(getString(R.string.more_kontakt), () -> openContact());
        rechtlichesFunc.put(getString(R.string.more_dataprocetion), () -> openDataProtection());

        HashMap<String, Runnable> meinFunc = new HashMap<>();
        meinFunc.put(getString(R.string.more_mein_meine_inserate), () -> openMyListings());
        meinFunc.put(getString(R.string.more_mein_account), () -> openSettings());
        meinFunc.put(getString(R.string.more_mein_push_notifications), () -> openPushNotifications());




        mehrRecycler.setAdapter(new MoreItemAdapter(list_mehr, mehrFunc, this));
        meinRecycler.setAdapter(new MoreItemAdapter(list_mein, meinFunc, this));
        rechtlichesRecycler.setAdapter(new MoreItemAdapter(list_rechtliches, rechtlichesFunc, this));
        // Sets the login button's visibility once at creation; loginButton is dereferenced here,
        // so it must already be bound.
        updateVisibility();

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, not only on first creation, so each visit is
        // tracked.
        Analytics.trackScreen("Mehr");
    }

    /**
     * Hides the button when signed in and shows it otherwise. Within this class only onCreate
     * calls it, so a change in sign-in state needs another call to update the button.
     */
    public void updateVisibility() {

        loginButton.setVisibility(
                (Api.isSigned ? View.GONE : View.VISIBLE));
    }


    /**
     * The view argument is never read, so openMyListings, openSettings and openPushNotifications
     * call this with null. The sheet receives this activity both as myActivity and through
     * setMoreActivity.
     */
    public void onLoginClick(View view) {
        Analytics.profileLogin();
        bottomSheetLoginFragment = new BottomSheetLoginFragment();
        bottomSheetLoginFragment.myActivity = this;
        bottomSheetLoginFragment.setMoreActivity(this);
        bottomSheetLoginFragment.show(getSupportFragmentManager(), bottomSheetLoginFragment.getTag());

    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour: it starts HomeActivity and finishes this activity
        // so it does not stay in the back stack.
        startActivity(new Intent(MoreActivity.this, HomeActivity.class));
        finish();
    }


    public void openImpressum() {
        // Starts from the de URL so that any countryId other than 1, 2 or 3 still opens a page;
        // for example, countryId 3 picks the ch URL, and 7 keeps de.
        String uri = getString(R.string.url_impressum_de);
        switch(Api.countryId){
            case 1:
                uri = getString(R.string.url_impressum_at);
                break;
            case 2:
                uri = getString(R.string.url_impressum_de);
                break;
            case 3:
                uri = getString(R.string.url_impressum_ch);
                break;
        }
        Analytics.moreImpressum();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(uri));
        // The same string travels both as the intent data and as the "urlid" extra.
        intent.putExtra("urlid", uri);
        startActivity(intent);
    }

    public void openRating() {
        Analytics.moreReview();
        Uri uri = Uri.parse(getString(R.string.url_rating));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // If no app handles url_rating, the intent is retried with url_rating_old.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_rating_old))));
        }
    }

    public void openMyListings() {
        // Signed-out users get the login sheet instead of the screen. openSettings and
        // openPushNotifications use the same gate, and only this method and openSettings log an
        // analytics event.
        if (Api.isSigned == false) {
            onLoginClick(null);
        } else {
            Analytics.profileMyListings();
            startActivity(new Intent(MoreActivity.this, MyListingsActivity.class));
        }

    }

    /**
     * Each social link opens its URL with ACTION_VIEW, letting the system choose the app; unlike
     * openRating, there is no fallback when nothing handles it.
     */
    public void openYoutube() {

        Analytics.moreYoutube();
        Uri uri = Uri.parse(getString(R.string.url_youtube));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri  );
        startActivity( intent );
    }
    public void openInstagram() {
        Analytics.moreInstagram();
        Uri uri = Uri.parse(getString(R.string.url_instagram));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri );
        startActivity( intent );
    }

    public void openFB() {
        Analytics.moreFB();
        Uri uri = Uri.parse(getString(R.string.url_facebook));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri );
        startActivity( intent );
    }
    public void openDataProtection() {
        // Uses the same country choice as openImpressum (1 at, 3 ch, anything else de) but logs no
        // analytics event.
        String uri = getString(R.string.url_datenschutz_de);
        switch(Api.countryId){
            case 1:
                uri = getString(R.string.url_datenschutz_at);
                break;
            case 2:
                uri = getString(R.string.url_datenschutz_de);
                break;
            case 3:
                uri = getString(R.string.url_datenschutz_ch);
                break;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        startActivity(intent);
    }

    public void onAppReviewClick(View view) {
        // Creates a fresh review sheet on each tap; the view argument is not read.
        BottomSheetReviewFragment bottomSheetReviewFragment = new BottomSheetReviewFragment();
        bottomSheetReviewFragment.show(getSupportFragmentManager(), bottomSheetReviewFragment.getTag());
    }


    /**
     * Shows one row per label and wires each row to the Runnable stored under that label's text;
     * it holds the same map object that onCreate built.
     */
    class MoreItemAdapter extends RecyclerView.Adapter<MoreItemAdapter.MoreItemViewHolder> {
        ArrayList<String> itemList;
        HashMap<String, Runnable> function;


        /**
         * This constructor leaves function unset; onCreate uses only the three-argument one.
         */
        public MoreItemAdapter(ArrayList<String> itemList, Context context) {
            this.itemList = itemList;
        }

        public MoreItemAdapter(ArrayList<String> itemList, HashMap<String, Runnable> function, Context context) {
            this.function = function;
            this.itemList = itemList;
        }


        @Override
        public MoreItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.more_item, viewGroup, false);
            return new MoreItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MoreItemViewHolder viewHolder, int i) {
            // The label text is both displayed and used as the lookup key.
            final String key = itemList.get(i).toString();
            viewHolder.text.setText(key);

            // Rows whose label has no entry get no listener. The listener goes on the text view's
            // parent so the whole row is tappable.
            if(function.containsKey(key)) {
                View v = (View) viewHolder.text.getParent();

                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The lookup happens at click time, so whatever the map holds for the key
                        // at that moment is what runs.
                        Runnable runnable = function.get(key);
                        runnable.run();

                    }
                });
            }



        }




        @Override
        public int getItemCount() {
            // The row count equals the number of labels; the map's size plays no part.
            return itemList.size();
        }


        public class MoreItemViewHolder extends RecyclerView.ViewHolder {
            protected TextView text;


            public MoreItemViewHolder(View view) {
                super(view);
                // The title view is found once per holder, so binding does not search the view
                // tree each time.
                text = view.findViewById(R.id.more_item_title);

            }

        }

    }

    /**
     * Works like onLoginClick but skips setMoreActivity and does not keep the sheet in
     * bottomSheetLoginFragment.
     */
    public void doLogin() {
        Analytics.profileLogin();
        BottomSheetLoginFragment loginFragment = new BottomSheetLoginFragment();
        loginFragment.myActivity = this;
        loginFragment.show(getSupportFragmentManager(), loginFragment.getTag());
    }
    public void openSettings() {
        if (Api.isSigned == false) {
            onLoginClick(null);
        } else {
            Analytics.profileSettings();
            startActivity(new Intent(MoreActivity.this, SettingsActivity.class));
        }
    }

    public void openPushNotifications() {
        if (Api.isSigned == false) {
            onLoginClick(null);
        } else {
            startActivity(new Intent(MoreActivity.this, PushNotificationActivity.class));
        }
    }

    public void doLogout() {
        // Logs out through the support Api class, not the imported api.Api, then switches the tab
        // bar to the home tab.
        com.pelmeren.marketplace.support.Api.logoutUser();
        tabbar.setSelectedItemId(R.id.tab_action_home);
    }

    public void openContact() {
        // The contact URL uses the same countryId choice, with de as the default.
        String url = getString(R.string.url_contact_de);
        switch (Api.countryId) {
            case 1:
                url = getString(R.string.url_contact_at);
                break;
            case 2:
                url = getString(R.string.url_contact_de);
                break;
            case 3:
                url = getString(R.string.url_contact_ch);
                break;
        }
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
