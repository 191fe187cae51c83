/*
 * Exercises the result list and recent searches end to end. Tests start from the home trend tags
 * or a deep link and compare the cards shown with what they compute from the stub store's
 * listings. SearchTest's helpers read cards and rows. scrollToEnd drags past the last card so the
 * next page is requested. Counts and orders are derived from Host.listings(1) instead of fixed
 * numbers, so they follow the stub data.
 */
package com.pelmeren.marketplace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pelmeren.marketplace.api.PelnoVelAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import stubserver.Store;

/** Browsing a result list, and re-running or deleting recent searches. */
@RunWith(RobolectricTestRunner.class)
public class ResultsTest {

    @Test
    public void resultsNarrowPageAndSort() {
        Host.newProcess();
        Host.signIn("test.user@mail.example", "test1234");
        HomeActivity home = Host.launch(HomeActivity.class);
        SearchTest.row(home.findViewById(R.id.trend_tag_recycler), "Naked Bikes").performClick();
        ResultsActivity results = Host.next(home, ResultsActivity.class);
        RecyclerView list = results.findViewById(R.id.result_rycler_view);
        List<Store.Listing> all = Host.listings(1);
        List<String> naked = new ArrayList<>();
        // The expected titles are the listings whose model's bike type is "Naked Bike".
        for (Store.Listing l : all) if (SearchTest.model(l).BikeType.equals("Naked Bike")) naked.add(l.Title);
        assertEquals(naked.size(), SearchTest.cards(list).size());
        // Row 0 is the header, holding the count and the active tag, so cards start at row 1.
        assertTrue(Host.texts(Host.rows(list).get(0)).containsAll(List.of(naked.size() + " Ergebnisse", "Naked Bike")));

        // removing the bike type's tag widens the search to all bikes, shown 20 at a time
        RecyclerView tags = Host.rows(list).get(0).findViewById(R.id.result_tag_recycler);
        // Tapping a tag's context removes that tag from the search.
        SearchTest.row(tags, "Naked Bike").findViewById(R.id.tag_item_context).performClick();
        Host.settle();
        assertTrue(Host.texts(Host.rows(list).get(0)).contains(all.size() + " Ergebnisse"));
        // Without the type tag more bikes match than fit one page, so only the first 20 are
        // loaded.
        assertEquals(20, SearchTest.cards(list).size());
        scrollToEnd(list);
        // After one drag past the end, every listing must be loaded.
        assertEquals(all.size(), SearchTest.cards(list).size());

        // sorted by price, from the first page on
        Host.rows(list).get(0).findViewById(R.id.result_sort_box).performClick();
        // The sort box opens the shared selector screen.
        SearchSelectorActivity sort = Host.next(results, SearchSelectorActivity.class);
        SearchTest.row(sort.findViewById(R.id.search_selector_recycler), "Preis aufsteigend").performClick();
        sort.findViewById(R.id.search_selector_confirm).performClick();
        // The selector's result is replayed by hand into the results screen.
        shadowOf(results).receiveResult(sort.getIntent(), shadowOf(sort).getResultCode(), shadowOf(sort).getResultIntent());
        Host.settle();
        // The expected order is price ascending, with ties broken by listing id.
        all.sort(Comparator.comparingDouble((Store.Listing l) -> l.Bike.Price).thenComparingInt(l -> l.Id));
        List<String> byPrice = new ArrayList<>();
        for (Store.Listing l : all) byPrice.add(l.Title);
        // The first page must equal the first 20 of the overall order, so sorting applies to all
        // listings and not only to the loaded cards.
        assertEquals(byPrice.subList(0, 20), SearchTest.cards(list));
        scrollToEnd(list);
        assertEquals(byPrice, SearchTest.cards(list));

        // a card's heart keeps the bike as a favourite; the card opens the bike
        View cheapest = Host.rows(list).get(1);
        cheapest.findViewById(R.id.result_favoritebtn).performClick();
        Host.settle();
        assertTrue(Host.server.store.user(1).Favorites.contains(all.get(0).Id));
        cheapest.performClick();
        Intent detail = shadowOf(results).getNextStartedActivity();
        assertEquals(BikeDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The intent carries only a position into the static BikeDetailActivity.withIDs, and that
        // entry must hold the cheapest bike's id.
        assertEquals(all.get(0).Id, (int) BikeDetailActivity.withIDs.get(detail.getIntExtra("position", -1)).BikeId);

        // refining opens the search tab with this search
        results.findViewById(R.id.filter_button).performClick();
        NewSearchActivity refine = Host.next(results, NewSearchActivity.class);
        // The refine screen must keep the same search and show its count on its button.
        assertTrue(Host.texts(refine.getWindow().getDecorView()).contains("Ergebnisse zeigen (" + all.size() + ")"));
    }

    @Test
    public void cardsShowTheVerdictAndAFilterThatMatchesNothingEmptiesTheList() {
        Host.newProcess();
        // No sign-in here, and the verdict lines must still appear on the cards.
        HomeActivity home = Host.launch(HomeActivity.class);
        SearchTest.row(home.findViewById(R.id.trend_tag_recycler), "Naked Bikes").performClick();
        ResultsActivity results = Host.next(home, ResultsActivity.class);
        RecyclerView list = results.findViewById(R.id.result_rycler_view);
        // Called for its effect of laying out the cards, so their texts can be read next.
        Host.rows(list);
        assertTrue(Host.texts(list).containsAll(List.of("Kräftiger Dreizylinder", "Kleiner Tank")));

        // a price range no bike is in, as the price slider hands it on
        PelnoVelAPI.SearchFilter price = new PelnoVelAPI.SearchFilter();
        price.AssociatedFieldName = "Price";
        results.submitSliderValue(price, "0 - 1");
        Host.settle();
        // The header stays with "0 Ergebnisse" while the card list becomes empty.
        assertTrue(Host.texts(Host.rows(list).get(0)).contains("0 Ergebnisse"));
        assertEquals(List.of(), SearchTest.cards(list));
    }

    @Test
    public void recentSearchesRerunAndDelete() {
        Host.newProcess();
        Host.signIn("test.user@mail.example", "test1234");
        HomeActivity home = Host.launch(HomeActivity.class);
        SearchTest.row(home.findViewById(R.id.trend_tag_recycler), "Reiseenduros").performClick();
        ResultsActivity results = Host.next(home, ResultsActivity.class);
        int enduros = SearchTest.cards(results.findViewById(R.id.result_rycler_view)).size();
        // Newest first: the search just run comes first, followed by the ones the store already
        // holds.
        List<String> recents = List.of("Reiseenduro", "\"Klinge\"", "Donaumoto, Preis bis 12.000 €");

        // under the home search box, newest first; a tap runs it again
        results.findViewById(R.id.tab_action_home).performClick();
        home = Host.next(results, HomeActivity.class);
        // Focusing the search field brings up the recent-searches list.
        home.findViewById(R.id.home_searchfield).requestFocus();
        List<View> rows = Host.rows(home.findViewById(R.id.home_last_query_recycler));
        // A recent row shows its label followed by the number of results.
        assertEquals(List.of(recents.get(0), String.valueOf(enduros)), Host.texts(rows.get(0)));
        rows.get(0).performClick();
        results = Host.next(home, ResultsActivity.class);
        // Running it again must give the same number of cards as before.
        assertEquals(enduros, SearchTest.cards(results.findViewById(R.id.result_rycler_view)).size());

        // on their own screen from the search tab, where one is deleted
        home.findViewById(R.id.tab_action_suche).performClick();
        NewSearchActivity search = Host.next(home, NewSearchActivity.class);
        search.findViewById(R.id.search_last_query_button).performClick();
        LastQueryActivity recent = Host.next(search, LastQueryActivity.class);
        RecyclerView list = recent.findViewById(R.id.last_query_period_recycler);
        assertEquals(recents, Host.texts(list));
        // The close button on the second entry deletes it on the server, not only in the list.
        SearchTest.row(list, recents.get(1)).findViewById(R.id.last_query_close).performClick();
        Host.settle();
        // The list is laid out again before its texts are read.
        Host.rows(list);
        assertEquals(List.of(recents.get(0), recents.get(2)), Host.texts(list));
        assertEquals(2, Host.server.store.user(1).RecentSearches.size());
    }

    @Test
    public void linkToASavedSearchShowsItAndAnyOtherLinkCloses() {
        Host.newProcess();
        // A bikespionId query names a saved search, which the screen loads and shows.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.motomarket.example/suche?bikespionId=2"),
                RuntimeEnvironment.getApplication(), ResultsActivity.class);
        ResultsActivity results = Host.launch(ResultsActivity.class, link);
        int enduros = 0;
        // The expected count is the listings whose model is a "Reiseenduro".
        for (Store.Listing l : Host.listings(1)) if (SearchTest.model(l).BikeType.equals("Reiseenduro")) enduros++;
        assertTrue(Host.texts(Host.rows(results.findViewById(R.id.result_rycler_view)).get(0)).contains("Reiseenduros"));
        assertEquals(enduros, SearchTest.cards(results.findViewById(R.id.result_rycler_view)).size());

        link.setData(Uri.parse("https://www.motomarket.example/suche/reiseenduros"));
        // A link without bikespionId makes the screen finish at once.
        assertTrue(Host.launch(ResultsActivity.class, link).isFinishing());
    }

    /** Scrolls to the last card and a bit further, as a finger does, and lets the next page arrive. */
    static void scrollToEnd(RecyclerView list) {
        // Jumping to the last card alone does not reach past it, which is why the drag follows.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        // Measuring and laying out at the current size applies the scroll now, not on a later
        // layout pass.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        long t = SystemClock.uptimeMillis();
        // The finger moves up by 200 px, from y 300 to 100, pushing beyond the end.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 300, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 100, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, 100, 0));
        // This settle lets the request for the next page finish and its cards be added.
        Host.settle();
    }
}
