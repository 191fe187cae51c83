/*
 * Sends user-interaction analytics from across the app to a Google Analytics tracker, to the
 * INFOnline session (IOLSession) and, for screen views, to Firebase Crashlytics. The tracker is
 * created lazily from App.sAnalytics and kept in one static field that every send method shares.
 * trackScreen records the current screen name, which the navigation methods later use as their
 * event category. Most public methods are thin wrappers that fix a category and action and pass a
 * label to the three-argument trackEvent. The category comes either from a fixed string, from the
 * selected tab via detailSectionCategory, from the last tracked screen, or from the
 * new-versus-edit flag via editCategory, and some wrappers also log an IOL event.
 */
package com.pelmeren.marketplace.support;

import android.util.Log;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pelmeren.marketplace.App;
import com.pelmeren.marketplace.R;

import de.infonline.lib.IOLEventType;
import de.infonline.lib.IOLSession;

public class Analytics {

    /**
     * Single tracker shared by all send methods; it stays null until defaultTracker or
     * checkTracker first creates it, and it is public, so any caller can read or replace it.
     */
    public static Tracker tracker;

    // localisation Strings
    public static String no = "nein";
    /**
     * Labels used by the login* methods to report success or failure; pushRegister writes the same
     * words as literals, so reassigning these public fields changes login labels but not
     * push-registration labels.
     */
    public static String yes = "ja";

    /**
     * Lazily builds the tracker from the app-wide analytics instance and the global_tracker XML
     * configuration, then returns the same instance on every later call. The method is
     * synchronized on the class, so concurrent first calls cannot each create a tracker.
     */
    public static synchronized Tracker defaultTracker() {
        if (tracker == null) {
            tracker = App.sAnalytics.newTracker(R.xml.global_tracker);
        }

        return tracker;
    }

    // Creates the tracker if it does not exist yet
    private static void checkTracker() {
        // The unsynchronized null test only avoids taking the lock once the tracker exists;
        // defaultTracker repeats the test under the class lock before creating anything.
        if (tracker == null) defaultTracker();
    }

    // Current screenname
    private static String screenName = "";

