/*
 * Tests the older screens against the stub server's older REST API: profile, detail, messaging,
 * reporting, the old sell flow and the old filter search. Screens are launched directly, often
 * from a view intent whose link points at the local stub server. State is checked on screen, in
 * Host.server.store and in the static fields of Api. The helpers at the end do for the screens
 * what a running system would: sign in through the login sheet, pick from SearchPickerActivity,
 * tap list rows, and hand a finished activity's result back to the one that started it, which
 * Robolectric does not deliver by itself.
 */
package com.pelmeren.marketplace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.pelmeren.marketplace.model.Seller;
import com.pelmeren.marketplace.model.SimpleBike;
import com.pelmeren.marketplace.support.Api;
import com.pelmeren.marketplace.support.BottomSheetLoginFragment;
import com.pelmeren.marketplace.support.MyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import stubserver.Store;

/**
 * The older screens on the older REST API (stubs/stubserver/RestApi), started as the
 * host starts them (nothing in the newer screens opens them).
 */
@RunWith(RobolectricTestRunner.class)
public class LegacyScreensTest {

    @Test
    public void profileShowsServerProfileChoosesCountrySignsOutAndIn() {
        // The profile then starts after a restart with a session that already exists, not right
        // after a sign-in.
        signedInEarlier();
        ProfileActivity profile = Host.launch(ProfileActivity.class);
        assertEquals("Anna Berger", ((TextView) profile.findViewById(R.id.profile_username)).getText().toString());

        // The handler is called directly with a null view, so it must not use its argument.
        profile.selectLand(null);
        pick(Host.next(profile, SearchPickerActivity.class), "Deutschland");
        assertEquals("Deutschland", ((TextView) profile.findViewById(R.id.profile_landtext)).getText().toString());
        // Choosing a country also updates Api.countryId to that country's id in the seed.
        assertEquals(2, Api.countryId);

        profile.findViewById(R.id.profile_mylistingsitem).performClick();
        // The listings item only starts MyListingsActivity, so the test checks the class of the
        // started intent instead of running that screen.
        assertEquals(MyListingsActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());

        profile.doLogout(null);
        // Signing out clears Api.userid to 0, and signing in again through the sheet sets it to
        // that user's id.
        assertEquals(0, Api.userid);
        profile.doLogin(null);
        signIn(profile, "test.user@mail.example", "test1234");
        assertEquals(1, Api.userid);
    }

    @Test
    public void detailShowsBikeKeepsFavouriteSendsMessageAndReport() {
        // Nobody is signed in, so the first tap on the favourite button below opens the login
        // sheet instead of saving anything.
        Host.newProcess();
        Store store = Host.server.store;
        DetailActivity detail = openDetail();
        List<String> shown = Host.texts(detail.findViewById(R.id.detail_page));
        // The seller is shown as a name followed by its kind, here a dealer.
        assertTrue(shown.toString(), shown.contains("Motohaus Donaustadt, Händler"));
        assertTrue(shown.toString(), shown.contains(store.listing(1).Bike.Description));

        detail.findViewById(R.id.detail_favbtn).performClick();
        signIn(detail, "test.user@mail.example", "test1234");
        // The second tap, now signed in, is the one that saves the favourite on the server.
        detail.findViewById(R.id.detail_favbtn).performClick();
        Host.settle();
        assertTrue(store.user(1).Favorites.contains(1));

        detail.findViewById(R.id.detail_msgbottombtn).performClick();
        MessageActivity message = Host.next(detail, MessageActivity.class);
        // The sender field is prefilled with the signed-in user's email.
        assertEquals("test.user@mail.example", message.text2.getText().toString());
        message.text1.setText("Ist die Strom noch zu haben?");
        message.submitForm(null);
        Host.settle();
        // The newest stored mail is read; the asserts treat index 0 as the recipient and index 2
        // as the body.
        String[] mail = store.mails.get(store.mails.size() - 1);
        assertEquals("verkauf@motohaus.example", mail[0]);
        // startsWith is used because the body may carry more after the typed text.
        assertTrue(mail[2], mail[2].startsWith("Ist die Strom noch zu haben?"));

        detail.doReportAction(null);
        ReportActivity report = Host.next(detail, ReportActivity.class);
        report.text1.setText("Gleiches Inserat mit anderem Preis gesehen.");
        report.doReport(null);
        Host.settle();
        // The first element of the newest report is the listing id, bike 1 here.
        assertEquals(1, store.reports.get(store.reports.size() - 1)[0]);

        // a seller sent without the company flag counts as private
        Seller unflagged = new Seller();
        unflagged.firstName = "Anna";
        // Without the company flag, name() adds the private label after the first name.
        assertEquals("Anna, Privat", unflagged.name());

        // turned, a screen opened with a list of bikes shows the same bike again
        SimpleBike listed = new SimpleBike();
        listed.bikeId = 5;
        listed.infoText1 = "Pass 390";
        // DetailActivity reads its bikes from this static list when it is created; the list is a
        // mutable copy of the one-element list.
        DetailActivity.openWithBikes = new ArrayList<>(List.of(listed));
        ActivityController<DetailActivity> turned = Robolectric.buildActivity(DetailActivity.class).setup();
        Host.settle();
        // recreate destroys and rebuilds the activity the way a configuration change does, so the
        // title and description must come back afterwards.
        turned.recreate();
        Host.settle();
        String title = ((TextView) turned.get().findViewById(R.id.my_toolbar_title)).getText().toString();
        assertTrue(title, title.contains("Pass 390"));
        assertTrue(Host.texts(turned.get().findViewById(R.id.detail_page)).contains(store.listing(5).Bike.Description));
    }

