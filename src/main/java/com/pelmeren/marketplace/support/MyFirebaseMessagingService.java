/*
 * Handles Firebase Cloud Messaging events: it stores a changed registration token and turns data
 * messages into local notifications. onNewToken saves the token under "gcm_token" and announces
 * the change with an in-app broadcast. onMessageReceived reads msg, type, data1 and data2 from the
 * data payload and, for three known types, calls sendNotification. That method builds a
 * notification whose tap opens either the bike detail screen or the search screen, passing the
 * chosen parameter as the "got_notification" extra.
 */
package com.pelmeren.marketplace.support;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.pelmeren.marketplace.App;
import com.pelmeren.marketplace.BikeDetailActivity;
import com.pelmeren.marketplace.NewSearchActivity;
import com.pelmeren.marketplace.R;

import java.util.Map;
import java.util.Objects;
import java.util.Random;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onNewToken(String mToken) {
        super.onNewToken(mToken);

        // If the token is unchanged, the method returns early, so it neither saves nor broadcasts.
        if (Objects.equals(Api.getPref("gcm_token", ""), mToken))
            return;

        Api.savePref("gcm_token", mToken);

        // Notify listeners that the GCM token has changed
        Intent registrationComplete = new Intent("registrationComplete");
        // Only receivers registered in this app for the "registrationComplete" action get this
        // broadcast; it carries no extras.
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        Log.d("FCM", "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d("FCM", "Message data payload: " + remoteMessage.getData());

            Map<String, String> data = remoteMessage.getData();

            String msg = data.get("msg");
            String type = data.get("type");
            String data1 = data.get("data1");
            String data2 = data.get("data2");

            Log.d("gcm", "type " + type);
            Log.d("gcm", "msg " + msg);
            Log.d("gcm", "data1 " + data1);


            // Messages without a type are dropped.
            if (type == null) {
                return;
            }

            // Favorite needs data1 and passes it on; BikeSpion passes data2, which may be null;
            // Marketing passes no parameter. Any other type shows nothing.
            if (type.equals("Favorite") && data1 != null) {
                sendNotification(msg, type, data1);
            } else if (type.equals("BikeSpion")) {
                sendNotification(msg, type, data2);
            } else if (type.equals("Marketing")) {
                sendNotification(msg, type, null);
            }

        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d("FCM", "Message Notification Body: " + remoteMessage.getNotification().getBody());

        }
    }

    private void sendNotification(String msg, String type, String param) {
        Log.d("gcm", "sendNotification " + msg + " " + type);

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, App.NTF_CHANNEL_ID);
        mBuilder.setSmallIcon(R.drawable.ic_moto)
                .setContentTitle("1000PS Marktplatz App")
                .setContentText(msg)
                .setAutoCancel(true)
                .setSound(defaultSoundUri);

        Intent resultIntent;

        // A Favorite tap opens the bike detail screen. BikeSpion and Marketing open the search
        // screen, brought to the front and reusing it when it is already on top.
        if (type.equals("Favorite")) {
            resultIntent = new Intent(this, BikeDetailActivity.class);
            resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            resultIntent.putExtra("got_notification", param);
        } else {
            resultIntent = new Intent(this, NewSearchActivity.class);
            resultIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            resultIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            resultIntent.putExtra("got_notification", param);
        }

        // The id falls between 1000 and 9998, since nextInt(8999) yields 0 to 8998.
        int mNotificationId = new Random().nextInt(8999) + 1000;
        // The notification's id as request code keeps each notification's own extras.
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(this, mNotificationId, resultIntent, PendingIntent.FLAG_IMMUTABLE);

        mBuilder.setContentIntent(resultPendingIntent);

        NotificationManager mNotifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        mNotifyMgr.notify(mNotificationId, mBuilder.build());
    }

}
