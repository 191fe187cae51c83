/*
 * Shows one listing to its owner. Intent extras fill the title, counters, premium badge, quality
 * ring and status message at once. getBikeInfo then fetches the listing asynchronously, and
 * showBike fills in the price and photo. The fetched detail is kept in bikeDetail, which editBike
 * needs, so edit does nothing until the fetch succeeds. deleteBike asks for confirmation, calls
 * the delete endpoint with bikeID and reopens the listings screen.
 */
package com.pelmeren.marketplace;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.pelmeren.marketplace.api.Api;
import com.pelmeren.marketplace.api.PelnoVelAPI;
import com.pelmeren.marketplace.support.Analytics;
import com.pelmeren.marketplace.support.GraphCircleView;
import com.pelmeren.marketplace.support.MyActivity;
import com.squareup.picasso.Picasso;

import net.pelnovel.client.AsyncResult;

/**
 * The owner's view of one of their listings, opened from MyListingsActivity or at the end of
 * NewListingActivity ("fromSell" for a new listing, "edited" after an edit). Shows the figures the
 * caller passes (views, favourites, data quality, premium) and the listing loaded with
 * BikeDetailsGet; edit goes back into NewListingActivity with that detail, delete removes the
 * listing after a confirmation and returns to MyListingsActivity.
 */
public class MyBikeDetailActivity extends MyActivity {

    private ImageView bikeImage;
    private TextView titleText;
    private TextView priceText;
    private TextView viewsText;
    private TextView favoritesText;
    private TextView qualityText;
    private TextView premiumText;
    private TextView messageText;
    private GraphCircleView graphView;

