/*
 * Gson target for the status block of an error reply: each field is filled from either the
 * capitalised or the lower-case JSON key.
 */
package net.pelnovel.client;

import com.google.gson.annotations.SerializedName;

/**
 * The ResponseStatus object of an error reply.
 */
public class ResponseStatus {
    @SerializedName(value = "ErrorCode", alternate = "errorCode")
    public String errorCode;

    @SerializedName(value = "Message", alternate = "message")
    public String message;
}
