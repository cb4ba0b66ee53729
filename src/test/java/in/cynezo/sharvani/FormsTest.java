/*
 * Tests the leave-request, complaint and Pay Now screens, and the Paytm order object on its own.
 * Network steps go to StubServer, a local HTTP server whose recorded requests are counted with
 * requestsTo; the leave test points the app at it by rewriting the contact_us/api1 node. Screens
 * are reached by signing in or launching and then choosing a drawer entry. Results are read back
 * from the database, toasts, field errors and the request list.
 */
package in.cynezo.sharvani;

import android.app.DatePickerDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.Map;

import host.StubServer;
import in.cynezo.sharvani.PaytmFiles.Paytm;
import in.cynezo.sharvani.PaytmFiles.paytmweb;
import in.gallerio.contactus.ContactUsFragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class FormsTest extends AppTestBase {

    /**
     * Counts recorded requests that contain the given substring; toArray takes a snapshot first,
     * so the loop walks a fixed copy even while the server is still adding requests.
     */
    private static int requestsTo(StubServer server, String part) {
        int count = 0;
        for (String request : server.requests.toArray(new String[0])) if (request.contains(part)) count++;
        return count;
    }

    @Test
    public void leaveRequestNeedsDateAndSendsOneRequestWithIdDateAndReason() throws Exception {
        StubServer server = StubServer.get();
        signIn("RAVI01", "secret1");
        drawer(R.id.leave_pg_id);
        assertEquals("Your User ID : RAVI01", ((TextView) view(R.id.user_id)).getText().toString());
        type(R.id.reason_leave_pg, "Going home");
        click(R.id.submit_leave_button);
        // With no date picked, the error goes on the date field and not on the reason field.
        assertEquals("Enter a valid date", ((TextView) view(R.id.date_leave)).getError());

        click(R.id.date_leave);
        Calendar later = Calendar.getInstance();
        // The date is set 16 days after today, computed at run time so that the expected text
        // matches whatever day the test runs.
        later.add(Calendar.DAY_OF_MONTH, 16);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(later.get(Calendar.YEAR), later.get(Calendar.MONTH), later.get(Calendar.DAY_OF_MONTH));
        answerDialog(YES);
        // Expected text is day/month/year with no zero padding and with Calendar's 0-based month
        // plus one; for example, day 5 of month index 0 shows as 5/1/ and then the year.
        String date = later.get(Calendar.DAY_OF_MONTH) + "/" + (later.get(Calendar.MONTH) + 1) + "/" + later.get(Calendar.YEAR);
        assertEquals(date, ((TextView) view(R.id.date_leave)).getText().toString());
        type(R.id.reason_leave_pg, "Room #101 & home");
        click(R.id.submit_leave_button);
        // The first submit goes to the seeded api1 address and fails; the reason text is kept so
        // the user can retry.
        await(() -> "Could not send leave request".equals(toast()));
        assertEquals("Room #101 & home", ((TextView) view(R.id.reason_leave_pg)).getText().toString());

        // StubServer's baseUrl ends in paytmdetails/, which is replaced so that requests reach its
        // leave path with the m query parameter.
        dbSet("contact_us/api1", server.baseUrl().replace("paytmdetails/", "leave?m="));
        click(R.id.submit_leave_button);
        // The request carries the user ID, a fixed label, the date and the reason joined by '>'
        // and followed by &end=1; the reason's # and & appear literally in the expected request
        // line.
        String expected = "GET /leave?m=RAVI01>Leave PG>" + date + ">Room #101 & home&end=1";
        // Exactly one matching request is allowed, so one click must not send twice.
        await(() -> requestsTo(server, expected) == 1 && "Leaving Request Sent".equals(toast()));
        assertEquals("", ((TextView) view(R.id.reason_leave_pg)).getText().toString());
    }

    @Test
    public void complaintNeedsTitleAndDescriptionThenIsSavedWithUserId() {
        signIn("RAVI01", "secret1");
        drawer(R.id.complaints_option_id);
        type(R.id.complaint_title_edit_id, "AB");
        type(R.id.complaint_desc_edit_id, "The tap in my room leaks");
        click(R.id.complaint_submit_button_id);
        assertEquals("Too short title", ((EditText) view(R.id.complaint_title_edit_id)).getError());
        type(R.id.complaint_title_edit_id, "Tap");
        type(R.id.complaint_desc_edit_id, "It leaks");
        click(R.id.complaint_submit_button_id);
        assertEquals("Too short description", ((EditText) view(R.id.complaint_desc_edit_id)).getError());
        // Neither rejected attempt wrote anything.
        assertNull(db("complaints"));
        type(R.id.complaint_desc_edit_id, "The tap in my room leaks");
        click(R.id.complaint_submit_button_id);
        // The complaint sits under a key the test doesn't know, so the first child value is taken.
        Map<?, ?> complaint = (Map<?, ?>) ((Map<?, ?>) db("complaints")).values().iterator().next();
        assertEquals("Tap", complaint.get("title"));
        assertEquals("The tap in my room leaks", complaint.get("description"));
        assertEquals("RAVI01", complaint.get("userid"));
        assertEquals("Complaint submitted", toast());
        assertEquals("", ((EditText) view(R.id.complaint_title_edit_id)).getText().toString());
    }

    @Test
    public void payNowGetsChecksumForTheOrderAndStartsUnpaidTransaction() throws Exception {
        StubServer server = StubServer.get();
        launch();
        drawer(R.id.action_pay_now);
        // StubServer.get() may return a server that already holds requests, so the checksum count
        // is measured against this baseline.
        int before = requestsTo(server, "generateChecksum.php");
        // An empty amount, zero and 12.5 must all be rejected; only the last toast is checked.
        click(R.id.pay);
        type(R.id.pay_amount, "0");
        click(R.id.pay);
        type(R.id.pay_amount, "12.5");
        click(R.id.pay);
        assertEquals("Enter a whole amount", toast());
        // Waits so that any request started by the rejected clicks would have arrived before the
        // count is compared.
        Thread.sleep(300);
        assertEquals(before, requestsTo(server, "generateChecksum.php"));

        type(R.id.pay_amount, "150");
        click(R.id.pay);
        await(() -> toast() != null && toast().contains("not paid"));
        // One new checksum request was sent, carrying the merchant ID value and an order ID that
        // starts with ORDER.
        assertEquals(before + 1, requestsTo(server, "MID=YOUR_PAYTM_MERCHANT_ID&ORDER_ID=ORDER"));
        // The callback URL ends in ORDER_ID= followed by the order ID, as the last test in this
        // class checks on Paytm directly.
        assertEquals(1, requestsTo(server, "&CHANNEL_ID=WAP&TXN_AMOUNT=150&WEBSITE=APPPROD&CALLBACK_URL=https://securegw.paytm.in/theia/paytmCallback?ORDER_ID=ORDER"));
        // The unpaid toast includes a checksum of 64 lowercase hex characters and the amount.
        assertTrue(toast(), toast().matches("(?s).*CHECKSUMHASH=[0-9a-f]{64}.*") && toast().contains("TXN_AMOUNT=150"));
    }

    @Test
    public void payNowPolicyTextsExpandAndLinksOpen() {
        launch();
        drawer(R.id.action_pay_now);
        click(R.id.aboutuspay);
        assertEquals(View.VISIBLE, view(R.id.afteraboutuspay).getVisibility());
        assertEquals("About the PG", ((TextView) view(R.id.afteraboutuspay)).getText().toString());
        // A second click on the same heading collapses the text again.
        click(R.id.aboutuspay);
        assertEquals(View.GONE, view(R.id.afteraboutuspay).getVisibility());
        click(R.id.products_and_services);
        assertEquals("Rooms and meals", ((TextView) view(R.id.afterproducts_and_services)).getText().toString());
        click(R.id.returnpolicy);
        paytmweb page = (paytmweb) activity.getSupportFragmentManager().findFragmentById(R.id.frame_container_id);
        // The return policy link opens a paytmweb fragment whose WebView loads the returns
        // address.
        assertEquals("http://127.0.0.1:1/returns", shadowOf((WebView) page.getView()).getLastLoadedUrl());
        // Popping the web page restores the Pay Now screen, so its contact link can be clicked.
        activity.getSupportFragmentManager().popBackStackImmediate();
        click(R.id.contact_us);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame_container_id) instanceof ContactUsFragment);
    }

    @Test
    public void paytmOrderHasNewIdsAndCallbackEndingInItsOrderId() {
        Paytm first = new Paytm("MID", "WAP", "150", "APPPROD", "https://cb.example/x?ORDER_ID=", "Retail");
        Paytm second = new Paytm("MID", "WAP", "150", "APPPROD", "https://cb.example/x?ORDER_ID=", "Retail");
        // Two orders built from the same arguments get different order IDs, and each callback is
        // the given prefix with its own order ID appended.
        assertNotEquals(first.getOrderId(), second.getOrderId());
        assertEquals("https://cb.example/x?ORDER_ID=" + first.getOrderId(), first.getCallBackUrl());
        assertNotNull(first.getCustId());
    }
}
