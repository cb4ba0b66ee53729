/*
 * OneSignal open handler for tapped notifications. When the payload's additional data has a
 * click_action value, it starts MainActivity with that value as an intent extra, using the context
 * kept from construction.
 */
package in.cynezo.sharvani.Services;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import in.cynezo.sharvani.Activities.MainActivity;

import org.json.JSONObject;

public class NotificationOpenedExtender implements OneSignal.NotificationOpenedHandler{
    Context context;
    public NotificationOpenedExtender(Context context){
        this.context=context;
    }
    @Override
    public void notificationOpened(OSNotificationOpenResult openResult) {
        JSONObject data=openResult.notification.payload.additionalData;
        Log.e("OneSignalHandler",openResult.notification.payload.toJSONObject().toString());
        try{
            // If additionalData is null, this call throws and the catch only logs the error, so no
            // activity is started.
            if(data.has("click_action")){
                String click_action=data.getString("click_action");
                Intent launchIntent=new Intent(context, MainActivity.class);
                launchIntent.putExtra("click_action",click_action);
                context.startActivity(launchIntent);
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
}
