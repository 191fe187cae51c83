/*
 * Drives the home, dealer, results and editor screens by taps and typing, and checks what they
 * show against the stub server's store. It covers a dealer's stock, the dealer list narrowed by
 * place, by brand or to nothing, a collection's bikes and header links, and an editor's
 * collections. Every test starts from home(), which calls Host.newProcess first, so no state
 * carries over between tests. Taps that load data are followed by Host.settle, or go through
 * Host.click or Host.next, which settle themselves. Lists are read through Host.rows, so rows
 * below the fold are counted too.
 */
package com.pelmeren.marketplace;

import static org.junit.Assert.assertEquals;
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
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.pelmeren.marketplace.support.BottomSheetContactFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubserver.Store;

/** Dealers and their stock, editorial collections and editors. */
@RunWith(RobolectricTestRunner.class)
public class DealersAndCollectionsTest {

    @Test
    public void dealerStripOpensThatDealersStock() {
        HomeActivity home = home();
        Host.click(home.findViewById(R.id.home_dealer_recycler), "Motohaus Donaustadt");
        ResultsActivity results = Host.next(home, ResultsActivity.class);

        List<String> stock = new ArrayList<>();
        // The expected stock is computed from the store rather than fixed: every listing whose
        // SellerId is 101. If four such listings exist, the label must read Filtern (4).
        for (Store.Listing l : Host.server.store.bikes) if (l.SellerId == 101) stock.add(l.Title);
        assertEquals("Filtern (" + stock.size() + ")", ((TextView) results.findViewById(R.id.filter_text)).getText().toString());
        List<String> shown = rowTexts(results.findViewById(R.id.result_rycler_view));
        // containsAll only needs each title somewhere among the rows' texts, so other texts in the
        // rows do not fail it.
        assertTrue(shown.toString(), shown.containsAll(stock));
    }

    @Test
    public void dealerListIsFilteredByTypedTextAndPlace() {
        DealerActivity dealers = dealers();
        RecyclerView list = dealers.findViewById(R.id.dealer_recycler);
        // Both of the store's dealers are listed before any filter is applied.
        assertEquals(2, list.getAdapter().getItemCount());

        AutoCompleteTextView search = dealers.findViewById(R.id.dealer_search_bar);
        search.setText("Gr"); // the Places stand-in suggests Graz
        Host.settle();
        assertEquals("Graz", search.getAdapter().getItem(0));
        // The drop-down must be showing before setListSelection and performCompletion, because
        // performCompletion only takes the list selection from an open popup; without it the place
        // filter is never applied.
        search.showDropDown();
        Host.settle();
        search.setListSelection(0);
        search.performCompletion();
        Host.settle();
        assertEquals("[Bikecenter Graz]", names(list).toString());

        search.setText("velora"); // a brand
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Host.settle();
        assertEquals("[Motohaus Donaustadt]", names(list).toString());

        // After the brand filter there is one row. Tapping it starts a view of the dealer's site,
        // which is read back from the started intent's data.
        View row = Host.rows(list).get(0);
        row.performClick();
        assertEquals("https://motohaus.example", shadowOf(dealers).getNextStartedActivity().getDataString());
        row.findViewById(R.id.dealer_kontakt_button).performClick();
        Host.settle();
        View contact = null;
        // The contact sheet is found among the activity's fragments, and its dialog window is
        // searched for the dealer's name.
        for (Fragment f : dealers.getSupportFragmentManager().getFragments()) {
            if (f instanceof BottomSheetContactFragment) contact = ((BottomSheetContactFragment<?>) f).getDialog().getWindow().getDecorView();
        }
        assertTrue(Host.texts(contact).contains("Motohaus Donaustadt"));
        // The stock button opens the results screen with that dealer's three listings, and the
        // dealer's name appears among the rows.
        row.findViewById(R.id.dealer_number_button).performClick();
        ResultsActivity stock = Host.next(dealers, ResultsActivity.class);
        assertEquals("Filtern (3)", ((TextView) stock.findViewById(R.id.filter_text)).getText().toString());
        assertTrue(rowTexts(stock.findViewById(R.id.result_rycler_view)).contains("Motohaus Donaustadt"));
    }

