/*
 * Tests the newer search: criteria on the search tab, keyword suggestions, text that matches
 * nothing, and a search limited to the area around a typed place. Expected counts and titles are
 * computed from the listings in Host.server.store and compared with the button labels, the results
 * header and the card subtitles, so the tests follow the seed data instead of fixed numbers.
 * Filter screens send their choices back through choose, which ticks one element and hands
 * FilterActivity's result to its starter. For one test, PlaceLookup replaces the platform Geocoder
 * and records whether any lookup ran on the main thread.
 */
package com.pelmeren.marketplace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.pelmeren.marketplace.support.search.FilterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import stubserver.Store;

/** Searching by criteria on the search tab and by keyword through the autosuggest list. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Test
    public void criteriaSearchShowsTheMatchingBikesAndIsKept() {
        Host.newProcess();
        NewSearchActivity search = searchTab();

        // the bike type on the filter's own screen
        row(search.findViewById(R.id.non_expandable_recycler), "Biketyp").performClick();
        choose(search, "Naked Bike");

        // the highest price: the slider's right thumb dragged to the middle
        View slider = search.findViewById(R.id.search_price_seekbar);
        // The three touch events share one down time t and advance 10 ms apart, forming a single
        // drag gesture.
        long t = SystemClock.uptimeMillis();
        float y = slider.getHeight() / 2f;
        // The drag starts one pixel inside the right edge so that it grabs the right thumb, which
        // sets the highest price.
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, slider.getWidth() - 1, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, slider.getWidth() / 2f, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, slider.getWidth() / 2f, y, 0));
        Host.settle();
        // The bounds are read back as the slider shows them, because where the middle lands
        // depends on the slider's scale.
        int min = number(search.findViewById(R.id.search_price_min));
        int max = number(search.findViewById(R.id.search_price_max));

        List<String> expected = new ArrayList<>();
        for (Store.Listing l : Host.listings(1)) {
            if (model(l).BikeType.equals("Naked Bike") && l.Bike.Price >= min && l.Bike.Price <= max) expected.add(l.Title);
        }
        // The filter must leave more than one bike but fewer than all, so it really narrows the
        // list.
        assertTrue(expected.size() > 1 && expected.size() < Host.listings(1).size());
        String button = "Ergebnisse zeigen (" + expected.size() + ")";
        assertEquals(button, ((TextView) search.findViewById(R.id.search_submit_button)).getText().toString());

        search.findViewById(R.id.search_submit_button).performClick();
        ResultsActivity results = Host.next(search, ResultsActivity.class);
        RecyclerView list = results.findViewById(R.id.result_rycler_view);
        // Row 0 of the results list is its header with the count.
        assertTrue(Host.texts(Host.rows(list).get(0)).contains(expected.size() + " Ergebnisse"));
        // Sets compare the titles regardless of order, and duplicate titles collapse.
        assertEquals(new HashSet<>(expected), new HashSet<>(cards(list)));

        // the search tab opened again shows the last search
        results.findViewById(R.id.tab_action_home).performClick();
        HomeActivity home = Host.next(results, HomeActivity.class);
        home.findViewById(R.id.tab_action_suche).performClick();
        search = Host.next(home, NewSearchActivity.class);
        // Opening the tab again restores the chosen type and the same button count.
        assertTrue(Host.texts(search.getWindow().getDecorView()).containsAll(List.of("Naked Bike", button)));

        // the home widget with a brand and a model: its results count its hits in their header
        search.findViewById(R.id.tab_action_home).performClick();
        home = Host.next(search, HomeActivity.class);
        ((View) home.findViewById(R.id.widget_brand_text).getParent()).performClick();
        choose(home, "Donaumoto");
        home.findViewById(R.id.widget_model_selector).performClick();
        choose(home, "Strom 900");
        TextView widgetButton = home.findViewById(R.id.widget_submit_search);
        // Strips every non-digit from the label, so a label such as "Suchen (3)" becomes "3".
        String hits = widgetButton.getText().toString().replaceAll("\\D", "");
        widgetButton.performClick();
        ResultsActivity fromWidget = Host.next(home, ResultsActivity.class);
        assertTrue(Host.texts(Host.rows(fromWidget.findViewById(R.id.result_rycler_view)).get(0))
                .contains(fromWidget.getString(R.string.title_activity_results, hits)));
    }

    @Test
    public void keywordSearchThroughTheSuggestions() {
        Host.newProcess();
        AutoSuggestActivity suggest = suggestions();
        assertTrue(Host.texts(suggest.findViewById(R.id.auto_trend_context)).contains("Naked Bikes"));

        ((EditText) suggest.findViewById(R.id.auto_suggest_search_bar)).setText("strom 9");
        Host.settle();
        List<View> rows = Host.rows(suggest.findViewById(R.id.auto_suggest_recycler));
        List<String> matches = new ArrayList<>();
        for (Store.Listing l : Host.listings(1)) if (model(l).Name.equals("Strom 900")) matches.add(l.Title);
        assertEquals(1, rows.size());
        // The single suggestion shows the model name and then its listing count, as texts in that
        // order.
        assertEquals(List.of("Strom 900", String.valueOf(matches.size())), Host.texts(rows.get(0)));

        rows.get(0).performClick();
        ResultsActivity results = Host.next(suggest, ResultsActivity.class);
        RecyclerView list = results.findViewById(R.id.result_rycler_view);
        assertTrue(Host.texts(Host.rows(list).get(0)).contains(matches.size() + " Ergebnisse"));
        assertEquals(new HashSet<>(matches), new HashSet<>(cards(list)));
    }

    @Test
    public void textThatMatchesNothingFindsNothing() {
        Host.newProcess();
        AutoSuggestActivity suggest = suggestions();
        EditText bar = suggest.findViewById(R.id.auto_suggest_search_bar);
        // A word that matches no listing leaves the suggestion list empty.
        bar.setText("zündapp");
        Host.settle();
        assertEquals(0, Host.rows(suggest.findViewById(R.id.auto_suggest_recycler)).size());

        // The keyboard's search action still opens the results screen even though there are no
        // suggestions.
        bar.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ResultsActivity results = Host.next(suggest, ResultsActivity.class);
        assertEquals(0, cards(results.findViewById(R.id.result_rycler_view)).size());
        assertTrue(Host.texts(results.getWindow().getDecorView()).contains("Filtern (0)"));
    }

    @Test
    @Config(shadows = PlaceLookup.class)
    public void aTypedPlaceLimitsTheSearchToItsSurroundings() {
        Host.newProcess();
        NewSearchActivity search = searchTab();
        TextView button = search.findViewById(R.id.search_submit_button);
        // The button's number before any place is chosen counts all bikes and serves as the
        // baseline.
        int all = Integer.parseInt(button.getText().toString().replaceAll("\\D", ""));
        RecyclerView groups = search.findViewById(R.id.expandable_recycler);
        Host.click(groups, NewSearchActivity.EXPANDABLE_CIRCLE);

        // a distance without a place asks for the place first
        Host.click(search.findViewById(R.id.distance_tag_recycler), "50 km");
        type("Graz");
        assertTrue(Host.texts(groups).toString(), Host.texts(groups).contains("Graz"));
        // Once the place is set, fewer bikes match than the baseline.
        assertTrue(button.getText().toString(), Integer.parseInt(button.getText().toString().replaceAll("\\D", "")) < all);

        // the place row changes it
        search.findViewById(R.id.address_content).performClick();
        type("Linz");
        assertTrue(Host.texts(groups).toString(), Host.texts(groups).contains("Linz"));
        // The flag stays false only if every lookup ran off the main looper.
        assertFalse("looked up on the main thread", PlaceLookup.onMainThread);
    }

    /** Types the text into the place prompt and confirms it. */
    private static void type(String place) {
        // The prompt is the newest dialog, and its custom area's first child is the text field.
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) prompt.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setText(place);
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
    }

    /** The device's geocoder: finds the seed's towns and notes a lookup made on the main thread. */
    @Implements(Geocoder.class)
    public static class PlaceLookup {
        /**
         * Static so the test can read it after any shadow instance ran; the |= below keeps a
         * single main-thread lookup recorded.
         */
        static boolean onMainThread;

        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            // The check compares the current looper with the main looper at the moment of the
            // lookup.
            onMainThread |= Looper.myLooper() == Looper.getMainLooper();
            for (Store.Zip zip : Host.server.store.zipCodes) {
                // Only an exact city name matches; the first matching zip entry gives the
                // coordinates, max is not used, and no match returns an empty list.
                if (!zip.City.equals(name)) continue;
                Address address = new Address(Locale.GERMANY);
                address.setLocality(zip.City);
                address.setLatitude(zip.GeoLat);
                address.setLongitude(zip.GeoLon);
                return List.of(address);
            }
            return List.of();
        }
    }

    static NewSearchActivity searchTab() {
        HomeActivity home = Host.launch(HomeActivity.class);
        home.findViewById(R.id.tab_action_suche).performClick();
        return Host.next(home, NewSearchActivity.class);
    }

    static AutoSuggestActivity suggestions() {
        NewSearchActivity search = searchTab();
        // Focusing the search bar is what opens the suggestion screen.
        search.findViewById(R.id.search_search_bar).requestFocus();
        return Host.next(search, AutoSuggestActivity.class);
    }

    static Store.Model model(Store.Listing l) {
        // Linear search over the models; a listing whose model is missing fails the test.
        for (Store.Model m : Host.server.store.models) if (m.Id == l.Bike.ModelId) return m;
        throw new AssertionError("no model " + l.Bike.ModelId);
    }

    static int number(TextView view) {
        // Removes the thousands dots, so "9.490" parses as 9490.
        return Integer.parseInt(view.getText().toString().replace(".", ""));
    }

    /** The subtitles of the cards a result list shows between its header and footer. */
    static List<String> cards(RecyclerView list) {
        List<View> rows = Host.rows(list);
        List<String> out = new ArrayList<>();
        // The first row (header) and the last row (footer) are skipped, and each card's subtitle
        // is its second text.
        for (View card : rows.subList(1, rows.size() - 1)) out.add(Host.texts(card).get(1));
        return out;
    }

    /** Ticks the element on the filter screen the activity opened and hands the result back. */
    static void choose(Activity screen, String element) {
        FilterActivity filter = Host.next(screen, FilterActivity.class);
        // The tick box inside the row is clicked, not the row itself.
        row(filter.findViewById(R.id.filter_elements_recycler), element).findViewById(R.id.filter_item_box).performClick();
        Host.settle();
        filter.findViewById(R.id.filter_submit_button).performClick();
        // The filter's result is delivered to the starting screen by hand, using the intent the
        // filter was started with.
        shadowOf(screen).receiveResult(filter.getIntent(), shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        Host.settle();
    }

    /** The row of the list that shows the text. */
    static View row(RecyclerView list, String text) {
        // Returns the first row whose texts include the text.
        for (View row : Host.rows(list)) if (Host.texts(row).contains(text)) return row;
        throw new AssertionError("no row " + text);
    }
}
