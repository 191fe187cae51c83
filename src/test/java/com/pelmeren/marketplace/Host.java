/*
 * Static helpers that every test shares. newProcess starts a stub server, clears the app's static
 * fields and cookies, and points the app at that server. signIn, launch and next then drive the
 * app against it, and settle runs the main looper until the server has gone quiet. The server
 * field is the one shared state, so a test must call newProcess before anything else, and restart
 * keeps the same server. rows, click and texts read the view tree as a user would see it, skipping
 * views that are not visible.
 */
package com.pelmeren.marketplace;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelmeren.marketplace.api.Api;
import com.pelmeren.marketplace.api.PelnoVelAPI;

import net.pelnovel.client.AsyncResult;

import org.robolectric.Robolectric;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.util.ArrayList;
import java.util.List;

import stubserver.Store;
import stubserver.StubServer;

/**
 * What the host does for the tests: a fresh process (the app's static state as a new process has
 * it) talking to a fresh stub server, activities started as the system starts them, and the main
 * looper run until the server's replies have arrived.
 */
public final class Host {

    /**
     * Null until the first newProcess; settle treats a null server as one that has served nothing.
     */
    public static StubServer server;

    /** Starts a stub server with the seed data and points the app at it, as a new process. */
    public static StubServer newProcess() {
        // The previous test's server is stopped before a new one starts, so each test sees only
        // the seed data.
        if (server != null) server.stop();
        server = StubServer.start();
        // The Facebook session is cleared here because startProcess does not reset it.
        com.facebook.AccessToken.setCurrentAccessToken(null);
        startProcess();
        return server;
    }

    /**
     * Ends the app's process and starts it again with the same server: static state and the
     * in-memory cookies are gone, preferences and cache files stay, and the application runs again.
     */
    public static void restart() {
        startProcess();
        // onCreate runs again on the same Application object, as a new process would run it.
        org.robolectric.RuntimeEnvironment.getApplication().onCreate();
    }

    private static void startProcess() {
        // Every static field the app keeps between screens is reset, in both api.Api and
        // support.Api, so nothing from an earlier test or process survives.
        com.pelmeren.marketplace.api.Api.client = null;
        com.pelmeren.marketplace.api.Api.retrofit = null;
        com.pelmeren.marketplace.api.Api.cookies = null;
        com.pelmeren.marketplace.api.Api.isSigned = false;
        com.pelmeren.marketplace.api.Api.userProfile = null;
        com.pelmeren.marketplace.api.Api.auth = null;
        com.pelmeren.marketplace.api.Api.wasGoogleDialog = false;
        com.pelmeren.marketplace.support.Api.retrofit = null;
        com.pelmeren.marketplace.support.Api.userid = 0;
        com.pelmeren.marketplace.support.Api.user = null;
        AutoSuggestActivity.MODELS = null;
        BikeDetailActivity.withIDs = null;
        BikeDetailActivity.withFavorites = null;
        // Cookies are cleared only from the default handler, and only when that handler is a
        // CookieManager.
        if (CookieHandler.getDefault() instanceof CookieManager) {
            ((CookieManager) CookieHandler.getDefault()).getCookieStore().removeAll();
        }
        // The app is pointed at the current server last, once all state has been reset.
        server.pointApp();
    }

    /** Signs in the way the login sheet does: Authenticate, then the profile marks the app signed in. */
    public static void signIn(String email, String password) {
        PelnoVelAPI.Authenticate authenticate = new PelnoVelAPI.Authenticate();
        authenticate.provider = "credentials";
        authenticate.UserName = email;
        authenticate.Password = password;
        authenticate.RememberMe = true;
        Api.send(authenticate, new AsyncResult<PelnoVelAPI.AuthenticateResponse>() {
            @Override
            public void success(PelnoVelAPI.AuthenticateResponse response) {
                Api.auth = response;
                // UserId arrives as a string and is parsed here; a value that is not a number
                // would throw inside the callback.
                int userId = Integer.parseInt(response.UserId);
                Api.send(new PelnoVelAPI.UserProfileDataGet(), new AsyncResult<PelnoVelAPI.UserProfileDataGetResponse>() {
                    @Override
                    public void success(PelnoVelAPI.UserProfileDataGetResponse profile) {
                        // isSigned is set only after the profile arrives, which is why the check
                        // after settle relies on it.
                        Api.isSigned = true;
                        Api.setProfile(profile.getUserProfile());
                        Api.userid = userId;
                        com.pelmeren.marketplace.support.Api.userid = userId;
                        // The user id is also saved as a preference, so it outlasts restart.
                        com.pelmeren.marketplace.support.Api.savePref("userid", userId);
                    }
                });
            }
        });
        // The callbacks run on the main looper, so settle is what lets them run. If either request
        // fails, isSigned stays false and the sign-in fails here.
        settle();
        if (!Api.isSigned) throw new AssertionError("sign-in failed for " + email);
    }

