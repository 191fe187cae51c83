package com.pelmeren.marketplace.api;

import android.util.Log;

import net.pelnovel.client.LogProvider;
import net.pelnovel.client.LogType;

/**
 * Sends PelnoVel client logs to logcat under the "api" tag, prefixed with the log type.
 */
public class ApiLogger extends LogProvider {

    public ApiLogger () {
        super("api", true);
    }
    @Override
    public void println(LogType logType, Object message) {

        Log.d("api",logTypeString(logType) + ": " + message);

    }
}
