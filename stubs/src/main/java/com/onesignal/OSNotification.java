/*
 * Plain stand-in for com.onesignal.OSNotification: one push as shown.
 */
package com.onesignal;

public class OSNotification {

    public OSNotificationPayload payload;

    OSNotification(OSNotificationPayload payload) {
        this.payload = payload;
    }
}
