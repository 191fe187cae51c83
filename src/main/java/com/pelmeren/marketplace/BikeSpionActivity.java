/*
 * Shows the user's saved bike searches in a list and lets them start a new search. The list comes
 * either from searches another screen left in the static withBikeSearches field or from a server
 * request. onResume fetches it again whenever the user is signed in, so each resume replaces the
 * adapter. A deep link carrying a numeric bikespionId is kept in notifyId and opened by the first
 * load that returns entries.
 */
package com.pelmeren.marketplace;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelmeren.marketplace.api.Api;
import com.pelmeren.marketplace.api.PelnoVelAPI;
import com.pelmeren.marketplace.support.Analytics;
import com.pelmeren.marketplace.support.BikeSpionItem;
import com.pelmeren.marketplace.support.BottomSheetLoginFragment;
import com.pelmeren.marketplace.support.MyActivity;
import com.pelmeren.marketplace.support.TextView;

import java.util.ArrayList;

import net.pelnovel.client.AsyncResult;

public class BikeSpionActivity extends MyActivity
{
    private RecyclerView myBike;
    private LinearLayout layout;

    /**
     * Handoff slot that other screens fill before starting this activity. onCreate takes it once
     * and clears it, so a later onCreate fetches from the server.
     */
    public static ArrayList<PelnoVelAPI.BikeSearch> withBikeSearches;

    private ArrayList<PelnoVelAPI.BikeSearch> bikeSearches;

    /**
     * When true, this forces onCreate to fetch instead of using withBikeSearches, and it is reset
     * on that fetch path.
     */
    public static boolean reloadSpion = false;
    /**
     * Search id from a deep link, waiting for a load that can open it. It is null when there is
     * nothing to open.
     */
    String notifyId = null;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bike_spion);
        super.fixTabbar(3);
        getSupportActionBar().hide();
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);


        this.layout = (LinearLayout)findViewById(R.id.bike_spion_linear);

        this.myBike = (RecyclerView)findViewById(R.id.bike_spion_recycler);
        LinearLayoutManager mylayoutManager = new LinearLayoutManager(this);
        this.myBike.setLayoutManager(mylayoutManager);


        // use searches handed over by another screen, otherwise load them
        if (withBikeSearches != null && !reloadSpion) {
            this.bikeSearches = withBikeSearches;
            withBikeSearches = null;
            this.myBike.setAdapter(new BikeSpionItem(this.bikeSearches, this));
        }else {
            getAllSpionBikes();
            reloadSpion=false;
        }

        TextView text = (TextView)findViewById(R.id.bikespion_text);

        String preString = text.getText().toString();

        // draw spion icon
        Drawable spionIcon = getResources().getDrawable(R.drawable.ic_spy_inactive);
        // mutate gives this drawable its own state, so the color filter does not tint other uses
        // of the same resource.
        spionIcon.mutate();
        spionIcon.setColorFilter(new PorterDuffColorFilter(-3749171, PorterDuff.Mode.SRC_ATOP));
        spionIcon.setBounds(0, 0, App.convertDpToPixel(24, this), App.convertDpToPixel(21, this));
        ImageSpan imageSpan = new ImageSpan(spionIcon, DynamicDrawableSpan.ALIGN_BASELINE);
        SpannableString spannableString = new SpannableString(preString);
        // The layout text must contain "Star-", because the icon covers exactly those five
        // characters. For example, "Tap Star- now" puts the icon over indexes 4 to 8. A missing
        // marker gives -1, which setSpan rejects.
        int indexOfIcon = preString.indexOf("Star-");
        spannableString.setSpan(imageSpan, indexOfIcon, indexOfIcon+5, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        text.setText(spannableString);

        final Intent intent = getIntent();
        // Only a link whose path contains gebrauchte-motorraeder and whose bikespionId is all
        // digits sets notifyId. For example, bikespionId=42 stores "42", while 4a is ignored.
        if( intent.getDataString() != null) {
            System.out.println("HARDLINK: "+getIntent().getDataString());
            Uri uri = getIntent().getData();
            if (uri.getPath().contains("gebrauchte-motorraeder")) {
                String bikeId = uri.getQueryParameter("bikespionId");
                if (bikeId != null && !bikeId.isEmpty() && bikeId.matches("^[0-9]+$")) {
                    notifyId=bikeId;
                }
            }
        }

    }


    @Override
    protected void onResume()
    {
        super.onResume();
        // When the user is not signed in and no Google dialog has been shown, only the login sheet
        // appears and the screen is not tracked.
        if (!Api.isSigned && !Api.wasGoogleDialog) {
            showLogin();
        }else {
            if (Api.isSigned) {
                getAllSpionBikes();
            }
            Analytics.trackScreen("BikeSpion");
        }
    }


    @Override
    public void onBackPressed()
    {
        // start the home activity
        Intent intent = new Intent(this, HomeActivity.class);
        // Finishing after starting HomeActivity makes back always lead home rather than to the
        // previous screen.
        startActivity(intent);
        finish();
    }


    public void newBikeSpion(View view)
    {
        Analytics.spionNewSearch();
        // start the Bike Spion new search activity
        Intent intent = new Intent(this, NewSearchActivity.class);
        startActivity(intent);
    }


    private void deleteSpion(int searchId)
    {
        PelnoVelAPI.UserBikeSpionEntryDelete request = new PelnoVelAPI.UserBikeSpionEntryDelete();
        request.SearchId = searchId;
        Api.delete(request, new AsyncResult<PelnoVelAPI.UserBikeSpionEntryDeleteResponse>()
                {
                    @Override
                    public void success(PelnoVelAPI.UserBikeSpionEntryDeleteResponse response)
                    {
                        super.success(response);
                    }
                });
    }


    public void getAllSpionBikes()
    {
        PelnoVelAPI.UserBikeSpionEntryGetAll request = new PelnoVelAPI.UserBikeSpionEntryGetAll();
        request.Count = Api.numbersOfResult;
        request.LanguageId = Api.langaugeId;


        Api.send(request, new AsyncResult<PelnoVelAPI.UserBikeSpionEntryGetAllResponse>()
        {
            @Override
            public void success(PelnoVelAPI.UserBikeSpionEntryGetAllResponse response)
            {
                super.success(response);
                // The badge is reset on every successful load, whether or not entries came back.
                updateSpionBadge(0);
                // A null Entries leaves the current adapter and any pending notifyId in place.
                if (response.Entries != null) {
                    final BikeSpionItem item = new BikeSpionItem(response.Entries, BikeSpionActivity.this);
                    myBike.setAdapter(item);
                    if (notifyId != null){
                        item.openAllFor(BikeSpionActivity.this, notifyId);
                        // Clearing the id stops later resumes from reopening the linked search.
                        notifyId = null;
                    }
                }
            }

            @Override
            public void error(Exception error)
            {
                super.error(error);
            }

            @Override
            public void complete()
            {
                super.complete();
            }
        });
    }

    private void showLogin() {
        BottomSheetLoginFragment bottomSheetDialogFragment = new BottomSheetLoginFragment();
        bottomSheetDialogFragment.myActivity = this;
        bottomSheetDialogFragment.setNavigateToHome(true);
        bottomSheetDialogFragment.setSpionActivity(this);
        bottomSheetDialogFragment.show(getSupportFragmentManager(),
                bottomSheetDialogFragment.getTag());
    }
}
