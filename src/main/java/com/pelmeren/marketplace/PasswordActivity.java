/*
 * Lets a signed-in user change their password. On save the three fields are read, each empty or
 * mismatched field is marked, and only a complete, matching entry is sent through Api.changepass.
 * The callback first closes the progress dialog. It then confirms and closes the screen on the
 * alert's button, shows the server's error body, or reports a network error. Focus-loss listeners
 * send one analytics event per field.
 */
package com.pelmeren.marketplace;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelmeren.marketplace.support.Analytics;
import com.pelmeren.marketplace.support.Api;
import com.pelmeren.marketplace.support.MyActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Changes the signed-in user's password (old REST `user/{userid}/profile/changepass`): the old
 * password once, the new one twice. Opened from SettingsActivity.changePassword.
 */
public class PasswordActivity extends MyActivity {

    /**
     * The old password field and its label; text2/label2 hold the new password and text3/label3
     * its repeat.
     */
    EditText text1;
    TextView label1;
    EditText text2;
    TextView label2;
    EditText text3;
    TextView label3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password);
        super.fixTabbar();

        text1 = findViewById(R.id.password_text1);
        label1 = findViewById(R.id.password_label1);
        text2 = findViewById(R.id.password_text2);
        label2 = findViewById(R.id.password_label2);
        text3 = findViewById(R.id.password_text3);
        label3 = findViewById(R.id.password_label3);

        // Each field reports to analytics whenever it loses focus, whether or not its text
        // changed.
        text1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) Analytics.settingsPasswordOld();
            }
        });
        text2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) Analytics.settingsPasswordNew();
            }
        });
        text3.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) Analytics.settingsPasswordRepeat();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.trackScreen("Change Password");
    }

    /**
     * Nothing is sent while a field is empty or the two new passwords differ; the server checks
     * the old password and its error message is shown.
     */
    public void doSave(View view) {
        String oldPass = text1.getText().toString();
        String newPass = text2.getText().toString();
        String newPass2 = text3.getText().toString();

        // All three statuses are updated before any early return, so each tap refreshes every
        // field's mark.
        setFieldErrorStatus(text1, label1, oldPass.isEmpty());
        setFieldErrorStatus(text2, label2, newPass.isEmpty());
        // The repeat field is marked only on a mismatch. For example, new "abc" with repeat "abd"
        // marks it, while an empty new password with an empty repeat does not.
        setFieldErrorStatus(text3, label3, !newPass.equals(newPass2));

        // Emptiness is reported before a mismatch. With an empty old password and differing new
        // ones, only the empty message appears.
        if (oldPass.isEmpty() || newPass.isEmpty()) {
            showAlert(R.string.error, R.string.password_empty_message);
            return;
        }
        if (!newPass.equals(newPass2)) {
            showAlert(R.string.error, R.string.password_mismatch_message);
            return;
        }

        Analytics.settingsPasswordSave();
        final ProgressDialog dlg = showProgress("");
        Api.changepass(oldPass, newPass, new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                // The dialog is closed before any outcome is shown.
                dlg.cancel();
                if (response.isSuccessful()) {
                    showAlert(getString(R.string.password_changed_title), getString(R.string.password_changed_message), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The screen closes only after the user acknowledges the success
                            // alert.
                            finish();
                        }
                    });
                } else if (response.errorBody() != null) {
                    showErrorMessage(response.errorBody());
                } else {
                    showNetworkError();
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                // A transport failure always shows the network error, and the fields keep their
                // text for another try.
                dlg.cancel();
                showNetworkError();
            }
        });
    }
}
