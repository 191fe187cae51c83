/*
 * Signs the user in, either with email and password or through Facebook, and finishes with
 * RESULT_OK once a Profile is stored in the support Api's user field. The email path checks the
 * address, sends an Authenticate request, and stores that response in the auth field of the
 * api-package Api. It then fetches profile data and builds the Profile from both responses. The
 * Facebook path sends the access token to Api.fblogin. Registration is started for a result, and a
 * guest button, shown only when the allowguest extra is true, finishes with RESULT_CANCELED.
 */
package com.pelmeren.marketplace;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import butterknife.BindView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.pelmeren.marketplace.api.PelnoVelAPI;
import com.pelmeren.marketplace.model.Profile;
import com.pelmeren.marketplace.support.Analytics;
import com.pelmeren.marketplace.support.Api;
import com.pelmeren.marketplace.support.MyActivity;

import java.util.Arrays;

import net.pelnovel.client.AsyncResult;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends MyActivity {

    /**
     * Set from outside to pre-fill the email field. onResume uses it once and then clears it.
     */
    public static String defaultEmail = null;

    /**
     * Request code for the registration screen. The two result codes below are the outcomes
     * onActivityResult handles for it.
     */
    public final static int REQUEST_REGISTER = 31;
    public final static int RESULT_REGISTER = 3;
    public final static int RESULT_FBREGISTER = 4;

    private CallbackManager callbackManager;

    @BindView(R.id.login_text1) EditText text1;
    @BindView(R.id.login_label1) TextView label1;
    @BindView(R.id.login_text2) EditText text2;
    @BindView(R.id.login_label2) TextView label2;
    @BindView(R.id.login_fbloginbtn) Button fbbtn;
    @BindView(R.id.login_guestbtn) Button guestbtn;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        super.fixTabbar();


        // The keyboard's Send action on the password field submits the form; returning true marks
        // the event as handled.
        text2.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    doLogin(text2);
                    return true;
                }
                return false;
            }
        });

        // Analytics events fire each time a field loses focus, not when it is submitted.
        text1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus == false) {
                    Analytics.loginEmail();
                }
            }
        });

        text2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus == false) {
                    Analytics.loginPassword();
                }
            }
        });

        // This manager only delivers the Facebook callbacks below if onActivityResult forwards
        // results to it.
        callbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        Log.d("login", loginResult.toString());
                        Api.fblogin(loginResult.getAccessToken().getToken(), new Callback<Profile>() {
                            @Override
                            public void onResponse(Call<Profile> call, Response<Profile> response) {
                                // Any response with an error body counts as a failed login;
                                // otherwise the body becomes the current user.
                                if (response.errorBody() != null) {
                                    Analytics.loginFB(false);
                                    showErrorMessage(response.errorBody());
                                } else {
                                    Analytics.loginFB(true);
                                    Api.user = response.body();
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            }

                            @Override
                            public void onFailure(Call<Profile> call, Throwable t) {
                                showNetworkError();
                            }
                        });
                    }

                    @Override
                    public void onCancel() {
                        // A cancelled Facebook login is reported the same way as a network error.
                        Analytics.loginFB(false);
                        showNetworkError();
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        Analytics.loginFB(false);
                        showNetworkError();
                    }
                });


        // The guest button stays hidden unless the caller passes allowguest=true; the extra
        // defaults to false.
        boolean allowguest = getIntent().getBooleanExtra("allowguest",false);
        guestbtn.setVisibility(allowguest ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.trackScreen("Login");
        if (defaultEmail != null) {
            text1.setText(defaultEmail);
            defaultEmail = null;
            // The email is already filled in, so focus moves straight to the password.
            text2.requestFocus();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Facebook's callback manager gets the result first and returns true when it handled it;
        // only the remaining results are checked against REQUEST_REGISTER.
        if (callbackManager.onActivityResult(requestCode, resultCode, data)) {
            // Handle response from Facebook
            return;
        }

        // Handle response from Registration
        if (requestCode == REQUEST_REGISTER) {
            if (resultCode == RESULT_REGISTER) {
                // User has been successfully registered
                text2.requestFocus();
            } else if (resultCode == RESULT_FBREGISTER) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    public void doLogin(View view) {
        String email = text1.getText().toString();
        String password = text2.getText().toString();

        boolean error = false;
        // The bold font is reapplied below after each style change, in both branches, so it is
        // loaded from the assets on every submit.
        Typeface boldFont = Typeface.createFromAsset(getAssets(),"fonts/lato-bold.ttf");

        // Only the email is validated and restyled here; the password is sent as typed.
        if ( email.isEmpty() || ! Api.isValidEmailAddress(email) ) {
            TextViewCompat.setTextAppearance(text1, R.style.input_text_style_error);
            TextViewCompat.setTextAppearance(label1, R.style.input_label_style_error);
            error = true;
        } else {
            TextViewCompat.setTextAppearance(text1, R.style.input_text_style);
            TextViewCompat.setTextAppearance(label1, R.style.input_label_style);
        }
        text1.setTypeface(boldFont, Typeface.BOLD);
        label1.setTypeface(boldFont, Typeface.BOLD);


        if (error) {
            return;
        }

        // The same dialog is cancelled in the profile success handler and in each of the two error
        // handlers.
        ProgressDialog dlg = showProgress("");

        PelnoVelAPI.Authenticate authenticate = new PelnoVelAPI.Authenticate();

        authenticate.provider = "credentials";
        authenticate.Password = password;
        authenticate.UserName = email;
        authenticate.RememberMe = true;

        // This call goes through the api-package Api, while Api.user and Api.userid below belong
        // to the imported support Api.
        com.pelmeren.marketplace.api.Api.send(authenticate,new AsyncResult<PelnoVelAPI.AuthenticateResponse>(){
            @Override
            public void success(PelnoVelAPI.AuthenticateResponse response) {
                super.success(response);

                com.pelmeren.marketplace.api.Api.auth =response;

                // The profile request is sent only after authentication has succeeded and its
                // response has been stored.
                com.pelmeren.marketplace.api.Api.send(new PelnoVelAPI.UserProfileDataGet(),new AsyncResult<PelnoVelAPI.UserProfileDataGetResponse>(){
                    @Override
                    public void success(PelnoVelAPI.UserProfileDataGetResponse response1) {
                        super.success(response1);

                        dlg.cancel();

                    // The user id comes from the outer Authenticate response and is parsed from a
                    // string, so a non-numeric UserId throws NumberFormatException. The name and
                    // email come from the profile response.
                    Api.user = new Profile();
                    Api.user.id = Integer.parseInt(response.UserId);
                    Api.userid    = Api.user.id;
                    Api.user.email = response1.UserProfile.Email;
                    Api.user.firstName = response1.UserProfile.FirstName;
                    Api.user.lastName = response1.UserProfile.LastName;

                    setResult(RESULT_OK);
                    finish();
                    }

                    @Override
                    public void error(Exception e) {
                        super.error(e);
                        dlg.cancel();
                        Analytics.loginSubmit(false);
                        showNetworkError();
                    }
                 });


            }

            @Override
            public void error(Exception e) {
                super.error(e);
                dlg.cancel();
                Analytics.loginSubmit(false);
                showNetworkError();
            }
        });
    }

    public void doFBLogin(View view) {
        // Asks only for the email permission; the outcome comes back through onActivityResult to
        // the callback manager.
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("email"));
    }

    public void openForgotten(View view) {
        Analytics.loginPasswordForgotten();
        Intent i = new Intent(this, ForgottenActivity.class);
        startActivity(i);
    }

    public void openRegistration(View view) {
        Analytics.loginNewRegistration();
        Intent i = new Intent(this, RegistrationActivity.class);
        // Started for a result so that onActivityResult can react to REQUEST_REGISTER.
        startActivityForResult(i, REQUEST_REGISTER);
    }

    public void useGuest(View view) {
        Analytics.registerAsGuest();
        // RESULT_CANCELED lets the caller tell a guest apart from a signed-in user, who finishes
        // with RESULT_OK.
        setResult(RESULT_CANCELED);
        finish();
    }

}
