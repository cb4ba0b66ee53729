/*
 * Shows a user's payment history as rows in a scrolling layout, with an optional banner ad in the
 * footer. onCreateView shows a loading dialog, sets up the banner from the "AdsDetails"
 * preferences, reads the "UID" argument and calls refreshView only when a network is available.
 * refreshView chains database reads: the users node maps the UID to a stored userid, and that
 * userid keys the payment_history lookup, where each matching record becomes an inflated row. The
 * loading dialog is dismissed at every end of that chain. Clicking a row's value view copies that
 * row's date, amount and userid into the public data_ fields.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import in.cynezo.sharvani.Activities.DrawerLocker;
import in.cynezo.sharvani.Activities.MainActivity;
import in.cynezo.sharvani.R;

import java.io.File;

public class PaymentFragment extends Fragment {
    ScrollView scrollView;
    RelativeLayout footerLayout;
    private AdView mAdView;
    private DatabaseReference root_ref = FirebaseDatabase.getInstance().getReference();
    private LinearLayout root_layout;
    private MaterialDialog dialog;
    private String userid;

    /**
     * These three start empty and are filled only when a row's value view is clicked; each click
     * overwrites what the previous click stored.
     */
    public String data_1_dateOfPayment = "";
    public String data_2_amount = "";
    public String data_3_userid = "";
    /**
     * Filled by refreshView's contact_us read, which runs alongside the payment reads and is not
     * waited on, so these may still be empty when the rows appear.
     */
    public String office_address = "";
    public String fb_address = "";
    public String mobile_no = "";
    public String feedback_mail = "";

    private final int REQUEST_CODE_ASK_PERMISSIONS = 111;
    public File pdfFile;

    /**
     * True only when an active network exists and is connected or connecting; it calls
     * getActivity, so the fragment must be attached.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    private void refreshView(final LayoutInflater inflater, String uid) {
        // This read and the users read below start together and can finish in either order;
        // nothing in the payment chain depends on these contact fields.
        root_ref.child("contact_us").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot postSnapshot) {
                // Each of the four children must be present, since toString is called directly on
                // the value that getValue returns.
                office_address = postSnapshot.child("Address").getValue().toString();
                fb_address = postSnapshot.child("Fb").getValue().toString();
                mobile_no = postSnapshot.child("Phone").getValue().toString();
                feedback_mail = postSnapshot.child("Mail").getValue().toString();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });

        root_ref.child("users").child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // uid is the key under users, while the stored userid is a separate value that
                // keys payment_history, so the history read can only start inside this callback.
                userid = snapshot.child("userid").getValue(String.class);

                root_ref.child("payment_history").child(userid).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // An empty history shows a toast and adds no rows, but still falls through
                        // to the dismiss after the loop.
                        if (dataSnapshot.getChildrenCount() == 0) {
                            Toast.makeText(inflater.getContext(), "No payment details to show", Toast.LENGTH_LONG)
                                    .show();
                        }
                        else {
                            for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                                // Only records whose payment_userid equals the looked-up userid
                                // become rows; any other record under the node is skipped without
                                // notice.
                                if (postSnapshot.child("payment_userid").getValue().toString().equals(userid)) {
                                    final String dateOfPayment = postSnapshot.child("payment_date").getValue().toString();
                                    String amount = postSnapshot.child("payment_amount").getValue().toString();

                                    // The row is inflated without a parent so that addView below
                                    // attaches it; the date goes into the key view and the amount
                                    // into the date view.
                                    View rowView = inflater.inflate(R.layout.payment_row_user, null, false);

                                    final TextView payment_detail_key = (TextView) rowView.findViewById(R.id.payment_detail_key_id);
                                    final TextView payment_detail_date = (TextView) rowView.findViewById(R.id.payment_detail_date_id);
                                    final TextView payment_detail_value = (TextView) rowView.findViewById(R.id.payment_detail_value_id);

                                    payment_detail_key.setText(dateOfPayment);
                                    payment_detail_date.setText(amount);

                                    // The listener reads back this row's own TextViews, so a click
                                    // always stores the values of the row that was clicked.
                                    payment_detail_value.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            data_1_dateOfPayment = payment_detail_key.getText().toString();
                                            data_2_amount = payment_detail_date.getText().toString();

                                            data_3_userid = userid;
                                        }
                                    });
                                    root_layout.addView(rowView);
                                }

                            }
                        }
                        // Runs for both the empty and non-empty cases, and each onCancelled
                        // dismisses too, so the dialog shown in onCreateView closes on every path
                        // once a read completes.
                        dialog.dismiss();
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        dialog.dismiss();
                        Toast.makeText(inflater.getContext(), "Could not fetch data", Toast.LENGTH_SHORT).show();
                    }
                });

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                dialog.dismiss();
                Toast.makeText(inflater.getContext(), "Could not fetch data", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((DrawerLocker) getActivity()).setDrawerEnabled(true);
        // Shown before any work; it is dismissed either by the offline branch below or by one of
        // refreshView's callbacks.
        dialog = MainActivity.showDialog("Loading...", getActivity());
        dialog.show();
        View view = inflater.inflate(R.layout.fragment_payment, container, false);

        footerLayout = (RelativeLayout) view.findViewById(R.id.footer);
        scrollView = (ScrollView) view.findViewById(R.id.tooper);

        mAdView = new AdView(getContext());
//Ads code goes here
        SharedPreferences sharedPreferences = getActivity().getApplicationContext().getSharedPreferences("AdsDetails", Context.MODE_PRIVATE);
        // With no AdsMode key neither branch runs: no banner is added and the scroll view keeps
        // its layout parameters from the layout file.
        if(sharedPreferences.contains("AdsMode"))
        {
            String is_ads_enabled=sharedPreferences.getString("AdsMode","false");
            if (is_ads_enabled.equals("true"))
            {
                // Both IDs must be stored; if AdsMode is "true" but either ID is missing, the
                // banner is never added or loaded.
                if(sharedPreferences.contains("admob_app_id")&&sharedPreferences.contains("admob_banner_id")) {
                    MobileAds.initialize(getActivity(),sharedPreferences.getString("admob_app_id",""));
                    String adUnitId= sharedPreferences.getString("admob_banner_id","");

                    mAdView.setAdSize(AdSize.BANNER);
                    mAdView.setAdUnitId(adUnitId);
                    mAdView.setVisibility(View.VISIBLE);
                    footerLayout.addView(mAdView);
                    AdRequest adRequest = new AdRequest.Builder().build();
                    mAdView.loadAd(adRequest);
                }
            }
            else
            {
                // Any AdsMode value other than "true" hides the ad and stretches the scroll view
                // to fill the parent with zero margins, so no space is left for the footer.
                mAdView.setVisibility(View.INVISIBLE);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                layoutParams.setMargins(0, 0, 0, 0);
                scrollView.setLayoutParams(layoutParams);
            }

        }
        root_layout = (LinearLayout) view.findViewById(R.id.payment_root_layout_id);
        Bundle args = getArguments();
        // The arguments must carry a "UID" string; it is the key into the users node.
        final String uid =args.getString("UID");

        //If the device is not connected to a network
        //Do not try to fetch the data. Just hide the loading dialog and show a "No internet connection" Toast and return.
        if (!isNetworkAvailable()) {
            Toast.makeText(getActivity(), "No internet connection", Toast.LENGTH_SHORT).show();
            dialog.dismiss();
            return view;
        }
        refreshView(inflater, uid);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Releases the AdView created in onCreateView, whether or not it was ever added to the
        // footer.
        mAdView.destroy();
        super.onDestroyView();
    }
}
