/*
 * Signs a user in with a six-character user ID and a password. The ID is turned into an email
 * through the database's "userid_maps_email" node. The host activity must implement both
 * DrawerLocker and SignInToMainListener, because the code casts to both. The fragment does not
 * sign in itself. Sign-up taps, forgot-password taps and a verified email/password pair are handed
 * to the activity through the listener. A banner ad is set up from shared preferences the same way
 * as on the other screens.
 */
package in.cynezo.sharvani.Fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.rengwuxian.materialedittext.MaterialEditText;

import in.cynezo.sharvani.Activities.DrawerLocker;
import in.cynezo.sharvani.Activities.MainActivity;
import in.cynezo.sharvani.R;

public class SignInFragment extends Fragment {

    private Button button_sign_in;
    private TextView sign_up_text_view, forgot_pwd_text_view;
    private MaterialEditText userid_edit;
    private MaterialEditText password_edit;
    /**
     * These are written on each sign-in tap and read later inside the async database callback, so
     * they hold the values from the most recent tap.
     */
    String userId, password, email;
    private SignInToMainListener activity_listener;
    private com.google.android.gms.ads.AdView mAdView;
    ScrollView scrollView;
    RelativeLayout footerLayout;
    /**
     * The host activity does the actual navigation and authentication; this fragment only forwards
     * user actions to it.
     */
    public interface SignInToMainListener {
        void signUp();
        void forgotPassword(String email);
        void logIn(String email, String password);
    }

    /**
     * Meant to be called by the host, and only after onCreateView has run, since both fields are
     * assigned there.
     */
    public void clearEditTexts() {
        this.password_edit.setText("");
        this.userid_edit.setText("");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement the interface makes this cast throw a ClassCastException
        // at attach time.
        activity_listener = (SignInToMainListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Enable Back Drawer
        ((DrawerLocker) getActivity()).setDrawerEnabled(true);

        View view = inflater.inflate(R.layout.fragment_sign_in, container, false);

        scrollView = view.findViewById(R.id.tooper);
        footerLayout = view.findViewById(R.id.footer);
        mAdView = new com.google.android.gms.ads.AdView(getActivity());
        SharedPreferences ads = getActivity().getApplicationContext().getSharedPreferences("AdsDetails", Context.MODE_PRIVATE);
        // Same ad rules as elsewhere: the key must exist, only "true" enables ads, and both AdMob
        // IDs must be stored.
        if (ads.contains("AdsMode")) {
            if (ads.getString("AdsMode", "false").equals("true")) {
                Log.e("AdsDetails",ads.getAll().toString());
                if (ads.contains("admob_app_id") && ads.contains("admob_banner_id")) {
                    MobileAds.initialize(getActivity(), ads.getString("admob_app_id", ""));
                    String admob_id = ads.getString("admob_banner_id", "");
                    Log.e("AdsDetails1",admob_id);
                    mAdView.setAdSize(AdSize.BANNER);
                    mAdView.setAdUnitId(admob_id);
                    mAdView.setVisibility(View.VISIBLE);
                    footerLayout.addView(mAdView);
                    AdRequest adRequest = new AdRequest.Builder().build();
                    mAdView.loadAd(adRequest);
                }
            } else {
                mAdView.setVisibility(View.INVISIBLE);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                params.setMargins(0, 0, 0, 0);
                scrollView.setLayoutParams(params);
            }
        }

        userid_edit = view.findViewById(R.id.userid_edit_text_id);
        password_edit = view.findViewById(R.id.password_edit_text_id);
        button_sign_in = view.findViewById(R.id.button_sign_in_id);
        sign_up_text_view = view.findViewById(R.id.sign_up_text_id);
        forgot_pwd_text_view = view.findViewById(R.id.forgot_pwd_text_id);
        sign_up_text_view.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view)
            {

                activity_listener.signUp(); //using interface to pass sign up text click to main activity
            }

        });

        forgot_pwd_text_view.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view)
            {

                // Passes the raw text of the user ID field, not upper-cased and possibly empty, as
                // the argument.
                activity_listener.forgotPassword(userid_edit.getText().toString()); //using interface to pass forgot pwd text click to main activity
            }

        });

        button_sign_in.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view){

                //hide keyboard method
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                // Uses the password field's window token, which hides the keyboard whichever field
                // has focus.
                imm.hideSoftInputFromWindow(password_edit.getWindowToken(), 0);

                userId = userid_edit.getText().toString();
                password = password_edit.getText().toString();

                // Only emptiness is checked here; the length rules are checked after the database
                // lookup.
                if(TextUtils.isEmpty(userId) || TextUtils.isEmpty(password)){

                    Toast.makeText(getActivity().getApplicationContext(),"Enter a valid User ID and Password", Toast.LENGTH_LONG).show();
                } else {

                    // The ID is upper-cased before the lookup, so "ab12cd" is looked up as
                    // "AB12CD". It is also stored in MainActivity.userid even if the lookup later
                    // fails.
                    userId = userId.toUpperCase();
                    MainActivity.userid = userId;
                    // The whole mapping node is read once, and the single key is then picked out
                    // on the client.
                    FirebaseDatabase.getInstance().getReference().child("userid_maps_email").addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            // getValue returns null when the upper-cased ID has no entry.
                            email = dataSnapshot.child(userId).getValue(String.class);
                            // The ID check runs before the password check. For example, "AB12C"
                            // gets "Invalid User ID" whatever password was typed.
                            if (userId.length() == 6 && email != null) {

                                // The password is checked only after the ID is accepted; "abc12",
                                // five characters, is flagged as invalid.
                                if (password.length() >= 6) {

                                    // activity_listener is assigned in onAttach; the null check
                                    // guards the callback if it runs without a host.
                                    if (activity_listener != null)
                                        activity_listener.logIn(email, password); // sending email id and pwd back to main activity
                                } else {

                                    password_edit.setError("Invalid Password");
                                }
                            } else {

                                userid_edit.setError("Invalid User ID");
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            Toast.makeText(getActivity(), "Could not sign in", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
        return view;
    }
}
