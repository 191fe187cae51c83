/*
 * Tests the bike detail screen end to end under Robolectric against the stub server that Host
 * holds. Each test starts a fresh process, drives real views by clicks, and follows each started
 * activity with Host.next. Assertions check both the visible texts and the server's Store, so the
 * screen and the recorded server state must agree. The helper that opens a bike sets the shared
 * fields detail and bike, which page, find and the assertions then read, so a test must call it,
 * or set detail itself, before using them.
 */
package com.pelmeren.marketplace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.pelmeren.marketplace.api.PelnoVelAPI;
import com.pelmeren.marketplace.support.BottomSheetContactFragment;
import com.pelmeren.marketplace.support.BottomSheetInseratFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import stubserver.Store;

/** A bike's detail opened from a results card, contacting its seller, reporting it. */
@RunWith(RobolectricTestRunner.class)
public class BikeDetailTest {

    /**
     * The detail screen under test; page() and find() read it, so it must be assigned before
     * either is called.
     */
    private BikeDetailActivity detail;
    /**
     * The store listing behind the tapped card, found by matching titles rather than by position
     * because the server decides the card order.
     */
    private Store.Listing bike;

    /** Signed in as Max, lists Anna's bikes (a private seller) and taps the second card. */
    private View openSecondOfAnnasBikes() {
        // A fresh process comes first so no state from an earlier test leaks in, and the sign-in
        // lets the server record the visit against that user.
        Host.newProcess();
        Host.signIn("max.huber@mail.example", "moto2024");
        // ResultsActivity reads its search from this static field when it is launched, so the
        // field must be set before Host.launch; SellerId 1 limits the results to one seller's
        // bikes.
        ResultsActivity.withAPIParams = new PelnoVelAPI.BikeSearchParams();
        ResultsActivity.withAPIParams.SellerId = 1;
        ResultsActivity results = Host.launch(ResultsActivity.class);
        RecyclerView list = results.findViewById(R.id.result_rycler_view);
        // Row 0 of the results list is its header, as cards() in SearchTest also assumes, so row 2
        // is the second card.
        View card = Host.rows(list).get(2);
        // If several listing titles appear on the card, the last one in the store wins.
        for (Store.Listing l : Host.server.store.bikes) if (Host.texts(card).contains(l.Title)) bike = l;
        card.performClick();
        detail = Host.next(results, BikeDetailActivity.class);
        return page();
    }

    private View page() {
        ViewPager pager = detail.findViewById(R.id.bike_detail_pager);
        // The adapter hands out its current detail fragment, so after a swipe page() must be
        // called again instead of reusing an earlier view.
        return ((BikeDetailActivity.BikeDetailAdapter) pager.getAdapter()).getDetailFragment().getView();
    }

