/*
 * Shows the entries under "about_us" in the Firebase Realtime Database as a list of title and
 * description rows, with an optional banner ad in the footer. onCreateView inflates the layout and
 * enables the drawer through the host activity, which must implement DrawerLocker. It then shows a
 * loading dialog, sets up the ad from the "AdsDetails" preferences and starts one read of
 * "about_us". The read's callback fills first_linear_layout and dismisses the dialog, so the view
 * is returned before any rows exist.
 */
package in.cynezo.sharvani.Fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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
import com.google.android.gms.ads.AdView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import in.cynezo.sharvani.Activities.DrawerLocker;
import in.cynezo.sharvani.Activities.MainActivity;
import in.cynezo.sharvani.R;

public class AboutUsFragment extends Fragment {
    /**
     * Container that the read callback adds one row to for each "about_us" child; it is assigned
     * before the read starts so the callback can reach it.
     */
    private LinearLayout first_linear_layout;
    ScrollView scrollView;
    private TextView about_content;

    RelativeLayout footerLayout;

    /**
     * Root reference of the database; only its "about_us" child is read.
     */
    private DatabaseReference dRef;
    private MaterialDialog materialDialog;

    /**
     * Created for every view, but only added to footerLayout and loaded when the preferences turn
     * ads on and hold both ids.
     */
    private AdView mAdView;


    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {


            ((DrawerLocker) getActivity()).setDrawerEnabled(true);
            View view = inflater.inflate(R.layout.fragment_about_us, container, false);
            scrollView = (ScrollView) view.findViewById(R.id.tooper);


            footerLayout=(RelativeLayout) view.findViewById(R.id.footer);


            dRef = FirebaseDatabase.getInstance().getReference();

            // The loading dialog stays up until the single "about_us" read returns or is
            // cancelled.
            materialDialog= MainActivity.showDialog("Loading...",getActivity());
            materialDialog.show();


            mAdView =new AdView(getActivity());
            // Ad settings are stored as strings, so "AdsMode" must be exactly "true" to show an
            // ad. If "AdsMode" is absent, neither branch runs: no ad is added and the scroll view
            // keeps its layout params.
            SharedPreferences sharedPreferences = getActivity().getApplicationContext().getSharedPreferences("AdsDetails", Context.MODE_PRIVATE);

            if(sharedPreferences.contains("AdsMode")) {
                String isDisplayAds = sharedPreferences.getString("AdsMode", "false");
                if (isDisplayAds.equals("true")) {
                    Log.e("AdsDetails", sharedPreferences.getAll().toString());

                    // The app id is only checked for presence; the banner id is the only value the
                    // AdView uses.
                    if (sharedPreferences.contains("admob_app_id") && sharedPreferences.contains("admob_banner_id")) {
                        String bannerId = sharedPreferences.getString("admob_banner_id", "");
                        Log.e("AdsDetails1", bannerId);

                        mAdView.setAdSize(AdSize.BANNER);
                        mAdView.setAdUnitId(bannerId);
                        footerLayout.addView(mAdView);
                        mAdView.setVisibility(View.VISIBLE);
                        AdRequest adRequest = new AdRequest.Builder().build();
                        mAdView.loadAd(adRequest);
                    }
                } else {
                    // With ads off, the scroll view's layout params are replaced by MATCH_PARENT
                    // in both directions with zero margins, which drops any rules or margins it
                    // had from the layout file.
                    mAdView.setVisibility(View.INVISIBLE);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams
                            (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    params.setMargins(0, 0, 0, 0);
                    scrollView.setLayoutParams(params);
                }
            }
            first_linear_layout=(LinearLayout) view.findViewById(R.id.first_linear_layout);
            // A single-value listener delivers one snapshot and then detaches, so later edits to
            // "about_us" show only when the view is created again.
            dRef.child("about_us").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    // c shades every other row, starting with the first: rows 0, 2 and 4 get dark
                    // gray, while rows 1 and 3 keep the layout's background.
                    int c=0;
                    for(DataSnapshot d:dataSnapshot.getChildren()){

                        // Each child is read for "vision" and "description": the vision goes into
                        // the title view and the description into the second text view.
                        String vision = d.child("vision").getValue().toString();
                        String description = d.child("description").getValue().toString();
                        View v= inflater.inflate(R.layout.two_textview_row,null,false);
                        TextView title_textview = (TextView)v.findViewById(R.id.title_textview_id);
                        TextView description_textview = (TextView)v.findViewById(R.id.notification_textview_id);
                        title_textview.setText(vision);
                        description_textview.setText(description);

                        first_linear_layout.addView(v);
                        if(c%2==0)
                            v.setBackgroundColor(Color.DKGRAY);
                        c++;
                    }
                    // Runs after all rows are added; an empty "about_us" node still dismisses the
                    // dialog and leaves the list empty.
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
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        System.gc();
        super.onDestroyView();
    }

}