    /** Creates, starts and resumes the activity for the intent, then lets the replies arrive. */
    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    public static <T extends Activity> T launch(Class<T> type) {
        // The default intent names only the activity class.
        return launch(type, new Intent(org.robolectric.RuntimeEnvironment.getApplication(), type));
    }

    /** Opens the activity that the given one started last, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        // getNextStartedActivity removes the intent it returns, so each started screen can be
        // taken only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Screens started through the application context are queued on the application, not on
        // the activity.
        if (intent == null) intent = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + intent);
        }
        return launch(expected, intent);
    }

    /** Runs the main looper until no reply has come in for a while (at most 10 s). */
    public static void settle() {
        // Example: if the served count reads 0, 3, 3, 3, 3, 3, quiet is reset on each change and
        // then counts four equal polls, so the loop ends after six rounds of 100 ms. A server that
        // keeps serving ends the loop at the 10 s limit.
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
                // An interrupt ends the wait at once, without the final idle.
                return;
            }
        }
        // One last idle runs whatever the final reply queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Every row of the list in order, laid out at once as scrolling through the list would show them. */
    public static List<View> rows(RecyclerView list) {
        // A list that is not laid out yet has width 0, so the root view's width is used instead.
        int width = list.getWidth() > 0 ? list.getWidth() : list.getRootView().getWidth();
        boolean across = list.getLayoutManager().canScrollHorizontally();
        // The scrolling direction is measured up to 100,000 pixels with AT_MOST while the other
        // direction is held exact, so every item is laid out at once. A horizontal strip keeps its
        // current height.
        list.measure(View.MeasureSpec.makeMeasureSpec(across ? 100_000 : width, across ? View.MeasureSpec.AT_MOST : View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(across ? list.getHeight() : 100_000, across ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST));
        list.layout(list.getLeft(), list.getTop(), list.getLeft() + list.getMeasuredWidth(), list.getTop() + list.getMeasuredHeight());
        List<View> out = new ArrayList<>();
        // Positions that still have no holder are skipped, so the result can be shorter than the
        // item count.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder != null) out.add(holder.itemView);
        }
        return out;
    }

    /** Taps the visible text under root as a user would: on the nearest view that reacts to taps. */
    public static void click(View root, String text) {
        View view = find(root, text);
        if (view == null) throw new AssertionError("no \"" + text + "\" in " + texts(root));
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
        settle();
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        // The text is trimmed and compared whole, and the first match in depth-first child order
        // wins.
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().equals(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The listings the server holds in the country (where their seller is), in the order it keeps them. */
    public static List<Store.Listing> listings(int countryId) {
        List<Store.Listing> out = new ArrayList<>();
        for (Store.Listing l : server.store.bikes) {
            Integer country = null;
            // When the seller is a dealer, the dealer record decides the country, with the last
            // matching dealer winning. Otherwise the country comes from the seller's user profile
            // address.
            for (Store.Dealer d : server.store.dealers) if (d.MemberId == l.SellerId) country = d.CountryId;
            if (country == null) country = server.store.user(l.SellerId).Profile.AddressCountryId;
            // country is unboxed for the comparison with the int countryId.
            if (country == countryId) out.add(l);
        }
        return out;
    }

    /** The texts of all visible TextViews under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A view that is not VISIBLE hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            // Texts are trimmed and empty ones are dropped, so blank labels never appear in the
            // result.
            String text = ((TextView) view).getText().toString().trim();
            if (!text.isEmpty()) out.add(text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
