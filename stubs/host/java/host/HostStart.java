/*
 * The README's start, not a test: the host's part of a phone. It brings up the stand-in servers on
 * loopback (database and auth from the data file of the setting "start.data", default
 * stubs/data/start.json; the checksum and leave-request server; an SMTP server for Gmail's), then
 * launches MainActivity in Robolectric, prints the drawer's items and the texts on screen, and
 * writes a screenshot to target/start.png.
 */
package host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.view.View;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import in.cynezo.sharvani.AppTestBase;
import in.cynezo.sharvani.R;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HostStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        System.setProperty("firebase.data", System.getProperty("start.data", "stubs/data/start.json"));
        StubServer server = StubServer.get();
        GreenMail smtp = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        smtp.start();
        System.setProperty("gmail.smtp.host", "127.0.0.1");
        System.setProperty("gmail.smtp.port", String.valueOf(smtp.getSmtp().getPort()));
        System.out.println("Checksum server: " + System.getProperty("paytm.base_url") + "; SMTP: 127.0.0.1:" + smtp.getSmtp().getPort());

        launch();
        // The leave-request endpoint of the data file is this machine's stub server.
        dbSet("contact_us/api1", server.baseUrl().replace("paytmdetails/", "leave?msg="));
        Menu drawer = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        StringBuilder items = new StringBuilder("Drawer:");
        for (int i = 0; i < drawer.size(); i++) {
            if (drawer.getItem(i).isVisible()) items.append(" [").append(drawer.getItem(i).getTitle()).append(']');
        }
        System.out.println(items);
        System.out.println("Screen:\n" + screen(activity));

        View screen = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start.png");
        smtp.stop();
    }
}
