/*
 * Plain stand-in for com.onesignal.NotificationExtenderService. A push arrives as an intent whose
 * "json_payload" extra holds {"notificationID", "title", "body", "bigPicture", "additionalData"};
 * the subclass processes it and may display it. Tapping the shown notification sends the payload
 * back here, which hands it to OneSignal's opened handler.
 */
package com.onesignal;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class NotificationExtenderService extends Service {

    static final String OPENED = "com.onesignal.NotificationOpened";

    public static class OverrideSettings {
        public NotificationCompat.Extender extender;
        public Integer androidNotificationId;
    }

    private OSNotificationPayload payload;

    protected abstract boolean onNotificationProcessing(OSNotificationReceivedResult receivedResult);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            payload = new OSNotificationPayload(new JSONObject(intent.getStringExtra("json_payload")));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        // A tap only calls the opened handler here, whereas OneSignal by default also opens the
        // app's launcher activity.
        if (OPENED.equals(intent.getAction())) {
            if (OneSignal.openedHandler != null) {
                OneSignal.openedHandler.notificationOpened(new OSNotificationOpenResult(new OSNotification(payload)));
            }
        } else {
            onNotificationProcessing(new OSNotificationReceivedResult(payload));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    protected final OSNotificationDisplayedResult displayNotification(OverrideSettings overrideSettings) {
        int id = overrideSettings.androidNotificationId != null ? overrideSettings.androidNotificationId : payload.notificationID.hashCode();
        Intent opened = new Intent(this, getClass()).setAction(OPENED).putExtra("json_payload", payload.toJSONObject().toString());
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(getApplicationInfo().icon)
                .setContentTitle(payload.title)
                .setContentText(payload.body)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getService(this, id, opened, PendingIntent.FLAG_UPDATE_CURRENT));
        if (overrideSettings.extender != null) {
            builder = overrideSettings.extender.extend(builder);
        }
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, builder.build());
        return new OSNotificationDisplayedResult(id);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
