/*
 * Shows the signed-in user's reward history with a running point total, a leaderboard of the five
 * highest point totals across all users, and a button that plays a rewarded video ad worth 100
 * points. onCreateView sets up the banner and rewarded ads from the "AdsDetails" preferences. It
 * then attaches a listener per user under the rewards node to keep the leaderboard current, and
 * calls refreshView to list this user's rewards only if a network is available. refreshView and
 * onRewarded both first map the "UID" argument to the userid stored under users, which keys that
 * user's rewards. A finished video pushes a new reward, which the live listeners pick up as a new
 * row and a changed leaderboard total, and onDestroyView detaches all of these listeners.
 */
package in.cynezo.sharvani.Fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.firebase.client.Firebase;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import in.cynezo.sharvani.Activities.AdapterRewardListView;
import in.cynezo.sharvani.Activities.DrawerLocker;
import in.cynezo.sharvani.Activities.MainActivity;
import in.cynezo.sharvani.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class RewardsFragment extends Fragment implements RewardedVideoAdListener{
    ScrollView scrollView;
    RelativeLayout footerLayout;
    private AdView mAdView;
    private LinearLayout root_layout;
    private DatabaseReference root_ref = FirebaseDatabase.getInstance().getReference();
    private MaterialDialog dialog;
    private FirebaseAuth mAuth=FirebaseAuth.getInstance();
    private String userid;
    private int total=0;
    Button rewardsButton;
    String rewardAdUnitId;
    Calendar calendar = Calendar.getInstance();
    SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy");
    /**
     * Fixed once, when the fragment instance is constructed, in a day, abbreviated-month,
     * four-digit-year pattern; onRewarded stamps every video reward with this value.
     */
    String todayDate = dateFormat.format(calendar.getTime());
    RewardedVideoAd rewardedVideoAd;

    private String uid;
    // The database listeners that onDestroyView removes.
    private ChildEventListener rewards_listener, rewardees_listener;
    /**
     * Maps each user key under rewards to the value listener attached for it, so onDestroyView can
     * remove each listener from the same path.
     */
    private HashMap<String, ValueEventListener> rewardee_listeners = new HashMap<>();
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    private boolean checkedForDuplicacy = false;
    private boolean shouldGetReward;


    /**
     * Requests a new ad only when none is ready and an ad unit ID was read; rewardAdUnitId stays
     * null when the AdsMode preference key is absent, so no load is attempted in that case.
     */
    private void loadRewardedVideoAd() {
        if (!rewardedVideoAd.isLoaded()&&rewardAdUnitId != null) {
            rewardedVideoAd.loadAd(rewardAdUnitId
                    , new AdRequest.Builder().build());

        }
    }

    private void refreshView(final LayoutInflater inflater, String uid) {

        // A view recreated on the same instance lists every reward again, so the total restarts.
        total = 0;
        // The rewards node is keyed by the stored userid, not by uid, so both rewards listeners
        // can be attached only after this read returns.
        root_ref.child("users").child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                userid = snapshot.child("userid").getValue(String.class);
                // Ordering by time_stamp ascending lists the newest rewards first, because
                // getTimeStamp stores negated seconds. Rows are appended in the order onChildAdded
                // fires: first for existing rewards, then for any reward pushed while the listener
                // is attached.
                DatabaseReference databaseReference = root_ref.child("rewards").child(userid);
                //Sort By Timestamp
                rewards_listener = databaseReference.orderByChild("time_stamp").addChildEventListener(new ChildEventListener() {
                    @Override
                    public void onChildAdded(DataSnapshot snapshot, String previousChildName) {
                        final String date = snapshot.child("reward_date").getValue(String.class);
                        final String detail = snapshot.child("reward_detail").getValue(String.class);
                        final String points = snapshot.child("reward_points").getValue(String.class);

                        View rowView = inflater.inflate(R.layout.rewards_detail_row, null, false);

                        final TextView detailDate = (TextView) rowView.findViewById(R.id.reward_date_id);
                        final TextView detailKey = (TextView) rowView.findViewById(R.id.reward_key_id);
                        final TextView detailValue = (TextView) rowView.findViewById(R.id.reward_value_id);

                        detailDate.setText(date);
                        detailKey.setText(detail);
                        detailValue.setText(points);

                        // Points are stored as strings, such as the "100" that onRewarded writes,
                        // and each one must parse as an integer.
                        int value = Integer.parseInt(points);

                        root_layout.addView(rowView);

                        // The total label lives inside root_layout, so it is looked up there and
                        // rewritten after every row; for rows worth 100 and 250 it ends as TOTAL:
                        // 350 POINTS.
                        TextView totalPointsTextView = (TextView) root_layout.findViewById(R.id.total_points);

                        total = total + value;
                        totalPointsTextView.setText("TOTAL: " + total + " POINTS");

                    }

                    // Edits and removals are not reflected on screen; the rows and the total
                    // change only through onChildAdded.
                    @Override
                    public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                    }

                    @Override
                    public void onChildRemoved(DataSnapshot dataSnapshot) {
                    }

                    @Override
                    public void onChildMoved(DataSnapshot dataSnapshot, String s) {

                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        dialog.hide();
                        Toast.makeText(getActivity(), "Could not fetch data", Toast.LENGTH_SHORT).show();
                    }
                });

                // A separate one-shot read of the same rewards, used only to spot an empty list
                // and to hide the loading dialog, because the child listener never fires for an
                // empty node.
                databaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot.getChildrenCount() == 0) {
                            Toast.makeText(getActivity().getApplicationContext(), "No rewards to show", Toast.LENGTH_LONG)
                                    .show();
                        }
                        dialog.hide();
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        dialog.hide();
                        Toast.makeText(getActivity(), "Could not fetch data", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                dialog.hide();
                Toast.makeText(getActivity(), "Could not fetch data", Toast.LENGTH_SHORT).show();
            }
        });
    }

    //Sorts the entries by value, highest first
    private static <K, V> Map<K, V>
    sortByValue(Map<K, V> map) {
        // Values must implement Comparable, or the cast in compare fails. Comparing o2 to o1 puts
        // larger values first, and because Collections.sort is stable, equal values keep the input
        // map's order. For example, {a=100, b=300, c=200} comes back as b, c, a, and the
        // LinkedHashMap keeps that order.
        List<Map.Entry<K, V>> list =
                new LinkedList<Map.Entry<K, V>>(map.entrySet());
        Collections.sort(list, new Comparator<Object>() {
            @SuppressWarnings("unchecked")
            public int compare(Object o1, Object o2) {
                return ((Comparable<V>) ((Map.Entry<K, V>) (o2)).getValue())
                        .compareTo(((Map.Entry<K, V>) (o1)).getValue());
            }
        });

        Map<K, V> result = new LinkedHashMap<K, V>();
        for (Iterator<Map.Entry<K, V>> it = list.iterator(); it.hasNext(); ) {
            Map.Entry<K, V> entry = it.next();
            result.put(entry.getKey(), entry.getValue());
        }
        return result;
    }


    private ListView topRewardListView;
    private ArrayList<String> topRewardeeList;
    private ArrayAdapter topRewardListAdapter;
    private Map<String,Integer> map;
    private String str;
    public RewardsFragment(){
        // Required empty public constructor
    }
    /**
     * Negated seconds since the epoch, so a later reward gets a smaller value: one at 2000 s
     * stores -2000 and sorts ahead of one at 1000 s stored as -1000.
     */
    public Long getTimeStamp() {
        Long tsLong = System.currentTimeMillis()/1000;
        tsLong=-tsLong;
        return tsLong;
    }

    /**
     * Order matters here. The views, map and list must exist before the leaderboard listener
     * fires, and the rewarded ad and its listener must be set before loadRewardedVideoAd. The
     * leaderboard listener is attached before the network check, so it is registered even when
     * offline, while refreshView runs only when online.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((DrawerLocker) getActivity()).setDrawerEnabled(true);
        dialog = MainActivity.showDialog("Loading...", getActivity());
        dialog.show();
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_rewards, container, false);
        root_layout = (LinearLayout) view.findViewById(R.id.rewards_root_layout_id);
        footerLayout = (RelativeLayout) view.findViewById(R.id.footer);
        scrollView = (ScrollView) view.findViewById(R.id.tooper);
        map = new HashMap<String, Integer>();
        rewardsButton=(Button)view.findViewById(R.id.getRewards);

        rewardsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog covers a fixed 4000 ms wait before checking whether the rewarded ad
                // has loaded; if it has not, the user is asked to try again.
                dialog.show();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dialog.hide();
                        if(rewardedVideoAd.isLoaded())
                        {
                            rewardedVideoAd.show();
                        }
                        else
                        {
                            Toast.makeText(getContext(),"Please try after 5 seconds...",Toast.LENGTH_SHORT).show();
                        }
                    }
                }, 4000);
            }
        });

        mAdView = new AdView(getActivity());
//Ads code goes here
        SharedPreferences sharedPreferences = getActivity().getApplicationContext().getSharedPreferences("AdsDetails", Context.MODE_PRIVATE);
        // Without an AdsMode key no ads are set up, rewardAdUnitId stays null, and the user is
        // asked to connect.
        if(sharedPreferences.contains("AdsMode"))
        {
            // The reward ID is read whenever AdsMode exists, even when ads are disabled; a missing
            // admob_reward_id key yields an empty string rather than null.
            rewardAdUnitId=sharedPreferences.getString("admob_reward_id","");
            String is_ads_enabled=sharedPreferences.getString("AdsMode","false");
            if (is_ads_enabled.equals("true"))
            {
                Log.e("AdsDetails",sharedPreferences.getAll().toString());
                // Both IDs must be stored; if AdsMode is "true" but either ID is missing, the
                // banner is never added or loaded.
                if(sharedPreferences.contains("admob_app_id")&&sharedPreferences.contains("admob_banner_id")) {
                    MobileAds.initialize(getActivity(),sharedPreferences.getString("admob_app_id",""));
                    String adUnitId= sharedPreferences.getString("admob_banner_id","");
                    Log.e("AdsDetails1",adUnitId);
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
                // Any AdsMode value other than "true" hides the banner and stretches the scroll
                // view to fill the parent with zero margins.
                mAdView.setVisibility(View.INVISIBLE);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                layoutParams.setMargins(0, 0, 0, 0);
                scrollView.setLayoutParams(layoutParams);
            }
        }
        else
        {
            Toast.makeText(getActivity(),"Please connect to Internet",Toast.LENGTH_LONG).show();
        }

        Bundle args = getArguments();
        uid =args.getString("UID");


        // This fragment receives the video callbacks: onRewarded grants the points and
        // onRewardedVideoAdClosed loads the next ad.
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(getActivity());
        rewardedVideoAd.setRewardedVideoAdListener(this);
        loadRewardedVideoAd();
        //Set the Firebase context of this activity.
        Firebase.setAndroidContext(getActivity());

        topRewardListView = (ListView) view.findViewById(R.id.topRewardListView);
        topRewardeeList=new ArrayList<>();
        // Every user key under rewards gets its own value listener, so a reward added for any user
        // re-sums that user's points and rebuilds the leaderboard.
        rewardees_listener = FirebaseDatabase.getInstance().getReference().child("rewards").addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {

                final String rewardID=dataSnapshot.getKey();
                rewardee_listeners.put(rewardID, FirebaseDatabase.getInstance().getReference().child("rewards").child(rewardID).addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // Sums all of this user's rewards, replaces their entry in map, re-sorts
                        // map into a new descending LinkedHashMap, and keeps the first five
                        // entries as "id : points" lines; a user u1 with rewards of 100 and 250
                        // becomes "u1 : 350".
                        int counter=0;
                        int points=0;
                        for (DataSnapshot reward : dataSnapshot.getChildren()) {
                            points+=Integer.parseInt(reward.child("reward_points").getValue().toString());
                        }
                        map.put(rewardID,points);

                        map=sortByValue(map);
                        topRewardeeList.clear();
                        for (Map.Entry<String,Integer> rewardee : map.entrySet())
                        {
                            if(counter>=5)
                            {
                                break;
                            }
                            String id_Final=rewardee.getKey();
                            int mark_Final=rewardee.getValue();

                            topRewardeeList.add(id_Final+" : "+mark_Final);
                            counter++;
                        }

                        // These callbacks can arrive after the fragment is detached, so the
                        // adapter is rebuilt only while an activity is present.
                        if(getActivity()!=null) {
                            topRewardListAdapter = new AdapterRewardListView(getActivity(), topRewardeeList);
                            topRewardListView.setAdapter(topRewardListAdapter);
                            topRewardListAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                }));
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
        SharedPreferences myPrefs =getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor myPrefsEditor = myPrefs.edit();
        //Alert dialog for the winner
        android.support.v7.app.AlertDialog.Builder alertDialogBuilder=null;
        if (Build.VERSION.SDK_INT >= 21) {
            alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(getActivity());
        } else {
            alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(getActivity());
        }
        alertDialogBuilder.setTitle("Congrats You Have Won 250 Reward Points for today").setPositiveButton("Ok", null);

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
        // Each removal must match how its listener was attached: the user's listener on the same
        // time_stamp query, and each leaderboard listener on its own child path. rewards_listener
        // is null when refreshView never ran or its users read had not returned, and the null
        // check avoids building a path from a null userid.
        rewardedVideoAd.destroy(getActivity());
        if (rewards_listener != null)
            root_ref.child("rewards").child(userid).orderByChild("time_stamp").removeEventListener(rewards_listener);
        root_ref.child("rewards").removeEventListener(rewardees_listener);
        for (Map.Entry<String, ValueEventListener> entry : rewardee_listeners.entrySet()) {
            root_ref.child("rewards").child(entry.getKey()).removeEventListener(entry.getValue());
        }
        super.onDestroyView();
    }

    @Override
    public void onRewardedVideoAdLoaded() {

    }

    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    public void onRewardedVideoStarted() {

    }

    @Override
    public void onRewardedVideoAdClosed() {
        // Requests the next ad as soon as this one closes, so that the button can find a loaded ad
        // on the next press.
        loadRewardedVideoAd();
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        // Looks up the stored userid again instead of using the field, because the field is set
        // only once refreshView's users read returns.
        FirebaseDatabase.getInstance().getReference().child("users").child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                String user_id = dataSnapshot.child("userid").getValue().toString();

                //Grant the student the video reward points.
                    DatabaseReference db = root_ref.child("rewards").child(user_id);
                    // Points are written as the string "100" because the readers parse them with
                    // Integer.parseInt and read them as String, and push gives each reward a
                    // unique key. The write triggers this fragment's own listeners, adding a row,
                    // raising the total and re-summing the leaderboard.
                    Map<String, Object> reward = new HashMap<>();
                    reward.put("reward_date", todayDate);
                    reward.put("reward_detail", "Video Reward");
                    reward.put("reward_points", "100");

                    reward.put("time_stamp", getTimeStamp());
                    if (topRewardListAdapter != null)
                        topRewardListAdapter.notifyDataSetChanged();
                    db.push().setValue(reward);

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Toast.makeText(getActivity(), "Could not save the reward", Toast.LENGTH_SHORT).show();
            }
        });


    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {

    }

    @Override
    public void onRewardedVideoCompleted() {

    }
}
