/*
 * Unchecked error for a failed HTTP reply that keeps the status code, the reason phrase and the
 * parsed ResponseStatus, so callers can show the server's text or branch on an error code.
 */
package net.pelnovel.client;

/**
 * An HTTP status of 400 or more, with the ResponseStatus of the reply when it had one.
 */
public class WebServiceException extends RuntimeException {
    private final int statusCode;
    private final String statusDescription;
    private final ResponseStatus responseStatus;

    public WebServiceException(int statusCode, String statusDescription, ResponseStatus responseStatus) {
        // The exception message prefers the server's own text; without it, status 404 with "Not
        // Found" gives "404 Not Found", and a null phrase gives "404 null".
        super(responseStatus != null && responseStatus.message != null
                ? responseStatus.message
                : statusCode + " " + statusDescription);
        this.statusCode = statusCode;
        this.statusDescription = statusDescription;
        this.responseStatus = responseStatus;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /**
     * The HTTP reason phrase, e.g. "Not Found"; null when the server sent none.
     */
    public String getStatusDescription() {
        return statusDescription;
    }

    /**
     * The reply's ResponseStatus, or null when the reply had none.
     */
    public ResponseStatus getResponseStatus() {
        return responseStatus;
    }

    /**
     * The ResponseStatus error code; without one the status description, else the status code,
     * so it is never null.
     */
    public String getErrorCode() {
        // Example: with no ResponseStatus and a null phrase, status 503 returns "503".
        if (responseStatus != null && responseStatus.errorCode != null) return responseStatus.errorCode;
        if (statusDescription != null) return statusDescription;
        return String.valueOf(statusCode);
    }
}
