/*
 * Exercises the payment, notification, user-detail and reward screens for a regular user and for
 * the admin. Tests seed the database with dbSet, usually using maps built by map, and read results
 * back with db, so each expectation is the stored shape the screens write. pick selects a user in
 * a spinner by its displayed ID; a submit made before picking must write nothing under the SELECT
 * path. Several checks write while a screen is open and then read its views again.
 */
package in.cynezo.sharvani;

import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import in.cynezo.sharvani.Activities.ViewDetailActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class PaymentsAndAdminTest extends AppTestBase {

    /**
     * Pairs alternate key and value, so map("a", 1) gives {a=1}; keys must be Strings, and an odd
     * count throws ArrayIndexOutOfBoundsException on the last key.
     */
    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) map.put((String) pairs[i], pairs[i + 1]);
        return map;
    }

    private void pick(int spinnerId, String userId) {
        Spinner spinner = view(spinnerId);
        // If several items match, the last one stays selected; if none matches, the selection is
        // unchanged.
        for (int i = 0; i < spinner.getCount(); i++) if (spinner.getItemAtPosition(i).equals(userId)) spinner.setSelection(i);
    }

    @Test
    public void userSeesOwnPaymentsAndNoneToasts() {
        signIn("RAVI01", "secret1");
        drawer(R.id.payment_options_id);
        String rows = texts(view(R.id.payment_root_layout_id));
        assertTrue(rows, rows.contains("01/12/2026\nRs. 4000"));

        drawer(R.id.sign_out_option_id);
        enterSignIn("ADMIN1", "admin123");
        drawer(R.id.payment_options_id);
        // The admin has no payment entries, so a toast appears instead of rows.
        assertEquals("No payment details to show", toast());
    }

    @Test
    public void adminRecordsPaymentWithPendingNotificationAndSeesAllPayments() {
        signIn("ADMIN1", "admin123");
        drawer(R.id.manage_payments_option_id);
        assertTrue(texts(view(R.id.manage_payments_root_layout_id)).contains("RAVI01\n01/12/2026\nRs. 4000\nDecember"));
        type(R.id.payment_amount_value_id, "5000");
        click(R.id.submit_payment_button);
        assertEquals("Select a user ID", toast());
        // Without a picked user the spinner still shows its SELECT prompt, and nothing is stored
        // under that name.
        assertNull(db("payment_history/SELECT"));
        pick(R.id.user_ids_spinner, "RAVI01");
        type(R.id.payment_amount_value_id, "5000");
        type(R.id.comment_edit, "January");
        click(R.id.submit_payment_button);
        assertEquals("Saved successfully!", toast());
        Map<?, ?> payments = (Map<?, ?>) db("payment_history/RAVI01");
        // The seeded payment plus the new one make 2 entries, and the amount is stored with the
        // Rs. prefix.
        assertEquals(2, payments.size());
        assertTrue(payments.toString(), payments.toString().contains("payment_amount=Rs. 5000"));
        // The notification sits under a key the test doesn't know, so the first child value is
        // taken.
        Map<?, ?> notification = (Map<?, ?>) ((Map<?, ?>) db("payment_notification")).values().iterator().next();
        assertEquals("RAVI01", notification.get("for_user_id"));
        assertEquals("pending", notification.get("notification_status"));
    }

    @Test
    public void onlyTheUsersOwnPendingPaymentNotificationAlertsAndIsRemoved() {
        signIn("RAVI01", "secret1");
        // Neither entry may alert: one is pending for another user, and the other is for this user
        // but already sent.
        dbSet("payment_notification/other", map("notification_status", "pending", "for_user_id", "KIRAN2"));
        dbSet("payment_notification/seen", map("notification_status", "sent", "for_user_id", "RAVI01"));
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
        // Only a pending entry for the signed-in user raises a system notification, exactly one,
        // and that entry is then deleted while the other two remain.
        dbSet("payment_notification/mine", map("notification_status", "pending", "for_user_id", "RAVI01"));
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("You Have Some Payment Update", shadowOf(shown.get(0)).getContentTitle());
        assertNull(db("payment_notification/mine"));
        assertNotNull(db("payment_notification/other"));
        assertNotNull(db("payment_notification/seen"));
        // A closed app leaves the next one for the next launch.
        controller.pause().stop().destroy();
        dbSet("payment_notification/later", map("notification_status", "pending", "for_user_id", "RAVI01"));
        assertNotNull(db("payment_notification/later"));
    }

    @Test
    public void viewDetailsListsEveryUserAndSearchFiltersByUserId() {
        signIn("ADMIN1", "admin123");
        drawer(R.id.view_details_option_id);
        Intent started = shadowOf(activity).getNextStartedActivity();
        ActivityController<ViewDetailActivity> controller = Robolectric.buildActivity(ViewDetailActivity.class, started).setup();
        idle();
        LinearLayout rows = controller.get().findViewById(R.id.view_detail_root_lay_id);
        // Two rows, one for each seeded user.
        assertEquals(2, rows.getChildCount());
        String shown = texts(rows);
        assertTrue(shown, shown.contains("RAVI01\nRavi Kumar\n9876543210\nravi@pg.example\n1 jan 2000\n101"));
        assertTrue(shown.contains("01/12/2026\nRs. 4000"));

        SearchView search = (SearchView) shadowOf(controller.get()).getOptionsMenu().findItem(R.id.search_id).getActionView();
        // The partial lowercase query hides the first row and keeps the second, so user IDs are
        // matched without regard to case.
        search.setQuery("rav", false);
        assertEquals(View.GONE, rows.getChildAt(0).getVisibility());
        assertEquals(View.VISIBLE, rows.getChildAt(1).getVisibility());

        // A search intent delivered to the running activity neither adds nor removes rows.
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "RAVI01"));
        idle();
        assertEquals(2, rows.getChildCount());
        dbSet("users/uidNew", map("userid", "NEW001", "Name", "New One"));
        // A user added while the screen is open appears as a third row.
        assertEquals(3, rows.getChildCount());

        Intent searched = new Intent(started).setAction(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "RAVI01");
        // A fresh activity started with a search intent still lists every user, now 3.
        ViewDetailActivity opened = Robolectric.buildActivity(ViewDetailActivity.class, searched).setup().get();
        idle();
        assertEquals(3, ((LinearLayout) opened.findViewById(R.id.view_detail_root_lay_id)).getChildCount());
    }

    @Test
    public void adminGivesRewardForPickedUserAndDate() {
        signIn("ADMIN1", "admin123");
        drawer(R.id.give_rewards_option_id);
        type(R.id.id_reward_value, "300");
        click(R.id.submit_reward_button);
        assertEquals("Select a user ID", toast());
        assertNull(db("rewards/SELECT"));
        pick(R.id.spinner_userids, "RAVI01");
        click(R.id.date_text_id);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month index 11 is the twelfth month, so the stored date starts with the zero-padded day
        // 05 and month 12.
        picker.updateDate(2026, 11, 5);
        answerDialog(YES);
        type(R.id.id_reward_value, "300");
        type(R.id.id_reward_detail, "Clean room");
        click(R.id.submit_reward_button);
        assertEquals("Saved successfully!", toast());
        String rewards = db("rewards/RAVI01").toString();
        assertTrue(rewards, rewards.contains("reward_date=05/12") && rewards.contains("reward_points=300") && rewards.contains("reward_detail=Clean room"));
    }

    @Test
    public void adminSeesAvailableUsersWithNameIdAndRoom() {
        signIn("ADMIN1", "admin123");
        drawer(R.id.get_all_user);
        String shown = texts(view(R.id.users));
        assertTrue(shown, shown.contains("Ravi Kumar\nUser ID: RAVI01\nRoom No: 101"));
        assertTrue(shown.contains("User ID: ADMIN1"));
        dbSet("users/uidRavi/Room No", "102");
        shown = texts(view(R.id.users));
        // split returns one more piece than there are matches, so 1 means the ID appears once: the
        // room change rewrote the existing row instead of adding another.
        assertEquals(shown, 1, shown.split("User ID: RAVI01").length - 1);
        assertTrue(shown.contains("Room No: 102"));
    }
}
