/*
 * Base class that callers subclass, overriding only the callbacks they need.
 */
package net.pelnovel.client;

/**
 * Callbacks of an asynchronous call: success or error, then complete. Each does nothing unless
 * overridden.
 */
public class AsyncResult<T> {
    public void success(T response) {
    }

    public void error(Exception ex) {
    }

    public void complete() {
    }
}
