package in.cynezo.sharvani;

import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import in.cynezo.sharvani.Fragments.PersonalDetailFragment;
import in.cynezo.sharvani.Fragments.SignInFragment;

import static org.junit.Assert.*;

public class AccountTest extends AppTestBase {

    private void openSignUp() {
        launch();
        drawer(R.id.sign_in_option_id);
        click(R.id.sign_up_text_id);
    }

    /**
     * Fills the three sign-up fields and taps the button; the sign-up form must already be open.
     */
    private void signUp(String id, String email, String password) {
        type(R.id.userid, id);
        type(R.id.email_add, email);
        type(R.id.password, password);
        click(R.id.button_sign_up_id);
    }

    @Test
    public void signUpMakesAccountRecordsAndWelcomeRewardThenAsksForDetails() {
        openSignUp();
        signUp("new001", "new@pg.example", "secret9");
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        assertEquals("new@pg.example", FirebaseAuth.getInstance().getCurrentUser().getEmail());
        // The ID is typed as "new001" but stored uppercased as "NEW001", and that form keys both
        // the email map and the rewards entry.
        assertEquals("NEW001", db("users/" + uid + "/userid"));
        assertEquals("new@pg.example", db("userid_maps_email/NEW001"));
        // Reward points are stored as the string "1000", not as a number.
        assertEquals("1000", ((Map<?, ?>) db("rewards/NEW001/first_reward")).get("reward_points"));
        assertTrue(visible() instanceof PersonalDetailFragment);
        assertEquals("Signed Up Successfully", toast());
    }

    @Test
    public void signUpRefusesTakenIdAndBadFields() {
        openSignUp();
        // RAVI01 is already taken, and the form shows the same error text as it does for a wrong
        // length.
        signUp("RAVI01", "other@pg.example", "secret9");
        assertEquals("User ID should be 6 characters", ((EditText) view(R.id.userid)).getError());
        // All three fields fail together here: "ab12" has 4 characters, the email has no "@", and
        // the password has 3 characters.
        signUp("ab12", "not-an-email", "123");
        assertEquals("User ID should be 6 characters", ((EditText) view(R.id.userid)).getError());
        assertEquals("Email Not Valid", ((EditText) view(R.id.email_add)).getError());
        assertEquals("Password is too short", ((EditText) view(R.id.password)).getError());
        // Nothing was created: there is no signed-in user and no ID mapping under the uppercased
        // "AB12".
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(db("userid_maps_email/AB12"));
    }

    @Test
    public void signInRefusesUnknownIdShortAndWrongPassword() {
        // "RAVI0" has 5 characters, and "NOBODY" has 6 but matches no account; both get the same
        // error.
        signIn("RAVI0", "secret1");
        assertEquals("Invalid User ID", ((TextView) view(R.id.userid_edit_text_id)).getError());
        type(R.id.userid_edit_text_id, "NOBODY");
        click(R.id.button_sign_in_id);
        assertEquals("Invalid User ID", ((TextView) view(R.id.userid_edit_text_id)).getError());
        type(R.id.userid_edit_text_id, "RAVI01");
        // A 5-character password gets a field error, while the 9-character wrong one below gets
        // the login error toast instead.
        type(R.id.password_edit_text_id, "12345");
        click(R.id.button_sign_in_id);
        assertEquals("Invalid Password", ((TextView) view(R.id.password_edit_text_id)).getError());
        type(R.id.password_edit_text_id, "wrong-one");
        click(R.id.button_sign_in_id);
        assertEquals(activity.getString(R.string.login_error_text), toast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(visible() instanceof SignInFragment);
    }

    @Test
    public void adminSignInShowsAdminItems() {
        signIn("ADMIN1", "admin123");
        assertTrue(drawerShows(R.id.manage_payments_option_id) && drawerShows(R.id.view_details_option_id)
                && drawerShows(R.id.give_rewards_option_id) && drawerShows(R.id.get_all_user));
        // Items meant only for members stay hidden for the admin.
        assertFalse(drawerShows(R.id.rewards_option_id) || drawerShows(R.id.leave_pg_id));
    }

    /**
     * Opens the reset dialog, types the address into its first EditText and presses its positive
     * button.
     */
    private void forgot(String email) {
        click(R.id.forgot_pwd_text_id);
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class).setText(email);
        answerDialog(YES);
    }

    @Test
    public void forgotPasswordSendsResetForKnownAddressOnly() {
        launch();
        drawer(R.id.sign_in_option_id);
        forgot("");
        assertEquals("EMPTY EMAIL ADDRESS", toast());
        forgot("ravi@");
        assertEquals("INVALID EMAIL ADDRESS", toast());
        forgot("ravi@pg.example");
        // A valid address brings a second dialog that must be confirmed before the link is sent;
        // the empty and malformed addresses are refused by a toast at once.
        answerDialog(YES);
        assertEquals("Link send. Check mails", toast());
        // A well-formed address with no account ends in the failure toast.
        forgot("nobody@pg.example");
        answerDialog(YES);
        assertEquals("Sorry. Could not send link.", toast());
    }

    @Test
    public void signOutHidesAccountItemsAndShowsSignIn() {
        signIn("RAVI01", "secret1");
        drawer(R.id.sign_out_option_id);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals("Signed out", toast());
        assertTrue(visible() instanceof SignInFragment);
        assertTrue(drawerShows(R.id.sign_in_option_id));
        // Items meant only for signed-in users are hidden again after signing out.
        assertFalse(drawerShows(R.id.sign_out_option_id) || drawerShows(R.id.payment_options_id) || drawerShows(R.id.personal_details_option_id));
    }
}
