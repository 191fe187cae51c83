/*
 * Lets callers read or change a connection at either of JsonServiceClient's two hook points.
 */
package net.pelnovel.client;

import java.net.HttpURLConnection;

/**
 * Called with a connection before its request is sent or after its response arrived.
 */
public interface ConnectionFilter {
    void exec(HttpURLConnection connection);
}
