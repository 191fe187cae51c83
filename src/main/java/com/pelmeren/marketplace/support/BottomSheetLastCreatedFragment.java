/*
 * Shows a bottom sheet with a horizontal strip of recently created bike listings and a button that
 * closes it. The listing activity and the bike list come in through the two-argument constructor.
 * When the framework recreates the fragment through the no-argument constructor, setupDialog
 * recovers the activity from the host and the list stays empty. Swiping the sheet fully down
 * dismisses it through the sheet callback.
 */
package com.pelmeren.marketplace.support;

import android.app.Dialog;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.pelmeren.marketplace.App;
import com.pelmeren.marketplace.NewListingActivity;
import com.pelmeren.marketplace.R;
import com.pelmeren.marketplace.model.SellBike;

import java.util.ArrayList;

public class BottomSheetLastCreatedFragment<V> extends BottomSheetDialogFragment {
    private View contentView;
    /**
     * Passed to the item adapter; stays null if neither constructor nor host supplied a
     * NewListingActivity.
     */
    public NewListingActivity activity;
    private RecyclerView lastCreatedRecycler;
    private RelativeLayout button;
    private ArrayList<SellBike> bikes;

    public BottomSheetLastCreatedFragment() {
        bikes = new ArrayList<>();
    }

    /**
     * A null list is replaced by an empty one, so setupDialog always hands the adapter a list.
     */
    public BottomSheetLastCreatedFragment(NewListingActivity activity, ArrayList<SellBike> sellBikes) {
        this.activity = activity;
        this.bikes = sellBikes;
        if (bikes == null) bikes = new ArrayList<>();
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        // Fills in the activity only when none was passed, as after recreation through the
        // no-argument constructor.
        if (activity == null && getActivity() instanceof NewListingActivity) {
            activity = (NewListingActivity) getActivity();
        }
        contentView = View.inflate(getContext(), R.layout.bottom_sheet_last_created, null);
        button = contentView.findViewById(R.id.last_create_button);
        lastCreatedRecycler = contentView.findViewById(R.id.last_created_recycler);
        lastCreatedRecycler.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        // The adapter receives the same list object this fragment holds.
        lastCreatedRecycler.setAdapter(new HomeBikeItemAdapter(bikes, true, activity));

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.myListingsNew();
                // Removing the fragment also closes its dialog; commitAllowingStateLoss avoids an
                // exception when the host has already saved its state.
                getFragmentManager().beginTransaction().remove(BottomSheetLastCreatedFragment.this).commitAllowingStateLoss();
            }
        });

        // Must come before the parent is read below, because contentView has no parent until it is
        // placed in the sheet container.
        dialog.setContentView(contentView);

        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = params.getBehavior();
        if (behavior != null && behavior instanceof BottomSheetBehavior) {

            BottomSheetBehavior bottomSheetBehavior = (BottomSheetBehavior) behavior;
            bottomSheetBehavior.setBottomSheetCallback(mBottomSheetBehaviourCallback);
            // 450 dp peek height, the same as the report and review sheets.
            bottomSheetBehavior.setPeekHeight(App.convertDpToPixel(450, getContext()));
        }
    }

    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviourCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(@NonNull View view, int i) {
            if (i == BottomSheetBehavior.STATE_HIDDEN) {
                BottomSheetLastCreatedFragment.this.dismiss();
            }
        }

        @Override
        public void onSlide(@NonNull View view, float v) {

        }
    };
}
