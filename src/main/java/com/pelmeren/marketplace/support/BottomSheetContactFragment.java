/*
 * Shows a contact sheet for a seller whose data a caller leaves in static fields before showing
 * it. setupDialog copies those fields and clears them, then dismisses at once if there is no
 * seller. Otherwise it fills the name, address and phone, and shows each contact button only when
 * its data exists. The buttons open the dialer, an e-mail app or MessageActivity. After the
 * content is attached, the sheet behavior gets a peek height and a callback that closes the
 * fragment once the sheet is hidden. Analytics records the screen on attach and each contact
 * action.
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
import com.pelmeren.marketplace.MessageActivity;
import com.pelmeren.marketplace.R;
import com.pelmeren.marketplace.api.PelnoVelAPI;
import com.pelmeren.marketplace.model.SimpleBike;

/**
 * Bottom sheet showing a seller or dealer with ways to reach them: call, e-mail, or a message
 * about the bike through MessageActivity. The caller sets the static fields before show.
 */
public class BottomSheetContactFragment<V extends View> extends BottomSheetDialogFragment {

    /**
     * Read once and cleared in setupDialog; if it is null then, the sheet dismisses itself without
     * showing anything.
     */
    public static PelnoVelAPI.User withSeller;
    /**
     * Empty when the contact is about a dealer rather than a listing; then no message can be sent.
     */
    public static String withBikeName;
    /**
     * Bike id; it must be above zero for the message button and for the numbered mail subject.
     */
    public static int withID;

    /**
     * Inflated with no parent, so it gets layout params only after dialog.setContentView; the
     * parent lookup below relies on that order.
     */
    private View contentView;
    private TextView nameText;
    private TextView addressText;
    private TextView phoneText;
    private View callButton;
    private View mailButton;
    private View messageButton;

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        contentView = View.inflate(getContext(), R.layout.bottom_sheet_contact, null);

        nameText = contentView.findViewById(R.id.contact_sheet_name);
        addressText = contentView.findViewById(R.id.contact_sheet_address);
        phoneText = contentView.findViewById(R.id.contact_sheet_phone);
        callButton = contentView.findViewById(R.id.contact_sheet_callbtn);
        mailButton = contentView.findViewById(R.id.contact_sheet_mailbtn);
        messageButton = contentView.findViewById(R.id.contact_sheet_messagebtn);

        // Local finals are kept because the click listeners run after the static fields have been
        // cleared.
        final PelnoVelAPI.User seller = withSeller;
        final String bikeName = withBikeName;
        final int bikeId = withID;
        // The hand-overs hold for this sheet only; a later sheet without a bike id offers no message.
        withSeller = null;
        withBikeName = null;
        withID = 0;
        // Without a seller (details not loaded yet) nobody can be contacted.
        if (seller == null) {
            dismiss();
            return;
        }

        // Same naming as the seller box of BikeDetailActivity: the full name, else the user name.
        String name = (seller.FirstName != null) ? seller.FirstName + " " : "";
        name += (seller.LastName != null) ? seller.LastName : "";
        if (name.trim().isEmpty()) {
            name = seller.UserName != null ? seller.UserName : "";
        }
        final String sellerName = name.trim();
        nameText.setText(sellerName);

        // With street "Main 1", zip "1000", city "Town" and no country, the text is "Main 1\n1000
        // Town".
        String address = (seller.AddressStreet != null && !seller.AddressStreet.isEmpty()) ? seller.AddressStreet + "\n" : "";
        address += (seller.AddressZip != null && !seller.AddressZip.isEmpty()) ? seller.AddressZip + " " : "";
        address += (seller.AddressCity != null) ? seller.AddressCity : "";
        address += (seller.AddressCountry != null) ? ", " + seller.AddressCountry : "";
        addressText.setText(address);

        final boolean hasPhone = seller.Phone != null && !seller.Phone.isEmpty();
        phoneText.setText(hasPhone ? seller.Phone : "");
        phoneText.setVisibility(hasPhone ? View.VISIBLE : View.GONE);
        callButton.setVisibility(hasPhone ? View.VISIBLE : View.GONE);
        mailButton.setVisibility(seller.Email != null && !seller.Email.isEmpty() ? View.VISIBLE : View.GONE);

        // The mail button does not depend on this; it stays visible for a dealer with an e-mail
        // address.
        final boolean aboutBike = bikeName != null && !bikeName.isEmpty() && bikeId > 0;
        messageButton.setVisibility(aboutBike ? View.VISIBLE : View.GONE);

        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.detailCallSellerNumber(sellerName);
                // ACTION_DIAL only opens the dialer with the number filled in, so the app needs no
                // call permission.
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + seller.Phone)));
            }
        });

        mailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.detailOpenMessage(sellerName);
                Intent email = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + seller.Email));
                if (bikeName != null && !bikeName.isEmpty()) {
                    // A positive id gives the formatted resource subject with name and id; a name
                    // with id 0 gives just the name; no name gives no subject.
                    email.putExtra(Intent.EXTRA_SUBJECT, bikeId > 0 ? getString(R.string.contact_sheet_mail_subject, bikeName, bikeId) : bikeName);
                }
                try {
                    startActivity(email);
                } catch (ActivityNotFoundException e) {
                    // no email app installed, nothing to open
                }
            }
        });

        messageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.detailOpenMessage(sellerName);
                // MessageActivity sends the message for this bike id and prefills the sender from
                // the profile.
                SimpleBike bike = new SimpleBike();
                bike.bikeId = bikeId;
                bike.infoText1 = bikeName;
                // The bike reaches MessageActivity through a static field, set before
                // startActivity. Dismissing closes the sheet so that going back returns to the
                // page underneath.
                MessageActivity.withSimpleBike = bike;
                startActivity(new Intent(getContext(), MessageActivity.class));
                dismiss();
            }
        });

        dialog.setContentView(contentView);

        // The parent is the bottom sheet container that setContentView created inside a
        // CoordinatorLayout; its behavior carries the sheet state.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = params.getBehavior();
        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            BottomSheetBehavior bottomSheetBehavior = (BottomSheetBehavior) behavior;
            bottomSheetBehavior.setBottomSheetCallback(mBottomSheetBehaviourCallback);
            // 450 dp is converted to pixels for the current screen density.
            bottomSheetBehavior.setPeekHeight(App.convertDpToPixel(450, getContext()));
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Counted on every attach, so each showing of the sheet records one screen view.
        Analytics.trackScreen("Contact");
    }

    /**
     * Dismisses the fragment once the sheet is swiped fully hidden.
     */
    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviourCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(@NonNull View view, int i) {
            // Swiping down reaches STATE_HIDDEN. Dismissing here removes the fragment instead of
            // leaving an invisible dialog open.
            if (i == BottomSheetBehavior.STATE_HIDDEN) {
                BottomSheetContactFragment.this.dismiss();
            }
        }

        @Override
        public void onSlide(@NonNull View view, float v) {

        }
    };
}
