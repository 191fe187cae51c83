/*
 * Sells a bike through the multi-step listing form and manages the user's own listings, then
 * checks both the screens and the stub store in Host.server.store. Photos come from the Gallery
 * provider, which serves PNG files written to the cache directory, so the form reads and uploads
 * real image bytes. GraphicsMode NATIVE makes Bitmap encoding produce real pixels. Screens are
 * driven by their visible texts: click finds a text and climbs to the view that takes the click,
 * choose answers a SearchSelectorActivity picker, and sheet finds a shown fragment. Step 1 must be
 * filled before Next, and each picker must be answered right after the click that started it.
 */
package com.pelmeren.marketplace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.pelmeren.marketplace.api.Api;
import com.pelmeren.marketplace.api.PelnoVelAPI;
import com.pelmeren.marketplace.support.BottomSheetLastCreatedFragment;
import com.pelmeren.marketplace.support.BottomSheetLoginFragment;
import com.pelmeren.marketplace.support.BottomSheetSellFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import stubserver.Store;

/** Selling a bike through the listing form, and managing one's listings. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SellTest {

    /**
     * Signed out, the seller fills the form, logs in on the sheet, publishes and finds the bike
     * with both photos in the store and in the lists.
     */
    @Test
    public void aBikeSoldWithPhotosIsOnlineWithThem() throws Exception {
        Host.newProcess();
        HomeActivity home = Host.launch(HomeActivity.class);
        // The screen is opened from the add-listing label on the home screen.
        click(home, R.string.label_add_listing);
        NewListingActivity form = Host.next(home, NewListingActivity.class);
        fillStepOne(form, "4500");
        click(form, R.string.label_next);
        // signed out, the login sheet comes first; signed in, the step goes on
        View login = sheet(form, BottomSheetLoginFragment.class).getDialog().getWindow().getDecorView();
        ((EditText) login.findViewById(R.id.login_sheet_email)).setText("test.user@mail.example");
        ((EditText) login.findViewById(R.id.login_sheet_password)).setText("test1234");
        login.findViewById(R.id.login_sheet_loginbtn).performClick();
        Host.settle();
        // Once logged in, the form shows "Wien" as its region.
        assertEquals("Wien", form.regionValue.getText().toString());
        click(form, R.string.label_next);
        // Confirms the sell sheet that the second Next brings up.
        sheet(form, BottomSheetSellFragment.class).getDialog().findViewById(R.id.sell_fragment_button).performClick();
        Host.settle();
        form.description.setText("Zweite Hand, scheckheftgepflegt");
        click(form, R.string.label_next);
        click(form, R.string.label_premium);
        // The premium button only starts the web screen; the test checks that screen's intent and
        // stays on the form.
        Intent upgrade = shadowOf(form).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), upgrade.getComponent().getClassName());
        assertTrue(upgrade.getStringExtra("url").endsWith("/premium"));
        click(form, R.string.label_show_listing);
        MyBikeDetailActivity detail = Host.next(form, MyBikeDetailActivity.class);
        // The detail screen opened after publishing shows the online text.
        assertTrue(Host.texts(root(detail)).contains(detail.getString(R.string.my_bike_detail_online)));

        // The new listing is taken as the last entry of store.bikes.
        Store.Listing sold = Host.server.store.bikes.get(Host.server.store.bikes.size() - 1);
        assertEquals(1, sold.SellerId);
        // A delta of 0 means the stored price must equal 4500 exactly.
        assertEquals(4500, sold.Bike.Price, 0);
        assertEquals(12000, (int) sold.Bike.Kilometers);
        assertEquals("Zweite Hand, scheckheftgepflegt", sold.Bike.Description);
        // Two URLs, one for each picture picked in fillStepOne.
        assertEquals(2, sold.Bike.ImageUrls.size());
        // The first photo is downloaded from the stub server through its image URL with a plain
        // OkHttp call.
        try (okhttp3.Response served = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder()
                .url(Host.server.imageUrl(sold.Bike.ImageUrls.get(0))).build()).execute()) {
            byte[] photo = served.body().bytes();
            assertTrue(sold.Bike.ImageUrls.get(0).startsWith("uploads/")); // uploaded, re-encoded as JPEG
            // Every JPEG file starts with the bytes FF D8, so the PNG picked in the gallery
            // reached the server as a JPEG.
            assertTrue(photo[0] == (byte) 0xFF && photo[1] == (byte) 0xD8);
        }

        // The expected price uses the app's own number format, so the grouping separator is
        // whatever that format writes for 4500.
        String price = "EUR " + Api.getNumberFormat().format(4500) + ",-";
        MoreActivity more = Host.launch(MoreActivity.class);
        click(more, R.string.more_mein_meine_inserate);
        assertTrue(Host.texts(root(Host.next(more, MyListingsActivity.class))).contains(price));
        // ResultsActivity takes its search from the static withAPIParams, so the field is set
        // before the launch.
        ResultsActivity.withAPIParams = new PelnoVelAPI.BikeSearchParams();
        // The query is the model picked in step 1, so the new listing must be among the results.
        ResultsActivity.withAPIParams.Query = "Pass 390";
        assertTrue(Host.texts(root(Host.launch(ResultsActivity.class))).contains(price));
    }

    @Test
    public void myListingsOpenEditAndDeleteAListing() throws Exception {
        Host.newProcess();
        // Signing in beforehand means no login sheet gets in the way.
        Host.signIn("test.user@mail.example", "test1234");
        MoreActivity more = Host.launch(MoreActivity.class);
        click(more, R.string.more_mein_meine_inserate);
        MyListingsActivity mine = Host.next(more, MyListingsActivity.class);
        List<String> rows = Host.texts(root(mine));
        // The whole list is the failure message; "95" must appear alongside the other listing's
        // title.
        assertTrue(rows.toString(), rows.contains("Alpenrad Pass 390") && rows.contains("95")); // views
        ((EditText) mine.findViewById(R.id.my_listing_bikes_search)).setText("boulevard");
        Host.settle();
        rows = Host.texts(root(mine));
        assertTrue(rows.contains("Nordwind Boulevard 1800") && !rows.contains("Alpenrad Pass 390"));
        click(root(mine), "Nordwind Boulevard 1800");
        MyBikeDetailActivity detail = Host.next(mine, MyBikeDetailActivity.class);

        // edit: a new price, the first photo deleted
        click(detail, R.string.my_bike_detail_edit);
        NewListingActivity form = Host.next(detail, NewListingActivity.class);
        click(form, R.string.label_price);
        form.priceValue.setText("13900");
        // Focus leaves the price field, as a user leaving it would, before anything else happens
        // on the form.
        form.psValue.requestFocus();
        ((NewListingActivity.ItemHolder) form.photogrid.findViewHolderForAdapterPosition(0)).deleteView.performClick();
        // Settled so that the confirmation dialog is the latest dialog before its positive button
        // is pressed.
        Host.settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
        form.page2Button.performClick(); // "save and go on" when editing
        Host.settle();
        click(form, R.string.label_next);
        sheet(form, BottomSheetSellFragment.class).getDialog().findViewById(R.id.sell_fragment_button).performClick();
        // Going back from the form opens the detail screen again, which must now show the saved
        // text.
        form.onBackPressed();
        Host.settle();
        detail = Host.next(form, MyBikeDetailActivity.class);
        assertTrue(Host.texts(root(detail)).contains(detail.getString(R.string.my_bike_detail_saved)));
        Store.Listing edited = Host.server.store.listing(6);
        assertEquals(13900, edited.Bike.Price, 0);
        // The first photo is gone, so only the second image URL is left.
        assertEquals(List.of("bikes/6-2.png"), edited.Bike.ImageUrls);

        click(detail, R.string.my_bike_detail_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
        assertNull(Host.server.store.listing(6));
        // After the delete, the detail screen moves on to the user's listings, where only the
        // other listing remains.
        rows = Host.texts(root(Host.next(detail, MyListingsActivity.class)));
        assertTrue(rows.contains("Alpenrad Pass 390") && !rows.contains("Nordwind Boulevard 1800"));
    }

    @Test
    public void anImplausiblePriceIsFlagged() throws Exception {
        NewListingActivity form = signedInAfterStepOne("500");
        // The count is taken before Next, to prove that nothing was uploaded.
        int listings = Host.server.store.bikes.size();
        click(form, R.string.label_next);
        assertTrue(Host.texts(root(ShadowDialog.getLatestDialog())).contains("Der Preis ist ungültig."));
        // The form's sv view is still visible, so the form did not move on.
        assertEquals(View.VISIBLE, form.sv.getVisibility());
        assertEquals(listings, Host.server.store.bikes.size());
    }

    @Test
    public void aDraftSavedOnTheContactStepStaysOnTheDeviceAndIsOffered() throws Exception {
        NewListingActivity form = signedInAfterStepOne("4500");
        click(form, R.string.label_next);
        int listings = Host.server.store.bikes.size();
        // The save button on the contact step, reached with one Next after step 1.
        form.findViewById(R.id.sell_save_button).performClick();
        Host.settle();
        assertTrue(Host.texts(root(ShadowDialog.getLatestDialog())).contains("Entwurf gespeichert"));
        assertEquals(listings, Host.server.store.bikes.size());

        // the next form offers the draft, also after the screen is rebuilt, as on turning the device
        ActivityController<NewListingActivity> again = Robolectric.buildActivity(NewListingActivity.class).setup();
        Host.settle();
        // sheet throws if the last-created sheet is not among the fragments, so this line is the
        // assertion.
        sheet(again.get(), BottomSheetLastCreatedFragment.class);
        // Rebuilds the activity, as a configuration change would; the sheet must be there again
        // afterwards.
        again.recreate();
        Host.settle();
        sheet(again.get(), BottomSheetLastCreatedFragment.class);
    }

    @Test
    public void aPhotoMovedToTheTopIsKeptWhenTheOtherIsDeleted() {
        Host.newProcess();
        Host.signIn("test.user@mail.example", "test1234");
        // The detail screen is launched directly with the bikeID extra, without going through the
        // user's listings.
        MyBikeDetailActivity detail = Host.launch(MyBikeDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyBikeDetailActivity.class).putExtra("bikeID", 6));
        click(detail, R.string.my_bike_detail_edit);
        NewListingActivity form = Host.next(detail, NewListingActivity.class);
        // The result is unused. The grid is walked so that its holders exist, since
        // findViewHolderForAdapterPosition returns null for a position with no laid-out holder.
        Host.rows(form.photogrid);
        ((NewListingActivity.ItemHolder) form.photogrid.findViewHolderForAdapterPosition(1)).deleteView.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // Position 1 of the second photo's option list is picked; the final assertion shows that
        // this moved the photo to the top.
        Host.settle();
        // The grid is walked again so that position 0 holds the moved photo's holder.
        Host.rows(form.photogrid);
        ((NewListingActivity.ItemHolder) form.photogrid.findViewHolderForAdapterPosition(0)).deleteView.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
        assertEquals(List.of("bikes/6-1.png"), Host.server.store.listing(6).Bike.ImageUrls);
    }

    @Test
    public void eachTickedEquipmentSetsItsOwnFlag() {
        Host.newProcess();
        NewListingActivity form = Host.launch(NewListingActivity.class);
        SearchSelectorActivity picker = equipment(form);
        // The rows are walked so the picker's list is laid out before its text is searched.
        Host.rows(picker.findViewById(R.id.search_selector_recycler));
        click(root(picker), "TFT-Display");
        picker.findViewById(R.id.search_selector_confirm).performClick();
        // The picker's result is delivered to the form by hand, just as choose does.
        shadowOf(form).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        Host.settle();

        // opened again, the list ticks what the listing holds
        List<String> ticked = new ArrayList<>();
        // The reopened picker is built from the form's new intent, so its ticks come from what the
        // listing now holds.
        for (View row : Host.rows(equipment(form).findViewById(R.id.search_selector_recycler))) {
            // A row counts as ticked if any check box inside it is checked; its first text is the
            // equipment's label.
            for (CompoundButton box : views(row, CompoundButton.class)) if (box.isChecked()) ticked.add(Host.texts(row).get(0));
        }
        // Exactly one entry, so the tick did not set any other equipment's flag.
        assertEquals(List.of("TFT-Display"), ticked);
    }

    private static SearchSelectorActivity equipment(NewListingActivity form) {
        // Called directly, with null for the view; the intent it starts for a result is then
        // launched by hand.
        form.selectEquipments(null);
        return Host.launch(SearchSelectorActivity.class, shadowOf(form).getNextStartedActivityForResult().intent);
    }

    /** Signed in, the sell form opened from the home screen with step 1 filled in. */
    static NewListingActivity signedInAfterStepOne(String price) throws Exception {
        Host.newProcess();
        Host.signIn("test.user@mail.example", "test1234");
        HomeActivity home = Host.launch(HomeActivity.class);
        click(home, R.string.label_new_listing);
        NewListingActivity form = Host.next(home, NewListingActivity.class);
        fillStepOne(form, price);
        return form;
    }

    /** Step 1: two photos from the gallery, brand, model, colour, first registration, mileage, price. */
    static void fillStepOne(NewListingActivity form, String price) throws Exception {
        click(form, R.string.label_add_photo);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // Position 1 of the photo dialog's list leads to the gallery request checked below.
        ShadowActivity.IntentForResult gallery = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        // The request allows several pictures, so the answer comes as ClipData rather than as a
        // single data URI.
        assertTrue(gallery.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        ClipData picked = ClipData.newRawUri("photos", picture(form, "front", Color.RED));
        picked.addItem(new ClipData.Item(picture(form, "side", Color.BLUE)));
        Intent result = new Intent();
        result.setClipData(picked);
        // The provider is registered before the result arrives, so the form can open the URIs
        // while it handles the result.
        Robolectric.setupContentProvider(Gallery.class, Gallery.AUTHORITY);
        shadowOf(form).receiveResult(gallery.intent, Activity.RESULT_OK, result);
        Host.settle();

        click(form, R.string.label_brand);
        // This is SellTest's own choose, which answers a SearchSelectorActivity picker.
        choose(form, "Alpenrad");
        click(form, R.string.label_model);
        choose(form, "Pass 390");
        click(form, R.string.label_color);
        choose(form, "Rot");
        click(form, R.string.label_registration);
        Dialog date = ShadowDialog.getLatestDialog();
        // The pickers are listed in view order, and the first two get 4 and 2019.
        List<NumberPicker> pickers = views(date.getWindow().getDecorView(), NumberPicker.class);
        pickers.get(0).setValue(4);
        pickers.get(1).setValue(2019);
        ((android.app.AlertDialog) date).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
        assertEquals("44", form.psValue.getText().toString()); // the model's technical data
        click(form, R.string.label_km);
        form.kmValue.setText("12000");
        click(form, R.string.label_price);
        form.priceValue.setText(price);
        // Focus leaves the price field, as in the edit test, so the form reads it before the next
        // step.
        form.psValue.requestFocus();
    }

    /** A picture in the host's gallery, as the content URI the gallery hands back. */
    static Uri picture(Context context, String name, int color) throws Exception {
        // An 800 by 600 bitmap filled with one colour. PNG is lossless, so the quality value of
        // 100 changes nothing.
        Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(new File(context.getCacheDir(), name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The URI's last segment is the same name + ".png" used for the file, which is how
        // Gallery.openFile finds it.
        return Uri.parse("content://" + Gallery.AUTHORITY + "/" + name + ".png");
    }

    /** The host's gallery provider, serving its pictures to the app that picked them. */
    public static class Gallery extends ContentProvider {
        /**
         * Must match the authority in the URIs made by picture and the one passed to
         * setupContentProvider.
         */
        static final String AUTHORITY = "host.gallery";

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Opens the cache file named by the URI's last segment, read-only; a missing file
            // throws FileNotFoundException.
            return ParcelFileDescriptor.open(new File(getContext().getCacheDir(), uri.getLastPathSegment()), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        // the rest of a provider, unused by the app
        @Override public boolean onCreate() { return true; }
        /**
         * Every URI is reported as PNG, which matches the files picture writes.
         */
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String where, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }

    /** Answers the picker the form opened with the entry named name, as the picker screen does. */
    static void choose(Activity form, String name) {
        // Takes the next intent the form started for a result, so this must follow directly the
        // click that opened the picker.
        ShadowActivity.IntentForResult sent = shadowOf(form).getNextStartedActivityForResult();
        // The picker is launched with the form's own intent, so it gets the same arguments the
        // form sent.
        SearchSelectorActivity picker = Host.launch(SearchSelectorActivity.class, sent.intent);
        click(root(picker), name);
        picker.findViewById(R.id.search_selector_confirm).performClick();
        shadowOf(form).receiveResult(sent.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        Host.settle();
    }

    static <T extends Fragment> T sheet(AppCompatActivity activity, Class<T> type) {
        // Returns the first fragment of that type in the support fragment manager, and fails the
        // test when there is none.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    static View root(Dialog dialog) {
        return dialog.getWindow().getDecorView();
    }

    static void click(Activity activity, int text) {
        // The label is looked up as a string resource and then clicked by its text.
        click(root(activity), activity.getString(text));
    }

    /** Clicks the visible text, or the row around it that takes the click. */
    static void click(View root, String text) {
        // The first TextView whose whole text equals the given one, in the depth-first order of
        // views; hidden views are never found.
        for (TextView view : views(root, TextView.class)) {
            if (!view.getText().toString().equals(text)) continue;
            View target = view;
            while (!target.hasOnClickListeners() && target.getParent() instanceof View) target = (View) target.getParent();
            target.performClick();
            Host.settle();
            return;
        }
        // The failure message lists every text under the root.
        throw new AssertionError("no " + text + " in " + Host.texts(root));
    }

    static <T extends View> List<T> views(View view, Class<T> type) {
        List<T> out = new ArrayList<>();
        // Checks only this view's own visibility, but a GONE or INVISIBLE view drops its whole
        // subtree, since its children are never visited.
        if (view.getVisibility() != View.VISIBLE) return out;
        if (type.isInstance(view)) out.add(type.cast(view));
        if (view instanceof ViewGroup) {
            // Children are visited in index order after their parent, so results come in
            // depth-first pre-order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(views(((ViewGroup) view).getChildAt(i), type));
        }
        return out;
    }
}