    /**
     * Records one screen view in Google Analytics and IOL, stores the name for later navigation
     * events and tags Crashlytics with it, in that order.
     */
    public static void trackScreen(String _screenName) {
        // Must run first because the tracker field may still be null when the first screen is
        // shown.
        checkTracker();
        // The name is set on the tracker before sending, so the screen-view hit built on the next
        // line carries it.
        tracker.setScreenName(_screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        // IOL receives the name with each space turned into a hyphen, for example "Search Results"
        // becomes "Search-Results"; the optional comment argument is left null.
        IOLSession.logEvent(IOLEventType.ViewAppeared, _screenName.replace(" ", "-"), null);

        screenName = _screenName;


        // Overwritten on every call, so a crash report carries only the most recently tracked
        // screen.
        FirebaseCrashlytics.getInstance().setCustomKey("last_screen", _screenName);

        Log.d("Analytics", "screen: " + _screenName);
    }

    // Basic events definitions
    // Global actions
    public static void trackEvent(String cat, String action) {
        // Any exception from building or sending the hit is caught and printed here, so callers
        // never see a failure from this overload.
        try {
            tracker.send(
                    new HitBuilders.EventBuilder()
                            .setCategory(cat)
                            .setAction(action)
                            .build()
            );

            // The debug log line is reached only when the send succeeded, because an exception
            // jumps straight to the catch blocks.
            Log.d("Analytics", cat + " - " + action);
        } catch (NullPointerException en) {
            en.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Overload used by almost every wrapper in this class. It calls checkTracker first, so it
     * works even before any screen has been tracked, and exceptions from sending reach the caller.
     */
    public static void trackEvent(String cat, String action, String label) {
        checkTracker();
        tracker.send(
                new HitBuilders.EventBuilder()
                        .setCategory(cat)
                        .setAction(action)
                        .setLabel(label)
                        .build()
        );

        // Only category and action are logged; the label is sent to the tracker but does not
        // appear in the debug output.
        Log.d("Analytics", cat + " - " + action);
    }

    /**
     * Adds a numeric value to the hit. It sends through the tracker field without calling
     * checkTracker, so it needs a tracker created earlier by defaultTracker, checkTracker or
     * another tracking call; with a null field the NullPointerException reaches the caller.
     */
    public static void trackEvent(String cat, String action, String label, Long value) {
        tracker.send(
                new HitBuilders.EventBuilder()
                        .setCategory(cat)
                        .setAction(action)
                        .setLabel(label)
                        .setValue(value)
                        .build()
        );

        Log.d("Analytics", cat + " - " + action);
    }

    /**
     * Thin pass-through so that wrappers can log IOL events without referring to IOLSession
     * directly.
     */
    public static void trackIOL(IOLEventType eventType, String category, String value) {
        IOLSession.logEvent(eventType, category, value);
    }

    public static void createIOMB() {
    }

    //Enthält Tracking für den Startup-Dialog zur Abfrage der Pushnotifikations-Registrierung
    public static void pushRegister(Boolean _accepted){
        // Unboxes the Boolean, so a null argument throws NullPointerException; true gives the
        // label "ja", false gives "nein".
        trackEvent("Registration", "accepts Push Notification", _accepted?"ja":"nein");
    }

    //Enthält Tracking für die Profilseite
    public static void profileCountry(String _country) {
        // Profile events use the fixed category "Profile"; the chosen country becomes the label.
        trackEvent("Profile", "Chooses Country", _country);
    }

    public static void profileMyListings() {
        // The profile, login and registration wrappers without a value pass null as the label, so
        // only category and action identify the event.
        trackEvent("Profile", "Chooses My Listings", null);
    }

    public static void profileSettings() {
        trackEvent("Profile", "Chooses Settings", null);
    }

    public static void profileBei() {
        trackEvent("Profile", "Chooses 1000ps bei...", null);
    }

    public static void profileInfos() {
        trackEvent("Profile", "Chooses App Infos", null);
    }

    public static void profileNewListing() {
        trackEvent("Profile", "Chooses Add Listing", null);
    }

    public static void profileLogin() {
        trackEvent("Profile", "Chooses Login", null);
    }

    public static void loginEmail() {
        trackEvent("Registration", "Chooses E-Mail", null);
    }

    public static void loginPassword() {
        trackEvent("Registration", "Chooses Password", null);
    }

    public static void loginPasswordForgotten() {
        trackEvent("Registration", "Chooses Password forgotten", null);
    }

    public static void loginPasswordForgottenEnter() {
        trackEvent("Registration", "Chooses E-Mail for Password recovery", null);
    }

    public static void loginPasswordDoSend() {
        trackEvent("Registration", "Chooses Reset Password", null);
    }

    public static void loginSubmit(Boolean _success) {
        // The success flag picks the yes/no label field; for example, a failed email login is sent
        // as "Registration" / "Chooses Login via Email" / "nein".
        trackEvent("Registration", "Chooses Login via Email", _success?yes:no);
        // The same flag also selects the IOL event type, LoginSucceeded or LoginFailed, with
        // category "Login" and an empty value, so every login method reports to both systems.
        trackIOL(_success? IOLEventType.LoginSucceeded : IOLEventType.LoginFailed, "Login", "");
    }

    public static void loginFB(Boolean _success) {
        // Same pattern as loginSubmit; only the action text tells the login providers apart in
        // Google Analytics, while all of them share the IOL category "Login".
        trackEvent("Registration", "Chooses Login via Facebook", _success?yes:no);
        trackIOL(_success? IOLEventType.LoginSucceeded : IOLEventType.LoginFailed, "Login", "");

    }

    public static void loginApple(Boolean _success) {
        trackEvent("Registration", "Chooses Login via Apple", _success?yes:no);
        trackIOL(_success? IOLEventType.LoginSucceeded : IOLEventType.LoginFailed, "Login", "");

    }

    public static void loginGoogle(Boolean _success) {
        trackEvent("Registration", "Chooses Login via Google", _success?yes:no);
        trackIOL(_success? IOLEventType.LoginSucceeded : IOLEventType.LoginFailed, "Login", "");

    }

    public static void loginNewRegistration() {
        trackEvent("Registration", "Chooses New Registration", null);
    }

    public static void registerEmail() {
        trackEvent("Registration", "Chooses new Email", null);
    }

    public static void registerPassword1() {
        trackEvent("Registration", "Insert new Password", null);
    }

    public static void registerPassword2() {
        trackEvent("Registration", "Repeat new Password", null);
    }

    public static void registerNewsletter() {
        trackEvent("Registration", "Subscribes Newsletter", null);
    }

    public static void registerTermsAccept() {
        trackEvent("Registration", "Accepts Terms of Use", null);
    }

    public static void registerConfirm() {
        // Completing a registration is reported to IOL as LoginSucceeded, but with category
        // "Registration" instead of "Login".
        trackEvent("Registration", "Chooses Registration", null);
        trackIOL(IOLEventType.LoginSucceeded, "Registration", "");

    }

    public static void registerFB() {
        trackEvent("Registration", "Chooses Registration via FB", null);
        // Facebook registration also counts as LoginSucceeded in IOL and is told apart by its
        // category, "FB Registration".
        trackIOL(IOLEventType.LoginSucceeded, "FB Registration", "");

    }

    public static void registerAsGuest() {
        trackEvent("Registration", "Proceed without Login", null);
    }

    public static void searchSelectBrand(String _value) {
        // Search filter wrappers share the category "Search" and send the selected filter value as
        // the label, so only the action text tells the filters apart.
        trackEvent("Search", "Chooses Brand", _value);
    }

    public static void searchSelectModel(String _value) {
        trackEvent("Search", "Chooses Model", _value);
    }

    public static void searchSelectYear(String _value) {
        trackEvent("Search", "Chooses Year", _value);
    }

    public static void searchSelectPrice(String _value) {
        trackEvent("Search", "Chooses Price", _value);
    }

    public static void searchSelectPower(String _value) {
        trackEvent("Search", "Chooses Power", _value);
    }

    public static void searchSelectCubic(String _value) {
        trackEvent("Search", "Chooses Cubic", _value);
    }

    public static void searchSelectKilometers(String _value) {
        trackEvent("Search", "Chooses Kilometers", _value);
    }

    public static void searchSelectLicense(String _value) {
        trackEvent("Search", "Chooses License", _value);
    }

    public static void searchSelectSeatHeight(String _value) {
        trackEvent("Search", "Chooses Seat Height", _value);
    }

    public static void searchSelectCylinders(String _value) {
        trackEvent("Search", "Chooses Cylinders", _value);
    }

    public static void searchSelectTorque(String _value) {
        trackEvent("Search", "Chooses Torque", _value);
    }

    public static void searchSelectOnlineSince(String _value) {
        trackEvent("Search", "Chooses Online Since", _value);
    }

    public static void searchSelectNumberOfPreowners(String _value) {
        trackEvent("Search", "Chooses Number of Preowners", _value);
    }

    public static void searchSelectStroke(String _value) {
        trackEvent("Search", "Chooses Stroke", _value);
    }

    public static void searchSelectColor(String _value) {
        trackEvent("Search", "Chooses Color", _value);
    }

    public static void searchSelectSellerType(String _value) {
        trackEvent("Search", "Chooses Seller Type", _value);
    }

    public static void searchSelectTransmission(String _value) {
        trackEvent("Search", "Chooses Transmission", _value);
    }

    public static void searchSelectFuel(String _value) {
        trackEvent("Search", "Chooses Fuel", _value);
    }

    public static void searchSelectWeight(String _value) {
        trackEvent("Search", "Chooses Weight", _value);
    }

    public static void searchSelectSuitableForTouring(String _value) {
        trackEvent("Search", "Chooses SuitableForTouring", _value);
    }

    public static void searchSelectSporty(String _value) {
        trackEvent("Search", "Chooses Sporty", _value);
    }

    public static void searchSelectPassengerCompatible(String _value) {
        trackEvent("Search", "Chooses PassengerCompatible", _value);
    }

    public static void searchSelectEditorRecommendations(String _value) {
        trackEvent("Search", "Chooses Editor Recommendations", _value);
    }

    public static void searchSelectComfortable(String _value) {
        trackEvent("Search", "Chooses Comfortable", _value);
    }

    public static void searchSelectCheapMaintenance(String _value) {
        trackEvent("Search", "Chooses CheapMaintenance", _value);
    }

    public static void searchSelectDrivingPleasure(String _value) {
        trackEvent("Search", "Chooses DrivingPleasure", _value);
    }

    public static void searchSelectSuitableForEverydayUse(String _value) {
        trackEvent("Search", "Chooses SuitableForEverydayUse", _value);
    }

    public static void searchSelectMore() {
        trackEvent("Search", "Chooses More", null);
        // Besides the event, IOL gets a ViewRefreshed for the search view with value "More".
        trackIOL(IOLEventType.ViewRefreshed, "Search", "More");
    }

    public static void searchSelectReset() {
        // Reset is reported to IOL as a view refresh of "Search" with value "Reset".
        trackEvent("Search", "Reset Search", null);
        trackIOL(IOLEventType.ViewRefreshed, "Search", "Reset");
    }

    public static void searchSelectDriveType(String _value) {
        trackEvent("Search", "Chooses Drive Type", _value);
    }

    public static void searchSelectEquipment(String _value) {
        trackEvent("Search", "Chooses Equipment", _value);
    }

    public static void searchSelectMisc(String _value) {
        trackEvent("Search", "Chooses Miscellaneous", _value);
    }

    public static void searchSelectVehicleType(String _value) {
        trackEvent("Search", "Chooses Vehicle Type", _value);
    }

    public static void searchSelectCustomization(String _value) {
        trackEvent("Search", "Chooses Customization Type", _value);
    }

    public static void searchSelectBikeType(String _value) {
        trackEvent("Search", "Chooses Bike Type", _value);
    }

    public static void searchOpenResults() {
        // Opening the result list sends no label and logs nothing to IOL.
        trackEvent("Search", "Chooses Open Results", null);
    }

    //Enthält Tracking der Ergebnisliste
    // Bestimmt anhand des selektierten Tabs die SectionCategory
    public static String detailSectionCategory() {
        // Index order matches the value of App.selectedTab: 0 "Home", 1 "Detailsearch", 2
        // "Favorites", 3 "BikeSpy", 4 "Edit my Bike".
        String[] secCat = {"Home", "Detailsearch", "Favorites", "BikeSpy", "Edit my Bike"};
        // Any tab value above 4 falls back to "Favorites"; for example, selectedTab 7 returns
        // secCat[2].
        if (App.selectedTab > 4) return secCat[2];
        // Values 0 to 4 index the array directly, so selectedTab 3 yields "BikeSpy".
        return secCat[App.selectedTab];
    }

    public static void searchScroll() {
        // Scrolling the result list is filed under the current tab's category rather than a fixed
        // "Search" category.
        trackEvent(detailSectionCategory(), "Scrolls Search Result List", null);
    }

    public static void searchLoadMore() {
        trackEvent(detailSectionCategory(), "Load more results", null);
        // The Google Analytics category follows the tab, while the IOL event always uses category
        // "Search" and value "Load More".
        trackIOL(IOLEventType.ViewRefreshed, "Search", "Load More");
    }

    public static void searchChangeSort(String _sort) {
        trackEvent(detailSectionCategory(), "Chooses Listsorting", _sort);
        // The sort key appears twice: raw as the Google Analytics label and prefixed in the IOL
        // value, so sorting by "price" sends "Sort price".
        trackIOL(IOLEventType.ViewRefreshed, "Search", "Sort " + _sort);
    }

    public static void searchChangeDistance(String _dis) {
        trackEvent(detailSectionCategory(), "Chooses Distance", _dis);
        // Built the same way as the sort event; a distance of "50" gives the IOL value "Distance
        // 50".
        trackIOL(IOLEventType.ViewRefreshed, "Search", "Distance " + _dis);
    }

    public static void searchSelectSaveSpion() {
        trackEvent(detailSectionCategory(), "Chooses Add to BikeSpion", null);
    }

    public static void searchSaveSpion() {
        trackEvent(detailSectionCategory(), "Adds List to BikeSpion", null);
    }

    public static void searchCallItem(String _item) {
        // The contact and favourite actions on the result list share the tab-based category and
        // pass the listing identifier as the label.
        trackEvent(detailSectionCategory(), "Chooses Call - Results", _item);
    }

    public static void searchMsgItem(String _item) {
        trackEvent(detailSectionCategory(), "Chooses E-Mail - Results", _item);
    }

    public static void searchAddFavoriteItem(String _item) {
        trackEvent(detailSectionCategory(), "Adding Bike to Favorites - Results", _item);
    }

    public static void searchRemoveFavoriteItem(String _item) {
        trackEvent(detailSectionCategory(), "Deleting Bike from Favorites - Results", _item);
    }

    public static void searchRefineSearch() {
        trackEvent(detailSectionCategory(), "Chooses New Search From Empty results", null);
    }

    //Enthält Tracking der Detailemaske
    public static void searchOpenDetail(String _item) {
        // The detail and gallery events from here on take the same tab-based category, so opening
        // a listing from Favorites is filed under "Favorites".
        trackEvent(detailSectionCategory(), "Chooses Product", _item);
    }

    public static void detailOpened(int _seconds) {
        // The int is turned into a decimal string and sent as the label, not as the numeric event
        // value; 12 seconds becomes the label "12".
        trackEvent(detailSectionCategory(), "Show Detail", ""+_seconds );
    }

    public static void detailScroll(String _detail) {
        trackEvent(detailSectionCategory(), "Scrolls Detail Page", _detail);
    }

    public static void galleryOpen(String item) {
        trackEvent(detailSectionCategory(), "Open Gallery", item);
    }

    public static void gallerySwipe(String item) {
        trackEvent(detailSectionCategory(), "Swiping Picture", item);
    }

    public static void detailShowMore(String _section) {
        trackEvent(detailSectionCategory(), "Show More", _section);
        // The section name goes both to Google Analytics as the label and to IOL as the
        // ViewRefreshed value under category "Detail More".
        trackIOL(IOLEventType.ViewRefreshed, "Detail More", _section);
    }

    public static void detailAddFavorite(String _item) {
        trackEvent(detailSectionCategory(), "Adding Bike to Favorites", _item);
    }

    public static void detailRemoveFavorite(String _item) {
        trackEvent(detailSectionCategory(), "Deleting Bike from Favorites", _item);
    }

    public static void detailShare(String _item) {
        trackEvent(detailSectionCategory(), "Opening Sharing Functionality", _item);
    }

    public static void detailCallSellerIcon(String _seller) {
        // The icon and number variants are told apart only by their action text; both pass the
        // seller as the label.
        trackEvent(detailSectionCategory(), "Chooses Call the Seller - Icon", _seller);
    }

    public static void detailCallSellerNumber(String _seller) {
        trackEvent(detailSectionCategory(), "Chooses Call the Seller - Number", _seller);
    }

    public static void detailOpenMessage(String _seller) {
        trackEvent(detailSectionCategory(), "Choosing E-Mail Contact", _seller);
    }

    public static void detailSendMessage(String _seller) {
        trackEvent(detailSectionCategory(), "Sending E-Mail", _seller);
    }

    public static void detailOpenWebsite(String _seller) {
        trackEvent(detailSectionCategory(), "Opens Dealer Homepage", _seller);
    }

    public static void detailOpenMap(String _seller) {
        trackEvent(detailSectionCategory(), "Opens Dealer Address", _seller);
    }

    public static void detailOpenReview(String _seller) {
        trackEvent(detailSectionCategory(), "Opens Reviews", _seller);
    }

    public static void detailSwipe(String _seller) {
        // Even though the parameter is named after the seller, whatever string the caller passes
        // is used unchanged as the label.
        trackEvent(detailSectionCategory(), "Swiping Next or Previous Bike", _seller);
    }

    public static void detailDelete(String _Item) {
        // Delete, edit and duplicate actions on the detail page share the tab-based category and
        // send the listing identifier as the label.
        trackEvent(detailSectionCategory(), "Chooses Delete Bike", _Item);
    }

    public static void detailEdit(String _Item) {
        trackEvent(detailSectionCategory(), "Chooses Edit Bike", _Item);
    }

    public static void detailDuplicate(String _Item) {
        trackEvent(detailSectionCategory(), "Chooses Duplicate Bike", _Item);
    }

    public static void detailOpenSimilar(String _Item) {
        trackEvent(detailSectionCategory(), "Chooses Similar Bike", _Item);
    }

    //BikeSpion Tracking
    public static void spionScroll() {
        // BikeSpy list events use the fixed category "BikeSpy" instead of detailSectionCategory,
        // so they are grouped the same way whichever tab is selected.
        trackEvent("BikeSpy", "Scrolling BikeSpy", null);
    }

    public static void spionRefresh() {
        trackEvent("BikeSpy", "Refresh BikeSpy", null);
        // A refresh is also sent to IOL as ViewRefreshed under category "BikeSpion" with value
        // "Refresh".
        trackIOL(IOLEventType.ViewRefreshed, "BikeSpion", "Refresh");

    }

    public static void spionOpenSearch(String search) {
        trackEvent("BikeSpy", "Chooses Search", search);
    }

    public static void spionNewSearch() {
        trackEvent("BikeSpy", "Chooses New Search from Top menu", null);
    }

    public static void spionNewSearchEmpty() {
        trackEvent("BikeSpy", "Chooses New Search from Empty results", null);
    }

    public static void spionShowEdit(String _item) {
        // The swipe, edit, delete and long-press events all carry the affected search as the
        // label, so they can be tied to one saved search.
        trackEvent("BikeSpy", "Swipe edit/delete in Bike Spion", _item);
    }

    public static void spionEdit(String _item) {
        trackEvent("BikeSpy", "Chooses Edit in Bike Spion", _item);
    }

    public static void spionDelete(String _item) {
        trackEvent("BikeSpy", "Chooses Delete in Bike Spion", _item);
    }

    public static void spionDeleteLong(String _item) {
        trackEvent("BikeSpy", "LongPress to Delete in Bike Spion", _item);
    }

    //Favoriten Tracking
    public static void favoritesScroll() {
        // Favorites list events use the fixed category "Favorites".
        trackEvent("Favorites", "Scrolling Favorites", null);
    }

    public static void favoritesRefresh() {
        // Same pairing as spionRefresh: one Google Analytics event plus an IOL refresh under
        // category "Favorites".
        trackEvent("Favorites", "Refresh Favorites", null);
        trackIOL(IOLEventType.ViewRefreshed, "Favorites", "Refresh");

    }

    public static void favoritesNewSearch() {
        trackEvent("Favorites", "Chooses New Search from Empty results", null);
    }

    //My Listing Tracking
    public static void myListingScroll() {
        // My-listings events use the fixed category "Edit my Bike", the same string editCategory
        // returns for an existing listing.
        trackEvent("Edit my Bike", "Scrolling My Listings", null);
    }

    public static void myListingSearch() {
        // Goes through the two-argument overload, so no label is set and a send failure is caught
        // and printed instead of reaching the caller.
        trackEvent("Edit my Bike", "Choosing Search");
    }

    public static void myListingRefresh() {
        trackEvent("Edit my Bike", "Refresh My Listings", null);
        // The IOL category is "My Listings" while the Google Analytics category stays "Edit my
        // Bike".
        trackIOL(IOLEventType.ViewRefreshed, "My Listings", "Refresh");

    }

    public static void myListingsOpen(String _item) {
        trackEvent("Edit my Bike", "Chooses Listing", _item);
    }

    public static void myListingsEdit(String _item) {
        trackEvent("Edit my Bike", "Chooses Edit in My Listings", _item);
    }

    public static void myListingsDelete(String _item) {
        trackEvent("Edit my Bike", "Chooses Delete in My Listings", _item);
    }

    public static void myListingsDeleteLong(String _item) {
        trackEvent("Edit my Bike", "LongPress to Delete in My Listings", _item);
    }

    public static void myListingsShowEdit(String _item) {
        trackEvent("Edit my Bike", "Swipe edit/delete in My Listings", _item);
    }

    public static void myListingsNew() {
        trackEvent("Edit my Bike", "Chooses Add Listing", null);
    }

    public static void myListingsNewEmpty() {
        trackEvent("Edit my Bike", "Chooses Add Listing from Empty results", null);
    }

    //Neuanleger / Bearbeiten Tracking
    public static String editCategory(Boolean _isNew) {
        return _isNew ? "Add new Bike" :  "Edit my Bike";
    }

    public static void editScroll() {
        // Uses the fixed category "Edit my Bike" even while a new bike is being entered, unlike
        // the other edit* methods, which call editCategory.
        trackEvent("Edit my Bike", "Scrolls Input Mask", null);
    }

    public static void editSelectBrand(Boolean _isNew, String brand) {
        // Field-selection events in the input mask pass the chosen value as the label under the
        // new-or-edit category.
        trackEvent(editCategory(_isNew), "Chooses Brand", brand);
    }

    public static void editSelectModel(Boolean _isNew, String model) {
        trackEvent(editCategory(_isNew), "Chooses Model", model);
    }

    public static void editSelectRegistration(Boolean _isNew, String registration) {
        trackEvent(editCategory(_isNew), "Chooses Month-Year", registration);
    }

    public static void editSelectKilometers(Boolean _isNew, String kilometer) {
        trackEvent(editCategory(_isNew), "Chooses Mileage", kilometer);
    }

    public static void editSelectPrice(Boolean _isNew, String price) {
        trackEvent(editCategory(_isNew), "Chooses Price", price);
    }

    public static void editSelectCubic(Boolean _isNew, String _cubic) {
        trackEvent(editCategory(_isNew), "Chooses Cubic", _cubic);
    }

    public static void editSelectPower(Boolean _isNew, String _power) {
        trackEvent(editCategory(_isNew), "Chooses Power", _power);
    }

    public static void editSelectColor(Boolean _isNew, String _color) {
        trackEvent(editCategory(_isNew), "Chooses Color", _color);
    }

    public static void editSelectNewPicture(Boolean _isNew, String _descr) {
        // The picture description is used as the label under the new-or-edit category.
        trackEvent(editCategory(_isNew), "Chooses Adding new Picture", _descr);
    }

    public static void editDeletePicture(Boolean _isNew) {
        trackEvent(editCategory(_isNew), "Deletes Picture", null);
    }

    public static void editSubmitFirst(Boolean _isNew) {
        trackEvent(editCategory(_isNew), "Submit First Screen", null);
    }

    public static void editSubmitSecond(Boolean _isNew) {
        trackEvent(editCategory(_isNew), "Submit Second Screen", null);
    }

    public static void editSubmitThird(boolean _isNew) {
        // Takes a primitive boolean, which is autoboxed when passed to editCategory, so this
        // overload cannot receive null.
        trackEvent(editCategory(_isNew), "Submit Third Screen", null);
    }

    public static void editSubmitFourth(boolean _isNew) {
        trackEvent(editCategory(_isNew), "Submit Fourth Screen", null);
    }

    public static void editSelectEmail(Boolean _isNew, String _email) {
        // The contact-screen wrappers forward the entered email, phone, country, region, zip or
        // city text unchanged as the event label.
        trackEvent(editCategory(_isNew), "Chooses Email", _email);
    }

    public static void editSelectPhone(Boolean _isNew, String _phone) {
        trackEvent(editCategory(_isNew), "Chooses Phone", _phone);
    }

    public static void editSelectCountry(Boolean _isNew, String _country) {
        trackEvent(editCategory(_isNew), "Chooses Country", _country);
    }

    public static void editSelectRegion(Boolean _isNew, String _region) {
        trackEvent(editCategory(_isNew), "Chooses Region", _region);
    }

    public static void editSelectZip(Boolean _isNew, String _zip) {
        trackEvent(editCategory(_isNew), "Chooses Zip Code", _zip);
    }

    public static void editSelectCity(Boolean _isNew, String _city) {
        trackEvent(editCategory(_isNew), "Chooses City", _city);
    }

    public static void editSubmitContact(Boolean _isNew) {
        trackEvent(editCategory(_isNew), "Submit Contact Screen", null);
    }

    public static void editSelectDescription(Boolean _isNew, String _descr) {
        trackEvent(editCategory(_isNew), "Chooses Description", _descr);
    }

    public static void editSelectColorDesc(Boolean _isNew, String _descr) {
        trackEvent(editCategory(_isNew), "Chooses Color Manufacturer", _descr);
    }

    public static void editSelectMultiItem(Boolean _isNew, String _key, String _value) {
        // The action text is built from the key, so key "ABS" with value "yes" sends action
        // "Chooses ABS" and label "yes"; each different key produces a distinct action.
        trackEvent(editCategory(_isNew), "Chooses " + _key, _value);
    }

    public static void editSelectTransmission(Boolean _isNew, String _value) {
        trackEvent(editCategory(_isNew), "Chooses Transmission", _value);
    }

    public static void editSelectFuel(Boolean _isNew, String _value) {
        trackEvent(editCategory(_isNew), "Chooses Fuel", _value);
    }

    public static void editSelectDriveType(Boolean _isNew, String _value) {
        trackEvent(editCategory(_isNew), "Chooses Drive Type", _value);
    }

    public static void editSelectMetallic(Boolean _isNew, String _value) {
        trackEvent(editCategory(_isNew), "Chooses Metallic", _value);
    }

    public static void editSelectDamaged(Boolean _isNew, String _value) {
        trackEvent(editCategory(_isNew), "Chooses Damaged", _value);
    }

    public static void editSelectFullHistory(Boolean _isNew, String _value) {
        trackEvent(editCategory(_isNew), "Chooses Full Service History", _value);
    }

    public static void editSubmitDetails(Boolean _isNew) {
        trackEvent(editCategory(_isNew), "Submit Details Screen", null);
    }

    public static void editSelectPrint(Boolean _isNew) {
        // Submission extras such as the print-magazine and premium options send no label, only the
        // new-or-edit category and the action.
        trackEvent(editCategory(_isNew), "Adding your Bike into Print Magazine for free", null);
    }

    public static void editSelectPremium(Boolean _isNew) {
        trackEvent(editCategory(_isNew), "Buying a Premium-Classified", null);
    }

    // Settings Tracking
    public static void settingsScroll() {
        // Settings events use the fixed category "Profile", the same one the profile-page wrappers
        // use.
        trackEvent("Profile", "Scrolling Site", null);
    }

    public static void settingsSelectEmail(String _email) {
        // The settings field wrappers forward the entered value unchanged as the label.
        trackEvent("Profile", "Choosing Email", _email);
    }

    public static void settingsSelectName(String _item) {
        trackEvent("Profile", "Choosing Name", _item);
    }

    public static void settingsSelectSurname(String _item) {
        trackEvent("Profile", "Choosing Surname", _item);
    }

    public static void settingsSelectPhone(String _item) {
        trackEvent("Profile", "Choosing Phone", _item);
    }

    public static void settingsSelectStreet(String _item) {
        trackEvent("Profile", "Choosing Street", _item);
    }

    public static void settingsSelectZip(String _item) {
        trackEvent("Profile", "Choosing Zip Code", _item);
    }

    public static void settingsSelectCity(String _item) {
        trackEvent("Profile", "Choosing City", _item);
    }

    public static void settingsSelectRegion(String _item) {
        trackEvent("Profile", "Choosing Region", _item);
    }

    public static void settingsSelectCountry(String _item) {
        trackEvent("Profile", "Choosing Country", _item);
    }

    public static void settingsSubmitProfile() {
        trackEvent("Profile", "Saving Profiledata", null);
    }

    public static void settingsSelectPassword() {
        trackEvent("Profile", "Choosing Change Password", null);
    }

    public static void settingsPasswordOld() {
        // The password steps send no label, so the password text itself never reaches the tracker.
        trackEvent("Profile", "entering old Password", null);
    }

    public static void settingsPasswordNew() {
        trackEvent("Profile", "entering new Password", null);
    }

    public static void settingsPasswordRepeat() {
        trackEvent("Profile", "repeating new Password", null);
    }

    public static void settingsPasswordSave() {
        trackEvent("Profile", "Saving new Password", null);
    }

    public static void settingsToggleSpionNotification(String _value) {
        // The toggle wrappers forward whatever string the caller passes as the label.
        trackEvent("Profile", "Chooses BikeSpion Push Notifications", _value);
    }

    public static void settingsToggleFavoritesPushNotifications(String _value) {
        trackEvent("Profile", "Chooses PriceAlert Push Notifications", _value);
    }

    public static void settingsToggleSpionEmailNofitication(String _value) {
        trackEvent("Profile", "Chooses BikeSpion Email Notifications", _value);
    }

    public static void settingsToggleFavoritesEmailNotification(String _value) {
        trackEvent("Profile", "Chooses PriceAlert Email Notifications", _value);
    }

    public static void settingsToggleFBAutoshare(String _value) {
        trackEvent("Profile", "Chooses FB Autoshare", _value);
    }

    public static void settingsToggleFBConnect(String _value) {
        // Besides the "Disconnect with FB" event, IOL receives a LoginLogout event under category
        // "Logout", with the passed value as the IOL value.
        trackEvent("Profile", "Disconnect with FB", _value);
        trackIOL(IOLEventType.LoginLogout, "Logout", _value);
    }

    public static void settingsLogout() {
        trackEvent("Profile", "Logging out", null);
        // Logging out is reported to IOL as LoginLogout with an empty value, unlike
        // settingsToggleFBConnect, which forwards its argument.
        trackIOL(IOLEventType.LoginLogout, "Logout", "");

    }

    //Info Seite Tracking
    public static void moreFB() {
        // Info-page events use the fixed category "More" and send no label.
        trackEvent("More", "Opens 1000PS Facebook Profile", null);
    }

    public static void moreGPlus() {
        trackEvent("More", "Opens 1000PS Google+ Profile", null);
    }

    public static void moreTwitter() {
        trackEvent("More", "Opens 1000PS Twitter Profile", null);
    }

    public static void morePinterest() {
        trackEvent("More", "Opens 1000PS Pinterest Profile", null);
    }

    public static void moreYoutube() {
        trackEvent("More", "Opens 1000PS Youtube Profile", null);
    }

    public static void moreInstagram() {
        trackEvent("More", "Opens 1000PS Instagram Profile", null);
    }

    public static void moreReview() {
        trackEvent("More", "Choosing Review the app", null);
    }

    public static void moreImpressum() {
        trackEvent("More", "Choosing Impressum", null);
    }

    public static void moreTerms() {
        trackEvent("More", "Choosing Terms and Conditions", null);
    }

    public static void moreDataInfo() {
        trackEvent("More", "Choosing Data Protection Regulations", null);
    }

    //Navigation Tracking
    public static void navigationHome() {
        // The category is the screen most recently passed to trackScreen, so the same tap is
        // grouped differently depending on where the user was.
        trackEvent(screenName, "Choosing Homescreen", null);
    }

    public static void navigationSpion() {
        trackEvent(screenName, "Choosing BikeSpion", null);
    }

    public static void navigationFavorites() {
        trackEvent(screenName, "Choosing Favorites", null);
    }

    public static void navigationSearch() {
        trackEvent(screenName, "Choosing Search", null);
    }

    public static void navigationProfile() {
        trackEvent(screenName, "Choosing Profile", null);
    }

    //Navigation Panel Tracking
    public static void homeScroll() {
        // Home-screen events use the fixed category "Navigation HomeScreen".
        trackEvent("Navigation HomeScreen", "Scrolling Suggestions", null);
    }

    public static void homeRefresh() {
        trackEvent("Navigation HomeScreen", "Refresh Suggestions", null);
        // A home refresh is sent to IOL under category "MainScreen" with value "Refresh".
        trackIOL(IOLEventType.ViewRefreshed, "MainScreen", "Refresh");
    }

    public static void homeSelect(String _item) {
        trackEvent("Navigation HomeScreen", "Choosing Suggestion", null);
    }

    public static void homeSearchEnter() {
        trackEvent("Navigation HomeScreen", "Choosing Search", null);
    }

    public static void homeSearchSubmit() {
        trackEvent("Navigation HomeScreen", "Submit Search", null);
    }

    public static void homeNewListing() {
        trackEvent("Navigation HomeScreen", "Choosing Add Listing", null);
    }

    public static void pickerItem(String s, String data) {
        // The caller supplies the category, so picker selections are grouped under whatever screen
        // or section string is passed in, with the picked data as the label.
        trackEvent(s, "Choosing from multiple items", data);
    }

    public static void homeAllCollection() {
        // This and several home, dealer and detail-text wrappers below use the two-argument
        // overload, so they carry no label and a send failure is only printed.
        trackEvent("Navigation HomeScreen", "Chooses open Collections All");
    }

    public static void openRedactorFromHome(String data) {
        // Redactor and collection events pass the selected item as the label, under the category
        // of the screen where the selection happened.
        trackEvent("Navigation HomeScreen", "Choosing Redactor", data);
    }

    public static void openRedactorProfile(String data) {
        trackEvent("Redactor", "Choose profile", data);
    }

    public static void openCollection(String data) {
        trackEvent("Redactor", "Choose collection", data);
    }

    public static void openCollectionFromAll(String data) {
        trackEvent("Collection All", "Choose collection", data);
    }

    public static void detailTextScroll() {
        trackEvent("Detail Bike", "Scrolling BikeDetail Text");
    }

    public static void homeCuriousBikeScroll() {
        trackEvent("Navigation HomeScreen", "Scrolling Curious Bikes");
    }

    public static void homeDealersScroll() {
        trackEvent("Navigation HomeScreen", "Scrolling Dealers");
    }

    public static void openDealerDetail(String data) {
        // Dealer events use the fixed category "Dealer"; the opened dealer or website is sent as
        // the label.
        trackEvent("Dealer", "Chooses open Dealer", data);
    }

    public static void openDealerWebSite(String data) {
        trackEvent("Dealer", "Chooses open Dealer Website", data);
    }

    public static void openDealerAll() {
        trackEvent("Dealer", "Chooses open Dealer All");
    }

    public static void dealerSearch() {
        trackEvent("Dealer", "Choosing Search");
    }

    public static void dealerSearchSelectItem() {
        trackEvent("Dealer", "Choosing Item from Search");
    }

    public static void homeRedactorsScroll() {
        trackEvent("Navigation HomeScreen", "Scrolling Redactors");
    }

    public static void homeTrendScroll() {
        trackEvent("Navigation HomeScreen", "Scrolling Trends");
    }

    public static void detailOpenProduct(String productTitle) {
        // The action string ends with a space, and the tracker receives it exactly as written
        // here.
        trackEvent(detailSectionCategory(), "Chooses Product Ad ", productTitle);
    }

    public static void homeCreateSpion() {
        trackEvent("Navigation HomeScreen", "Chooses New Spion");
    }

    public static void homeOpenSpion() {
        trackEvent("Navigation HomeScreen", "Chooses Spion");
    }

    public static void homeSpionBikesAll() {
        trackEvent("Navigation HomeScreen", "Chooses SpionBike All");
    }

    public static void homeLastVisitedAll() {
        trackEvent("Navigation HomeScreen", "Chooses Last Visited All");
    }

    public static void detailObjectionableInserat(String key) {
        trackEvent(detailSectionCategory(), "Chooses Objectionable Inserat", key);
    }

    public static void homeCuriousAddFavoriteItem(String s) {
        // Favourite toggles from the home-screen sections still take the tab-based category; the
        // suffix in the action names the section, and the listing is the label.
        trackEvent(detailSectionCategory(), "Adding Bike to Favorites - Curious", s);
    }

    public static void homeCuriousRemoveFavoriteItem(String s) {
        trackEvent(detailSectionCategory(), "Deleting Bike from Favorites - Curious", s);
    }

    public static void homeLastVisitedAddFavoriteItem(String s) {
        trackEvent(detailSectionCategory(), "Adding Bike to Favorites - Last Visited Bikes", s);
    }

    public static void homeLastVisitedRemoveFavoriteItem(String s) {
        trackEvent(detailSectionCategory(), "Deleting Bike from Favorites - Last Visited Bikes", s);
    }

    public static void homeSpionBikesAddFavoriteItem(String s) {
        trackEvent(detailSectionCategory(), "Adding Bike to Favorites - Spion Bikes", s);
    }

    public static void homeSpionBikesRemoveFavoriteItem(String s) {
        trackEvent(detailSectionCategory(), "Deleting Bike from Favorites - Spion Bikes", s);
    }

    public static void favoriteRemoveFavoriteItem(String s) {
        trackEvent(detailSectionCategory(), "Deleting Bike from Favorites - Favorite", s);
    }

    public static void editDeleteFromLocal(String s) {
        // The category here is "Edit my bike" with a lower-case "b", while editCategory and the
        // my-listings wrappers use "Edit my Bike"; the tracker receives the string exactly as
        // written.
        trackEvent("Edit my bike", "Deleting Bike from Local Storage", s);
    }

    public static void editSaveToLocal(String key) {
        trackEvent("Edit my bike", "Saving Bike to Local Storage", key);
    }

    public static void redactorShowMore(String key) {
        trackEvent("Redactor", "Show More", key);
    }

    public static void redactorScroll(String key) {
        // Despite the action text, these events go under the "Redactor" category with the key as
        // the label.
        trackEvent("Redactor", "Scrolling Dealer Detail", key);
    }

    public static void detailSimiliarAddFavoriteItem(String s) {
        trackEvent(detailSectionCategory(), "Adding Bike to Favorites - Similar Bike", s);
    }

    public static void detailSimiliarRemoveFavoriteItem(String s) {
        // Favourite changes from the similar-bike list use the tab-based category and pass the
        // listing as the label.
        trackEvent(detailSectionCategory(), "Deleting Bike to Favorites - Similar Bike", s);
    }

    public static void homeTrendTagSelect(String s) {
        // The chosen tag text is sent as the label under the home-screen category.
        trackEvent("Navigation HomeScreen", "Choosing Trend Tag", s);
    }

    public static void homeBrandTagSelect(String s) {
        trackEvent("Navigation HomeScreen", "Choosing Brand Tag", s);
    }

    public static void homeCuriousBikeSelect(int i) {
        // The position is turned into a decimal string label, so the item at index 3 is sent as
        // "3".
        trackEvent("Navigation HomeScreen", "Choosing Curious Bike", i + "");
    }

    public static void favoriteBikeSelect(int i) {
        // Same int-to-label conversion, but the category follows the selected tab rather than the
        // home screen.
        trackEvent(detailSectionCategory(), "Choosing Favorite Bike", i + "");
    }

    public static void homeSpionBikeSelect(int i) {
        trackEvent("Navigation HomeScreen", "Choosing Spion Bike", i + "");
    }

    public static void homeLastSeenBikeSelect(int i) {
        trackEvent("Navigation HomeScreen", "Choosing Last Seen Bike", i + "");
    }

    public static void bikeSpionBikeSelect(int i) {
        trackEvent(detailSectionCategory(), "Choosing Bike Spion Bike", i + "");
    }

    public static void bikeSpionOpenAll(int position) {
        // Sends the tapped position as a string label under the tab-based category, so position 0
        // is sent as "0".
        trackEvent(detailSectionCategory(), "Choose Bike Spion All", position + "");
    }

    public static void detailScrollGallery(String s) {
        // The gallery position or item text is passed through unchanged as the label under the
        // tab-based category.
        trackEvent(detailSectionCategory(), "Scrolls Detail Gallery", s);
    }
}