    @Test
    public void cardOpensServersDetailsSwipesAndRecordsTheVisit() {
        View page = openSecondOfAnnasBikes();
        List<String> shown = Host.texts(page);
        assertTrue(shown.toString(), shown.contains(bike.Title));
        assertTrue(shown.toString(), shown.contains(bike.Bike.Description));
        assertTrue(shown.toString(), shown.contains("Anna Berger"));
        assertTrue(shown.toString(), shown.contains("1010 Wien, Österreich"));
        // Opening the detail puts this bike at the front of the signed-in user's LastVisited list
        // on the server.
        assertEquals(bike.Id, (int) Host.server.store.userByEmail("max.huber@mail.example").LastVisited.get(0));

        // the full specification names the transmission from the reference list
        page.findViewById(R.id.bike_detail_more_context).performClick();
        BikeDetailTextActivity spec = Host.next(detail, BikeDetailTextActivity.class);
        String transmission = null;
        // The expected name is looked up by TransmissionTypeId in the store's reference list; if
        // no entry matches it stays null and the check below fails.
        for (PelnoVelAPI.NameAndId t : Host.server.store.transmissionTypes) if (t.Id.equals(bike.Bike.TransmissionTypeId)) transmission = t.Name;
        assertTrue(Host.texts(spec.getWindow().getDecorView()).contains(transmission));

        // sharing sends the listing's web link, which the deep-link filter opens
        detail.findViewById(R.id.bike_detail_share).performClick();
        // Sharing starts a chooser, so the real send intent with the text sits inside it under
        // EXTRA_INTENT.
        Intent shared = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The link must hold the bike's id after the fixed path prefix and before a dash, which is
        // the same shape that linkToUnknownBikeShowsTheServersError launches the screen with.
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).startsWith("https://www.motomarket.example/gebrauchtes-motorrad-" + bike.Id + "-"));

        // swiping back shows Anna's first bike, which is negotiable
        detail.findViewById(R.id.bike_detail_arrow_back).performClick();
        // Lets the pager finish the swipe and the new page finish loading before its texts are
        // read.
        Host.settle();
        assertTrue(Host.texts(page()).toString(), Host.texts(page()).contains("(verhandelbar)"));
    }

    @Test
    public void contactSheetDialsTheSeller() {
        View page = openSecondOfAnnasBikes();
        page.findViewById(R.id.bike_detail_contact_button).performClick();
        Host.settle();
        BottomSheetContactFragment sheet = find(BottomSheetContactFragment.class);
        // getRootView climbs from one known field to the sheet's whole content, so every text in
        // the sheet is searched.
        View content = sheet.getDialog().findViewById(R.id.contact_sheet_name).getRootView();
        assertTrue(Host.texts(content).contains("Anna Berger"));

        sheet.getDialog().findViewById(R.id.contact_sheet_callbtn).performClick();
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // Uri equality compares the full string, so the number must match exactly, spaces
        // included.
        assertEquals(Uri.parse("tel:+43 660 1234567"), dial.getData());

        // from the gallery: the bike's name is the mail's subject, and no message for the earlier sheet's bike
        sheet.dismiss();
        RecyclerView images = page.findViewById(R.id.bike_detail_gallery_recycler);
        // Tapping the first gallery thumbnail opens the gallery screen, which has its own contact
        // button.
        Host.rows(images).get(0).findViewById(R.id.bike_image_item_image).performClick();
        GalleryActivity gallery = Host.next(detail, GalleryActivity.class);
        gallery.findViewById(R.id.gallery_button).performClick();
        Host.settle();
        // The gallery's first fragment is taken to be the contact sheet; the cast fails if some
        // other fragment was added first.
        View fromGallery = ((BottomSheetContactFragment<?>) gallery.getSupportFragmentManager().getFragments().get(0)).getDialog().getWindow().getDecorView();
        assertEquals(View.GONE, fromGallery.findViewById(R.id.contact_sheet_messagebtn).getVisibility());
        fromGallery.findViewById(R.id.contact_sheet_mailbtn).performClick();
        assertEquals(((TextView) gallery.findViewById(R.id.gallery_bike_title)).getText().toString(),
                shadowOf(gallery).getNextStartedActivity().getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void reportSendsTheTappedGround() {
        View page = openSecondOfAnnasBikes();
        page.findViewById(R.id.bike_detail_inserate_button).performClick();
        Host.settle();
        RecyclerView grounds = find(BottomSheetInseratFragment.class).getDialog().findViewById(R.id.inserat_button_recycler);
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so the
        // settle above must have let the sheet's list draw.
        TextView second = grounds.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_button);
        assertEquals("Falsche Angaben", second.getText().toString());

        second.performClick();
        Host.settle();
        // The assertions below read each stored report as an int array of listing id, ground id
        // and reporter id.
        int[] report = Host.server.store.reports.get(0);
        assertEquals(bike.Id, report[0]);
        assertEquals(2, report[1]);
        assertEquals(2, report[2]); // Max
        // The confirmation alert must be the newest dialog for alertMessage to read it.
        assertEquals(detail.getString(R.string.report_senttext), alertMessage());

        // a sheet closed before the reply comes still sends the report
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        page.findViewById(R.id.bike_detail_inserate_button).performClick();
        Host.settle();
        BottomSheetInseratFragment sheet = find(BottomSheetInseratFragment.class);
        grounds = sheet.getDialog().findViewById(R.id.inserat_button_recycler);
        grounds.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_button).performClick();
        // The sheet is dismissed before settle, so the report request is still pending when the
        // sheet goes away.
        sheet.dismiss();
        Host.settle();
        // A second stored report shows that dismissing the sheet did not cancel the pending
        // request.
        assertEquals(2, Host.server.store.reports.size());
    }

    @Test
    public void linkToUnknownBikeShowsTheServersError() {
        Host.newProcess();
        // The screen is launched straight from a view intent, as the deep-link filter would start
        // it, for an id the stub server has no bike for.
        detail = Host.launch(BikeDetailActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://www.motomarket.example/gebrauchtes-motorrad-999-alpenrad-gipfel-800"),
                RuntimeEnvironment.getApplication(), BikeDetailActivity.class));
        // The shown title matches the link's slug, because the server returned an error instead of
        // a bike.
        assertTrue(Host.texts(page()).contains("Alpenrad Gipfel 800"));
        String message = alertMessage();
        assertTrue(message, message.contains("Kein Bike 999"));
        // without a seller there is nobody to contact: the tap opens no sheet
        page().findViewById(R.id.bike_detail_contact_button).performClick();
        Host.settle();
        // Any contact sheet would be a fragment of the detail's manager, so finding none proves
        // the tap opened nothing.
        assertTrue(detail.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof BottomSheetContactFragment));
    }

    private static String alertMessage() {
        // Reads the most recently shown dialog, so the caller must make sure the alert it wants is
        // the latest one.
        Dialog alert = ShadowDialog.getLatestDialog();
        return ((TextView) alert.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Returns the first fragment of the type and throws instead of returning null, so a sheet that
     * never opened fails the test with its name.
     */
    private <T extends Fragment> T find(Class<T> type) {
        for (Fragment f : detail.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError(type.getSimpleName() + " not shown");
    }
}
