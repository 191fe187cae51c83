/*
 * Shows a bottom sheet confirming that a bike listing was created or edited, with a button that
 * moves the listing flow forward. setActivity must be called before the dialog is set up, because
 * setupDialog reads the activity's edited flag to choose the message and the button calls back
 * into the same activity. Swiping the sheet fully down dismisses it without that callback.
 */
package com.pelmeren.marketplace.support;

import android.app.Dialog;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.pelmeren.marketplace.App;
import com.pelmeren.marketplace.NewListingActivity;
import com.pelmeren.marketplace.R;

public class BottomSheetSellFragment<V> extends BottomSheetDialogFragment {
    private View contentView;
    private NewListingActivity activity;
    private TextView text;
    private Button moreButton;

    public void setActivity(NewListingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        contentView = View.inflate(getContext(), R.layout.bottom_sheet_sell, null);
        
        moreButton = contentView.findViewById(R.id.sell_fragment_button);
        text = contentView.findViewById(R.id.sell_fragment_text);

        // An edited listing gets a plain message; a new one gets a longer text with part of it in
        // bold.
        if(activity.getEdited()) {
            text.setText("Dein Motorrad wurde erfolgreich bearbeitet!");
        } else {
            SpannableStringBuilder builder = new SpannableStringBuilder("Dein Motorrad wurde erfolgreich inseriert! Nach dem Insierieren ist das Inserat erst nach 2 Stunden für alle sichtbar!");
            // The bold part runs from 39 characters before the end of the text up to index 99;
            // both bounds depend on this exact string, so they must be recomputed if the text
            // changes.
            builder.setSpan(new StyleSpan(Typeface.BOLD),builder.length()-39, 99, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.setText(builder);
        }

        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Tells the activity to advance its progress indicator before this sheet is
                // removed.
                activity.updateProgressLine();
                getFragmentManager().beginTransaction().remove(BottomSheetSellFragment.this).commitAllowingStateLoss();

            }
        });

        dialog.setContentView(contentView);

        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = params.getBehavior();
        if (behavior != null && behavior instanceof BottomSheetBehavior) {

            BottomSheetBehavior bottomSheetBehavior = (BottomSheetBehavior) behavior;
            bottomSheetBehavior.setBottomSheetCallback(mBottomSheetBehaviourCallback);
            // Uses a smaller peek height of 256 dp than the other sheets.
            bottomSheetBehavior.setPeekHeight(App.convertDpToPixel(256, getContext()));
        }
    }

    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviourCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(@NonNull View view, int i) {
            if (i == BottomSheetBehavior.STATE_HIDDEN) {
                // Only the button path calls updateProgressLine; a swipe-dismiss skips it.
                BottomSheetSellFragment.this.dismiss();
            }
        }

        @Override
        public void onSlide(@NonNull View view, float v) {

        }
    };
}
