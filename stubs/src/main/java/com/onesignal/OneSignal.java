/*
 * Plain stand-in for OneSignal (com.onesignal; the served 3.x needs a firebase-messaging that is
 * not served, and the push service cannot be had): it keeps the opened handler, and
 * NotificationExtenderService delivers pushes and taps.
 */
package com.onesignal;

import android.content.Context;

public class OneSignal {

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    static NotificationOpenedHandler openedHandler;

    /** Tags target pushes on the push service, which is not rebuilt. */
    public static void sendTag(String key, String value) {
    }

    public static Builder startInit(Context context) {
        return new Builder();
    }

    public static class Builder {
        private NotificationOpenedHandler handler;

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            this.handler = handler;
            return this;
        }

        public void init() {
            openedHandler = handler;
        }
    }
}
