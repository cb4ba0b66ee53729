/*
 * Tests push handling end to end. A JSON payload in an intent starts NotificationExtender, which
 * posts a system notification and stores the message under Notification/<notificationID>. The list
 * screen opened from the toolbar shows stored entries. Tapping a notification replays its saved
 * intent through the same service, which starts MainActivity on the screen named by click_action.
 * The helpers build the payload, start the service, and read what NotificationManager has posted.
 */
package in.cynezo.sharvani;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import in.cynezo.sharvani.Activities.GalleryActivity;
import in.cynezo.sharvani.Activities.MainActivity;
import in.cynezo.sharvani.Activities.NotificationActivity;
import in.cynezo.sharvani.Fragments.HomeFragment;
import in.cynezo.sharvani.Services.NotificationExtender;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends AppTestBase {

    private static List<Notification> posted() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads every notification posted so far from Robolectric's shadow of NotificationManager.
        return shadowOf(manager).getAllNotifications();
    }

    private static void push(String id, String title, String clickAction) {
        // The payload is built by concatenation, so id, title and clickAction must not contain
        // quotes or backslashes.
        deliver(new Intent().putExtra("json_payload", "{\"notificationID\":\"" + id + "\",\"title\":\"" + title
                + "\",\"body\":\"New photos\",\"bigPicture\":\"http://127.0.0.1:9/g.png\",\"additionalData\":{\"click_action\":\"" + clickAction + "\"}}"));
    }

    private static void deliver(Intent intent) {
        // Creates the service and delivers the intent once with startCommand (flags 0, start id
        // 1).
        Robolectric.buildService(NotificationExtender.class, intent).create().startCommand(0, 1);
        idle();
    }

    @Test
    public void pushIsShownAndStoredOnceUnderItsId() {
        push("p1", "Gallery updated", "Gallery");
        assertEquals(1, posted().size());
        assertEquals("Gallery updated", shadowOf(posted().get(0)).getContentTitle());
        assertEquals(0xFF3F51B5, posted().get(0).color);
        Map<?, ?> stored = (Map<?, ?>) db("Notification/p1");
        assertEquals("Gallery updated", stored.get("title"));
        assertEquals("New photos", stored.get("body"));
        assertEquals("http://127.0.0.1:9/g.png", stored.get("image"));
        assertEquals("Gallery", stored.get("click_action"));
        // A second push with an id already stored leaves the stored title as it was.
        push("p1", "Changed", "Gallery");
        assertEquals("Gallery updated", db("Notification/p1/title"));
    }

    @Test
    public void notificationsActionListsStoredNotifications() {
        launch();
        shadowOf(activity).clickMenuItem(R.id.notification_action_id);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(NotificationActivity.class.getName(), started.getComponent().getClassName());
        // Robolectric only records the started intent, so the test builds NotificationActivity
        // from that intent itself.
        NotificationActivity list = Robolectric.buildActivity(NotificationActivity.class, started).setup().get();
        idle();
        View recycler = list.findViewById(R.id.notify_recycle);
        // The "Water off" entry is listed before any push in this test, so it comes from stored
        // data.
        assertTrue(texts(recycler), texts(recycler).contains("Water off\nNo water on Sunday\n10:00"));
        assertEquals(View.VISIBLE, list.findViewById(R.id.image_view).getVisibility());

        // A push with no picture and no additional data is stored too, and the list shows each entry once.
        deliver(new Intent().putExtra("json_payload", "{\"notificationID\":\"p9\",\"title\":\"Rent due\",\"body\":\"Pay by Friday\"}"));
        recycler = list.findViewById(R.id.notify_recycle);
        // The new entry appears without reopening the screen. Its last text is empty, where the
        // first entry shows 10:00.
        assertEquals("Water off\nNo water on Sunday\n10:00\nRent due\nPay by Friday\n\n", texts(recycler));
        RecyclerView.Adapter adapter = ((RecyclerView) recycler).getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder((RecyclerView) recycler, 0);
        adapter.bindViewHolder(holder, 0);
        adapter.bindViewHolder(holder, 1);
        // One holder is bound to row 0 and then reused for row 1, so the GONE image proves binding
        // resets the visibility a previous row set.
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.image_view).getVisibility());
    }

    private MainActivity openTapped() {
        // Replays the last notification's tap: its saved intent goes back through the service, and
        // the activity it starts is built fresh and replaces the test's activity.
        deliver(shadowOf(posted().get(posted().size() - 1).contentIntent).getSavedIntent());
        activity = Robolectric.buildActivity(MainActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        idle();
        return activity;
    }

    @Test
    public void tappedPushOpensTheScreenItNamesOrHome() {
        launch();
        push("p2", "Gallery updated", "Gallery");
        openTapped();
        assertTrue(visible() instanceof GalleryActivity);
        push("p3", "Hello", "Nowhere");
        openTapped();
        // An unknown click_action falls back to HomeFragment.
        assertTrue(visible() instanceof HomeFragment);
    }
}
