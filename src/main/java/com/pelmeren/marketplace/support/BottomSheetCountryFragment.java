/*
 * Shows three country rows in a bottom sheet. Tapping a row writes the country id and name into
 * both Api classes and the pref, switches the default currency, closes the sheet and notifies
 * mListener. Swiping the sheet to hidden only closes it. setupDialog builds the layout, hooks the
 * swipe callback and sets the peek height.
 */
package com.pelmeren.marketplace.support;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.pelmeren.marketplace.App;
import com.pelmeren.marketplace.HomeActivity;
import com.pelmeren.marketplace.R;
import com.pelmeren.marketplace.api.Api;

/**
 * Bottom sheet for choosing the country (1 Austria, 2 Germany, 3 Switzerland). The choice is stored
 * like NewSearchActivity's country dialog stores it, then mListener is told.
 */
public class BottomSheetCountryFragment<V extends View> extends BottomSheetDialogFragment {

    /**
     * Must be set before a row is tapped, because onCountryChanged calls it unconditionally;
     * swiping the sheet away never calls it.
     */
    public HomeActivity.CountryListener mListener;

    private View contentView;

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        // Inflated with a null parent so it can be handed to the dialog below, which places it
        // inside the sheet container.
        contentView = View.inflate(getContext(), R.layout.bottom_sheet_country, null);

        contentView.findViewById(R.id.country_sheet_at).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCountryChanged(1, getString(R.string.country_sheet_at));
            }
        });
        contentView.findViewById(R.id.country_sheet_de).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCountryChanged(2, getString(R.string.country_sheet_de));
            }
        });
        contentView.findViewById(R.id.country_sheet_ch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCountryChanged(3, getString(R.string.country_sheet_ch));
            }
        });

        dialog.setContentView(contentView);

        // This lookup only works after setContentView: the inflated view's parent is then the
        // sheet container, and that container's layout params carry the BottomSheetBehavior.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = params.getBehavior();
        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            BottomSheetBehavior bottomSheetBehavior = (BottomSheetBehavior) behavior;
            bottomSheetBehavior.setBottomSheetCallback(mBottomSheetBehaviourCallback);
            // 450 dp, converted to pixels for the screen's density, is how much of the sheet shows
            // in its collapsed state.
            bottomSheetBehavior.setPeekHeight(App.convertDpToPixel(450, getContext()));
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Analytics.trackScreen("Country");
    }

    /**
     * Dismisses the fragment once the sheet is swiped fully hidden; the country stays as it was.
     */
    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviourCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(@NonNull View view, int i) {
            if (i == BottomSheetBehavior.STATE_HIDDEN) {
                BottomSheetCountryFragment.this.dismiss();
            }
        }

        @Override
        public void onSlide(@NonNull View view, float v) {

        }
    };

    /**
     * Both Api classes keep the country; the pref apiCountryId/apiCountryName is what App reads on
     * the next start. The currency follows the country (CHF for Switzerland).
     */
    private void onCountryChanged(int countryId, String countryName) {
        Api.savePref("apiCountryId", countryId);
        Api.countryId = countryId;
        Api.countryName = countryName;
        // countryId indexes the currencies array directly, so ids 1 to 3 read entries 1 to 3, not
        // 0 to 2.
        Api.default_currency = Api.currencies[countryId];
        com.pelmeren.marketplace.support.Api.setCountry(countryId, countryName);

        // Every Api field already holds the new country before the sheet closes and the listener
        // is told.
        dismiss();
        mListener.onDismiss();
    }
}
