/*
 * Shows a bottom sheet that asks the user to review the app and offers two outcomes. The positive
 * button opens the rating page from a string resource and falls back to a second rating URL if no
 * app handles the first. The negative button opens an email draft to the review address with a
 * preset subject. Attaching the fragment logs the screen, and hiding the sheet by swipe dismisses
 * the fragment.
 */
package com.pelmeren.marketplace.support;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.pelmeren.marketplace.App;
import com.pelmeren.marketplace.R;

public class BottomSheetReviewFragment<V extends View> extends BottomSheetDialogFragment {

    View mContentView;
    TextView mPositive;
    TextView mNegative;

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);

        mContentView = View.inflate(getContext(), R.layout.bottom_sheet_review, null);
        mPositive = mContentView.findViewById(R.id.review_positive_button);
        mNegative = mContentView.findViewById(R.id.review_negative_button);

        mPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openRating();
            }
        });
        mNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_SENDTO with a mailto: URI limits the handlers to email apps; the
                // recipient comes from the data URI, not from an extra.
                Intent email = new Intent(Intent.ACTION_SENDTO);
                email.setType("text/plain");
                email.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.review_subject));
                // The body starts empty so the user writes the feedback.
                email.putExtra(Intent.EXTRA_TEXT, "");

                email.setData(Uri.parse("mailto:" + getString(R.string.review_email)));

                email.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // If no app handles the mailto URI, the tap does nothing and the sheet stays open.
                try {
                    startActivity(email);
                } catch (ActivityNotFoundException e) {
                    // no email app installed, nothing to open
                }
            }
        });

        // Must come before the parent is read below, because the content only gets its sheet
        // container parent once it is set.
        dialog.setContentView(mContentView);

        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((View) mContentView.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = params.getBehavior();
        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            BottomSheetBehavior bottomSheetBehavior = (BottomSheetBehavior) behavior;
            bottomSheetBehavior.setBottomSheetCallback(mBottomSheetBehaviourCallback);
            bottomSheetBehavior.setPeekHeight(App.convertDpToPixel(450, getContext()));
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Analytics.trackScreen("Review");
    }

    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviourCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(@NonNull View view, int i) {
            if (i == BottomSheetBehavior.STATE_HIDDEN) {
                BottomSheetReviewFragment.this.dismiss();
            }
        }

        @Override
        public void onSlide(@NonNull View view, float v) {

        }
    };

    public void openRating() {

        // Logged before any start attempt, so the tap is counted even if no app opens the page.
        Analytics.moreReview();
        String url = getString(R.string.url_rating);
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        // Tries the primary rating URL first; ActivityNotFoundException means no installed app
        // handles it, so the second URL from resources is opened instead.
        try {
            startActivity(i);
        } catch (ActivityNotFoundException e) {
            // no handler for the rating URL, fall back to the older one
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_rating_old))));
        }
    }
}
