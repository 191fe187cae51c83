/*
 * Prepares app-wide state before any activity runs: it installs the font interceptor, crash and
 * analytics reporting, a global exception handler and a silent notification channel. It then loads
 * the user id, country and installation id from preferences into the static fields of both Api
 * classes, moving values over from older preference keys when the newer keys are absent. It also
 * listens to activity lifecycle events to keep isActive in step with whether an activity is in the
 * foreground. Static helpers cover unit conversion, screen size and the last known location.
 */
package com.pelmeren.marketplace;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pelmeren.marketplace.api.Api;
import com.pelmeren.marketplace.support.Analytics;

import de.infonline.lib.IOLSession;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;

import java.util.List;

public class App extends Application implements Application.ActivityLifecycleCallbacks {

    public static GoogleAnalytics sAnalytics;
    /**
     * True between an activity's onResume and its onPause; because the next activity resumes after
     * the previous one pauses, it ends up true while moving between screens.
     */
    public static Boolean isActive = false;
    public static Context context;
    public static int selectedTab;
    public static int PICASSO_RESIZE_CONST = 500;
    public static String NTF_CHANNEL_ID = "1000ps_channel_id";
    /**
     * Set in onCreate; getApp returns null before that.
     */
    private static Application appInstance;


    @Override
    public void onCreate() {
        super.onCreate();

        App.context = this;
        // Views inflated after this go through Calligraphy, which takes each view's font from the
        // fontPath attribute.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());

        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);

        appInstance = this;

        sAnalytics = GoogleAnalytics.getInstance(this);
        IOLSession.initIOLSession(this, "aad1000m", false);
        Analytics.createIOMB();

        // Every thread without its own handler now reports uncaught exceptions to
        // MyExceptionHandler.
        Thread.setDefaultUncaughtExceptionHandler(new MyExceptionHandler(getApp()));

        NotificationManager notificationManager =
                (NotificationManager) App.getApp().getSystemService(Context.NOTIFICATION_SERVICE);
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "1000PS";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(NTF_CHANNEL_ID, name, importance);
            // Passing null removes the sound from notifications posted to this channel.
            channel.setSound(null, null);
            notificationManager.createNotificationChannel(channel);
        }

        registerActivityLifecycleCallbacks(this);

        // -1 marks a missing pref, and max maps it to 0: a stored 42 gives 42, a missing value
        // gives 0 until the fallback below finds one.
        int id1 = Api.getPref("userid", -1);
        Api.userid = Math.max(id1, 0);
        if (id1 == -1) {
            // The older key holds a long that is narrowed to int; a positive value is adopted and
            // saved under the new key, so later launches skip this step.
            int id2 = (int) com.pelmeren.marketplace.support.Api.getPref("USER_ID", Long.valueOf(0L));
            if (id2 > 0) {
                Api.userid = id2;
                Api.savePref("userid", Api.userid);
            }
        }
        // The older REST routes name the user by support.Api's id.
        com.pelmeren.marketplace.support.Api.userid = Api.userid;

        int countryId = Api.getPref("apiCountryId", -1);
        // Missing or non-positive ids fall back to 1: -1 becomes 1, while 5 stays 5.
        Api.countryId = Math.max(countryId, 1);
        com.pelmeren.marketplace.support.Api.countryId = Math.max(countryId, 1);
        Api.countryName = com.pelmeren.marketplace.support.Api.getPref("apiCountryName", "Österreich");
        com.pelmeren.marketplace.support.Api.countryName = com.pelmeren.marketplace.support.Api.getPref("apiCountryName", "Österreich");

        // When the new key is missing, a positive id under the older key replaces the default of 1
        // and is saved; it and its country name are copied to both Api classes.
        if (countryId == -1) {
            int countryId2 = Api.getPref("COUNTRY_ID", 0);
            if (countryId2 > 0) {
                Api.countryId = countryId2;
                Api.savePref("apiCountryId", Api.countryId);
                Api.countryName = com.pelmeren.marketplace.support.Api.getPref("COUNTRY_STRING", "Österreich");
                com.pelmeren.marketplace.support.Api.countryId = Api.countryId;
                com.pelmeren.marketplace.support.Api.countryName = Api.countryName;
            }
        }

        // The currency code is looked up by country id in Api.currencies, so that array needs an
        // entry at every id in use.
        Api.default_currency = Api.countryId > 0 ? Api.currencies[Api.countryId] : "EUR";

        String api_install_id = com.pelmeren.marketplace.support.Api.getPref("apiInstallationId", "");
        // Only a non-empty stored id replaces the current Api.installationId.
        if (!api_install_id.isEmpty()) {
            Api.installationId = api_install_id;
        }
    }

    public static Application getApp() {
        return appInstance;
    }

    public static float dp2px(int dp) {
        // The added 0.5 rounds to the nearest pixel once a caller truncates the result to int; 10
        // dp at density 1.5 gives 15.5, which truncates to 16.
        return dp * App.getApp().getResources().getDisplayMetrics().density + 0.5f;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        App.isActive = true;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        App.isActive = false;
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    public static boolean isTablet(Context context) {
        // The masked size bits reach LARGE for both large and xlarge screens.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static int convertDpToPixel(int dp, Context context) {
        float density = context.getResources().getDisplayMetrics().densityDpi;
        // DENSITY_DEFAULT is 160 dpi, so 10 dp at 480 dpi is 10 × 3 = 30 px; any fraction is
        // truncated.
        float pixels = dp * (density / DisplayMetrics.DENSITY_DEFAULT);
        return (int) pixels;
    }

    public static int convertSpToPixel(float sp, Context context) {
        // scaledDensity includes the user's font size setting; any fraction is truncated.
        float px = sp * context.getResources().getDisplayMetrics().scaledDensity;
        return ((int) px);
    }

    public static Location getLastKnownLocation(Context context) {
        if (context == null)
            return null;

        // Without either location permission no lookup is attempted and null is returned.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }

        LocationManager locationManager = (LocationManager) context.getSystemService(LOCATION_SERVICE);
        // Only enabled providers are asked; the result is null when none of them has a last fix.
        List<String> providers = locationManager.getProviders(true);
        Location bestLocation = null;
        for (String provider : providers) {
            Location l = locationManager.getLastKnownLocation(provider);
            if (l == null) {
                continue;
            }
            // Keep the most accurate location across all enabled providers
            if (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy()) {
                bestLocation = l;
            }
        }
        return bestLocation;
    }
}
