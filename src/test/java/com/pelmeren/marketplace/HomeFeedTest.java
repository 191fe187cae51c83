/*
 * Checks what home shows against the stub server's store. Signed out, the dealer strip is ordered
 * from the device's location and the advert opens its link. Signed in, home shows the greeting,
 * saved searches with hit counts, new and last-visited bikes and the favourites badge, and hands
 * its push token to the server; the test then checks the search box's recent queries and both
 * all-bikes screens. Other tests cover the first-start country sheet, which reloads home for the
 * chosen country, and selling while signed out, which asks the user to sign in. Helpers set a
 * location fix and a stored push token before launch.
 */
package com.pelmeren.marketplace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.pelmeren.marketplace.api.Api;
import com.pelmeren.marketplace.support.BottomSheetCountryFragment;
import com.pelmeren.marketplace.support.BottomSheetLoginFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

/** The home feed signed out and signed in, and choosing the country. */
@RunWith(RobolectricTestRunner.class)
public class HomeFeedTest {

    @Test
    public void homeFeedShowsWhatTheServerHolds() throws Exception {
        Host.newProcess();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("apiCountryId", 1).commit();
        deviceIsIn(48.21, 16.37); // Vienna: the Viennese dealer is nearer than the one in Graz

        HomeActivity home = Host.launch(HomeActivity.class);
        List<String> dealers = Host.texts(home.findViewById(R.id.home_dealer_recycler));
        assertTrue(dealers.toString(), dealers.indexOf("Motohaus Donaustadt") < dealers.indexOf("Bikecenter Graz"));
        assertEquals(View.GONE, home.findViewById(R.id.home_user_context).getVisibility());
        home.findViewById(R.id.advertisement_context).performClick();
        // started() skips the permission prompts home raises, so the advert's intent is the first
        // other one.
        assertEquals(Host.server.store.ad.AdTargetUrl, started(home).getDataString());

        Host.signIn("test.user@mail.example", "test1234");
        // The token is stored before home is launched again, so the new home finds it. The
        // server's copy is checked below through the user's PushHandle.
        playServicesGaveToken("token-of-this-device");
        home = Host.launch(HomeActivity.class);
        View screen = home.getWindow().getDecorView();
        assertEquals("Hey Anna", ((TextView) home.findViewById(R.id.home_hello)).getText().toString());
        List<String> shown = Host.texts(screen);
        assertTrue(shown.toString(), shown.contains("Naked Bikes bis 10.000") && shown.contains("Reiseenduros"));
        // Matches a text such as 12 (3 neu) anywhere in the list's joined string form.
        assertTrue(shown.toString(), shown.toString().matches(".*\\d+ \\(\\d+ neu\\).*")); // hits (new hits) per saved search
        int newHits = ((RecyclerView) home.findViewById(R.id.bike_recycler)).getAdapter().getItemCount();
        assertTrue(newHits > 0);
        // The headline is the string resource formatted with the new-bikes list's item count, so
        // the two must agree.
        assertTrue(shown.contains(home.getString(R.string.home_today_bikes, String.valueOf(newHits))));
        assertEquals(4, ((RecyclerView) home.findViewById(R.id.last_bikes_recycler)).getAdapter().getItemCount());
        assertTrue(Host.texts(home.findViewById(R.id.tab_action_favoriten)).contains("2"));
        assertEquals("token-of-this-device", Host.server.store.userByEmail("test.user@mail.example").PushHandle);

        // recent searches under the focused search box, the rest of home out of the way
        home.findViewById(R.id.home_searchfield).requestFocus();
        Host.settle();
        assertTrue(Host.texts(home.findViewById(R.id.home_last_query_context)).toString().contains("Klinge"));
        // Focusing the search box hides the header, and back must show it again.
        assertEquals(View.GONE, home.findViewById(R.id.home_header_context).getVisibility());
        home.onBackPressed();
        assertEquals(View.VISIBLE, home.findViewById(R.id.home_header_context).getVisibility());

        // "all" of the last-visited strip (4 bikes between header and footer), "all" of the saved searches' bikes
        home.findViewById(R.id.last_bikes_all).performClick();
        AllBikesActivity all = Host.next(home, AllBikesActivity.class);
        // Four visited bikes plus the two items around them make six.
        assertEquals(4 + 2, ((RecyclerView) all.findViewById(R.id.all_bike_recycler)).getAdapter().getItemCount());
        home.findViewById(R.id.home_my_bikes_button).performClick();
        Host.settle();
        all = Host.next(home, AllBikesActivity.class);
        // More items than the two around the list means at least one bike from the saved searches.
        assertTrue(((RecyclerView) all.findViewById(R.id.all_bike_recycler)).getAdapter().getItemCount() > 2);
    }

