/*
 * Tests points and referrals. The daily login reward must be granted once a day, even when other
 * rewards already exist. The rewards screen shows a running total and a top-five list, and a
 * watched video adds 100. Refer and earn builds a Play link carrying the user's uid. Installs are
 * counted once per device from the Play install referrer. today() gives the date form the stored
 * reward_date uses. playStore() stands in a Play package whose referrer service answers with a
 * fixed string.
 */
package in.cynezo.sharvani;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import in.cynezo.sharvani.Activities.AdsActivity;
import in.cynezo.sharvani.Fragments.HomeFragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class RewardsTest extends AppTestBase {

    private static String today() {
        // Uses the default locale and time zone, giving the same dd-MMM-yyyy form as the stored
        // reward_date values, e.g. 01-Jan-2020.
        return new SimpleDateFormat("dd-MMM-yyyy").format(Calendar.getInstance().getTime());
    }

    private static int dailyRewardsToday() {
        int count = 0;
        // Requires rewards/RAVI01 to exist. Only entries dated today with detail "Daily Login
        // Reward" are counted, and each must be worth "250".
        for (Object reward : ((Map<?, ?>) db("rewards/RAVI01")).values()) {
            Map<?, ?> fields = (Map<?, ?>) reward;
            if (today().equals(fields.get("reward_date")) && "Daily Login Reward".equals(fields.get("reward_detail"))) {
                assertEquals("250", fields.get("reward_points"));
                count++;
            }
        }
        return count;
    }

    @Test
    public void firstHomeVisitOfTheDayRewardsOnceEvenWithOtherRewardsOrYesterdays() {
        Map<String, Object> yesterday = new HashMap<>();
        yesterday.put("reward_date", "01-Jan-2020");
        yesterday.put("reward_detail", "Daily Login Reward");
        yesterday.put("reward_points", "250");
        launch();
        // The old daily reward and today's "Event" reward are both present before the sign-in, and
        // neither may stop or double today's login reward.
        dbSet("rewards/RAVI01/old", yesterday);
        yesterday.put("reward_date", today());
        yesterday.put("reward_detail", "Event");
        dbSet("rewards/RAVI01/event", yesterday);
        enterSignIn("RAVI01", "secret1");
        assertEquals(1, dailyRewardsToday());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        drawer(R.id.home_option_id);
        assertTrue(visible() instanceof HomeFragment);
        // Going back home on the same day adds no second reward.
        assertEquals(1, dailyRewardsToday());
    }

    @Test
    public void rewardsShowRunningTotalTopFiveAndVideoAddsHundred() {
        signIn("RAVI01", "secret1");
        dbSet("AdsDetails/AdsMode", "true");
        Robolectric.buildActivity(AdsActivity.class).setup();
        idle();
        drawer(R.id.rewards_option_id);
        String rows = texts(view(R.id.rewards_root_layout_id));
        // A total of 1250 is the 1000 welcome reward plus 250, the amount of one daily login
        // reward.
        assertTrue(rows, rows.contains("01-Dec-2026\nWelcome Reward\n1000") && rows.contains("TOTAL: 1250 POINTS"));
        ListView top = view(R.id.topRewardListView);
        assertEquals(5, top.getAdapter().getCount());
        String[] expected = {"RAVI01 : 1250", "MEERA3 : 1000", "SITA05 : 900", "KIRAN2 : 300", "ANIL04 : 200"};
        // Exactly five rows, highest first, in the form "id : points"; this user's live total of
        // 1250 ranks first.
        for (int i = 0; i < 5; i++) assertEquals(expected[i], top.getAdapter().getItem(i));

        click(R.id.getRewards);
        idleFor(4000);
        assertTrue(db("rewards/RAVI01").toString().contains("reward_detail=Video Reward, reward_points=100"));
        // idleFor(4000) lets the delayed reward land; the new 100 points raise the shown total
        // from 1250 to 1350.
        assertTrue(((TextView) view(R.id.total_points)).getText().toString().contains("TOTAL: 1350 POINTS"));

        // With no rewards anywhere yet, a watched video is still recorded.
        dbSet("rewards", null);
        drawer(R.id.rewards_option_id);
        click(R.id.getRewards);
        idleFor(4000);
        assertTrue(String.valueOf(db("rewards/RAVI01")).contains("reward_detail=Video Reward"));
    }

    @Test
    public void referAndEarnSharesAndCopiesLinkWithUsersCodeAndShowsInstalls() {
        signIn("RAVI01", "secret1");
        drawer(R.id.refer_and_earn_option_id);
        // utm_source carries the uid (uidRavi), not the login id RAVI01, with "=" encoded as %3D.
        String link = "https://play.google.com/store/apps/details?id=in.cynezo.sharvani&referrer=utm_source%3DuidRavi";
        assertEquals(link, ((TextView) view(R.id.codeLink)).getText().toString());
        assertEquals("Total no of installs: 0", ((TextView) view(R.id.totalInstalls)).getText().toString());
        click(R.id.copyLink);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        click(R.id.shareLink);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Sharing wraps a send intent in a chooser; the link is the inner intent's EXTRA_TEXT.
        assertEquals(link, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    /** The host's Play Store, whose referrer service answers the given referrer. */
    private static void playStore(final String referrer) {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        store.versionCode = 80837300;
        shadowOf(app.getPackageManager()).installPackage(store);
        ComponentName service = new ComponentName("com.android.vending", "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(app.getPackageManager()).addIntentFilterForService(service, new IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE").setComponent(service), service,
                new IGetInstallReferrerService.Stub() {
                    @Override
                    public Bundle a(Bundle request) {
                        Bundle answer = new Bundle();
                        answer.putString("install_referrer", referrer);
                        return answer;
                    }
                });
        // ANDROID_ID names the device in the Devices node, so changing it below makes a new
        // device.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-one");
    }

    @Test
    public void installReferrerCountsEachNewDeviceOnceForTheReferringUser() {
        playStore("utm_source=uidRavi&utm_medium=share");
        launch();
        assertEquals("1", db("Devices/device-one"));
        // The count lives under Users with a capital U, not under users.
        assertEquals(1L, db("Users/uidRavi/no_of_installs"));
        launch();
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER"));
        idle();
        // A second launch and an INSTALL_REFERRER broadcast from the same device do not count it
        // again.
        assertEquals(1L, db("Users/uidRavi/no_of_installs"));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-two");
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER"));
        idle();
        // Only a new ANDROID_ID raises the count, from 1 to 2.
        assertEquals(2L, db("Users/uidRavi/no_of_installs"));
    }

    @Test
    public void withoutPlayStoreLaunchToastsAndGoesOn() {
        launch();
        assertTrue(visible() instanceof HomeFragment);
        assertTrue(ShadowToast.showedToast("feature not available"));
        // With no Play package, the referrer connection fails with a toast, nothing is written
        // under Devices, and the home screen still opens.
        assertNull(db("Devices"));
    }
}
