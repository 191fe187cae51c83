package com.pelmeren.marketplace.support;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class MyInstanceIDListenerService extends InstanceIDListenerService {

    /**
     * Called if the InstanceID token is updated.
     */
    @Override
    public void onTokenRefresh() {
        // Restart the registration to fetch the updated token.
        Intent intent = new Intent(this, RegistrationIntentService.class);
        // Hands the token refresh to RegistrationIntentService rather than handling it here.
        startService(intent);
    }
}
