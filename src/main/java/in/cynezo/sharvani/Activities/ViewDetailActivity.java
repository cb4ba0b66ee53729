/*
 * Lists every user from the Firebase Realtime Database as one row, read from the users node
 * ordered by userid, with that user's payments nested in the row from payment_history/<userid>.
 * onCreate sets up the toolbar and the optional ads, then starts a listing through search. A later
 * search intent reaches onNewIntent, which clears the rows and lists all users again. Text typed
 * in the toolbar's SearchView only hides or shows rows already on screen, by userid. The user
 * listener and every payment listener are kept in fields, so removeListeners can detach them
 * before a new listing and in onDestroy.
 */
package in.cynezo.sharvani.Activities;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import in.cynezo.sharvani.R;

import java.util.HashMap;
import java.util.Map;

public class ViewDetailActivity extends AppCompatActivity {
    private ProgressBar progress_bar;
    private DatabaseReference root_ref = FirebaseDatabase.getInstance().getReference();
    private LinearLayout root_layout;
    /**
     * Counts rows added since the activity was created and only decides the row shading; search
     * never resets it between listings.
     */
    private int row_count = 0;
    private View current_detail;
    /**
     * These are scratch fields shared by the user-row fill loop and the payment callbacks, which
     * rewrite them for each row.
     */
    private TextView detail_key,detail_value;
    private String search_id;
    String currentKey;
    /**
     * These are the child keys read from each user node, in the order they are filled. Each one
     * needs a case in the switch in search, which maps it to the row's TextView.
     */
    String [] detailKeys={"userid","Name","Mobile No","email","DateOfBirth","Room No","DateOfAdmission"};
    private AdView mAdView;
    private InterstitialAd mInterstitialAd;
    RelativeLayout footerLayout;
    private LinearLayout tooper;
    private ChildEventListener users_listener;
    /**
     * Maps each attached payment listener to the reference it was added to, because removal needs
     * both. There is one entry per listed user.
     */
    private HashMap<ChildEventListener, DatabaseReference> payment_listeners = new HashMap<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_detail);
        progress_bar = (ProgressBar) findViewById(R.id.progress_bar_view_detail_id);
        root_layout = (LinearLayout) findViewById(R.id.view_detail_root_lay_id);
        footerLayout = (RelativeLayout) findViewById(R.id.footer);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_view_details_id);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("View Details");
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(false);
        tooper = (LinearLayout) findViewById(R.id.tooper);

        mAdView = new AdView(this);
        mInterstitialAd = new InterstitialAd(this);

        // The ad settings are strings in the AdsDetails preferences. AdsMode must be exactly
        // "true" to turn ads on, and a missing value counts as off.
        SharedPreferences ads_node = getApplicationContext().getSharedPreferences("AdsDetails", Context.MODE_PRIVATE);
        String adsMode=ads_node.getString("AdsMode","false");

        if(adsMode.equals("true")){
            MobileAds.initialize(this,ads_node.getString("admob_app_id",""));
            mInterstitialAd.setAdUnitId(ads_node.getString("admob_interstitial_id",""));
            mInterstitialAd.loadAd(new AdRequest.Builder().build());
            mAdView.setAdSize(AdSize.BANNER);
            mAdView.setAdUnitId(ads_node.getString("admob_banner_id",""));
            mAdView.setVisibility(View.VISIBLE);
            footerLayout.addView(mAdView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }else{
            mAdView.setVisibility(View.INVISIBLE);
            // Without ads the banner is never added to the footer. tooper is then given
            // MATCH_PARENT in both directions with zero margins.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            layoutParams.setMargins(0, 0, 0, 0);
            tooper.setLayoutParams(layoutParams);
        }

        // Every launch lists all users once: a search intent does the listing itself.
        if(!Intent.ACTION_SEARCH.equals(getIntent().getAction()))
            search();
        handleIntent(getIntent());
    }
    /**
     * Only ACTION_SEARCH intents act here. The query text is passed on, but searchId ignores it,
     * so a search lists all users too.
     */
    private void handleIntent(Intent intent){
        if(Intent.ACTION_SEARCH.equals(intent.getAction())){
            searchId(intent.getStringExtra(SearchManager.QUERY));
        }
    }
    private void search(){
        // The listeners of an earlier listing are removed first, so each user is listed once.
        removeListeners();
        Query userNode_query = root_ref.child("users").orderByChild("userid");
        // A one-shot read of the same query detects an empty users node. That is the only case
        // where no onChildAdded fires to hide the progress bar.
        userNode_query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if(dataSnapshot.getChildrenCount()==0){
                    Toast.makeText(ViewDetailActivity.this,"No results",Toast.LENGTH_SHORT).show();
                    progress_bar.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
        // Fires once for each existing user and then for each user added while the listener is
        // attached. The returned listener is kept so removeListeners can detach it.
        users_listener = userNode_query.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(final DataSnapshot dataSnapshot, String s) {
                progress_bar.setVisibility(View.INVISIBLE);
                // current_detail is rewritten for every user. The payment callback below therefore
                // captures its own final references, payment_root_layout and title, so later rows
                // don't redirect it.
                current_detail = getLayoutInflater().inflate(R.layout.view_detail_row,null,false);
                // Rows alternate in shade by arrival order. The first row (row_count = 0) is dark,
                // the second is left as it is, and so on.
                if(row_count%2==0){
                    current_detail.setBackgroundColor(Color.DKGRAY);
                }
                for(int i=0;i<detailKeys.length;i++){
                    currentKey = detailKeys[i];
                    switch (currentKey){
                        case "userid": detail_value = (TextView) current_detail.findViewById(R.id.view_detail_value_userid);
                            break;
                        case "Name": detail_value = (TextView) current_detail.findViewById(R.id.view_detail_value_Name);
                            break;
                        case "Mobile No": detail_value = (TextView) current_detail.findViewById(R.id.view_detail_value_Mobile);
                            break;
                        case "email": detail_value = (TextView) current_detail.findViewById(R.id.view_detail_value_email);
                            break;
                        case "DateOfBirth": detail_value = (TextView) current_detail.findViewById(R.id.view_detail_value_DateOfBirth);
                            break;
                        case "Room No": detail_value = (TextView) current_detail.findViewById(R.id.view_detail_value_Room);
                            break;
                        case "DateOfAdmission": detail_value = (TextView) current_detail.findViewById(R.id.view_detail_value_DateOfAdmission);
                            break;
                    }
                    // A key missing from the user node gives null, which leaves that TextView
                    // empty.
                    detail_value.setText(dataSnapshot.child(currentKey).getValue(String.class));
                }
                final LinearLayout payment_root_layout = (LinearLayout) current_detail.findViewById(R.id.payment_layout_id);
                final TextView title = (TextView) current_detail.findViewById(R.id.view_detail_key_PaymentDetails);
                // Payments are stored under payment_history/<userid>. The listener stays attached
                // until the next listing or onDestroy, so payments added later are also appended
                // to this row.
                final DatabaseReference payments_ref = root_ref.child("payment_history").child(dataSnapshot.child("userid").getValue(String.class));
                payment_listeners.put(payments_ref.addChildEventListener(new ChildEventListener() {
                    @Override
                    public void onChildAdded(DataSnapshot dataSnapshot_sub, String s) {
                        // A payment child is shown only if its payment_userid equals this user's
                        // userid. Entries filed under the user but naming another id are skipped.
                        if(dataSnapshot_sub.child("payment_userid").getValue(String.class).equals(dataSnapshot.child("userid").getValue(String.class))){
                            String amount = dataSnapshot_sub.child("payment_amount").getValue(String.class);
                            String date = dataSnapshot_sub.child("payment_date").getValue(String.class);
                            View payment_row = getLayoutInflater().inflate(R.layout.payment_row_viewdetails,null,false);
                            detail_key = (TextView) payment_row.findViewById(R.id.payment_detail_key_id);
                            detail_value = (TextView)payment_row.findViewById(R.id.payment_detail_value_id);
                            // The date goes in the key column and the amount in the value column.
                            // The PaymentDetails title is hidden once the first matching payment
                            // is shown.
                            detail_key.setText(date);
                            detail_value.setText(amount);
                            payment_root_layout.addView(payment_row);
                            title.setVisibility(View.GONE);
                        }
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
                }), payments_ref);
                // The row is appended after its payment listener is attached. Payments arrive
                // through callbacks and go into this row's payment_root_layout, even after the row
                // is on screen.
                root_layout.addView(current_detail);
                row_count++;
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
    }
    /**
     * The id is not used, so every search re-runs the full listing. Narrowing by id happens only
     * in the SearchView's text-change handler.
     */
    private void searchId(String id){
        search();
    }

    /**
     * The users listener is removed through a newly built query with the same path and ordering it
     * was added with. Payment listeners are removed from their stored references, and the map is
     * then emptied so a second call finds none.
     */
    private void removeListeners(){
        if(users_listener!=null)
            root_ref.child("users").orderByChild("userid").removeEventListener(users_listener);
        for(Map.Entry<ChildEventListener, DatabaseReference> entry : payment_listeners.entrySet()){
            entry.getValue().removeEventListener(entry.getKey());
        }
        payment_listeners.clear();
    }

    @Override
    protected void onDestroy() {
        // Detaching here stops listener callbacks from inflating rows for a destroyed activity.
        removeListeners();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_view_detail,menu);
        SearchManager searchManager = (SearchManager)getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchItem = menu.findItem(R.id.search_id);
        SearchView searchView = (SearchView) searchItem.getActionView();
        // Binding the view to this activity's searchable info makes a submitted query come back as
        // an ACTION_SEARCH intent.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setIconifiedByDefault(true);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning false leaves the submit to SearchView, which sends it as a search
                // intent that reaches handleIntent through onCreate or onNewIntent.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Clearing the text shows every row again.
                if(newText!=null && newText.isEmpty()) {
                    for(int i=0;i<root_layout.getChildCount();i++){
                            root_layout.getChildAt(i).setVisibility(View.VISIBLE);
                    }
                    return false;
                }else{
                    for(int i=0;i<root_layout.getChildCount();i++){
                        // A row is shown when its userid contains the typed text in upper case.
                        // For example, typing "ab" shows a row with userid "XAB1" but hides one
                        // with "xab1". Every child of root_layout is a user row built in search,
                        // holding the userid view.
                        if(!((TextView)root_layout.getChildAt(i).findViewById(R.id.view_detail_value_userid)).getText().toString().contains(newText.toUpperCase())){
                            root_layout.getChildAt(i).setVisibility(View.GONE);
                        }else{
                            root_layout.getChildAt(i).setVisibility(View.VISIBLE);
                        }
                    }
                }
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    protected void onNewIntent(Intent intent) {
        // The progress bar stays visible until the new listing adds a row or finds none. The old
        // rows are removed after handleIntent has started the new listing, whose rows come back
        // through listener callbacks.
        progress_bar.setVisibility(View.VISIBLE);
        setIntent(intent);
        handleIntent(intent);
        root_layout.removeAllViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            // The search item's action view expands by itself, and returning true stops further
            // handling of the click.
            case R.id.search_id:return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSearchRequested() {
        Toast.makeText(this,"search me",Toast.LENGTH_SHORT).show();
        return super.onSearchRequested();
    }
    @Override
    public void onBackPressed() {
        // Back starts MainActivity as a fresh task, clearing this one. An interstitial is shown
        // only if ads mode loaded one in onCreate, and super then finishes this activity.
        Intent mainIntent = new Intent(this,MainActivity.class);
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(mainIntent);
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            Log.d("InfoText", "The interstitial wasn't loaded yet.");
        }
        super.onBackPressed();
    }

}
