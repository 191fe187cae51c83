/*
 * Robolectric tests that drive the account screens against the stub server reached through Host.
 * Each test begins with Host.newProcess, acts on real activities, dialogs and fields, and calls
 * Host.settle before it checks anything. The checks cover both the client state (Api.isSigned,
 * Api.userid, the default preferences) and the server's Store. Hand-offs between screens are
 * followed with Host.next. Results from child screens are delivered by hand with receiveResult,
 * because Robolectric does not route activity results on its own.
 */
package com.pelmeren.marketplace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import com.facebook.login.DefaultAudience;
import com.facebook.login.LoginBehavior;
import com.pelmeren.marketplace.api.Api;
import com.pelmeren.marketplace.support.BottomSheetLoginFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import stubserver.Store;

/** Signing in, registering and out; the account settings; the push-notification switches. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * A wrong password must leave the sheet open with the server's error and no session. The right
     * password then hides More's login button.
     */
    @Test
    public void signInFromTheSheetSurvivesARestartAndSignsOut() {
        Host.newProcess();
        MoreActivity more = Host.launch(MoreActivity.class);
        Dialog sheet = loginSheet(more);
        type(sheet, R.id.login_sheet_email, "test.user@mail.example");
        type(sheet, R.id.login_sheet_password, "test1234x");
        sheet.findViewById(R.id.login_sheet_loginbtn).performClick();
        Host.settle();
        assertTrue(alertMessage(), alertMessage().contains("Benutzername oder Passwort ungültig"));
        assertFalse(Api.isSigned);

        type(sheet, R.id.login_sheet_password, "test1234");
        sheet.findViewById(R.id.login_sheet_loginbtn).performClick();
        Host.settle();
        assertEquals(View.GONE, more.loginButton.getVisibility());

        // the server ends the session; after a restart she signs in again, and that session is kept
        Host.server.store.sessions.clear();
        Host.restart();
        more = Host.launch(MoreActivity.class);
        sheet = loginSheet(more);
        type(sheet, R.id.login_sheet_email, "test.user@mail.example");
        type(sheet, R.id.login_sheet_password, "test1234");
        sheet.findViewById(R.id.login_sheet_loginbtn).performClick();
        Host.settle();

        // A second restart with the session left intact must still reach settings from the account
        // entry, showing the stored first name, so the newer session was kept.
        Host.restart();
        more = Host.launch(MoreActivity.class);
        Host.click(more.getWindow().getDecorView(), more.getString(R.string.more_mein_account));
        SettingsActivity settings = Host.next(more, SettingsActivity.class);
        assertEquals("Anna", settings.firstnameField.getText().toString());

        // In the logout confirmation, the negative button is the one that logs out.
        Host.click(settings.getWindow().getDecorView(), settings.getString(R.string.label_logout));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.settle();
        assertFalse(Api.isSigned);
        // The user id is expected to be stored as 0 and not removed, because a missing key would
        // read as the default -1. The cookie set must also be present, because a missing set would
        // return null here.
        assertEquals(0, prefs().getInt("userid", -1));
        assertTrue(prefs().getStringSet("api_cookies", null).isEmpty());
        // After logout, settings opens More, which again shows the login button.
        more = Host.next(settings, MoreActivity.class);
        assertEquals(View.VISIBLE, more.loginButton.getVisibility());
    }

    /**
     * Registration fills in the email and the password twice and accepts the terms. Submitting
     * shows a dialog whose positive button sends the request.
     */
    @Test
    public void registeringThenSigningInWithTheNewAccount() {
        Host.newProcess();
        MoreActivity more = Host.launch(MoreActivity.class);
        Dialog sheet = loginSheet(more);
        sheet.findViewById(R.id.login_sheet_registerbtn).performClick();
        RegistrationActivity registration = Host.next(more, RegistrationActivity.class);
        registration.text1.setText("new.rider@mail.example");
        registration.text2.setText("ride-on");
        registration.text3.setText("ride-on");
        registration.termsSwitch.setChecked(true);
        Host.click(registration.getWindow().getDecorView(), registration.getString(R.string.registration_submit));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
        assertTrue(registration.isFinishing());
        // The registration result goes back to More by hand. The sheet then already holds the new
        // email, so only the password is typed.
        shadowOf(more).receiveResult(registration.getIntent(), shadowOf(registration).getResultCode(), shadowOf(registration).getResultIntent());

        assertEquals("new.rider@mail.example", ((EditText) sheet.findViewById(R.id.login_sheet_email)).getText().toString());
        type(sheet, R.id.login_sheet_password, "ride-on");
        sheet.findViewById(R.id.login_sheet_loginbtn).performClick();
        Host.settle();
        assertTrue(Api.isSigned);
        // The user id set by sign-in must name the stub user who holds the registered email.
        assertEquals("new.rider@mail.example", Host.server.store.user(Api.userid).Profile.Email);
    }

    @Test
    public void facebookRegistersThenSignsInOnBothApis() throws Exception {
        Host.newProcess();
        MoreActivity more = Host.launch(MoreActivity.class);
        loginSheet(more).findViewById(R.id.login_sheet_registerbtn).performClick();
        RegistrationActivity registration = Host.next(more, RegistrationActivity.class);
        registration.doFBRegister(null);
        // facebookAnswers plays the Facebook login screen's reply for the token, and registration
        // must finish right after it.
        facebookAnswers(registration, "fb-token-1");
        assertTrue(registration.isFinishing());
        shadowOf(more).receiveResult(registration.getIntent(), shadowOf(registration).getResultCode(), shadowOf(registration).getResultIntent());
        Host.settle();
        // The stub maps each Facebook token to the user it created or linked. Both the api and the
        // support Api classes must hold that same id.
        int newUser = Host.server.store.facebook.get("fb-token-1");
        assertEquals(newUser, Api.userid);
        assertEquals(newUser, com.pelmeren.marketplace.support.Api.userid);

        // a token linked to Max's account signs him in on both APIs through the sheet's social sign-in
        Host.newProcess();
        // Linking the token to user 2 in the stub makes the same Facebook reply sign in an
        // existing account instead of creating one.
        Host.server.store.facebook.put("fb-token-1", 2);
        more = Host.launch(MoreActivity.class);
        loginSheet(more).findViewById(R.id.login_sheet_socialbtn).performClick();
        LoginActivity login = Host.next(more, LoginActivity.class);
        login.doFBLogin(null);
        facebookAnswers(login, "fb-token-1");
        shadowOf(more).receiveResult(login.getIntent(), shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        Host.settle();
        assertEquals(View.GONE, more.loginButton.getVisibility());
        assertEquals(2, Api.userid);
        FavoritesActivity favorites = Host.launch(FavoritesActivity.class);
        // The favorites screen must list the title of user 2's first favorite, so the session
        // carries through to data requests and not only to sign-in.
        assertTrue(Host.texts(favorites.getWindow().getDecorView()).contains(Host.server.store.listing(Host.server.store.user(2).Favorites.get(0)).Title));
    }

    /**
     * The result makes two hops, each delivered by hand: registration returns to the social
     * sign-in screen, which then finishes and returns its own result to More.
     */
    @Test
    public void facebookRegistrationFromTheSignInScreenSignsIn() throws Exception {
        Host.newProcess();
        MoreActivity more = Host.launch(MoreActivity.class);
        loginSheet(more).findViewById(R.id.login_sheet_socialbtn).performClick();
        LoginActivity login = Host.next(more, LoginActivity.class);
        login.openRegistration(null);
        RegistrationActivity registration = Host.next(login, RegistrationActivity.class);
        registration.doFBRegister(null);
        facebookAnswers(registration, "fb-token-2");
        shadowOf(login).receiveResult(registration.getIntent(), shadowOf(registration).getResultCode(), shadowOf(registration).getResultIntent());
        Host.settle();
        assertTrue(login.isFinishing());
        shadowOf(more).receiveResult(login.getIntent(), shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        Host.settle();
        assertEquals(View.GONE, more.loginButton.getVisibility());
        assertEquals((int) Host.server.store.facebook.get("fb-token-2"), Api.userid);
    }

    /**
     * Only the support Api's user is checked here: the sign-in completes from the session cookie
     * left behind by the web flow, and the result intent holds only the callback URL.
     */
    @Test
    public void appleSignInTakesTheUserFromTheSession() throws Exception {
        Host.newProcess();
        ProfileActivity profile = Host.launch(ProfileActivity.class);
        profile.doLogin(null);
        Host.settle();
        // The profile's first fragment is taken as the login sheet, which relies on it being the
        // only fragment attached.
        Dialog sheet = ((BottomSheetLoginFragment<?>) profile.getSupportFragmentManager().getFragments().get(0)).getDialog();
        sheet.findViewById(R.id.login_sheet_webbtn).performClick();
        // The web button only starts the Apple sign-in screen. The test then plays that screen's
        // part by planting the cookie and returning RESULT_OK with the callback URL.
        Intent apple = shadowOf(profile).getNextStartedActivity();
        assertEquals(AppleSignInActivity.class.getName(), apple.getComponent().getClassName());
        // Apple's page and the server's callback leave Lea's session cookie in the web view
        Host.server.store.sessions.put("apple-session", 3);
        android.webkit.CookieManager.getInstance().setCookie(Api.COOKIE_URL, "ss-id=apple-session");
        // updateCookies runs before the result is delivered, so the cookie set on the platform
        // CookieManager is in place when the profile handles the callback.
        Api.updateCookies();
        shadowOf(profile).receiveResult(apple, Activity.RESULT_OK, new Intent().setData(Uri.parse(Api.COOKIE_URL + "auth/apple")));
        Host.settle();
        assertEquals(3, com.pelmeren.marketplace.support.Api.userid);
        assertEquals("Lea Meier", profile.username.getText().toString());
        assertEquals(View.VISIBLE, profile.username.getVisibility());
    }

    @Test
    public void settingsAreSavedAndReadBackFromTheServer() {
        Host.newProcess();
        Host.signIn("max.huber@mail.example", "moto2024");
        SettingsActivity settings = Host.launch(SettingsActivity.class);
        // The postcode field's adapter must already hold more than one entry, so its suggestions
        // have loaded before any field is edited.
        assertTrue(settings.zipField.getAdapter().getCount() > 1);
        settings.firstnameField.setText("Maximilian");
        settings.phoneField.setText("+49 89 123456");
        settings.zipField.setText("10115");
        settings.cityField.setText("Berlin");
        // Tapping the shown region text opens the region picker. Choosing Berlin and Done returns
        // the choice, which is then delivered by hand.
        Host.click(settings.getWindow().getDecorView(), "Bayern");
        SearchSelectorActivity picker = Host.next(settings, SearchSelectorActivity.class);
        Host.click(picker.getWindow().getDecorView(), "Berlin");
        Host.click(picker.getWindow().getDecorView(), picker.getString(R.string.label_done));
        shadowOf(settings).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Save sends the profile and the switch click is a separate change; settle lets both reach
        // the stub before the checks run.
        Host.click(settings.getWindow().getDecorView(), settings.getString(R.string.label_profile_save));
        settings.switch1.performClick();
        Host.settle();

        Store.User max = Host.server.store.userByEmail("max.huber@mail.example");
        assertEquals("Maximilian", max.Profile.FirstName);
        assertEquals(Integer.valueOf(12), max.Profile.AddressRegionId);
        assertFalse(max.SpionNotifications);
        // A fresh settings screen reloads from the server, so these checks prove the values were
        // saved and not just kept on screen.
        SettingsActivity again = Host.launch(SettingsActivity.class);
        assertEquals("+49 89 123456", again.phoneField.getText().toString());
        assertEquals("Berlin", again.regionField.getText().toString());
        assertFalse(again.switch1.isChecked());
    }

    /**
     * After a restart, the push screen must show the signed-in user's switches as the server
     * stores them (first on, second off), and toggling the second must update that same user.
     */
    @Test
    public void pushSwitchesAfterARestartChangeTheSignedInUser() {
        Host.newProcess();
        Host.signIn("max.huber@mail.example", "moto2024");
        Host.restart();
        MoreActivity more = Host.launch(MoreActivity.class);
        Host.click(more.getWindow().getDecorView(), more.getString(R.string.more_mein_push_notifications));
        PushNotificationActivity push = Host.next(more, PushNotificationActivity.class);
        assertTrue(push.switch1.isChecked());
        assertFalse(push.switch2.isChecked());
        push.switch2.performClick();
        Host.settle();
        assertTrue(Host.server.store.userByEmail("max.huber@mail.example").FavoriteNotifications);
    }

    @Test
    public void changingThePasswordNeedsTheSameNewPasswordTwice() {
        Host.newProcess();
        Host.signIn("test.user@mail.example", "test1234");
        SettingsActivity settings = Host.launch(SettingsActivity.class);
        Host.click(settings.getWindow().getDecorView(), settings.getString(R.string.label_change_password));
        PasswordActivity password = Host.next(settings, PasswordActivity.class);
        password.text1.setText("test1234");
        password.text2.setText("ganz-neu");
        password.text3.setText("ganz-neu!");
        // A repeat that differs from the new password must produce the mismatch alert and leave
        // the stored password unchanged.
        Host.click(password.getWindow().getDecorView(), password.getString(R.string.password_submit));
        assertEquals(password.getString(R.string.password_mismatch_message), alertMessage());
        assertEquals("test1234", Host.server.store.userByEmail("test.user@mail.example").Password);

        password.text3.setText("ganz-neu");
        // With matching entries, the change reaches the stub and the confirmation alert shows.
        Host.click(password.getWindow().getDecorView(), password.getString(R.string.password_submit));
        assertEquals(password.getString(R.string.password_changed_message), alertMessage());
        assertEquals("ganz-neu", Host.server.store.userByEmail("test.user@mail.example").Password);
    }

    @Test
    public void deletingTheAccountRemovesTheUser() {
        Host.newProcess();
        Host.signIn("lea.meier@mail.example", "velo-3");
        SettingsActivity settings = Host.launch(SettingsActivity.class);
        // As with logout, deletion is confirmed with the negative button. The user must then be
        // gone from the stub, the client signed out, and More opened.
        Host.click(settings.getWindow().getDecorView(), settings.getString(R.string.delete_account));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.settle();
        assertNull(Host.server.store.userByEmail("lea.meier@mail.example"));
        assertFalse(Api.isSigned);
        Host.next(settings, MoreActivity.class);
    }

    /**
     * Taps More's login button and returns the dialog of the first login sheet fragment found; the
     * test fails when none is attached.
     */
    private static Dialog loginSheet(MoreActivity more) {
        more.loginButton.performClick();
        Host.settle();
        // Other fragments may be attached as well, so the sheet is found by its type and not by
        // its position.
        for (Fragment f : more.getSupportFragmentManager().getFragments()) {
            if (f instanceof BottomSheetLoginFragment) return ((BottomSheetLoginFragment) f).getDialog();
        }
        throw new AssertionError("no login sheet");
    }

    /** What Facebook's login screen hands back to the screen that opened it: signed in with the token. */
    private static void facebookAnswers(Activity screen, String token) throws Exception {
        // The activity that the screen started is taken so the result can be returned against its
        // intent.
        Intent opened = shadowOf(screen).getNextStartedActivity();
        // LoginClient.Request and Result.createTokenResult are not public, so they are reached by
        // reflection. The parameter list must match the Facebook SDK on the classpath, or
        // NoSuchMethodException is thrown.
        Constructor<?> request = Class.forName("com.facebook.login.LoginClient$Request").getDeclaredConstructor(
                LoginBehavior.class, Set.class, DefaultAudience.class, String.class, String.class, String.class);
        Method result = Class.forName("com.facebook.login.LoginClient$Result").getDeclaredMethod("createTokenResult", request.getDeclaringClass(), AccessToken.class);
        request.setAccessible(true);
        result.setAccessible(true);
        String app = FacebookSdk.getApplicationId();
        // The token grants only the email permission, the same set the request asks for.
        AccessToken accessToken = new AccessToken(token, app, "fb-user", List.of("email"), null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null);
        Object outcome = result.invoke(null, request.newInstance(LoginBehavior.NATIVE_WITH_FALLBACK, new HashSet<>(List.of("email")), DefaultAudience.FRIENDS, "rerequest", app, "auth"), accessToken);
        // The outcome travels as a Parcelable extra under the key that the SDK's login fragment
        // reads back.
        shadowOf(screen).receiveResult(opened, Activity.RESULT_OK, new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) outcome));
        Host.settle();
    }

    private static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    /**
     * Message text of the most recently shown dialog, read from the platform message view; this
     * fails if that dialog has no such view.
     */
    private static String alertMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * The app's default shared preferences, where the tests find the signed-in user id and the API
     * cookies.
     */
    private static android.content.SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }
}