    @Test
    public void collectionShowsItsBikesAndHeader() {
        HomeActivity home = home();
        Host.click(home.findViewById(R.id.redaction_recycler), "Einsteiger-Tipps");
        ResultsActivity results = Host.next(home, ResultsActivity.class);
        RecyclerView list = results.findViewById(R.id.result_rycler_view);
        List<String> shown = rowTexts(list);
        assertTrue(shown.toString(), shown.contains("Einsteiger-Tipps") && shown.contains("Jonas Reiter"));

        int bikes = 0;
        // Rows without a price field are skipped, so only cards with a price are counted and
        // checked.
        for (View row : Host.rows(list)) {
            TextView price = row.findViewById(R.id.result_pricetext);
            if (price == null) continue;
            bikes++;
            // Every non-digit is stripped before parsing, so a price text such as 6.490,- becomes
            // 6490, which must not exceed 7000.
            assertTrue(price.getText().toString(), Integer.parseInt(price.getText().toString().replaceAll("[^0-9]", "")) <= 7000);
        }
        assertTrue(bikes >= 2);

        // Row 0 holds the video, all and share controls. Each click's intent is taken off the
        // queue straight after the click, so each assertion reads the intent of the click just
        // before it.
        View header = Host.rows(list).get(0);
        header.findViewById(R.id.result_video_context).performClick();
        Intent video = shadowOf(results).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("https://video.example/watch?v=einsteiger01", video.getStringExtra("videoURL"));
        header.findViewById(R.id.result_alle_context).performClick();
        assertEquals("https://magazin.example/kollektion/einsteiger", shadowOf(results).getNextStartedActivity().getDataString());
        header.findViewById(R.id.result_share_context).performClick();
        // Sharing starts an intent that wraps the actual share intent under EXTRA_INTENT, and that
        // inner intent carries the collection link in its text.
        Intent share = shadowOf(results).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("kollektion/1"));
    }

    @Test
    public void editorShowsTheirCollections() {
        HomeActivity home = home();
        Host.click(home.findViewById(R.id.profile_recycler), "Jonas Reiter");
        HotIronDetailActivity editor = Host.next(home, HotIronDetailActivity.class);
        List<String> shown = rowTexts(editor.findViewById(R.id.hot_collection_recycler));
        assertTrue(shown.toString(), shown.contains("Einsteiger-Tipps") && shown.contains("Stadtflitzer"));
        // The editor page lists only some collections, and this one must be absent.
        assertTrue(shown.toString(), !shown.contains("Reisen mit Komfort"));

        // all collections → one of them → its editor
        Host.click(home.findViewById(R.id.home_collection_context), home.getString(R.string.label_show_all));
        HotIronDetailActivity all = Host.next(home, HotIronDetailActivity.class);
        RecyclerView collections = all.findViewById(R.id.hot_collection_recycler);
        Host.rows(collections); // every row laid out, as scrolling down would
        // Host.click only searches views that are laid out, so this row must have been laid out by
        // the rows call just above.
        Host.click(collections, "Redaktions-Favoriten");
        ResultsActivity results = Host.next(all, ResultsActivity.class);
        RecyclerView list = results.findViewById(R.id.result_rycler_view);
        // Row 0 of the collection's results holds the editor's profile area, which opens that
        // editor's page.
        Host.rows(list).get(0).findViewById(R.id.readactor_profile_content).performClick();
        HotIronDetailActivity tom = Host.next(results, HotIronDetailActivity.class);
        // One adapter item is treated as not being a collection, so this editor has exactly one
        // collection.
        assertEquals(1, ((RecyclerView) tom.findViewById(R.id.hot_collection_recycler)).getAdapter().getItemCount() - 1);
        assertTrue(rowTexts(tom.findViewById(R.id.hot_collection_recycler)).contains("Redaktions-Favoriten"));
    }

    @Test
    public void dealerFilterMatchingNothingShowsNoneThenAllAgain() {
        DealerActivity dealers = dealers();
        AutoCompleteTextView search = dealers.findViewById(R.id.dealer_search_bar);
        RecyclerView list = dealers.findViewById(R.id.dealer_recycler);
        // A query that matches no dealer must empty the list rather than keep the old rows. An
        // empty query afterwards must bring both dealers back.
        search.setText("no such dealer");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Host.settle();
        assertEquals(0, list.getAdapter().getItemCount());
        search.setText("");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Host.settle();
        assertEquals(2, list.getAdapter().getItemCount());
    }

    /** Home in Austria, with location permission and the device in Vienna. */
    private static HomeActivity home() {
        Host.newProcess();
        Application app = RuntimeEnvironment.getApplication();
        // The country id, the permissions and the last GPS fix are all set before launch, so home
        // finds them as it starts.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("apiCountryId", 1).commit();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.21);
        fix.setLongitude(16.37);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        return Host.launch(HomeActivity.class);
    }

    /** The dealer screen, from home's "all dealers". */
    private static DealerActivity dealers() {
        HomeActivity home = home();
        // The label is searched for across the whole home window, not within a single list.
        Host.click(home.getWindow().getDecorView(), home.getString(R.string.label_all_dealers));
        return Host.next(home, DealerActivity.class);
    }

    /**
     * Gives the texts of all rows in row order, flattened into one list, so a check cannot tell
     * which row a text came from.
     */
    private static List<String> rowTexts(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (View row : Host.rows(list)) out.addAll(Host.texts(row));
        return out;
    }

    /**
     * Reads only each row's dealer_title; a row without that view would throw.
     */
    private static List<String> names(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (View row : Host.rows(list)) out.add(((TextView) row.findViewById(R.id.dealer_title)).getText().toString());
        return out;
    }
}
