/*
 * Receives GCM messages and shows them as notifications, using the same type rules and the same
 * notification building as the Firebase messaging service. Missing keys default to "" for msg and
 * type and to "0" for data1 and data2. That means no null checks are needed, and "0" marks an
 * absent id.
 */
package com.pelmeren.marketplace.support;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.gcm.GcmListenerService;
import com.pelmeren.marketplace.App;
import com.pelmeren.marketplace.BikeDetailActivity;
import com.pelmeren.marketplace.NewSearchActivity;
import com.pelmeren.marketplace.R;

import java.util.Random;

public class MyGcmListenerService extends GcmListenerService {

    private static final String TAG = "MyGcmListenerService";

    @Override
    public void onMessageReceived(String from, Bundle data) {

        String msg = data.getString("msg", "");
        String type = data.getString("type", "");
        String data1 = data.getString("data1", "0");
        String data2 = data.getString("data2", "0");

        Log.d("gcm", "type " + type);
        Log.d("gcm", "msg " + msg);
        Log.d("gcm", "data1 " + data1);

        // Favorite is skipped when data1 is missing, because the default "0" fails the check.
        // BikeSpion passes data2, which is "0" when absent.
        if (type.equals("Favorite") && !data1.equals("0")) {
            sendNotification(msg, type, data1);
        } else if (type.equals("BikeSpion")) {
            sendNotification(msg, type, data2);
        } else if (type.equals("Marketing")) {
            sendNotification(msg, type, null);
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

        // Favorite opens the bike detail screen; every other type opens the search screen.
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

        // The id falls between 1000 and 9998. It serves both as the request code and as the
        // notification id.
        int mNotificationId = new Random().nextInt(8999) + 1000;
        // The notification's id as request code keeps each notification's own extras.
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(this, mNotificationId, resultIntent, PendingIntent.FLAG_IMMUTABLE);

        mBuilder.setContentIntent(resultPendingIntent);

        NotificationManager mNotifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        mNotifyMgr.notify(mNotificationId, mBuilder.build());
    }
}