    /**
     * Comes from the "bikeID" extra and is 0 when the extra is missing; that value goes into both
     * the detail and the delete request.
     */
    private int bikeID;
    /**
     * Starts empty rather than null, so setTitle and setText never receive null.
     */
    private String bikeTitle = "";
    /**
     * Set only by a successful fetch whose entry has BikeData; editBike ignores taps while it is
     * null.
     */
    private PelnoVelAPI.BikeDetail bikeDetail = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_bike_detail);
        super.fixTabbar();

        bikeImage = findViewById(R.id.my_bike_detail_image);
        titleText = findViewById(R.id.my_bike_detail_title);
        priceText = findViewById(R.id.my_bike_detail_price);
        viewsText = findViewById(R.id.my_bike_detail_views);
        favoritesText = findViewById(R.id.my_bike_detail_favorites);
        qualityText = findViewById(R.id.my_bike_detail_quality);
        premiumText = findViewById(R.id.my_bike_detail_premium);
        messageText = findViewById(R.id.my_bike_detail_message);
        graphView = findViewById(R.id.my_bike_detail_graph);

        bikeID = getIntent().getIntExtra("bikeID", 0);
        if (getIntent().getStringExtra("bikeTitle") != null) {
            bikeTitle = getIntent().getStringExtra("bikeTitle");
        }
        setTitle(bikeTitle);
        titleText.setText(bikeTitle);

        // The counters come from the caller's extras, not from the fetched detail, and show 0 when
        // they were not passed.
        viewsText.setText(getString(R.string.my_bike_detail_views, getIntent().getIntExtra("views", 0)));
        favoritesText.setText(getString(R.string.my_bike_detail_favorites, getIntent().getIntExtra("favoriteCount", 0)));
        premiumText.setVisibility(getIntent().getBooleanExtra("isPremium", false) ? View.VISIBLE : View.GONE);

        // Same ring as the my-listings row: percent to degrees, green above 40
        int quality = getIntent().getIntExtra("quality", 0);
        // For example, quality 75 gives 270 degrees and green, while 40 gives 144 degrees and not
        // green, because the test is strictly greater than 40.
        GraphCircleView.AngleAnimation animation = new GraphCircleView.AngleAnimation(graphView, (int) (quality * 3.6), quality > 40);
        // Keeps the ring at its final angle once the 600 ms animation ends, instead of snapping
        // back.
        animation.setFillAfter(true);
        animation.setDuration(600);
        graphView.startAnimation(animation);
        qualityText.setText(getString(R.string.my_bike_detail_quality, quality));

        // fromSell wins when both flags are set; with neither flag the message is hidden.
        if (getIntent().getBooleanExtra("fromSell", false)) {
            messageText.setText(R.string.my_bike_detail_online);
            messageText.setVisibility(View.VISIBLE);
        } else if (getIntent().getBooleanExtra("edited", false)) {
            messageText.setText(R.string.my_bike_detail_saved);
            messageText.setVisibility(View.VISIBLE);
        } else {
            messageText.setVisibility(View.GONE);
        }

        // The fetch runs on every onCreate, so a recreated activity fetches again.
        getBikeInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.trackScreen("My Bike Detail");
    }

    public void getBikeInfo() {
        ProgressDialog dlg = showProgress();
        PelnoVelAPI.BikeDetailsGet detailsGet = new PelnoVelAPI.BikeDetailsGet();
        detailsGet.CountryId = Api.countryId;
        detailsGet.BikeId = bikeID;
        Api.send(detailsGet, new AsyncResult<PelnoVelAPI.BikeGetDetailsResponse>() {
            @Override
            public void success(PelnoVelAPI.BikeGetDetailsResponse result) {
                super.success(result);
                // The dialog is cancelled only while it is still showing and the activity is not
                // finishing, because the reply can arrive after the screen is gone.
                if (dlg != null && dlg.isShowing() && !isFinishing()) {
                    dlg.cancel();
                }
                // An incomplete reply leaves the extras-filled fields unchanged and bikeDetail
                // null, so edit stays inactive.
                if (result.Entry == null || result.Entry.BikeData == null) {
                    return;
                }
                bikeDetail = result.Entry;
                showBike(bikeDetail.BikeData);
            }

            @Override
            public void error(Exception e) {
                super.error(e);
                if (dlg != null && dlg.isShowing() && !isFinishing()) {
                    dlg.cancel();
                }
                showErrorMessage(e);
            }
        });
    }

    private void showBike(PelnoVelAPI.Bike bike) {
        // A missing or non-positive price shows the on-request text instead of a number.
        if (bike.Price == null || bike.Price <= 0) {
            priceText.setText(R.string.my_bike_detail_price_on_request);
        } else {
            // Without a currency in the reply, the default is taken from Api.currencies by
            // countryId. For example, a code and 12500 print as the code, a space, 12500 as
            // Api.getNumberFormat formats it, and ",-".
            priceText.setText((bike.Currency == null ? Api.currencies[Api.countryId] : bike.Currency) + " "
                    + Api.getNumberFormat().format(bike.Price) + ",-");
        }

        // Only the first image URL is loaded; with no images the image view keeps its layout
        // default.
        if (bike.ImageUrls != null && !bike.ImageUrls.isEmpty()) {
            // Image urls may come without a scheme, as in the my-listings rows
            final String url = (bike.ImageUrls.get(0).contains("https:") ? "" : "https:") + bike.ImageUrls.get(0);
            // fit and centerCrop scale the picture to the view's measured size and crop the
            // overflow.
            Picasso.get()
                    .load(url)
                    .fit()
                    .centerCrop()
                    .into(bikeImage);
        }
    }

    /**
     * Opens the sell form on this listing; the form ends on a fresh detail screen, so this one
     * closes.
     */
    public void editBike(View view) {
        if (bikeDetail == null) {
            return;
        }
        Analytics.myListingsEdit(bikeTitle);
        // The detail is handed over in a static field of NewListingActivity rather than as an
        // intent extra.
        NewListingActivity.withBikeDetail = bikeDetail;
        Intent intent = new Intent(this, NewListingActivity.class);
        intent.putExtra("edited", true);
        startActivity(intent);
        finish();
    }

    /**
     * Asks first; once the server has deleted the listing, my listings open again (reloaded).
     */
    public void deleteBike(View view) {
        // No request is sent until the positive button is tapped; the negative button and
        // cancelling only close the dialog.
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.my_bike_detail_delete_title)
                .setMessage(R.string.my_bike_detail_delete_message)
                .setPositiveButton(R.string.my_bike_detail_delete_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final ProgressDialog dlg = showProgress();
                        PelnoVelAPI.BikeDelete requestParams = new PelnoVelAPI.BikeDelete();
                        requestParams.BikeId = bikeID;
                        Api.delete(requestParams, new AsyncResult<PelnoVelAPI.BikeDeleteResponse>() {
                            @Override
                            public void success(PelnoVelAPI.BikeDeleteResponse response) {
                                super.success(response);
                                dlg.cancel();
                                Analytics.myListingsDelete(bikeTitle);
                                Intent intent = new Intent(MyBikeDetailActivity.this, MyListingsActivity.class);
                                // CLEAR_TOP reuses a listings activity already in the stack and
                                // removes everything above it, including this screen.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                finish();
                            }

                            @Override
                            public void error(Exception e) {
                                super.error(e);
                                // On failure the detail screen stays open, so the delete can be
                                // tried again.
                                dlg.cancel();
                                showErrorMessage(e);
                            }
                        });
                    }
                })
                .setNegativeButton(R.string.my_bike_detail_cancel, null)
                .setCancelable(true)
                .create();
        alertDialog.show();
        customizeAlertDialog(alertDialog);
    }
}
