/*
 * Tests push handling and the static link pages. The messaging services run directly under
 * Robolectric, and their notifications are read through the shadow NotificationManager. The More,
 * social and app-info screens are clicked by visible label and checked by the intent they start
 * next. assertView reads the next started ACTION_VIEW intent, and opened reads the intent saved in
 * the first notification's PendingIntent. Every test begins with Host.newProcess.
 */
package com.pelmeren.marketplace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.firebase.messaging.RemoteMessage;
import com.pelmeren.marketplace.support.BottomSheetLoginFragment;
import com.pelmeren.marketplace.support.BottomSheetReviewFragment;
import com.pelmeren.marketplace.support.MyFirebaseMessagingService;
import com.pelmeren.marketplace.support.MyGcmListenerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Push messages, the More tab, the web viewers, the social and app-info pages. */
@RunWith(RobolectricTestRunner.class)
public class MoreAndPushTest {

    @Test
    public void tokenIsKeptAndAFavoriteMessageOpensTheBike() {
        Host.newProcess();
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        MyFirebaseMessagingService fcm = Robolectric.setupService(MyFirebaseMessagingService.class);
        // A new token must be stored at once in the default shared preferences under gcm_token.
        fcm.onNewToken("fcm-token-1");
        assertEquals("fcm-token-1", PreferenceManager.getDefaultSharedPreferences(app).getString("gcm_token", null));

        // A message without a type must show no notification at all.
        fcm.onMessageReceived(new RemoteMessage.Builder("sender").addData("msg", "no type").build());
        assertEquals(0, shadowOf(manager).size());
        // A Favorite message carries the bike id in data1 and its text in msg.
        fcm.onMessageReceived(new RemoteMessage.Builder("sender").addData("msg", "Price dropped")
                .addData("type", "Favorite").addData("data1", "3").build());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // The notification must use the app's own channel and show msg as its text.
        assertEquals(App.NTF_CHANNEL_ID, notification.getChannelId());
        assertEquals("Price dropped", shadowOf(notification).getContentText());
        // Launching the detail with the notification's saved intent must show the bike named by
        // data1.
        BikeDetailActivity detail = Host.launch(BikeDetailActivity.class, shadowOf(notification.contentIntent).getSavedIntent());
        assertTrue(Host.texts(detail.getWindow().getDecorView()).contains("Tarvos Klinge 890"));
        // a later message's notification opens its own bike, not the earlier one's
        manager.cancelAll();
        // A Favorite message without msg must still notify. The bike id travels as the
        // got_notification extra.
        fcm.onMessageReceived(new RemoteMessage.Builder("sender").addData("type", "Favorite").addData("data1", "5").build());
        assertEquals("5", opened(manager).getStringExtra("got_notification"));

        // The intent-based service receives the same fields as extras. Both ids must come through,
        // so a first notification's intent cannot be reused for the second.
        for (String bike : new String[] {"7", "8"}) {
            // Clearing before each message keeps the new notification at index 0 for opened.
            manager.cancelAll();
            Robolectric.buildService(MyGcmListenerService.class, new Intent(app, MyGcmListenerService.class)
                    .putExtra("type", "Favorite").putExtra("data1", bike)).create().startCommand(0, 1);
            assertEquals(bike, opened(manager).getStringExtra("got_notification"));
        }

        manager.cancelAll();
        Intent gcm = new Intent(app, MyGcmListenerService.class).putExtra("type", "BikeSpion").putExtra("msg", "New hits");
        Robolectric.buildService(MyGcmListenerService.class, gcm).create().startCommand(0, 1);
        // A BikeSpion message opens the search tab instead of a bike.
        Intent search = opened(manager);
        assertEquals(NewSearchActivity.class.getName(), search.getComponent().getClassName());
    }

    /** What the one notification shown opens. */
    private static Intent opened(NotificationManager manager) {
        // Only index 0 is read, which is why callers cancel all notifications before each message.
        return shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent();
    }

