/*
 * OneSignal extension service that shows each received push tinted with a fixed color. It then
 * copies the push's title, body, big picture and optional click_action into the Firebase Realtime
 * Database under Notification/<notification id>. The write is done from a value listener that
 * first checks whether that id already has data, so a repeated delivery leaves the first stored
 * copy in place.
 */
package in.cynezo.sharvani.Services;

import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.onesignal.NotificationExtenderService;
import com.onesignal.OSNotificationDisplayedResult;
import com.onesignal.OSNotificationReceivedResult;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class NotificationExtender extends NotificationExtenderService {
    /**
     * These are instance fields rather than locals, so the listener reads notificationId as it is
     * when the listener fires, not when the listener was created.
     */
    String notificationId,title,body,bigPicture,clickAction;
    @Override
    protected boolean onNotificationProcessing(OSNotificationReceivedResult receivedResult) {
        OverrideSettings overrideSettings = new OverrideSettings();
        overrideSettings.extender = new NotificationCompat.Extender() {
            @Override
            public NotificationCompat.Builder extend(NotificationCompat.Builder builder) {
                // As an unsigned hex number the string exceeds Integer.MAX_VALUE, so
                // Integer.parseInt would reject it. BigInteger.intValue keeps the low 32 bits,
                // giving the signed int ARGB value with full alpha that setColor expects.
                return builder.setColor(new BigInteger("FF3F51B5", 16).intValue());
            }
        };

        // The notification is displayed before the payload is read, so it is still shown if
        // building or writing the database copy fails.
        OSNotificationDisplayedResult displayedResult = displayNotification(overrideSettings);
        Log.d("OneSignalExample", "Notification displayed with id: " + displayedResult.androidNotificationId);
        try{

            notificationId=receivedResult.payload.notificationID;
            title=receivedResult.payload.title;
            body=receivedResult.payload.body;
            bigPicture=receivedResult.payload.bigPicture;
            JSONObject additionalData= receivedResult.payload.additionalData;
            clickAction=null;
            // click_action is optional. When it is absent, the map stores null under that key.
            if(additionalData!=null && additionalData.has("click_action")){
                clickAction=additionalData.getString("click_action");
            }
            Log.e("OneSignal",title+body+bigPicture+clickAction);
            final Map<String,String> notification=new HashMap<>();
            notification.put("title",title);
            notification.put("body",body);
            notification.put("image",bigPicture);
            notification.put("click_action",clickAction);
            final DatabaseReference databaseReference= FirebaseDatabase.getInstance().getReference().child("Notification");
            databaseReference.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // Store the notification only once, then stop listening
                    if(dataSnapshot.child(notificationId).getValue()==null){
                        databaseReference.child(notificationId).setValue(notification);
                    }
                    // Removing the listener inside its first callback makes it run once, and its
                    // own setValue cannot trigger it again.
                    databaseReference.removeEventListener(this);
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }
        catch (Exception e){
            // Any failure while reading the payload or registering the listener is only logged,
            // and the method still returns true.
            e.printStackTrace();
        }

        // Return true to stop the notification from displaying.
        return true;
    }
}
