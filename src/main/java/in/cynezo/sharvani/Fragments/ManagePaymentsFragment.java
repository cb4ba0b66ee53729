/*
 * Records a payment against a chosen user ID and lists the payments already stored. onCreateView
 * shows a loading dialog and, when online, calls refreshView. refreshView fills the user ID
 * spinner from the keys of userid_maps_email and wires the form. The submit handler writes the
 * payment under payment_history/<user id> and pushes a pending entry to payment_notification. A
 * separate child listener on payment_history reads each user's payments once and appends one row
 * per payment; it is kept in history_listener so onDestroyView can detach it.
 */
package in.cynezo.sharvani.Fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.rengwuxian.materialedittext.MaterialEditText;

import in.cynezo.sharvani.Activities.DrawerLocker;
import in.cynezo.sharvani.Activities.MainActivity;
import in.cynezo.sharvani.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ManagePaymentsFragment extends Fragment {

    private TextView select_date;
    private Button submit_button;
    private MaterialEditText payment_amount;
    private DatabaseReference root_ref = FirebaseDatabase.getInstance().getReference();
    private TextView comment_edit;
    private MaterialDialog dialog;
    private AdView mAdView;
    LinearLayout  footerLayout;
    ScrollView scrollView;
    /**
     * Kept as a field because refreshView and the async callbacks look up views in it after
     * onCreateView has returned.
     */
    View rootView;

    /**
     * Reports only whether an active network exists and is connected or connecting. It does not
     * check that Firebase itself can be reached.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager cm =
            (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
        return isConnected;
    }

    /**
     * Stays null until the user ID read in refreshView returns, which is why the submit handler
     * checks for null.
     */
    private Spinner useridSpinner;
    private ChildEventListener history_listener;
    /**
     * Starts the async user ID read and then binds the date, comment, amount and submit views
     * straight away, without waiting for it. The loading dialog from onCreateView is hidden when
     * the read ends, whether it succeeds or is cancelled.
     */
    private void refreshView() {
        root_ref.child("userid_maps_email")
            .addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    List<String> emails = new ArrayList<String>();
                    // "SELECT" at index 0 is a placeholder, so count tracks only the real IDs.
                    // Submitting with it still selected is refused.
                    emails.add("SELECT");
                    int count=0;
                    // Only each child's key is used as a user ID; the child values are not read.
                    for (DataSnapshot ds : dataSnapshot.getChildren()) {
                        String userid = ds.getKey();
                        emails.add(userid);
                        count++;
                    }

                    useridSpinner = (Spinner) rootView.findViewById(R.id.user_ids_spinner);
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                            android.R.layout.simple_spinner_item, emails);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    useridSpinner.setAdapter(adapter);
                    // With no user IDs the spinner holds only SELECT, so nothing can be submitted.
                    if(count==0){
                        Toast.makeText(getActivity(), "No payment items to show", Toast.LENGTH_SHORT).show();
                    }
                    dialog.hide();
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    dialog.hide();
                    Toast.makeText(getActivity(),"Could not fetch data", Toast.LENGTH_SHORT).show();
                    //Show a toast saying could not fetch data
                }
            });

        select_date = (TextView) rootView.findViewById(R.id.pick_date_text_id);
        // Shows today as dd/MM/yyyy and is reset to today after each save.
        select_date.setText(getTodaysDate());

        comment_edit = (TextView) rootView.findViewById(R.id.comment_edit);

        payment_amount = (MaterialEditText) rootView.findViewById(R.id.payment_amount_value_id);
        submit_button = (Button) rootView.findViewById(R.id.submit_payment_button);
        submit_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Position 0 is the SELECT placeholder. A null spinner means the user ID list has
                // not arrived yet.
                if (useridSpinner == null || useridSpinner.getSelectedItemPosition() == 0) {
                    Toast.makeText(getActivity(), "Select a user ID", Toast.LENGTH_SHORT).show();
                    return;
                }
                // This local dialog shadows the dialog field, so the loading dialog is not
                // affected.
                final MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                        .progress(true, 100)
                        .content("Saving...")
                        .show();
                DatabaseReference rootRef = FirebaseDatabase.getInstance().getReference();
                DatabaseReference paymentRef = rootRef.child("payment_history");
                Map<String, Object> newParamsMap = new HashMap<String, Object>();
                newParamsMap.put("payment_date", select_date.getText().toString());
                // The amount is stored as text with a "Rs. " prefix: typing 500 stores "Rs. 500",
                // and an empty field stores "Rs. ".
                newParamsMap.put("payment_amount", "Rs. "+payment_amount.getText().toString());
                newParamsMap.put("payment_userid",
                        useridSpinner.getItemAtPosition(
                                useridSpinner.getSelectedItemPosition()).toString());
                newParamsMap.put("payment_comment", comment_edit.getText().toString());

                // Negated seconds, so ascending order by time_stamp puts the newest payment first.
                newParamsMap.put("time_stamp", getTimeStamp());
                // push() creates a new unique key under the user's node, so repeated saves for one
                // user are added beside each other and never overwrite.
                paymentRef.child(useridSpinner.getItemAtPosition(
                        useridSpinner.getSelectedItemPosition()).toString()).push().setValue(newParamsMap);


                DatabaseReference paymentNotificationRef = root_ref.child("payment_notification");
                Map<String, Object> paymentNotificationMap = new HashMap<String, Object>();
                paymentNotificationMap.put("notification_status", "pending");
                paymentNotificationMap.put("for_user_id", useridSpinner.getItemAtPosition(
                                        useridSpinner.getSelectedItemPosition()).toString());

                // Each save adds one notification with status "pending" naming the user ID.
                paymentNotificationRef.push().setValue(paymentNotificationMap);

                // The setValue calls are not awaited, so the toast, field reset and dialog
                // dismissal run as soon as the writes are queued.
                Toast.makeText(getActivity(), "Saved successfully!", Toast.LENGTH_SHORT).show();

                payment_amount.setText("");
                comment_edit.setText("");
                select_date.setText(getTodaysDate());
                dialog.dismiss();
            }
        });
    }

    /**
     * Whole seconds since the epoch, negated. Saves at 1000 s and 2000 s give -1000 and -2000, and
     * -2000 sorts first.
     */
    public Long getTimeStamp() {
        Long ts = System.currentTimeMillis()/1000;
        return ts*-1;
    }

    /**
     * Creates a new SimpleDateFormat on each call and formats in the device's default time zone.
     */
    public String getTodaysDate() {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
        String formattedDate = df.format(c.getTime());
        return formattedDate;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        ((DrawerLocker)getActivity()).setDrawerEnabled(true);

        // Hidden by the refreshView callbacks when online, or dismissed below when offline.
        dialog = MainActivity.showDialog("Loading...", getActivity());
        dialog.show();

        rootView = inflater.inflate(R.layout.fragment_manage_payments, container, false);
        final LinearLayout payments_layout = (LinearLayout)rootView.findViewById(R.id.manage_payments_root_layout_id);
        scrollView = (ScrollView) rootView.findViewById(R.id.tooper);

        footerLayout = (LinearLayout) rootView.findViewById(R.id.footer);
        mAdView = new AdView(getActivity());
        // AdsMode "true" with both AdMob IDs present shows a banner in the footer. Any other
        // AdsMode hides it and gives scrollView full-size params with zero margins. With no
        // AdsMode key the layout stays as inflated.
        final SharedPreferences sharedPreferences = getActivity().getApplicationContext().getSharedPreferences("AdsDetails", Context.MODE_PRIVATE);
        if(sharedPreferences.contains("AdsMode")){
            if(sharedPreferences.getString("AdsMode","false").equals("true")) {
                if(sharedPreferences.contains("admob_app_id") && sharedPreferences.contains("admob_banner_id")) {

                    String adUnitIdCurrent = sharedPreferences.getString("admob_banner_id","");

                    mAdView.setAdSize(AdSize.BANNER);
                    mAdView.setAdUnitId(adUnitIdCurrent);
                    footerLayout.addView(mAdView);
                    mAdView.setVisibility(View.VISIBLE);

                    AdRequest adRequest = new AdRequest.Builder()
                            .build();

                    mAdView.loadAd(adRequest);

                }

            }else{
                mAdView.setVisibility(View.INVISIBLE);

                RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                rl.setMargins(0,0,0,0);
                scrollView.setLayoutParams(rl);

            }
        }

        Bundle bundle = getArguments();
        String uid = bundle.getString("UID");
        final LayoutInflater finInflater = inflater;
        // When offline, refreshView is not called, so the spinner, the fields and the submit
        // button are left unbound for this view.
        if(isNetworkAvailable()){
            refreshView();
        }else{
            Toast.makeText(getActivity(), "No internet connection", Toast.LENGTH_SHORT).show();
            dialog.dismiss();
        }

        // Each child of payment_history is one user's node. Its key is read again once, and a row
        // is added for every payment under it. Rows are only appended, so a change or a second
        // load adds rows without removing old ones. The listener is removed in onDestroyView.
        history_listener = FirebaseDatabase.getInstance().getReference().child("payment_history").orderByChild("time_stamp").addChildEventListener(new ChildEventListener() {
            // Called once for each user node already present when the listener attaches, and then
            // once for each node added later.
            public void onChildAdded(DataSnapshot dataSnapshot, String previousChild) {
                String payment_key = dataSnapshot.getKey();
                // time_stamp is the negated save time, so ordering by it lists the newest first.
                FirebaseDatabase.getInstance().getReference().child("payment_history").child(payment_key).orderByChild("time_stamp").addListenerForSingleValueEvent(new ValueEventListener() {
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        // Children arrive in time_stamp order. Each is expected to have all four
                        // fields.
                        for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                            String payment_date = snapshot.child("payment_date").getValue().toString();
                            String payment_amount = snapshot.child("payment_amount").getValue().toString();
                            String payment_userid = snapshot.child("payment_userid").getValue().toString();
                            String payment_comment = snapshot.child("payment_comment").getValue().toString();

                            // Inflated without a parent, so the addView below attaches it using
                            // payments_layout's default layout params.
                            View child = finInflater.inflate(R.layout.payment_detail_row, null,false);
                            TextView dateTextView = (TextView) child.findViewById(R.id.payment_detail_date_id);
                            TextView amountTextView = (TextView) child.findViewById(R.id.payment_detail_value_id);
                            TextView keyTextView = (TextView) child.findViewById(R.id.payment_detail_key_id);
                            TextView commentTextView = (TextView) child.findViewById(R.id.payment_comment_id);

                            dateTextView.setText(payment_date);
                            amountTextView.setText(payment_amount);
                            keyTextView.setText(payment_userid);
                            commentTextView.setText(payment_comment);

                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams
                                    (RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            layoutParams.addRule(RelativeLayout.BELOW, R.id.previousPayments);
                            // Rows are appended in the order each user's read completes. The list
                            // is therefore newest-first within one user's block, but not across
                            // users.
                            payments_layout.addView(child);
                        }
                    }

                    public void onCancelled(DatabaseError databaseError) {
                    }
                });
            }

            // Changes, removals and moves are ignored, so each user's rows reflect the data
            // present at that node's first read.
            public void onChildChanged(DataSnapshot dataSnapshot, String previousChild) {
            }

            public void onChildRemoved(DataSnapshot dataSnapshot) {
            }

            public void onChildMoved(DataSnapshot dataSnapshot, String previousChild) {
            }

            public void onCancelled(DatabaseError databaseError) {
            }
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The listener is removed through a fresh query with the same path and time_stamp
        // ordering, which Firebase matches to the query the listener was added on.
        FirebaseDatabase.getInstance().getReference().child("payment_history").orderByChild("time_stamp").removeEventListener(history_listener);
        super.onDestroyView();
    }
}
