/*
 * Plain stand-in for com.onesignal.OSNotificationPayload: the fields of one push.
 */
package com.onesignal;

import org.json.JSONException;
import org.json.JSONObject;

public class OSNotificationPayload {

    public String notificationID;
    public String title;
    public String body;
    public String bigPicture;
    public JSONObject additionalData;
    private final JSONObject json;

    OSNotificationPayload(JSONObject json) {
        this.json = json;
        notificationID = json.optString("notificationID");
        title = json.optString("title", null);
        body = json.optString("body", null);
        bigPicture = json.optString("bigPicture", null);
        // null for a push sent without additional data
        additionalData = json.optJSONObject("additionalData");
    }

    public JSONObject toJSONObject() {
        return json;
    }
}
