/*
 * Drives the content screens through the shared main activity and checks what they show, what they
 * write to the database and which intents they start. Each test first launches or signs in, then
 * opens a screen from the drawer and reads its rows back as newline-joined text. Several tests
 * write to the database while a screen is open and then read its views again, so the screens must
 * keep reacting to their nodes while shown. The chat test builds each ChatActivity from the intent
 * that the chat button started, so each build must follow its FAB click.
 */
package in.cynezo.sharvani;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;

import in.cynezo.sharvani.Activities.ChatActivity;
import in.cynezo.sharvani.Fragments.ChatUsersListFragment;
import in.cynezo.sharvani.Fragments.HomeFragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ContentTest extends AppTestBase {

    /**
     * Types into the message box and presses send, then idles so that work posted by the click
     * runs before the caller asserts.
     */
    private static void send(Activity chat, String message) {
        ((TextView) chat.findViewById(R.id.messageArea)).setText(message);
        chat.findViewById(R.id.button_send_msg).performClick();
        idle();
    }

    @Test
    public void userAndAdminChatOnTheChatScreenAndMessagesAfterLeavingItDoNotCrash() {
        signIn("RAVI01", "secret1");
        click(R.id.fab_chat);
        // getNextStartedActivity returns the intent the chat button started, so ChatActivity is
        // built with the same extras a real launch would pass; setup() runs create, start and
        // resume.
        ActivityController<ChatActivity> userChat = Robolectric.buildActivity(ChatActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        idle();
        send(userChat.get(), "Hello admin");
        // The sent message is stored under both conversation keys, one for each direction: a
        // single entry under the user-to-admin key, and the same text under the admin-to-user key.
        assertEquals(1, ((Map<?, ?>) db("user_msgs/RAVI01_Admin")).size());
        assertTrue(db("user_msgs/Admin_RAVI01").toString().contains("message=Hello admin"));
        assertTrue(texts(userChat.get().findViewById(R.id.chat_linearLayout)).contains("You:\nHello admin"));
        // The user's chat screen is torn down here, so later writes to this conversation arrive
        // with no live user screen; the final step of the test relies on this.
        userChat.pause().stop().destroy();
        activity.onBackPressed();
        idle();
        assertTrue(visible() instanceof HomeFragment);

        // Signing out and back in as the admin reuses the same main activity, so the next chat
        // button click opens the admin's flow, which lists users first.
        drawer(R.id.sign_out_option_id);
        enterSignIn("ADMIN1", "admin123");
        click(R.id.fab_chat);
        ActivityController<ChatActivity> adminChat = Robolectric.buildActivity(ChatActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        idle();
        ChatActivity admin = adminChat.get();
        // Picks the conversation by its user ID text in the user list, which shows the stored
        // message with the sender's ID as prefix.
        clickText(admin.findViewById(R.id.chat_users_root_layout_id), "RAVI01");
        assertTrue(texts(admin.findViewById(R.id.chat_linearLayout)).contains("RAVI01: \nHello admin"));
        // The reply reaches Ravi's two chat screens only after he has left them.
        send(admin, "Hi Ravi");
        // The admin's reply is stored under the user-to-admin key with user=Admin.
        assertTrue(db("user_msgs/RAVI01_Admin").toString().contains("message=Hi Ravi, user=Admin"));
        admin.onBackPressed();
        idle();
        // Back from an open conversation returns to the user list inside the same ChatActivity
        // instead of finishing it.
        assertTrue(admin.getSupportFragmentManager().findFragmentById(R.id.chat_frame_id) instanceof ChatUsersListFragment);
        Map<String, Object> message = new HashMap<>();
        message.put("message", "Are you there?");
        message.put("user", "RAVI01");
        // This write arrives after both of the user's chat screens are closed and the admin is
        // back on the list; the test passes as long as no listener left behind throws, so no
        // assertion follows it.
        dbSet("user_msgs/Admin_RAVI01/m2", message);
    }

    @Test
    public void servicesAndAboutUsShowTheirRowsShaded() {
        launch();
        drawer(R.id.services_option_id);
        LinearLayout rows = view(R.id.first_linear_layout);
        assertEquals("Food\nThree meals a day\nWifi\nFast internet\n", texts(rows));
        // Only the first row's background color is checked; it must be dark gray.
        assertEquals(Color.DKGRAY, ((ColorDrawable) rows.getChildAt(0).getBackground()).getColor());
        drawer(R.id.about_us_option_id);
        assertEquals("Our vision\nA home away from home\n", texts(view(R.id.first_linear_layout)));
    }

    @Test
    public void contactUsShowsDetailsAndOpensDialerMailMapsAndLinks() {
        launch();
        drawer(R.id.contact_option_id);
        // The caller view's parent holds every contact row, so its text lists the address, the
        // phone number with a leading space, the email, the map entry and the social links in
        // layout order.
        assertEquals("12 Main Road\n 9876500000\noffice@pg.example\nMap\nFacebook\nTwitter\nInstagram\nYouTube\nPinterest\nGoogle+\n",
                texts((View) view(R.id.caller).getParent()));
        // Each entry holds a view id name, the expected intent action and the expected data
        // string; the map entry's query is built from the seeded coordinates.
        String[][] taps = {{"caller", Intent.ACTION_DIAL, "tel:9876500000"}, {"emailus", Intent.ACTION_SENDTO, "mailto:office@pg.example"},
                {"visitus", Intent.ACTION_VIEW, "http://maps.google.com/maps?q=loc:12.5,77.5 (Label which you want)"},
                {"fb", Intent.ACTION_VIEW, "https://fb.example/pg"}, {"yt", Intent.ACTION_VIEW, "https://yt.example/pg"}};
        for (String[] tap : taps) {
            // getIdentifier resolves each id from its string name at run time, so one loop covers
            // every tap.
            click(activity.getResources().getIdentifier(tap[0], "id", activity.getPackageName()));
            Intent opened = shadowOf(activity).getNextStartedActivity();
            assertEquals(tap[1], opened.getAction());
            assertEquals(tap[2], opened.getDataString());
        }
    }

    @Test
    public void contactUsReadsWholeNumberCoordinatesAndOutlivesARemovedNode() {
        // The latitude is stored as a whole number before launch; the map link must still show
        // 12.0, so a whole-number value is accepted and printed with a decimal part.
        dbSet("contact_us/latitude", 12);
        launch();
        drawer(R.id.contact_option_id);
        click(R.id.visitus);
        assertEquals("http://maps.google.com/maps?q=loc:12.0,77.5 (Label which you want)", shadowOf(activity).getNextStartedActivity().getDataString());
        // Removing the whole contact node while the screen is open must not crash it, and the
        // address already shown stays in place.
        dbSet("contact_us", null);
        assertEquals("12 Main Road", ((TextView) view(R.id.visitus)).getText().toString());
    }

    @Test
    public void galleryGridLabelsImagesByGroupAndOpensFullPhoto() {
        launch();
        drawer(R.id.gallery_option_id);
        GridView grid = view(R.id.lsitview);
        assertEquals(3, grid.getAdapter().getCount());
        // Three images, one labelled with its group Food and two with Rooms, in that order.
        assertEquals("Food\nRooms\nRooms\n", texts(grid));
        grid.getChildAt(1).findViewById(R.id.appImage).performClick();
        // The full photo opens in a popup window, so the check goes through the application shadow
        // and not the fragment's view tree.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        // Adding a second image under an existing group while the grid is shown takes the count
        // from 3 to 4, so the gallery keeps listening for changes.
        dbSet("gallery/Food/2", "http://127.0.0.1:9/f2.png");
        assertEquals(4, grid.getAdapter().getCount());
    }

    @Test
    public void nearbyStartsNavigationAndOtherAppsOpenTheirLink() {
        // Registers a maps activity that accepts google.navigation view intents, so a handler
        // exists when the navigate button resolves its intent.
        ComponentName maps = new ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(maps);
        IntentFilter navigation = new IntentFilter(Intent.ACTION_VIEW);
        navigation.addDataScheme("google.navigation");
        navigation.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(maps, navigation);
        launch();
        drawer(R.id.near_by_option_id);
        GridView grid = view(R.id.listview3);
        assertEquals("Cafe One\nFood\nNavigate\n", texts(grid));
        grid.getChildAt(0).findViewById(R.id.getitnow_Button).performClick();
        assertEquals("google.navigation:q=12.9,77.6", shadowOf(activity).getNextStartedActivity().getDataString());
        Map<String, Object> place = new HashMap<>();
        place.put("Name", "Mart");
        place.put("Location", "Main Road");
        dbSet("near By/Shops/s1", place);
        place.put("Name", "Bakery");
        dbSet("near By/Food/n2", place);
        // The new places appear after the seeded one, with the Food place before the Shops place
        // although Shops was written first, so rows follow category key order and not write order.
        assertEquals("Cafe One\nFood\nNavigate\nBakery\nFood\nNavigate\nMart\nShops\nNavigate\n", texts(grid));

        drawer(R.id.otherapps_option_id);
        // The other-apps screen uses the same grid and button ids, so the grid is looked up again
        // after the drawer swaps the fragment.
        grid = view(R.id.listview3);
        assertEquals("Campus App\nFor students\nGet it now\n", texts(grid));
        grid.getChildAt(0).findViewById(R.id.getitnow_Button).performClick();
        assertEquals("https://apps.example/campus", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
