/*
 * Shows nearby places in a grid, grouped by category under the "near By" node in Firebase. Four
 * parallel lists hold, at each index, an entry's category key, name, location and image, and are
 * handed to NearbyAdapter. A child listener on "near By" attaches a persistent value listener to
 * each category. Whenever a category changes, its block of entries is removed from the lists and
 * rebuilt in the same position. onDestroyView removes the banner, the category listener and every
 * per-category listener recorded in entry_listeners.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import in.cynezo.sharvani.Activities.DrawerLocker;
import in.cynezo.sharvani.Activities.NearbyAdapter;
import in.cynezo.sharvani.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class NearbyFragment extends Fragment {

    private AdView mAdView;
    LinearLayout contentLayout;
    RelativeLayout footerLayout;

    DatabaseReference databaseRef = FirebaseDatabase.getInstance().getReference();
    /**
     * Holds the category key of each entry, not the entry's own key, so a category's key repeats
     * once per entry. The four lists always have equal length, and a category's entries always sit
     * next to each other.
     */
    ArrayList<String> keys = new ArrayList<String>();
    ArrayList<String> images = new ArrayList<String>();
    ArrayList<String> locations = new ArrayList<String>();
    ArrayList<String> names = new ArrayList<String>();
    ChildEventListener category_listener;
    /**
     * One value listener per category key, so onDestroyView can detach each one from its own path.
     */
    HashMap<String, ValueEventListener> entry_listeners = new HashMap<>();
    public NearbyFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((DrawerLocker)getActivity()).setDrawerEnabled(true);

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_nearby, container, false);
        contentLayout = (LinearLayout) view.findViewById(R.id.tooper);

        footerLayout = (RelativeLayout) view.findViewById(R.id.footer);
        GridView gv = (GridView) view.findViewById(R.id.listview3);

        mAdView = new AdView(getActivity());

        // AdsMode "true" with both AdMob IDs present initializes MobileAds and shows a banner in
        // the footer. Any other AdsMode hides the ad and gives contentLayout full-size params with
        // zero margins. With no AdsMode key the layout stays as inflated.
        final SharedPreferences sharedPreferences = getActivity().getApplicationContext().getSharedPreferences("AdsDetails", Context.MODE_PRIVATE);
        if(sharedPreferences.contains("AdsMode")){
            if(sharedPreferences.getString("AdsMode","false").equals("true")){
                Log.e("AdsDetails",sharedPreferences.getAll().toString());
                if(sharedPreferences.contains("admob_app_id") && sharedPreferences.contains("admob_banner_id")) {
                    MobileAds.initialize(getActivity(), sharedPreferences.getString("admob_app_id",""));

                    String adUnitIdCurrent = sharedPreferences.getString("admob_banner_id","");
                    Log.e("AdsDetails1", adUnitIdCurrent);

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
                contentLayout.setLayoutParams(rl);

            }
        }

        // The adapter is given these same list objects, and every change to them below is followed
        // by notifyDataSetChanged.
        final ArrayAdapter adapter = new NearbyAdapter(getActivity(),keys,names,locations,images);
        gv.setAdapter(adapter);

        final DatabaseReference nearByRef = databaseRef.child("near By");
        // Both kinds of listener are removed in onDestroyView.
        category_listener = nearByRef.addChildEventListener(new ChildEventListener() {
            public void onChildAdded(DataSnapshot dataSnapshot, String previousChild) {
                final String key = dataSnapshot.getKey();
                // This is a persistent listener, so every update to the category lists its
                // entries again in place of the ones it listed before.
                entry_listeners.put(key, nearByRef.child(key).addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // at is the index where this category's block starts, or the end of the
                        // lists for a category not shown yet.
                        int at = keys.indexOf(key);
                        if (at < 0)
                            at = keys.size();
                        // Each remove(Object) drops the first match, and because the block is
                        // contiguous, the other lists drop the item at the fixed index on each
                        // pass. For keys [a, a, b, b, b] and an update of b, at is 2 and three
                        // passes each remove index 2, leaving [a, a].
                        while (keys.remove(key)) {
                            names.remove(at);
                            locations.remove(at);
                            images.remove(at);
                        }
                        adapter.notifyDataSetChanged();
                        // New entries are inserted from at onward, so the category keeps its old
                        // position; in the example, two entries go to indexes 2 and 3.
                        for(final DataSnapshot snapshot : dataSnapshot.getChildren()){

                            // getValue(String.class) returns null for a missing field, and that
                            // null is stored as it is.
                            String description = snapshot.child("Description").getValue(String.class);
                            String name = snapshot.child("Name").getValue(String.class);
                            String location = snapshot.child("Location").getValue(String.class);
                            String img = snapshot.child("Image").getValue(String.class);
                            keys.add(at, key);
                            names.add(at, name);
                            locations.add(at, location);
                            images.add(at++, img);
                            adapter.notifyDataSetChanged();
                        }
                    }
                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // Failed to read value
                        Toast.makeText(getActivity(), "Could not fetch data", Toast.LENGTH_SHORT).show();
                    }
                }));
            }

            // Only additions are handled by this listener; changes inside a category reach that
            // category's value listener instead.
            public void onChildChanged(DataSnapshot dataSnapshot, String previousChild) {
            }

            public void onChildRemoved(DataSnapshot dataSnapshot) {
            }

            public void onChildMoved(DataSnapshot dataSnapshot, String previousChild) {
            }

            public void onCancelled(DatabaseError databaseError) {
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        // Destroys the banner, which was created whether or not it was shown.
        mAdView.destroy();
        databaseRef.child("near By").removeEventListener(category_listener);
        // Each value listener is removed from the category path it was added on, found by its key
        // in entry_listeners.
        for (Map.Entry<String, ValueEventListener> entry : entry_listeners.entrySet()) {
            databaseRef.child("near By").child(entry.getKey()).removeEventListener(entry.getValue());
        }
        super.onDestroyView();
    }

}
