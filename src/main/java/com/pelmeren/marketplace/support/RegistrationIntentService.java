/*
 * Runs once per started intent on the worker thread of IntentService. It asks InstanceID for a
 * push token for the configured sender and saves it as a preference. It then broadcasts
 * "registrationComplete" locally. The broadcast goes out after a successful save and also after a
 * failure. Only the early return, taken when the stored value compares equal, skips it.
 */
package com.pelmeren.marketplace.support;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.iid.InstanceID;
import com.pelmeren.marketplace.R;

public class RegistrationIntentService extends IntentService {

    public RegistrationIntentService() {
        // The empty string becomes the worker thread's name.
        super("");
    }

    @Override
    public void onHandleIntent(Intent intent) {
        InstanceID instanceID = InstanceID.getInstance(this);
        try {
            // request token that will be used by the server to send push notifications
            String token = instanceID.getToken(getString(R.string.gcm_defaultSenderId), "GCM", null);
            Log.i("gcm", "GCM Registration Token received");
            if(Api.getPref("gcm_token", "") == token)
                return;

            Api.savePref("gcm_token", token);
        } catch (Exception e) {
            // Any failure while getting or saving the token is only logged, and the broadcast
            // below still runs.
            Log.d("gcm", "Failed to complete token refresh", e);
        }

        // Notify UI that registration is complete.
        Intent registrationComplete = new Intent("registrationComplete");
        // Sent through LocalBroadcastManager, so only receivers in this app process registered for
        // this action receive it.
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);

    }

}
