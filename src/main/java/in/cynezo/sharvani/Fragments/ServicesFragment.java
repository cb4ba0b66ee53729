/*
 * Builds a list of services read once from the database's "services" node, and optionally shows a
 * banner ad in the footer. The ad part depends on settings saved in the "AdsDetails" shared
 * preferences. A loading dialog is shown before the read starts and is dismissed in both read
 * callbacks. For each child record, a two-text row is inflated and appended to the view's linear
 * layout.
 */
package in.cynezo.sharvani.Fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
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
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import in.cynezo.sharvani.Activities.DrawerLocker;
import in.cynezo.sharvani.Activities.MainActivity;
import in.cynezo.sharvani.R;

public class ServicesFragment extends Fragment {

    public TextView services_text;
    private DatabaseReference dRef;
    private MaterialDialog materialDialog;
    private LinearLayout first_linear_layout;
    private com.google.android.gms.ads.AdView mAdView;
    ScrollView scrollView;
    RelativeLayout footerLayout;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Enable Back Drawer
        ((DrawerLocker) getActivity()).setDrawerEnabled(true);

        View view = inflater.inflate(R.layout.fragment_services, container, false);
        /*ADS stuff*/
        scrollView = view.findViewById(R.id.tooper);
        footerLayout = view.findViewById(R.id.footer);
        mAdView = new com.google.android.gms.ads.AdView(getActivity());
        // When "AdsMode" is absent, neither branch runs: the ad view is created but never
        // attached, and the scroll view keeps its layout from XML.
        SharedPreferences ads = getActivity().getApplicationContext().getSharedPreferences("AdsDetails", Context.MODE_PRIVATE);
        if (ads.contains("AdsMode")) {
            // Only the exact stored string "true" turns ads on; any other value goes to the else
            // branch.
            if (ads.getString("AdsMode", "false").equals("true")) {
                Log.e("AdsDetails", ads.getAll().toString());
                // Both IDs must be present; in ad mode, if either is missing, nothing is attached
                // and the layout is left unchanged.
                if (ads.contains("admob_app_id") && ads.contains("admob_banner_id")) {
                    MobileAds.initialize(getActivity(), ads.getString("admob_app_id", ""));
                    String admob_id = ads.getString("admob_banner_id", "");
                    Log.e("AdsDetails1", admob_id);
                    mAdView.setAdSize(AdSize.BANNER);
                    mAdView.setAdUnitId(admob_id);
                    mAdView.setVisibility(View.VISIBLE);
                    footerLayout.addView(mAdView);
                    AdRequest adRequest = new AdRequest.Builder().build();
                    mAdView.loadAd(adRequest);
                }
            } else {
                mAdView.setVisibility(View.INVISIBLE);
                // Brand-new RelativeLayout params carry no rules, so this drops any positioning or
                // margins from the XML and lets the scroll view fill its parent.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                params.setMargins(0, 0, 0, 0);
                scrollView.setLayoutParams(params);
            }
        }

        dRef = FirebaseDatabase.getInstance().getReference();
        // The dialog is shown before the listener is registered, so it covers the whole wait for
        // the read.
        materialDialog = MainActivity.showDialog("Loading...", getActivity());
        materialDialog.show();
        first_linear_layout = view.findViewById(R.id.first_linear_layout);
        // A single-value read fetches the data once; later database changes do not rebuild the
        // list.
        dRef.child("services").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                int count = 0;
                for (DataSnapshot ds : dataSnapshot.getChildren()) {
                    // Each child must hold both "service" and "description", since toString() is
                    // called directly on each value.
                    String service = ds.child("service").getValue().toString();

                    String description = ds.child("description").getValue().toString();
                    // With a null parent, the row's root layout attributes are not applied here;
                    // addView later gives it the container's default params.
                    View v = inflater.inflate(R.layout.two_textview_row, null, false);
                    TextView serviceView = v.findViewById(R.id.title_textview_id);
                    TextView descriptionView = v.findViewById(R.id.notification_textview_id);

                    serviceView.setText(service);
                    descriptionView.setText(description);

                    first_linear_layout.addView(v);
                    // alternate rows get a dark background
                    if (count%2 == 0)
                        v.setBackgroundColor(Color.DKGRAY);
                    // The counter moves up only after the color check, so with three children the
                    // first and third rows (count 0 and 2) turn dark gray and the second keeps its
                    // default.
                    count++;
                }
                // The dialog is dismissed here, or with a message when the read is cancelled.
                materialDialog.dismiss();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                materialDialog.dismiss();
                Toast.makeText(getActivity(), "Could not fetch data", Toast.LENGTH_SHORT).show();
            }
        });

        return view;
    }

    /**
     * Only delegates to the superclass; the fragment keeps no state to save or release here.
     */
    @Override
    public void onPause() {
        super.onPause();
    }
}