    @Test
    public void messageWithoutTextIsRefused() {
        Host.newProcess();
        DetailActivity detail = openDetail();
        detail.findViewById(R.id.detail_msgbottombtn).performClick();
        MessageActivity message = Host.next(detail, MessageActivity.class);
        // Only the email is filled and the message text stays empty, which the form must refuse.
        message.text2.setText("gast@mail.example");
        message.submitForm(null);
        Host.settle();
        TextView alert = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(message.getString(R.string.message_emptymsg), alert.getText().toString());
        // A refused form stores no mail at all.
        assertTrue(Host.server.store.mails.isEmpty());
    }

    @Test
    public void legacySellFlowSavesListingTheServerHolds() {
        signedInEarlier();
        // Anna edits her Pass 390 from the old detail's edit menu
        DetailActivity detail = openDetail(5);
        // The edit menu shows a choice dialog, and item 1 of its list opens the contacts step of
        // the sell flow.
        shadowOf(detail).clickMenuItem(R.id.menu_action_edit);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        NewListingContactsActivity contacts = Host.next(detail, NewListingContactsActivity.class);
        // The contacts step is prefilled from the stored listing, including its town.
        assertEquals("Wien", contacts.text6.getText().toString());
        contacts.submitForm(null);
        Host.settle();

        NewListingDetailsActivity details = Host.next(contacts, NewListingDetailsActivity.class);
        details.selectKraftstoff(null);
        pick(Host.next(details, SearchPickerActivity.class), "Benzin");
        details.text7.setText("Zweiter Satz Reifen dabei.");
        details.submitForm(null);
        Host.settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Host.settle();

        Store.Listing saved = Host.server.store.listing(5);
        // The listing stays with its seller, user 1, and the fuel id comes from the pick made
        // above.
        assertEquals(1, saved.SellerId);
        assertEquals(Integer.valueOf(1), saved.Bike.FuelTypeId);
        // The details step also opens a detail of the saved bike that shows the new text.
        assertTrue(Host.texts(Host.next(details, DetailActivity.class).findViewById(R.id.detail_page)).contains("Zweiter Satz Reifen dabei."));
        // the flow hands its result back to the detail it was started from, which reloads the bike
        returnResult(details, contacts);
        returnResult(contacts, detail);
        assertTrue(Host.texts(detail.findViewById(R.id.detail_page)).contains("Zweiter Satz Reifen dabei."));
    }

