/*
 * Wraps each blocking JsonServiceClient verb in run, which calls it on a shared pool of daemon
 * threads and hands the response or exception back through a main-thread Handler. Callbacks may
 * therefore touch views directly. Several calls can be in flight at once, and their results arrive
 * in no fixed order.
 */
package net.pelnovel.android;

import android.os.Handler;
import android.os.Looper;

import net.pelnovel.client.AsyncResult;
import net.pelnovel.client.IReturn;
import net.pelnovel.client.JsonServiceClient;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * JsonServiceClient whose async calls run on a background thread and call success or error, then
 * complete, on the main thread.
 */
public class AndroidServiceClient extends JsonServiceClient {
    /**
     * Cached pool: idle threads are reused and new ones created as needed; being daemons, they do
     * not keep the process alive.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "AndroidServiceClient");
        thread.setDaemon(true);
        return thread;
    });

    public AndroidServiceClient(String baseUrl) {
        super(baseUrl);
    }

    public <T> void getAsync(IReturn<T> request, AsyncResult<T> result) {
        run(() -> get(request), result);
    }

    public <T> void sendAsync(IReturn<T> request, AsyncResult<T> result) {
        run(() -> send(request), result);
    }

    public <T> void putAsync(IReturn<T> request, AsyncResult<T> result) {
        run(() -> put(request), result);
    }

    public <T> void deleteAsync(IReturn<T> request, AsyncResult<T> result) {
        run(() -> delete(request), result);
    }

    private static <T> void run(Callable<T> call, AsyncResult<T> result) {
        Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(() -> {
            T response = null;
            Exception error = null;
            try {
                // Any Exception, including WebServiceException for a status of 400 or more, is
                // caught and passed to error rather than thrown.
                response = call.call();
            } catch (Exception e) {
                error = e;
            }
            T finalResponse = response;
            Exception finalError = error;
            main.post(() -> {
                try {
                    if (finalError != null) result.error(finalError);
                    else result.success(finalResponse);
                } finally {
                    // complete runs even when success or error throws, and that exception still
                    // propagates on the main thread.
                    result.complete();
                }
            });
        });
    }
}
