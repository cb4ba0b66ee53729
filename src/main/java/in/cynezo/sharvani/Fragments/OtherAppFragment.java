/*
 * Shows a grid of app entries read live from the "Our Apps" node of the Firebase Realtime
 * Database, with an optional banner ad in the footer. onCreateView enables the drawer and shows a
 * loading dialog. It then sets up the ad from the "AdsDetails" shared preferences. Finally it
 * binds an OtherAppAdapter to four lists and registers a value listener that refills those lists
 * on every change. The lists are parallel: index i in descriptions, names, urls and imageUrls
 * belongs to the same database child. onDestroyView removes the listener so that updates stop once
 * the view is gone.
 */
package in.cynezo.sharvani.Fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;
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
import in.cynezo.sharvani.Activities.OtherAppAdapter;
import in.cynezo.sharvani.R;

import java.util.ArrayList;

public class OtherAppFragment extends Fragment {
    DatabaseReference databaseRoot;
    /**
     * These four lists are created once, in the constructor, and handed to the adapter. The
     * listener clears and refills them in place, so the adapter always reads the same list
     * objects.
     */
    ArrayList<String> descriptions;
    ArrayList<String> names;
    ArrayList<String> urls;
    ArrayList<String> imageUrls;

    MaterialDialog progressDialog;
    /**
     * Kept so that onDestroyView can remove exactly the instance that was registered.
     */
    ValueEventListener apps_listener;
    private AdView mAdView;
    RelativeLayout footerLayout;

    public OtherAppFragment() {
        databaseRoot = FirebaseDatabase.getInstance().getReference();
        descriptions = new ArrayList<>();
        names = new ArrayList<>();
        urls = new ArrayList<>();
        imageUrls = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        ((DrawerLocker) getActivity()).setDrawerEnabled(true);
        View rootView = inflater.inflate(R.layout.fragment_other_app, container,
                false);
        // The dialog is dismissed when the read returns or is cancelled.
        progressDialog = MainActivity.showDialog("Loading...", getActivity());
        progressDialog.show();
        GridView gridView = (GridView) rootView.findViewById(R.id.listview3);

        footerLayout = (RelativeLayout) rootView.findViewById(R.id.footer);
        mAdView = new AdView(getActivity());

        SharedPreferences sharedPreferences = getActivity().getApplicationContext().getSharedPreferences("AdsDetails",
                Context.MODE_PRIVATE);
        // Ad setup runs only when an "AdsMode" key exists. With no key, the new AdView is not
        // added to the footer, and the grid keeps the layout params it was inflated with.
        boolean detailflag = sharedPreferences.contains("AdsMode");
        if (detailflag) {

            String admob_mode = sharedPreferences.getString("AdsMode", "false");

            // Only the exact string "true" leads to a banner. Any other stored value hides the ad
            // view and stretches the grid to fill its parent with zero margins.
            if (admob_mode.equals("true")) {
                Log.e("AdsDetails", sharedPreferences.getAll().toString());
                detailflag = sharedPreferences.contains("admob_app_id");
                boolean bannerflag = sharedPreferences.contains("admob_banner_id");
                // Both IDs must be stored. If either is missing, nothing is added to the footer
                // and no ad request is made, even though AdsMode is "true".
                if (detailflag && bannerflag) {
                    MobileAds.initialize(getActivity(), sharedPreferences.getString("admob_app_id", ""));
                    String banner = sharedPreferences.getString("admob_banner_id", "");
                    Log.e("AdsDetails1", banner);
                    mAdView.setAdSize(AdSize.BANNER);
                    mAdView.setAdUnitId(banner);
                    mAdView.setVisibility(View.VISIBLE);
                    footerLayout.addView(mAdView);
                    com.google.android.gms.ads.AdRequest adRequest = new AdRequest.Builder().build();
                    mAdView.loadAd(adRequest);
                }

            } else {
                mAdView.setVisibility(View.INVISIBLE);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

                lp.setMargins(0, 0, 0, 0);
                gridView.setLayoutParams(lp);

            }
        }
        // Declared final so the anonymous listener below can call notifyDataSetChanged on it.
        final ArrayAdapter adapter = new OtherAppAdapter(getActivity(), descriptions, names, urls, imageUrls);
        gridView.setAdapter(adapter);
        // addValueEventListener keeps firing on every change to "Our Apps" until onDestroyView
        // removes the listener.
        apps_listener = databaseRoot.child("Our Apps").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Clearing first means each snapshot replaces the whole grid rather than appending
                // to it. A child with a missing field adds null at that index, so the four lists
                // stay the same length.
                descriptions.clear();
                names.clear();
                urls.clear();
                imageUrls.clear();
                adapter.notifyDataSetChanged();
                for (DataSnapshot child : dataSnapshot.getChildren()) {
                    String descriptionFetch = child.child("Description").getValue(String.class);
                    String nameFetch = child.child("Name").getValue(String.class);
                    String urlFetch = child.child("URL").getValue(String.class);
                    String imageURLFetch = child.child("imageURL").getValue(String.class);
                    descriptions.add(descriptionFetch);
                    names.add(nameFetch);
                    urls.add(urlFetch);
                    imageUrls.add(imageURLFetch);
                    adapter.notifyDataSetChanged();
                }
                progressDialog.dismiss();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                progressDialog.dismiss();
                Toast.makeText(getActivity(), "Could not fetch data", Toast.LENGTH_SHORT).show();
            }
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // This must name the same "Our Apps" path and the same listener instance that were used to
        // register, or the callbacks keep firing after the view is destroyed.
        databaseRoot.child("Our Apps").removeEventListener(apps_listener);
        super.onDestroyView();
    }
}