    @Test
    public void oldFilterSearchLeadsToMatchingResults() {
        Host.newProcess();
        SearchActivity search = Host.launch(SearchActivity.class);

        search.lv.setSelection(2); // scrolled down to the third filter
        Host.settle();
        // After setSelection the first visible child is the third filter section, whose first text
        // is its heading.
        View models = search.lv.getChildAt(0);
        assertEquals("Modell", Host.texts(models).get(0));
        // The section's "more" entry opens the full model selector.
        tap(models.findViewById(R.id.search_section_recycler), search.getString(R.string.search_equipment_more));
        SearchSelectorActivity selector = Host.next(search, SearchSelectorActivity.class);
        RecyclerView list = selector.findViewById(R.id.search_selector_recycler);
        tap(list, "Strom 900");
        // The similar-models area appears once a first model is picked.
        assertEquals(View.VISIBLE, selector.findViewById(R.id.search_similiar_models_context).getVisibility());
        tap(list, "Klinge 890");
        tap(list, "Pass 390");
        selector.applyFilter(null);
        returnResult(selector, search);

        search.lv.setSelection(3);
        Host.settle();
        // Tapping the price row only starts the range screen, whose intent is taken from the
        // started-activity queue below.
        Host.click(search.lv, "Preis");
        // the range screen is turned before the range is entered
        SearchRangeActivity range = Robolectric.buildActivity(SearchRangeActivity.class, shadowOf(search).getNextStartedActivity())
                .setup().recreate().get();
        range.text1.setText("0");
        range.text2.setText("9000");
        range.rangeSubmit(null);
        returnResult(range, search);

        search.openResultActivity(null);
        List<String> results = Host.texts(Host.next(search, ResultsActivity.class).getWindow().getDecorView());
        // Counts the store listings whose model id is one of the three in the list and whose price
        // is at most 9000, matching the chosen models and price range.
        long matching = Host.listings(1).stream()
                .filter(l -> List.of(12, 21, 71).contains(l.Bike.ModelId) && l.Bike.Price <= 9000).count();
        // matching > 1 makes sure the filter really leaves several bikes, so the header count
        // proves something.
        assertTrue(results.toString(), matching > 1 && results.contains(matching + " Ergebnisse"));
        assertFalse(results.toString(), results.contains("EUR 9.490,-")); // a Strom 900 over the price
    }

    // ---- helpers ----

    /** Anna (user 1) signed in on an earlier run; the app has started again since. */
    static void signedInEarlier() {
        // A fresh process, a sign-in and then a restart leave the app signed in as user 1 without
        // a sign-in on this run.
        Host.newProcess();
        Host.signIn("test.user@mail.example", "test1234");
        Host.restart();
    }

    static DetailActivity openDetail() {
        // Bike 1 is the default listing for the detail tests.
        return openDetail(1);
    }

    static DetailActivity openDetail(int bikeId) {
        // The link uses the local stub server's port with the same path shape as the public links,
        // so DetailActivity reads the bike id from it.
        Uri link = Uri.parse("http://127.0.0.1:" + Host.server.port() + "/gebrauchtes-motorrad-" + bikeId + "-motorrad");
        return Host.launch(DetailActivity.class, new Intent(Intent.ACTION_VIEW, link, RuntimeEnvironment.getApplication(), DetailActivity.class));
    }

    /** Signs in through the login sheet the screen shows. */
    static void signIn(MyActivity screen, String email, String password) {
        // Settling first lets the login sheet from the preceding tap attach before the fragments
        // are searched.
        Host.settle();
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof BottomSheetLoginFragment) {
                // The root view of the email field is the sheet's whole content, where both fields
                // and the button live.
                View sheet = ((BottomSheetLoginFragment<?>) f).getDialog().findViewById(R.id.login_sheet_email).getRootView();
                ((EditText) sheet.findViewById(R.id.login_sheet_email)).setText(email);
                ((EditText) sheet.findViewById(R.id.login_sheet_password)).setText(password);
                sheet.findViewById(R.id.login_sheet_loginbtn).performClick();
                Host.settle();
                return;
            }
        }
        // A missing sheet fails the test instead of silently skipping the sign-in.
        throw new AssertionError("no login sheet");
    }

    static void pick(SearchPickerActivity picker, String name) {
        for (int i = 0; i < picker.pickerAdapter.getCount(); i++) {
            // Items are matched by exact name; the clicked view is built through getView, because
            // the list may not have laid that row out.
            if (name.equals(picker.pickerAdapter.getItem(i).getName())) {
                picker.lv.performItemClick(picker.pickerAdapter.getView(i, null, picker.lv), i, i);
                Host.settle();
                return;
            }
        }
        // A name the picker does not offer fails the test.
        throw new AssertionError(name + " not offered");
    }

    /** Taps the row of the list that shows the text, scrolled to as a user would. */
    static void tap(RecyclerView list, String text) {
        // The first row whose texts include the text is clicked, so with duplicate rows only the
        // first one counts.
        for (View row : Host.rows(list)) {
            if (Host.texts(row).contains(text)) {
                row.performClick();
                Host.settle();
                return;
            }
        }
        throw new AssertionError("no row \"" + text + "\"");
    }

    /** Hands the finished screen's result to the screen that started it. */
    static void returnResult(Activity from, Activity to) {
        // Only a screen that has finished may hand back a result; from.getIntent() is the request
        // that to.receiveResult matches against.
        assertTrue(from.isFinishing());
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        Host.settle();
    }
}
