package com.pelmeren.marketplace;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/**
 * What the host does for the tests: a fresh process (the app's static state as a new process has
 * it) talking to a fresh stub server, activities started as the system starts them, and the main
 * looper run until the server's replies have arrived.
 */
public final class Host {

    public static StubServer server;

    /** Starts a stub server with the seed data and points the app at it, as a new process. */
    public static StubServer newProcess() {
        if (server != null) server.stop();
        server = StubServer.start();
        com.pelmeren.marketplace.api.Api.client = null;
        com.pelmeren.marketplace.api.Api.retrofit = null;
        com.pelmeren.marketplace.api.Api.cookies = null;
        com.pelmeren.marketplace.api.Api.isSigned = false;
        com.pelmeren.marketplace.api.Api.userProfile = null;
        com.pelmeren.marketplace.api.Api.auth = null;
        com.pelmeren.marketplace.support.Api.retrofit = null;
        com.pelmeren.marketplace.support.Api.userid = 0;
        if (CookieHandler.getDefault() instanceof CookieManager) {
            ((CookieManager) CookieHandler.getDefault()).getCookieStore().removeAll();
        }
        server.pointApp();
        return server;
    }

    /** Creates, starts and resumes the activity for the intent, then lets the replies arrive. */
    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    public static <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent(org.robolectric.RuntimeEnvironment.getApplication(), type));
    }

    /** Opens the activity that the given one started last, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) intent = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + intent);
        }
        return launch(expected, intent);
    }

    /** Runs the main looper until no reply has come in for a while (at most 10 s). */
    public static void settle() {
        long end = System.currentTimeMillis() + 10_000;
        long served = -1;
        int quiet = 0;
        while (System.currentTimeMillis() < end && quiet < 4) {
            shadowOf(Looper.getMainLooper()).idle();
            long now = server == null ? 0 : server.served();
            quiet = now == served ? quiet + 1 : 0;
            served = now;
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of all visible TextViews under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString().trim();
            if (!text.isEmpty()) out.add(text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
