/*
 * Takes an e-mail and password in a bottom sheet, or starts other sign-in activities and waits for
 * their results, then opens a session on the JSON API through Api.send. Every successful path ends
 * in loadProfile. It fetches the profile, fills the signed-in state in both Api classes, dismisses
 * the sheet and calls onSignedIn to refresh the screens handed in through the setters. myActivity
 * must be set before the sheet shows, because every progress dialog, error message and the home
 * redirect go through it. Api.wasGoogleDialog stays true from the start of a child activity until
 * the sheet is dismissed.
 */
package com.pelmeren.marketplace.support;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.pelmeren.marketplace.App;
import com.pelmeren.marketplace.AppleSignInActivity;
import com.pelmeren.marketplace.BikeSpionActivity;
import com.pelmeren.marketplace.FavoritesActivity;
import com.pelmeren.marketplace.ForgottenActivity;
import com.pelmeren.marketplace.HomeActivity;
import com.pelmeren.marketplace.LoginActivity;
import com.pelmeren.marketplace.MoreActivity;
import com.pelmeren.marketplace.NewListingActivity;
import com.pelmeren.marketplace.ProfileActivity;
import com.pelmeren.marketplace.R;
import com.pelmeren.marketplace.RegistrationActivity;
import com.pelmeren.marketplace.api.Api;
import com.pelmeren.marketplace.api.PelnoVelAPI;
import com.pelmeren.marketplace.model.Profile;

import net.pelnovel.client.AsyncResult;

/**
 * Bottom sheet shown wherever a signed-in user is needed: signs in with e-mail and password, or
 * opens the other ways (social sign-in through LoginActivity, the web sign-in of
 * AppleSignInActivity, registration, forgotten password).
 * Once signed in it reloads the screen handed over through the setters; with setNavigateToHome a
 * sheet cancelled without signing in goes to the home screen instead.
 */
public class BottomSheetLoginFragment<V extends View> extends BottomSheetDialogFragment {

    /**
     * onActivityResult tells results apart only by these two codes and
     * LoginActivity.REQUEST_REGISTER, checked in that order.
     */
    private final static int REQUEST_LOGIN = 32;
    private final static int REQUEST_WEB_SIGNIN = 33;

    /**
     * The screen under the sheet; its alerts and progress dialogs are used for the sign-in.
     */
    public MyActivity myActivity;

    /**
     * Read only in onCancel; false by default, so a cancelled sheet leaves the user on the current
     * screen.
     */
    private boolean navigateToHome = false;
    /**
     * Screens to refresh after a sign-in; onSignedIn skips any that are still null.
     */
    private BikeSpionActivity spionActivity;
    private FavoritesActivity favoritesActivity;
    private MoreActivity moreActivity;
    private NewListingActivity newListingActivity;

    private View contentView;
    private EditText emailText;
    private TextView emailLabel;
    private EditText passwordText;

    public void setNavigateToHome(boolean navigateToHome) {
        this.navigateToHome = navigateToHome;
    }

    public void setSpionActivity(BikeSpionActivity spionActivity) {
        this.spionActivity = spionActivity;
    }

    public void setFavoritesActivity(FavoritesActivity favoritesActivity) {
        this.favoritesActivity = favoritesActivity;
    }

    public void setMoreActivity(MoreActivity moreActivity) {
        this.moreActivity = moreActivity;
    }

