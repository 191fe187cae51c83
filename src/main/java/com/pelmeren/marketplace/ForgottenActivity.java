/*
 * Lets a user ask the backend for a password-reset e-mail. doSubmit reads the address from text1
 * and checks it locally. It then stores a progress dialog in dlg before sendPasswordToEmail starts
 * the asynchronous request, so both result callbacks can cancel that dialog. On success the
 * activity stays open until the user taps the confirmation alert. On failure an error alert is
 * shown and the form stays on screen.
 */
package com.pelmeren.marketplace;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import butterknife.BindView;

import com.pelmeren.marketplace.api.Api;
import com.pelmeren.marketplace.api.PelnoVelAPI;
import com.pelmeren.marketplace.support.Analytics;
import com.pelmeren.marketplace.support.MyActivity;
import com.pelmeren.marketplace.support.TextView;

import net.pelnovel.client.AsyncResult;
import net.pelnovel.client.WebServiceException;

public class ForgottenActivity extends MyActivity {

    /**
     * These fields are assigned by ForgottenActivity_ViewBinding, which writes them directly, so
     * they cannot be private.
     */
    @BindView(R.id.forgotten_text1)
    EditText text1;
    @BindView(R.id.forgotten_label1)
    TextView label1;
    @BindView(R.id.forgotten_formbox)
    ViewGroup formbox;
    @BindView(R.id.forgotten_sentbox)
    ViewGroup sentbox;


    /**
     * Set by doSubmit and cancelled by the request callbacks. It stays null until the first valid
     * submit, which is why the callbacks check it.
     */
    ProgressDialog dlg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgotten);
        super.fixTabbar();

        getSupportActionBar().hide();

        // The keyboard's send action submits the same way as doSubmit. Returning true consumes it;
        // any other action returns false so default handling still runs.
        text1.setOnEditorActionListener(new android.widget.TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(android.widget.TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    doSubmit(text1);
                    return true;
                }
                return false;
            }
        });

        text1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The event fires on every loss of focus, so it can be logged more often than the
                // form is submitted.
                if (hasFocus == false) {
                    Analytics.loginPasswordForgottenEnter();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.trackScreen("Forgotten Password");
    }

    private void sendPasswordToEmail(String email) {
        PelnoVelAPI.UserSendForgottenPasswordEmail forgotten = new PelnoVelAPI.UserSendForgottenPasswordEmail();
        forgotten.LanguageId = Api.langaugeId;
        forgotten.Email = email;
        // Api.send returns before the reply arrives, and exactly one of success or error cancels
        // the dialog afterwards.
        Api.send(forgotten, new AsyncResult<PelnoVelAPI.UserSendForgottenPasswordEmailResponse>() {
            @Override
            public void success(PelnoVelAPI.UserSendForgottenPasswordEmailResponse result) {
                super.success(result);
                showAlert("", "Wir haben dir soeben eine E-Mail mit einem Link gesendet, über den du dein Passwort neu setzen kannst.", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // finish runs only when the alert button is tapped, so the confirmation
                        // stays visible until then.
                        finish();
                    }
                });
                Analytics.trackScreen("Forgotten Password Message");

                if (null != dlg) {
                    dlg.cancel();
                }
            }

            @Override
            public void error(Exception e) {
                super.error(e);
                if (null != dlg) {
                    dlg.cancel();
                }
                // The getClass().equals test matches only the exact WebServiceException class. A
                // subclass falls through to the generic showErrorMessage, as does any other error
                // code.
                if (e.getClass().equals(WebServiceException.class) && ((WebServiceException)e).getErrorCode().equals("ArgumentException")) {
                    showAlert(R.string.error, R.string.forgotten_failed);
                    return;
                }
                showErrorMessage(e);
            }
        });
    }

    public void gotoLogin(View v) {
    }

    /**
     * The view argument is ignored; the address is always read from text1.
     */
    public void doSubmit(View v) {

        String email = text1.getText().toString();

        // An invalid address returns before any dialog or request is created, so dlg keeps its
        // previous value.
        if (Api.isValidEmailAddress(email) == false) {
            showAlert(R.string.register_bademail_title, R.string.forgotten_emailproblem);
            return;
        }

        dlg = showProgress("");
        Analytics.loginPasswordDoSend();
        sendPasswordToEmail(email);

    }


}
