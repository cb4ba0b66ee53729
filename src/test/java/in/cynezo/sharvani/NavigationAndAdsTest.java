/*
 * Covers drawer navigation, back handling, the rate-us link and the ads setting. adsScreen writes
 * AdsDetails/AdsMode, opens AdsActivity from the intent the drawer started, and checks that the
 * mode was copied into shared preferences. Later launches of the main activity then show or hide
 * banners by that stored value, so in the ads test adsScreen must run before each launch call.
 */
package in.cynezo.sharvani;

import android.content.Intent;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import in.cynezo.sharvani.Activities.AdsActivity;
import in.cynezo.sharvani.Fragments.AboutUsFragment;
import in.cynezo.sharvani.Fragments.HomeFragment;
import in.cynezo.sharvani.Fragments.ManagePaymentsFragment;
import in.cynezo.sharvani.Fragments.ServicesFragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class NavigationAndAdsTest extends AppTestBase {

    @Test
    public void drawerOpensScreensBackGoesHomeThenAsksBeforeQuittingAndScreenSurvivesRotation() {
        launch();
        drawer(R.id.about_us_option_id);
        assertTrue(visible() instanceof AboutUsFragment);
        assertEquals("About us", activity.getSupportActionBar().getTitle());
        // Back from a drawer screen returns to home and restores the app name title instead of
        // leaving the activity.
        activity.onBackPressed();
        idle();
        assertTrue(visible() instanceof HomeFragment);
        assertEquals(activity.getString(R.string.app_name), activity.getSupportActionBar().getTitle());
        // Back on home asks for confirmation, and answering yes finishes the activity.
        activity.onBackPressed();
        answerDialog(YES);
        assertTrue(activity.isFinishing());

        signIn("ADMIN1", "admin123");
        drawer(R.id.manage_payments_option_id);
        // recreate rebuilds the activity as a rotation would; the activity field is refreshed
        // because the controller now holds a new instance, and the shown fragment must survive.
        controller.recreate();
        activity = controller.get();
        idle();
        assertTrue(visible() instanceof ManagePaymentsFragment);
        shadowOf(activity).clickMenuItem(R.id.exit_action_id);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rateUsAsksForTheAppsStorePage() {
        launch();
        drawer(R.id.rate_us_option_id);
        // Opens the store details page for the app's own package.
        assertEquals("market://details?id=in.cynezo.sharvani", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    private void adsScreen(String mode) {
        dbSet("AdsDetails/AdsMode", mode);
        drawer(R.id.ads_option_id);
        Intent started = shadowOf(activity).getNextStartedActivity();
        AdsActivity ads = Robolectric.buildActivity(AdsActivity.class, started).setup().get();
        idle();
        // Mode 0 is MODE_PRIVATE; the value read back shows that AdsActivity stored the database
        // setting.
        assertEquals(mode, ads.getSharedPreferences("AdsDetails", 0).getString("AdsMode", null));
        // With ads on, the footer holds one banner; otherwise it is empty.
        assertEquals(mode.equals("true") ? 1 : 0, ((ViewGroup) ads.findViewById(R.id.footer)).getChildCount());
    }

    @Test
    public void withAdsOnScreensShowBannersAndBackShowsInterstitialThenHomeWithAdsOffNone() {
        launch();
        adsScreen("true");
        // launch runs again so that the main activity starts after the preference is stored.
        launch();
        drawer(R.id.services_option_id);
        assertTrue(((ViewGroup) view(R.id.footer)).getChildAt(0) instanceof AdView);
        activity.onBackPressed();
        // With ads on, back logs one Ads line and stays on services until the looper idles, then
        // home shows.
        assertEquals(1, ShadowLog.getLogsForTag("Ads").size());
        assertTrue(visible() instanceof ServicesFragment);
        idle();
        assertTrue(visible() instanceof HomeFragment);

        adsScreen("false");
        launch();
        drawer(R.id.services_option_id);
        assertEquals(0, ((ViewGroup) view(R.id.footer)).getChildCount());
        activity.onBackPressed();
        idle();
        // Still one Ads log line: with ads off, back goes home without logging again.
        assertEquals(1, ShadowLog.getLogsForTag("Ads").size());
        assertTrue(visible() instanceof HomeFragment);
    }
}
