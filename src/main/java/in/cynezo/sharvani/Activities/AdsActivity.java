/*
 * Fetches the "AdsDetails" database node once per creation, copies its ad settings into the
 * AdsDetails preferences, and then shows whether ads are on. When AdsMode is "true" it starts the
 * Mobile Ads SDK, loads an interstitial and adds a banner to the footer, all with the unit IDs
 * just stored. Pressing back opens MainActivity in a cleared task and shows the interstitial if it
 * has finished loading.
 */
package in.cynezo.sharvani.Activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import in.cynezo.sharvani.R;

/**
 * The drawer's Ads screen. It copies the "AdsDetails" node of the database into the AdsDetails
 * preferences that every screen reads, then shows the banner and interstitial by them.
 */
public class AdsActivity extends AppCompatActivity {

    /**
     * Only these children are copied; any other child of the node is ignored.
     */
    private static final String[] AD_KEYS = {"AdsMode", "admob_app_id", "admob_banner_id", "admob_interstitial_id", "admob_reward_id"};
    /**
     * Created in onCreate, but it gets a unit ID and a load only in showAds, so while ads are off
     * it never loads and back skips it.
     */
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ads);
        mInterstitialAd = new InterstitialAd(this);

        // A single-value read, so later changes to the node do not reach this screen until it is
        // created again.
        FirebaseDatabase.getInstance().getReference().child("AdsDetails").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                SharedPreferences.Editor editor = getSharedPreferences("AdsDetails", MODE_PRIVATE).edit();
                for (String key : AD_KEYS) {
                    // A key missing from the node keeps whatever value the preferences already
                    // held, so older settings survive a partial node.
                    if (dataSnapshot.child(key).getValue() != null) {
                        editor.putString(key, dataSnapshot.child(key).getValue().toString());
                    }
                }
                // apply updates the in-memory preferences at once, so the read just below already
                // sees the new values while the disk write finishes in the background.
                editor.apply();
                showAds(getSharedPreferences("AdsDetails", MODE_PRIVATE));
            }

            // On a cancelled read nothing is stored or shown, and the status text keeps its layout
            // value.
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    private void showAds(SharedPreferences ads_node) {
        // Only the exact string "true" turns ads on; a missing key defaults to "false", and "True"
        // also counts as off.
        boolean adsOn = ads_node.getString("AdsMode", "false").equals("true");
        ((TextView) findViewById(R.id.ads_status_id)).setText(adsOn ? "Ads are on" : "Ads are off");
        if (adsOn) {
            // The SDK is initialized with the app ID before either ad is requested.
            MobileAds.initialize(this, ads_node.getString("admob_app_id", ""));
            mInterstitialAd.setAdUnitId(ads_node.getString("admob_interstitial_id", ""));
            mInterstitialAd.loadAd(new AdRequest.Builder().build());
            AdView adView = new AdView(this);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(ads_node.getString("admob_banner_id", ""));
            ((RelativeLayout) findViewById(R.id.footer)).addView(adView);
            adView.loadAd(new AdRequest.Builder().build());
        }
    }

    @Override
    public void onBackPressed() {
        Intent mainIntent = new Intent(this, MainActivity.class);
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(mainIntent);
        // isLoaded is false while the request is pending or after it failed, so the ad is shown
        // only once it has arrived.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
        super.onBackPressed();
    }
}