    public void setNewListingActivity(NewListingActivity newListingActivity) {
        this.newListingActivity = newListingActivity;
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        contentView = View.inflate(getContext(), R.layout.bottom_sheet_login, null);

        emailText = contentView.findViewById(R.id.login_sheet_email);
        emailLabel = contentView.findViewById(R.id.login_sheet_email_label);
        passwordText = contentView.findViewById(R.id.login_sheet_password);

        // IME_ACTION_SEND from the password keyboard submits like the login button; any other
        // action returns false so the keyboard handles it itself.
        passwordText.setOnEditorActionListener(new android.widget.TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(android.widget.TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    doLogin();
                    return true;
                }
                return false;
            }
        });

        contentView.findViewById(R.id.login_sheet_loginbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doLogin();
            }
        });
        contentView.findViewById(R.id.login_sheet_socialbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // LoginActivity holds the social sign-in; it finishes with RESULT_OK once signed in.
                openForResult(new Intent(getContext(), LoginActivity.class), REQUEST_LOGIN);
            }
        });
        contentView.findViewById(R.id.login_sheet_webbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openForResult(new Intent(getContext(), AppleSignInActivity.class), REQUEST_WEB_SIGNIN);
            }
        });
        contentView.findViewById(R.id.login_sheet_registerbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.loginNewRegistration();
                openForResult(new Intent(getContext(), RegistrationActivity.class), LoginActivity.REQUEST_REGISTER);
            }
        });
        contentView.findViewById(R.id.login_sheet_forgottenbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.loginPasswordForgotten();
                // Set the same way openForResult sets it, although this screen returns no result.
                Api.wasGoogleDialog = true;
                startActivity(new Intent(getContext(), ForgottenActivity.class));
            }
        });

        dialog.setContentView(contentView);

        // Same lookup as in setupDialog of the country sheet: valid only once setContentView has
        // wrapped contentView in the sheet container.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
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
        Analytics.trackScreen("Login");
    }

    /**
     * Swiping the sheet away counts as cancelling it, like back or a tap outside, so onCancel can
     * send the user home.
     */
    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviourCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(@NonNull View view, int i) {
            if (i == BottomSheetBehavior.STATE_HIDDEN) {
                // onDismiss follows the cancel, so wasGoogleDialog is cleared as well.
                getDialog().cancel();
            }
        }

        @Override
        public void onSlide(@NonNull View view, float v) {

        }
    };

    /**
     * The screen under the sheet resumes when the opened screen closes and would show a second
     * sheet; wasGoogleDialog tells it this one is still up until it is dismissed.
     */
    private void openForResult(Intent intent, int requestCode) {
        Api.wasGoogleDialog = true;
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Each branch checks the request code first and then the result code; any other
        // combination, such as a cancelled LoginActivity, does nothing and leaves the sheet open.
        if (requestCode == REQUEST_LOGIN) {
            if (resultCode == Activity.RESULT_OK) {
                // LoginActivity signed in with Facebook (the older API only) or with a password.
                openSession(com.pelmeren.marketplace.support.Api.fbtoken());
            }
        } else if (requestCode == REQUEST_WEB_SIGNIN) {
            // AppleSignInActivity answers RESULT_OK either way; only a finished sign-in carries the
            // callback URL, and its session cookie is already stored.
            boolean signed = data != null && data.getData() != null;
            // Reported on every return from the web sign-in, including a back press, which reports
            // signed as false.
            Analytics.loginApple(signed);
            if (signed) {
                openSession("");
            }
        } else if (requestCode == LoginActivity.REQUEST_REGISTER) {
            if (resultCode == LoginActivity.RESULT_REGISTER) {
                // The new account signs in here with the password just chosen.
                emailText.setText(LoginActivity.defaultEmail);
                // Cleared after copying so the value is used only once.
                LoginActivity.defaultEmail = null;
                // Focus moves to the empty password field; the user still has to tap login or
                // send.
                passwordText.requestFocus();
            } else if (resultCode == LoginActivity.RESULT_FBREGISTER) {
                openSession(com.pelmeren.marketplace.support.Api.fbtoken());
            }
        }
    }

    /**
     * Opens the JSON API's session with the Facebook token, or without one (empty) asks for the
     * session already open, and goes on with the user id it answers.
     */
    private void openSession(String facebookToken) {
        // Shown before the request; the error callback below closes it if authentication fails,
        // otherwise loadProfile closes it on either outcome.
        final ProgressDialog dlg = myActivity.showProgress("");
        PelnoVelAPI.Authenticate authenticate = new PelnoVelAPI.Authenticate();
        // With a token the request carries provider and AccessToken; with an empty string both
        // stay unset.
        if (!facebookToken.isEmpty()) {
            authenticate.provider = "facebook";
            authenticate.AccessToken = facebookToken;
        }
        Api.send(authenticate, new AsyncResult<PelnoVelAPI.AuthenticateResponse>() {
            @Override
            public void success(PelnoVelAPI.AuthenticateResponse response) {
                super.success(response);
                Api.auth = response;
                // UserId comes back as a string and is parsed here, e.g. "1234" becomes 1234,
                // before the profile request.
                loadProfile(dlg, Integer.parseInt(response.UserId));
            }

            @Override
            public void error(Exception e) {
                super.error(e);
                dlg.cancel();
                myActivity.showErrorMessage(e);
            }
        });
    }

    /**
     * Only the e-mail is checked before sending, as in LoginActivity; a wrong password comes back
     * as the server's error message.
     */
    public void doLogin() {
        // The e-mail is trimmed, but the password is sent exactly as typed, spaces included.
        String email = emailText.getText().toString().trim();
        String password = passwordText.getText().toString();

        // An empty address is rejected before the pattern check; either way nothing is sent while
        // badEmail is true.
        boolean badEmail = email.isEmpty() || !Api.isValidEmailAddress(email);
        myActivity.setFieldErrorStatus(emailText, emailLabel, badEmail);
        if (badEmail) {
            return;
        }

        final ProgressDialog dlg = myActivity.showProgress("");

        PelnoVelAPI.Authenticate authenticate = new PelnoVelAPI.Authenticate();
        authenticate.provider = "credentials";
        authenticate.UserName = email;
        authenticate.Password = password;
        authenticate.RememberMe = true;

        Api.send(authenticate, new AsyncResult<PelnoVelAPI.AuthenticateResponse>() {
            @Override
            public void success(PelnoVelAPI.AuthenticateResponse response) {
                super.success(response);
                Api.auth = response;
                Analytics.loginSubmit(true);
                loadProfile(dlg, Integer.parseInt(response.UserId));
            }

            @Override
            public void error(Exception e) {
                super.error(e);
                dlg.cancel();
                // Counted as a failed submit for any error, whether the server refused the
                // password or the request never arrived.
                Analytics.loginSubmit(false);
                myActivity.showErrorMessage(e);
            }
        });
    }

    /**
     * Fetches the profile of the session just opened and marks the app signed in the way
     * HomeActivity and MyActivity do, then closes the sheet and reloads the calling screen.
     */
    private void loadProfile(final ProgressDialog dlg, final int userId) {
        Api.send(new PelnoVelAPI.UserProfileDataGet(), new AsyncResult<PelnoVelAPI.UserProfileDataGetResponse>() {
            @Override
            public void success(PelnoVelAPI.UserProfileDataGetResponse response) {
                super.success(response);
                // Closes the progress dialog that openSession or doLogin opened, ending the chain
                // of two requests; the error branch below closes it too.
                dlg.cancel();

                // Built from the id parsed earlier plus this reply's e-mail and names; the full
                // reply profile goes to Api.setProfile separately.
                Profile profile = new Profile();
                profile.id = userId;
                profile.email = response.UserProfile.Email;
                profile.firstName = response.UserProfile.FirstName;
                profile.lastName = response.UserProfile.LastName;

                // Both Api classes receive the same Profile instance and id, and only support.Api
                // stores the id as the userid pref.
                Api.isSigned = true;
                Api.setProfile(response.getUserProfile());
                Api.user = profile;
                Api.userid = userId;
                com.pelmeren.marketplace.support.Api.user = profile;
                com.pelmeren.marketplace.support.Api.userid = userId;
                com.pelmeren.marketplace.support.Api.savePref("userid", userId);

                // Dismiss rather than cancel, so onCancel and its home redirect never run after a
                // sign-in.
                dismiss();
                onSignedIn();
            }

            @Override
            public void error(Exception e) {
                super.error(e);
                dlg.cancel();
                myActivity.showErrorMessage(e);
            }
        });
    }

    /**
     * Refreshes every screen that was set, in this order, and more than one can be set at once.
     * ProfileActivity needs no setter because it is recognised as myActivity itself.
     */
    private void onSignedIn() {
        if (favoritesActivity != null) {
            favoritesActivity.getFavorites();
        }
        if (spionActivity != null) {
            spionActivity.getAllSpionBikes();
        }
        if (moreActivity != null) {
            moreActivity.updateVisibility();
        }
        if (myActivity instanceof ProfileActivity) {
            ((ProfileActivity) myActivity).updateVisibility();
        }
        if (newListingActivity != null) {
            // Goes on with the step that asked for the sign-in.
            newListingActivity.onNextClick(null);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Screens that show nothing to a guest go home instead of staying empty.
        if (navigateToHome && !Api.isSigned) {
            myActivity.startActivity(new Intent(myActivity, HomeActivity.class));
            myActivity.finish();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs on every close, whether dismissed after a sign-in, cancelled or swiped away, so the
        // flag never outlives the sheet.
        Api.wasGoogleDialog = false;
    }
}
