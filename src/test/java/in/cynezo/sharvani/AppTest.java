package in.cynezo.sharvani;

import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.MenuItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import in.cynezo.sharvani.Activities.MainActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    @Before
    public void data() {
        System.setProperty("firebase.data", "src/test/resources/data.json");
    }

    @Test
    public void launches() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        NavigationView nav = c.get().findViewById(R.id.nav_view);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < nav.getMenu().size(); i++) { MenuItem m = nav.getMenu().getItem(i); if (m.isVisible()) sb.append(m.getTitle()).append(","); }
        System.out.println("DRAWER " + sb);
    }
}