    @Test
    public void countryChosenOnFirstStartReloadsHomeForThatCountry() {
        Host.newProcess();
        HomeActivity home = Host.launch(HomeActivity.class);
        // A fresh process has no stored country, so home opens the country sheet by itself.
        BottomSheetCountryFragment<?> sheet = countrySheet(home);
        sheet.getDialog().findViewById(R.id.country_sheet_ch).performClick();
        Host.settle();

        // Choosing the Swiss country stores id 3 and makes home finish and start a new home, which
        // must not ask again.
        assertEquals(3, Api.getPref("apiCountryId", -1));
        assertTrue(home.isFinishing());
        home = Host.next(home, HomeActivity.class);
        assertNull(countrySheet(home));
        assertEquals("CH", ((TextView) home.findViewById(R.id.country_value)).getText().toString());
        List<String> shown = Host.texts(home.getWindow().getDecorView());
        String price = null;
        // The loop keeps the last text ending in ,- as the price to check.
        for (String text : shown) if (text.endsWith(",-")) price = text;
        assertTrue(shown.toString(), price != null && price.startsWith("CHF ")
                && price.contains(Api.getNumberFormat().format(1000).substring(1, 2)));
        assertTrue(((TextView) home.findViewById(R.id.widget_price)).getText().toString().endsWith(" CHF"));

        home.findViewById(R.id.country_value).performClick(); // the label opens the sheet again
        Host.settle();
        assertNotNull(countrySheet(home));
    }

    @Test
    public void sellWhileSignedOutAsksToSignInFirst() {
        Host.newProcess();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("apiCountryId", 1).commit();
        HomeActivity home = Host.launch(HomeActivity.class);
        // Tapping the new-listing label while signed out must start no screen and show a login
        // sheet instead.
        Host.click(home.getWindow().getDecorView(), home.getString(R.string.label_new_listing));

        assertNull(started(home));
        boolean loginSheet = false;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) loginSheet |= f instanceof BottomSheetLoginFragment;
        assertTrue(loginSheet);
        assertFalse(Api.isSigned);
    }

    /** The next screen the activity started, past the system's permission prompts. */
    private static Intent started(HomeActivity home) {
        Intent next;
        // Each call takes the next intent off the queue. Permission requests are dropped until
        // another intent, or null, comes up.
        do next = shadowOf(home).getNextStartedActivity();
        while (next != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction()));
        return next;
    }

    private static BottomSheetCountryFragment<?> countrySheet(HomeActivity home) {
        // Returns the first country sheet among the fragments, or null when none is shown.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof BottomSheetCountryFragment) return (BottomSheetCountryFragment<?>) f;
        }
        return null;
    }

    /** Location permission given and the device's last fix at the place. */
    private static void deviceIsIn(double latitude, double longitude) {
        Application app = RuntimeEnvironment.getApplication();
        // Both permissions are granted and GPS is enabled, so the last known location is returned
        // for that provider.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /**
     * On a device Play services answer Firebase's token request and Firebase keeps the token in its
     * token store; there are no Play services here, so the token is put there as a device that
     * registered before holds it. FirebaseMessaging.getToken then answers with it.
     */
    private static void playServicesGaveToken(String token) throws Exception {
        // getInstance runs first so FirebaseMessaging is set up before its store is read;
        // get(null) works because store is a static field.
        FirebaseMessaging.getInstance();
        Field field = FirebaseMessaging.class.getDeclaredField("store");
        field.setAccessible(true);
        Object store = field.get(null);
        // saveToken is looked up by its four String parameters and made accessible, as the field
        // was.
        Method save = store.getClass().getDeclaredMethod("saveToken", String.class, String.class, String.class, String.class);
        save.setAccessible(true);
        Context app = RuntimeEnvironment.getApplication();
        // The app's versionCode, as a string, is saved with the token, along with the sender id
        // from FirebaseApp's options.
        String version = String.valueOf(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode);
        save.invoke(store, "", FirebaseApp.getInstance().getOptions().getGcmSenderId(), token, version);
    }
}
