/*
 * Signs in the seeded account through Host and checks that taps change the stub server's store and
 * the screens together. A heart adds or removes a favourite, which moves both the store's list and
 * the tab badge. A search saved from the results header becomes an alert that can be opened,
 * renamed and deleted. The last test runs signed out and checks the login sheet on the favourites
 * tab. Each test begins with Host.newProcess, and anna() reads the store after each action to see
 * what the server kept.
 */
package com.pelmeren.marketplace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.pelmeren.marketplace.support.BottomSheetLoginFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.Store;

/** Favourites (heart, tab, badge) and saved searches with alerts. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesAndAlertsTest {

    @Test
    public void heartAddsFavouriteTheTabListsItAndItsHeartRemovesIt() {
        Host.newProcess();
        Host.signIn("test.user@mail.example", "test1234");
        HomeActivity home = Host.launch(HomeActivity.class);
        // The account starts with two favourites, so the badge text holds 2.
        assertTrue(tab(home, R.id.tab_action_favoriten).contains("2"));

        // a search without favourites in it: the heart of its first bike adds that one
        ResultsActivity results = search(home, "Donaumoto");
        // Position 0 is not a bike card, so the first bike is at position 1. row() needs that
        // position to be laid out already.
        View card = row(results.findViewById(R.id.result_rycler_view), 1);
        String title = ((TextView) card.findViewById(R.id.result_text1)).getText().toString();
        card.findViewById(R.id.result_favoritebtn).performClick();
        Host.settle();
        // The store now holds three favourites, and the results screen's badge has caught up
        // without a reload.
        assertEquals(3, anna().Favorites.size());
        assertTrue(tab(results, R.id.tab_action_favoriten).contains("3"));

        results.findViewById(R.id.tab_action_favoriten).performClick();
        FavoritesActivity favorites = Host.next(results, FavoritesActivity.class);
        RecyclerView list = favorites.findViewById(R.id.favorite_recycler_view);
        // The list has one item beyond the three favourites. The favourite just added sits at
        // position 1, ahead of the older two.
        assertEquals(1 + 3, list.getAdapter().getItemCount());
        View first = row(list, 1);
        assertTrue(Host.texts(first).contains(title));
        first.performClick();
        assertTrue(Host.texts(Host.next(favorites, BikeDetailActivity.class).getWindow().getDecorView()).contains(title));

        // The heart in the favourites list removes the favourite again. The list drops the row in
        // place, and the store goes back to exactly the ids it held before, in the same order.
        first.findViewById(R.id.result_favoritebtn).performClick();
        Host.settle();
        assertEquals(1 + 2, list.getAdapter().getItemCount());
        assertTrue(tab(favorites, R.id.tab_action_favoriten).contains("2"));
        assertEquals(Arrays.asList(3, 7), anna().Favorites);

        // openSearch is called directly with a null view and must start the new-search screen.
        favorites.openSearch(null);
        Host.next(favorites, NewSearchActivity.class);
    }

    @Test
    public void searchSavedAsAlertShowsItsHitsIsEditedAndDeleted() {
        Host.newProcess();
        Host.signIn("test.user@mail.example", "test1234");
        HomeActivity home = Host.launch(HomeActivity.class);
        // The number of new hits on home is what the alerts tab badge must show.
        int fresh = ((RecyclerView) home.findViewById(R.id.bike_recycler)).getAdapter().getItemCount();
        assertTrue(fresh > 0);
        assertTrue(tab(home, R.id.tab_action_spion).contains(String.valueOf(fresh)));
        assertTrue(Host.texts(home.findViewById(R.id.bikespione_recycler)).contains("Reiseenduros"));

        ResultsActivity results = search(home, "Tarvos");
        // A new search offers no name in the prompt, so saveAs returns null. Naming it adds a
        // third saved search at the end of the store's list.
        assertEquals(null, saveAs(results, "Tarvos alert"));
        assertEquals(3, anna().Spions.size());
        Store.Spion saved = anna().Spions.get(2);
        assertEquals("Tarvos", saved.SearchParams.Query);

        // the alerts tab: the new search's row with a strip of its hits, which opens all of them
        results.findViewById(R.id.tab_action_spion).performClick();
        BikeSpionActivity alerts = Host.next(results, BikeSpionActivity.class);
        RecyclerView rows = alerts.findViewById(R.id.bike_spion_recycler);
        // Position 2 is scrolled into view first, because row() only reads holders that are laid
        // out.
        rows.scrollToPosition(2);
        Host.settle();
        View row = row(rows, 2);
        assertTrue(Host.texts(row).contains("Tarvos alert"));
        assertTrue(Host.texts(row).contains("Tarvos Klinge 890"));
        row.findViewById(R.id.bikespion_alle).performClick();
        AllBikesActivity all = Host.next(alerts, AllBikesActivity.class);
        assertTrue(Host.texts(all.getWindow().getDecorView()).containsAll(Arrays.asList("Tarvos alert", "Tarvos Klinge 890")));

        // edit: the search tab with that search, saved back under a new name
        row.findViewById(R.id.bikespion_set_1).performClick();
        NewSearchActivity edit = Host.next(alerts, NewSearchActivity.class);
        assertTrue(Host.texts(edit.getWindow().getDecorView()).contains("Bikespion anpassen"));
        edit.findViewById(R.id.search_submit_button).performClick();
        // Saving an edited search offers its current name. Renaming it keeps the count at three
        // and changes the same object captured earlier, so the store must update that search in
        // place rather than add or replace one.
        assertEquals("Tarvos alert", saveAs(Host.next(edit, ResultsActivity.class), "Tarvos only"));
        assertEquals(3, anna().Spions.size());
        assertEquals("Tarvos only", saved.Name);

        // Delete is on the edit screen, not on the results. It asks for confirmation, and only the
        // positive button removes the search.
        edit.findViewById(R.id.search_spion_delete_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
        assertEquals(2, anna().Spions.size());
    }

    @Test
    public void signedOutTheFavouritesTabAsksToSignIn() {
        Host.newProcess();
        // The activity is built directly rather than through Host.launch so the controller is kept
        // for the pause and resume below.
        ActivityController<FavoritesActivity> controller = Robolectric.buildActivity(FavoritesActivity.class).setup();
        FavoritesActivity favorites = controller.get();
        Host.settle();
        BottomSheetLoginFragment sheet = loginSheets(favorites).get(0);

        // a screen the sheet opens leaves it up: back on the tab, no second sheet
        sheet.getDialog().findViewById(R.id.login_sheet_forgottenbtn).performClick();
        Host.next(favorites, ForgottenActivity.class);
        // Pausing and resuming acts out the return from the forgotten-password screen; the sheet
        // must not be added a second time.
        controller.pause().resume();
        Host.settle();
        assertEquals(1, loginSheets(favorites).size());

        // cancelled without signing in, the tab goes home
        sheet.getDialog().cancel();
        Host.settle();
        assertTrue(favorites.isFinishing());
        Host.next(favorites, HomeActivity.class);
    }

    /**
     * Returns the store's user 1, whose favourites and saved searches the tests read as the
     * signed-in account's.
     */
    private static Store.User anna() {
        return Host.server.store.user(1);
    }

    private static List<String> tab(Activity activity, int id) {
        return Host.texts(activity.findViewById(id));
    }

    /** The home screen's keyword search. */
    private static ResultsActivity search(HomeActivity home, String words) {
        EditText box = home.findViewById(R.id.home_searchfield);
        box.setText(words);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return Host.next(home, ResultsActivity.class);
    }

    private static View row(View list, int position) {
        // Only a position that is already laid out has a holder; any other position makes this
        // throw.
        return ((RecyclerView) list).findViewHolderForAdapterPosition(position).itemView;
    }

    /** "Save" in the results header: names the search in the prompt; gives the name it offered. */
    private static String saveAs(ResultsActivity results, String name) {
        // The save control opens a prompt whose custom view has the name field as its first child.
        // The name already in that field is read before it is replaced.
        results.findViewById(R.id.result_spion_box).performClick();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText field = (EditText) ((ViewGroup) prompt.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        String offered = field.getText().toString();
        field.setText(name);
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
        // An empty field means no name was offered, which is reported as null.
        return offered.isEmpty() ? null : offered;
    }

    /**
     * Collects every login sheet the activity holds, so a test can count them and catch a
     * duplicate.
     */
    private static List<BottomSheetLoginFragment> loginSheets(FavoritesActivity activity) {
        List<BottomSheetLoginFragment> sheets = new ArrayList<>();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof BottomSheetLoginFragment) sheets.add((BottomSheetLoginFragment) f);
        }
        return sheets;
    }
}