    @Test
    public void moreTabRowsSendTheirIntents() {
        Host.newProcess();
        MoreActivity more = Host.launch(MoreActivity.class);
        View screen = more.getWindow().getDecorView();
        // Each pair holds the row's label string and the URL string it must open.
        int[][] rows = {{R.string.more_mehr_youtube, R.string.url_youtube}, {R.string.more_mehr_instagram, R.string.url_instagram},
                {R.string.more_mehr_facebook, R.string.url_facebook}, {R.string.appinfo_impressum_label, R.string.url_impressum_at},
                {R.string.more_kontakt, R.string.url_contact_at}, {R.string.more_dataprocetion, R.string.url_datenschutz_at}};
        for (int[] row : rows) {
            // getNextStartedActivity consumes the intent, so every row is checked against only its
            // own.
            Host.click(screen, more.getString(row[0]));
            assertView(more, row[1]);
        }

        Host.click(screen, more.getString(R.string.more_mein_account));
        // The account row starts no activity for a signed-out user and shows the login sheet
        // instead.
        assertNull(shadowOf(more).getNextStartedActivity());
        assertTrue(sheet(more, BottomSheetLoginFragment.class).getDialog().isShowing());

        Host.click(screen, more.getString(R.string.label_rate_app));
        View review = sheet(more, BottomSheetReviewFragment.class).getDialog().getWindow().getDecorView();
        // The positive answer must open the rating page, and the negative answer a mail to
        // review_email.
        Host.click(review, more.getString(R.string.label_review_positive));
        assertView(more, R.string.url_rating);
        Host.click(review, more.getString(R.string.label_review_negative));
        Intent mail = shadowOf(more).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + more.getString(R.string.review_email), mail.getDataString());
    }

    @Test
    public void webViewersLoadTheGivenPage() {
        Host.newProcess();
        Context app = RuntimeEnvironment.getApplication();
        // The upgrade page lives on the stub server's port, and the URL must be loaded unchanged.
        String upgrade = "http://127.0.0.1:" + Host.server.port() + "/marketplace-app/v2/bike/3/premium";
        WebViewActivity page = Host.launch(WebViewActivity.class, new Intent(app, WebViewActivity.class).putExtra("url", upgrade));
        assertEquals(upgrade, shadowOf(page.webView).getLastLoadedUrl());
        // A videoURL extra makes the viewer load HTML data instead of a URL, with the v parameter
        // of the link as the videoId.
        WebViewActivity video = Host.launch(WebViewActivity.class,
                new Intent(app, WebViewActivity.class).putExtra("videoURL", "https://video.example/watch?v=clip42"));
        assertTrue(shadowOf(video.webView).getLastLoadData().data.contains("videoId: 'clip42'"));

        String impressum = app.getString(R.string.url_impressum_ch);
        // The impressum viewer receives the URL, a title and the string id. It must load the URL
        // and show the title.
        WebActivity legal = Host.launch(WebActivity.class, new Intent(app, WebActivity.class)
                .putExtra("url", impressum).putExtra("title", "Impressum").putExtra("urlid", R.string.url_impressum_ch));
        assertEquals(impressum, shadowOf(legal.webView).getLastLoadedUrl());
        assertTrue(Host.texts(legal.getWindow().getDecorView()).contains("Impressum"));
    }

    @Test
    public void socialAndAppInfoPagesSendTheirIntents() {
        Host.newProcess();
        BeiActivity social = Host.launch(BeiActivity.class);
        // The social page uses its own labels for some networks, each paired with the URL it must
        // open.
        int[][] buttons = {{R.string.more_mehr_facebook, R.string.url_facebook}, {R.string.label_social_circle, R.string.url_gplus},
                {R.string.label_social_news, R.string.url_twitter}, {R.string.label_social_pinboard, R.string.url_pinterest},
                {R.string.more_mehr_youtube, R.string.url_youtube}, {R.string.more_mehr_instagram, R.string.url_instagram}};
        for (int[] button : buttons) {
            Host.click(social.getWindow().getDecorView(), social.getString(button[0]));
            assertView(social, button[1]);
        }

        AppInfosActivity infos = Host.launch(AppInfosActivity.class);
        // The version line shows the app's version as text.
        assertEquals("Version 3.3.7", infos.versiontext.getText().toString());
        Host.click(infos.getWindow().getDecorView(), infos.getString(R.string.label_rate_app));
        assertView(infos, R.string.url_rating);
    }

    private static void assertView(Activity activity, int url) {
        // When nothing was started the intent is null, which fails the test.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(activity.getString(url), intent.getDataString());
    }

    private static <T extends Fragment> T sheet(MoreActivity more, Class<T> type) {
        // Returns the first fragment of the type and fails when the screen shows none.
        for (Fragment f : more.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }
}
