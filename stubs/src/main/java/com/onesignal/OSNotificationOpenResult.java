/*
 * Plain stand-in for com.onesignal.OSNotificationOpenResult: a tapped push.
 */
package com.onesignal;

public class OSNotificationOpenResult {

    public OSNotification notification;

    OSNotificationOpenResult(OSNotification notification) {
        this.notification = notification;
    }
}
