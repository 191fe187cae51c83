/*
 * Shows the signed-in user's favorite bikes in a list. On each resume it either opens a login
 * sheet, when the user is neither signed in nor past the Google dialog, or records the screen view
 * and, if the user is signed in, reloads favorites from the server. getFavorites replaces the
 * recycler's adapter with a new one built from the response and shows the progress bar while the
 * request runs. Back always goes to HomeActivity and finishes this activity.
 */
package com.pelmeren.marketplace;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.pelmeren.marketplace.api.Api;
import com.pelmeren.marketplace.api.PelnoVelAPI;
import com.pelmeren.marketplace.support.Analytics;
import com.pelmeren.marketplace.support.BottomSheetLoginFragment;
import com.pelmeren.marketplace.support.CuriousItemAdapter;
import com.pelmeren.marketplace.support.MyActivity;

import java.util.ArrayList;

import net.pelnovel.client.AsyncResult;

public class FavoritesActivity extends MyActivity {

    @BindView(R.id.favorite_recycler_view)
    RecyclerView favoriteRecycler;

    @BindView(R.id.favorites_empty_box)
    RelativeLayout emptyMsg;

    @BindView(R.id.favorites_progress)
    ProgressBar progressBar;


    BottomSheetLoginFragment bottomSheetLoginFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorites);
        super.fixTabbar(2);
        getSupportActionBar().hide();
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);

        favoriteRecycler.setLayoutManager(new LinearLayoutManager(this));
        // An empty adapter is attached up front, so the list has one before the first response
        // arrives.
        favoriteRecycler.setAdapter(new CuriousItemAdapter(new ArrayList<>(), this));

        favoriteRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                Analytics.favoritesScroll();
                // The listener removes itself after the first scroll-state change, so the scroll
                // event is logged at most once per activity instance.
                favoriteRecycler.removeOnScrollListener(this);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    public void onBackPressed() {
        // Back does not return to the previous screen; it starts HomeActivity and finishes this
        // one.
        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("resume", "favorites resume");
        // The login sheet is shown on every resume while both flags are false; this activity and
        // the navigate-to-home setting are handed to it before show.
        if (!Api.isSigned && !Api.wasGoogleDialog) {

            bottomSheetLoginFragment = new BottomSheetLoginFragment();
            bottomSheetLoginFragment.myActivity = this;
            bottomSheetLoginFragment.setFavoritesActivity(this);
            bottomSheetLoginFragment.setNavigateToHome(true);
            bottomSheetLoginFragment.show(getSupportFragmentManager(), bottomSheetLoginFragment.getTag());
        } else  {
            Analytics.trackScreen("Favorites");
            // When the Google dialog was seen but the user is still not signed in, only the screen
            // view is logged and no request is made.
            if (Api.isSigned) {
                getFavorites();
            }

        }


    }

    public void getFavorites() {

        progressBar.setVisibility(View.VISIBLE);

        PelnoVelAPI.UserBikeFavoritesEntryGetAll objSend = new PelnoVelAPI.UserBikeFavoritesEntryGetAll();
        objSend.LanguageId = Api.langaugeId;
        // Asks for Api.numbersOfResult entries in the language given by Api.langaugeId.
        objSend.Count = Api.numbersOfResult;

        Api.send(objSend, new AsyncResult<PelnoVelAPI.UserBikesFavoritesEntryGetAllResponse>() {

            @Override
            public void success(PelnoVelAPI.UserBikesFavoritesEntryGetAllResponse result) {
                super.success(result);
                CuriousItemAdapter r = new CuriousItemAdapter(result.FavoriteBikes, FavoritesActivity.this);
                // Each load replaces the old adapter with a fresh one; favoriteFrom is set to 2
                // before it is attached.
                r.setFavoriteFrom(2);
                favoriteRecycler.setAdapter(r);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void error(Exception e) {
                super.error(e);
                progressBar.setVisibility(View.GONE);
                showErrorMessage(e);
            }

        });
    }

    public void openSearch(View v) {
        Analytics.favoritesNewSearch();
        Intent i = new Intent(this, NewSearchActivity.class);
        startActivity(i);
    }

}
