/*
 * Plain stand-in for com.onesignal.OSNotificationDisplayedResult: the id of a shown notification.
 */
package com.onesignal;

public class OSNotificationDisplayedResult {

    public int androidNotificationId;

    OSNotificationDisplayedResult(int androidNotificationId) {
        this.androidNotificationId = androidNotificationId;
    }
}
