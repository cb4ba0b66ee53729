/*
 * A gallery fragment that shows images from Firebase in a grid, each captioned with the name of
 * the group it came from. It reads the group names once from the gallery node, then attaches a
 * lasting listener to each group. Each group's images are kept as one contiguous run in two
 * parallel lists, pictures_images for URLs and picture_text for the group name, which
 * GalleryAdapter reads by position. onDestroyView detaches those listeners. A banner and an
 * interstitial load only when the AdsDetails preferences turn ads on; otherwise the scroll view
 * takes full-size layout params with no margins.
 */
package in.cynezo.sharvani.Activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import in.cynezo.sharvani.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GalleryActivity extends Fragment {

    /**
     * Parallel lists in which index i gives a picture's URL and its group name. They must change
     * together, since the adapter reads both at the same position.
     */
    private ArrayList<String> pictures_images;
    private ArrayList<String> picture_text;
    private LinearLayout activity_gallery;
    /**
     * Created when the fragment object is built and shared by the reads and by listener removal.
     */
    private DatabaseReference rootRef = FirebaseDatabase.getInstance().getReference();
    private ArrayAdapter adapter;
    private InterstitialAd mInterstitialAd;
    private AdView mAdView;
    RelativeLayout footer;
    ScrollView scrollView;
    /**
     * The listener attached to each group, keyed by group name, so onDestroyView can detach each
     * one from the same path.
     */
    private HashMap<String, ValueEventListener> group_listeners = new HashMap<>();
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.activity_gallery, container, false);
        footer = (RelativeLayout)root.findViewById(R.id.footer);
        scrollView = (ScrollView)root.findViewById(R.id.scroll_view);
        mInterstitialAd = new InterstitialAd(getActivity());
        mAdView = new AdView(getActivity());

        SharedPreferences ads_prefs = getActivity().getApplicationContext().getSharedPreferences("AdsDetails",Context.MODE_PRIVATE);


        // Ads run only when AdsMode is the string "true"; the SDK is initialised with the app id
        // from the same preferences before either ad loads.
        if(ads_prefs.getString("AdsMode","false").equals("true")) {

            MobileAds.initialize(getActivity(), ads_prefs.getString("admob_app_id",""));

            mInterstitialAd.setAdUnitId(ads_prefs.getString("admob_interstitial_id",""));
            mInterstitialAd.loadAd(new AdRequest.Builder().build());

            mAdView.setAdSize(AdSize.BANNER);
            mAdView.setAdUnitId(ads_prefs.getString("admob_banner_id",""));
            mAdView.setVisibility(View.VISIBLE);
            footer.addView(mAdView);
            AdRequest bannerRequest = new AdRequest.Builder().build();
            mAdView.loadAd(bannerRequest);
        }
        else
        {
            // Without ads the banner is hidden and the scroll view gets new match-parent params
            // with zero margins, so it fills the layout.
            mAdView.setVisibility(View.INVISIBLE);
            RelativeLayout.LayoutParams scrollParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            scrollParams.setMargins(0,0,0,0);
            scrollView.setLayoutParams(scrollParams);
        }

        pictures_images = new ArrayList<>();
        picture_text = new ArrayList<>();

        GridView pistachioList = (GridView) root.findViewById(R.id.lsitview);

        activity_gallery = (LinearLayout) root.findViewById(R.id.first_linear_layout);

        // The adapter holds these same list objects, so changes made by the listeners appear after
        // notifyDataSetChanged.
        adapter = new GalleryAdapter(getActivity(), pictures_images, picture_text);

        pistachioList.setAdapter(adapter);

        // Only the child keys are used from this one-shot read; each key becomes a group to listen
        // to.
        rootRef.child("gallery").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                for (DataSnapshot child : dataSnapshot.getChildren()) {

                    final String infoText = child.getKey();
                    Log.i("InfoText", infoText);
                    // A persistent listener per group, removed in onDestroyView: each later change
                    // to a group lists its images again in place of the earlier ones.
                    group_listeners.put(infoText, rootRef.child("gallery").child(infoText).addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {

                            // Finds where this group's run starts so that its new images replace
                            // the old ones in the same place. Example: with groups [A, A, B] and A
                            // now holding three images, at is 0, both A entries are removed, and
                            // the three images go in at indexes 0 to 2, giving A A A B. A group
                            // not yet listed is appended at the end.
                            int at = picture_text.indexOf(infoText);
                            if (at < 0)
                                at = picture_text.size();
                            // Each removal from picture_text is paired with a removal at index at
                            // from pictures_images, which matches only because the group's entries
                            // are contiguous from at.
                            while (picture_text.remove(infoText)) {
                                pictures_images.remove(at);
                            }
                            adapter.notifyDataSetChanged();
                            for (DataSnapshot curChild : dataSnapshot.getChildren()) {

                                String imageUrl = curChild.getValue().toString();
                                Log.i("InfoText", imageUrl);
                                // Both lists are inserted into together so that index i in each
                                // refers to the same picture.
                                pictures_images.add(at, imageUrl);
                                picture_text.add(at++, infoText);
                                adapter.notifyDataSetChanged();

                            }

                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    }));

                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });


        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Detaches each group listener so no later change touches the adapter after the view is
        // gone; the listener on the gallery node itself was single-shot.
        for (Map.Entry<String, ValueEventListener> entry : group_listeners.entrySet()) {
            rootRef.child("gallery").child(entry.getKey()).removeEventListener(entry.getValue());
        }
        System.gc();
        super.onDestroyView();
    }
}
