/*
 * Plain stand-in for com.onesignal.OSNotificationReceivedResult: a received push.
 */
package com.onesignal;

public class OSNotificationReceivedResult {

    public OSNotificationPayload payload;

    OSNotificationReceivedResult(OSNotificationPayload payload) {
        this.payload = payload;
    }
}
