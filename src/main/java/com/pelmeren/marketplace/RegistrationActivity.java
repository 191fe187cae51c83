/*
 * Collects an e-mail, two password entries and two switches, checks them locally in doRegister and
 * sends the registration. doFBRegister signs up through the Facebook SDK login instead. The SDK
 * login comes back through onActivityResult, which hands the result to callbackManager. The
 * callback registered in onCreate then exchanges the access token with Api.fblogin and stores the
 * profile in Api.user. The focus and switch listeners only feed Analytics and play no part in
 * validation. Both paths end by setting a result code and finishing.
 */
package com.pelmeren.marketplace;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.pelmeren.marketplace.model.Profile;
import com.pelmeren.marketplace.support.Analytics;
import com.pelmeren.marketplace.support.Api;
import com.pelmeren.marketplace.support.MyActivity;

import java.util.Arrays;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Registration with e-mail and password (old REST `user/registration`), or with the social sign-in. Started
 * for a result: LoginActivity.RESULT_REGISTER after an e-mail registration, with
 * LoginActivity.defaultEmail set so the caller can prefill the sign-in; RESULT_FBREGISTER once the
 * social registration has signed the user in.
 */
public class RegistrationActivity extends MyActivity {

    /**
     * Created in onCreate before the login callback is registered against it. onActivityResult
     * must forward to it, or the SDK result never reaches that callback.
     */
    private CallbackManager callbackManager;

    EditText text1;
    TextView label1;
    EditText text2;
    TextView label2;
    EditText text3;
    TextView label3;
    Switch newsletterSwitch;
    Switch termsSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        super.fixTabbar();

        text1 = findViewById(R.id.registration_text1);
        label1 = findViewById(R.id.registration_label1);
        text2 = findViewById(R.id.registration_text2);
        label2 = findViewById(R.id.registration_label2);
        text3 = findViewById(R.id.registration_text3);
        label3 = findViewById(R.id.registration_label3);
        newsletterSwitch = findViewById(R.id.registration_newsletter);
        termsSwitch = findViewById(R.id.registration_terms);

        // Each field logs its Analytics event when it loses focus, whether or not its text is
        // valid, so every visit to the field sends one event.
        text1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) Analytics.registerEmail();
            }
        });
        text2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) Analytics.registerPassword1();
            }
        });
        text3.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) Analytics.registerPassword2();
            }
        });
        // Only turning a switch on is logged; turning it off sends nothing.
        newsletterSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) Analytics.registerNewsletter();
            }
        });
        termsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) Analytics.registerTermsAccept();
            }
        });

        callbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // As in LoginActivity: the social sign-in token is exchanged for an app profile,
                        // which creates the account on first use.
                        Api.fblogin(loginResult.getAccessToken().getToken(), new Callback<Profile>() {
                            @Override
                            public void onResponse(Call<Profile> call, Response<Profile> response) {
                                // The body is read only when there is no error body. Api.user is
                                // set before setResult, so the caller finds the signed-in user as
                                // soon as it receives RESULT_FBREGISTER.
                                if (response.errorBody() != null) {
                                    showErrorMessage(response.errorBody());
                                } else {
                                    Analytics.registerFB();
                                    Api.user = response.body();
                                    setResult(LoginActivity.RESULT_FBREGISTER);
                                    finish();
                                }
                            }

                            @Override
                            public void onFailure(Call<Profile> call, Throwable t) {
                                showNetworkError();
                            }
                        });
                    }

                    // Cancelling the SDK login leaves the user on this screen and shows nothing.
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        showErrorMessage(exception);
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.trackScreen("Registration");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded, whatever its request code; the CallbackManager picks out the
        // SDK login result from them.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Checks the e-mail, that both passwords match and are not empty, and that the terms are
     * accepted, before anything is sent.
     */
    public void doRegister(View view) {
        // The e-mail is trimmed, but both passwords are taken exactly as typed, so leading or
        // trailing spaces become part of the password.
        final String email = text1.getText().toString().trim();
        String password = text2.getText().toString();
        String password2 = text3.getText().toString();

        // All three error states are worked out and shown on the fields before any alert. Every
        // bad field is therefore marked at once, even though only the first alert in the order
        // e-mail, password, terms appears. Example: a valid e-mail with passwords "abc" and "abd"
        // gives badRepeat only, so just the repeat field is marked and the password alert is
        // shown.
        boolean badEmail = email.isEmpty() || !Api.isValidEmailAddress(email);
        boolean badPassword = password.isEmpty();
        boolean badRepeat = !password.equals(password2);
        setFieldErrorStatus(text1, label1, badEmail);
        setFieldErrorStatus(text2, label2, badPassword);
        setFieldErrorStatus(text3, label3, badRepeat);

        if (badEmail) {
            showAlert(R.string.register_bademail_title, R.string.register_bademail_message);
            return;
        }
        if (badPassword || badRepeat) {
            showAlert(R.string.registration_badpassword_title, R.string.registration_badpassword_message);
            return;
        }
        // The terms switch is checked last, so its alert appears only once all three fields are
        // valid.
        if (!termsSwitch.isChecked()) {
            showAlert(R.string.register_notaccepted_title, R.string.register_notaccepted_message);
            return;
        }

        final ProgressDialog dlg = showProgress("");
        Api.register(email, password, newsletterSwitch.isChecked(), new Callback<Api.LoginResponse>() {
            @Override
            public void onResponse(Call<Api.LoginResponse> call, Response<Api.LoginResponse> response) {
                // The progress dialog is cancelled first, whichever way the reply turns out.
                dlg.cancel();
                if (response.errorBody() != null) {
                    showErrorMessage(response.errorBody());
                    return;
                }
                Analytics.registerConfirm();
                // Stored in the static before finishing so the caller can prefill the sign-in; the
                // reply body itself is never read.
                LoginActivity.defaultEmail = email;
                // The result is set before the alert is shown, and finish waits for the alert's
                // button.
                setResult(LoginActivity.RESULT_REGISTER);
                showAlert(getString(R.string.registration_done_title), getString(R.string.registration_done_message), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
            }

            @Override
            public void onFailure(Call<Api.LoginResponse> call, Throwable t) {
                dlg.cancel();
                showNetworkError();
            }
        });
    }

    /**
     * Only the "email" read permission is requested; the result arrives through onActivityResult
     * and the callback registered in onCreate.
     */
    public void doFBRegister(View view) {
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("email"));
    }
}
