/*
 * Checks the home screen for a signed-out and a signed-in user, and that sign-in accepts a
 * lowercase user ID. The first test also checks that home's automatic slideshow stops once another
 * screen replaces it.
 */
package in.cynezo.sharvani;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;

import in.cynezo.sharvani.Fragments.HomeFragment;

import static org.junit.Assert.*;

public class HomeAndAccountTest extends AppTestBase {

    @Test
    public void homeShowsSlidesAndSignedOutRowsShaded() throws Exception {
        launch();
        assertTrue(visible() instanceof HomeFragment);
        assertEquals(2, ((ViewPager) view(R.id.viewPager)).getAdapter().getCount());
        LinearLayout rows = view(R.id.first_linear_layout);
        String shown = texts(rows);
        assertTrue(shown, shown.contains("Welcome to the PG\nRooms available\nCall us"));
        assertFalse(shown.contains("Rent due"));
        // Row 2 is dark gray and row 3 is not, so the rows are not all shaded alike.
        assertEquals(Color.DKGRAY, ((ColorDrawable) rows.getChildAt(2).getBackground()).getColor());
        assertNotEquals(Color.DKGRAY, ((ColorDrawable) rows.getChildAt(3).getBackground()).getColor());

        // Once home is left, its slideshow stops.
        final int[] turns = {0};
        // The pager is kept before leaving home, so it can be watched after its fragment is
        // replaced.
        ViewPager slides = view(R.id.viewPager);
        drawer(R.id.services_option_id);
        // Advancing the clock before attaching the listener flushes any page change already due
        // when home was left.
        idleFor(1000);
        slides.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                turns[0]++;
            }
        });
        // A real 3.5 s sleep, then idle runs whatever was posted meanwhile; zero page changes
        // means nothing still moves the pager.
        Thread.sleep(3500);
        idle();
        assertEquals(0, turns[0]);
    }

    @Test
    public void signInByIdInAnyCaseShowsWelcomeAndUserItems() {
        signIn("ravi01", "secret1");
        assertEquals("Welcome", toast());
        // The lowercase ID signs in as the same account, whose uid is uidRavi.
        assertEquals("uidRavi", FirebaseAuth.getInstance().getCurrentUser().getUid());
        assertTrue(visible() instanceof HomeFragment);
        assertTrue(texts(view(R.id.first_linear_layout)).contains("Rent due on the 5th"));
        assertTrue(drawerShows(R.id.payment_options_id) && drawerShows(R.id.rewards_option_id));
        // A signed-in user sees neither the sign-in entry nor the manage-payments entry, which the
        // admin tests open.
        assertFalse(drawerShows(R.id.sign_in_option_id) || drawerShows(R.id.manage_payments_option_id));
    }
}
