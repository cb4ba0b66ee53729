/*
 * Checks the feedback form from start to finish against a local GreenMail SMTP server: the input
 * length checks, the GET_ACCOUNTS permission request, the account chooser, mail to two recipients,
 * and the failure paths. The @Before method starts the server on a free port and publishes its
 * host and port through system properties, which the assertions expect the sending code to use;
 * the @After method stops it. AuthPreferences is tested directly in the second test, and the first
 * test clears its token to reach the refused-token path.
 */
package in.cynezo.sharvani;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import in.cynezo.sharvani.Wrapper.AuthPreferences;
import jakarta.mail.Message;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class FeedbackTest extends AppTestBase {

    /**
     * Created fresh for each test; port 0 lets the system choose a free port, which is read back
     * with getSmtp().getPort().
     */
    private GreenMail smtp;

    @Before
    public void gmailStandIn() {
        smtp = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        smtp.start();
        // The login matches the account name and token given to AccountManager in the test, so
        // mail sent with that token is accepted.
        smtp.setUser("ravi.pg@gmail.example", "oauth-token-1");
        System.setProperty("gmail.smtp.host", "127.0.0.1");
        System.setProperty("gmail.smtp.port", String.valueOf(smtp.getSmtp().getPort()));
    }

    @After
    public void stop() {
        smtp.stop();
    }

    @Test
    public void feedbackChecksLengthsThenMailsBothAddressesFromChosenAccount() throws Exception {
        launch();
        Account account = new Account("ravi.pg@gmail.example", "com.google");
        AccountManager accounts = AccountManager.get(activity);
        shadowOf(accounts).addAccount(account);
        // setAuthToken stores the token under this exact scope string.
        accounts.setAuthToken(account, "oauth2:https://www.googleapis.com/auth/gmail.compose https://www.googleapis.com/auth/gmail.modify https://mail.google.com", "oauth-token-1");
        drawer(R.id.feedback_option_id);

        type(R.id.title_feedback_edit_id, "No");
        type(R.id.desc_feedback_edit_id, "The tap in room 101 leaks");
        click(R.id.button2);
        assertEquals("Too short title", ((EditText) view(R.id.title_feedback_edit_id)).getError());
        type(R.id.title_feedback_edit_id, "Tap leaks");
        type(R.id.desc_feedback_edit_id, "It leaks");
        click(R.id.button2);
        assertEquals("Too short description", ((EditText) view(R.id.desc_feedback_edit_id)).getError());
        // No permission was requested while either length check failed, so validation runs before
        // any account access.
        assertNull(shadowOf(activity).getLastRequestedPermission());

        type(R.id.desc_feedback_edit_id, "The tap in room 101 leaks");
        click(R.id.button2);
        // The first valid submit only asks for GET_ACCOUNTS; once the permission is granted, a
        // second click goes on to the account chooser.
        assertEquals(Manifest.permission.GET_ACCOUNTS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        click(R.id.button2);
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        // receiveResult returns the chosen account name to the screen as the chooser would.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "ravi.pg@gmail.example"));
        // Sending is not finished when the click returns, so the test polls until both messages
        // have arrived and the title field has been cleared.
        await(() -> smtp.getReceivedMessages().length == 2 && ((EditText) view(R.id.title_feedback_edit_id)).length() == 0);

        StringBuilder to = new StringBuilder();
        for (Message message : smtp.getReceivedMessages()) {
            assertEquals("Tap leaks", message.getSubject());
            assertEquals("ravi.pg@gmail.example", message.getFrom()[0].toString());
            assertTrue(GreenMailUtil.getBody(message).contains("The tap in room 101 leaks"));
            // Only the first recipient of each message is collected, so the two addresses must go
            // out as two separate messages.
            to.append(message.getAllRecipients()[0]).append(' ');
        }
        assertTrue(to.toString(), to.toString().contains("feedback@pg.example") && to.toString().contains("dev@pg.example"));
        assertTrue(screen(activity).contains("Feedback sent"));

        // A send that fails keeps the fields; a refused token sends nothing.
        System.setProperty("gmail.smtp.port", "1");
        type(R.id.title_feedback_edit_id, "Fan broken");
        type(R.id.desc_feedback_edit_id, "The fan in room 101 stopped");
        click(R.id.button2);
        await(() -> screen(activity).contains("Feedback could not be sent"));
        assertEquals("Fan broken", ((EditText) view(R.id.title_feedback_edit_id)).getText().toString());
        idleFor(4000);
        // Clearing the stored token sends the next submit through the chooser again, and the new
        // second account has no token in AccountManager, so access is refused.
        new AuthPreferences(activity).setToken(null);
        shadowOf(accounts).addAccount(new Account("meera.pg@gmail.example", "com.google"));
        click(R.id.button2);
        chooser = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "meera.pg@gmail.example"));
        await(() -> screen(activity).contains("Google account access not granted"));
        // Still two messages: the refused path sent nothing.
        assertEquals(2, smtp.getReceivedMessages().length);
    }

    @Test
    public void authPreferencesForgetTheTokenButKeepTheAccount() {
        AuthPreferences preferences = new AuthPreferences(RuntimeEnvironment.getApplication());
        assertNull(preferences.getToken());
        preferences.setUser("ravi.pg@gmail.example");
        preferences.setToken("oauth-token-1");
        preferences.setToken(null);
        // Fresh instances read the same stored values, so they persist beyond one object; setting
        // the token to null removes only the token and keeps the user.
        assertNull(new AuthPreferences(RuntimeEnvironment.getApplication()).getToken());
        assertEquals("ravi.pg@gmail.example", new AuthPreferences(RuntimeEnvironment.getApplication()).getUser());
    }
}
