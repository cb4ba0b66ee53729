/*
 * Registers a new user. A Firebase auth state listener is added in onStart and removed in onStop.
 * When that listener fires, it finds the form views and attaches the sign-up button handler. The
 * handler takes several steps. First it checks that the typed user ID has no entry under
 * "userid_maps_email". Then it validates the fields, creates the auth account, and tells the host
 * activity through SignUpPersonalDetailsListener. Whenever the listener sees a signed-in user,
 * writeUserData stores the profile, the ID-to-email mapping and a welcome reward.
 */
package in.cynezo.sharvani.Fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import in.cynezo.sharvani.Activities.DrawerLocker;
import in.cynezo.sharvani.Activities.MainActivity;
import in.cynezo.sharvani.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class SignUpFragment extends Fragment {

    /**
     * The host activity implements this; it is called only after account creation succeeds.
     */
    public interface SignUpPersonalDetailsListener{

        public void  signUpEnterPersonalDetails();
    }
        private SignUpPersonalDetailsListener activity_listener;

    /**
     * These are filled on each sign-up tap and later read by validateFields and writeUserData.
     */
    String userId, email, password;
    private FirebaseAuth Auth;
    private FirebaseAuth.AuthStateListener AuthListener;

    /**
     * The parameter is the auth UID and keys the "users" record; this.userId is the typed ID and
     * keys the mapping and rewards. Each setValue is a separate write.
     */
    private void writeUserData(String userId) {
        FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
        DatabaseReference databaseReference = firebaseDatabase.getReference();
        databaseReference.child("users").child(userId).child("userid").setValue(this.userId);
        databaseReference.child("users").child(userId).child("email").setValue(this.email);

        // This is the mapping that the sign-in lookup reads to turn a user ID into an email.
        databaseReference.child("userid_maps_email").child(this.userId).setValue(this.email);

        // The pattern gives a two-digit day, a short month name and a four-digit year, formatted
        // in the device's default locale.
        String pattern = "dd-MMM-yyyy";
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        String reward_date = format.format(Calendar.getInstance().getTime());

        databaseReference.child("rewards").child(this.userId).child("first_reward").child("reward_date").setValue(reward_date);
        databaseReference.child("rewards").child(this.userId).child("first_reward").child("reward_detail").setValue("Welcome Reward");
        // The points are stored as the string "1000", not as a number.
        databaseReference.child("rewards").child(this.userId).child("first_reward").child("reward_points").setValue("1000");
        databaseReference.child("rewards").child(this.userId).child("first_reward").child("time_stamp").setValue(getTimeStamp());
    }
    /**
     * Milliseconds are divided down to whole seconds, then negated, so a later time gives a
     * smaller value. For example, 5999 ms becomes 5 and then -5.
     */
    public Long getTimeStamp() {
        Long tsLong = System.currentTimeMillis()/1000;
        return -tsLong;
    }
    EditText userIdEdit, emailEdit, passwordEdit;
    Button signUpButton;
    RelativeLayout footerLayout;
    private com.google.android.gms.ads.AdView mAdView;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This cast throws a ClassCastException if the host does not implement the interface.
        activity_listener = (SignUpPersonalDetailsListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {

        // Enable Back Drawer
        ((DrawerLocker) getActivity()).setDrawerEnabled(true);

        final View view = inflater.inflate(R.layout.fragment_sign_up, container, false);
        footerLayout = view.findViewById(R.id.footer);
        mAdView = new com.google.android.gms.ads.AdView(getActivity());
        SharedPreferences ads = getActivity().getApplicationContext().getSharedPreferences("AdsDetails", Context.MODE_PRIVATE);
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
                // Unlike the other screens, only the detached ad view is hidden here; the layout
                // is not changed.
                mAdView.setVisibility(View.INVISIBLE);

            }
        }
        // This static flag is set every time the view is created.
        MainActivity.sign_up_flag = true;

        Auth = FirebaseAuth.getInstance();

        // Each time this fires, the views are looked up again and the button's click handler is
        // replaced.
        AuthListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                FirebaseUser user = firebaseAuth.getCurrentUser();
                String uid;
                // createUserWithEmailAndPassword signs the new user in, and that state change
                // brings control here with the new UID.
                if (user != null) {
                    uid = user.getUid();
                    // User is signed in
                    writeUserData(uid);
                }

                // The form fields and button handler are wired only inside this callback, so the
                // button does nothing until the listener has fired at least once.
                userIdEdit = (EditText) view.findViewById(R.id.userid);
                emailEdit = (EditText) view.findViewById(R.id.email_add);
                passwordEdit = (EditText) view.findViewById(R.id.password);

                signUpButton = (Button) view.findViewById(R.id.button_sign_up_id);
                signUpButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        userId = userIdEdit.getText().toString();
                        email = emailEdit.getText().toString().trim();
                        password = passwordEdit.getText().toString().trim();
                        // The ID is upper-cased before the check, so "ab12cd" is checked as key
                        // "AB12CD", the same key the sign-in lookup uses.
                        userId = userId.toUpperCase();
                        MainActivity.userid = userId;
                        // Only this ID's own child is read, to see whether it is already taken.
                        FirebaseDatabase.getInstance().getReference().child("userid_maps_email").child(userId).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                // A null value means the ID has no mapped email yet; only then are
                                // the fields validated and the account created.
                                if (dataSnapshot.getValue() == null ) {
                                    if (validateFields()) {
                                        Auth.createUserWithEmailAndPassword(email, password)
                                                .addOnCompleteListener(getActivity(), new OnCompleteListener<AuthResult>() {
                                                    @Override
                                                    public void onComplete(@NonNull Task<AuthResult> task) {

                                                        if (!task.isSuccessful()) {

                                                            Toast.makeText(getActivity(), "Authentication failed." + task.getException(), Toast.LENGTH_SHORT).show();
                                                        } else {

                                                            // The host is notified first, and the success toast
                                                            // is shown after it.
                                                            activity_listener.signUpEnterPersonalDetails(); // interface
                                                            Toast.makeText(getActivity(), "Signed Up Successfully", Toast.LENGTH_SHORT).show();
                                                        }
                                                    }
                                                });
                                    }
                                }else{
                                    // Reached when the typed ID already has an email mapped to it.
                                    userIdEdit.setError("User ID should be 6 characters");
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError error) {
                                Toast.makeText(getActivity(), "Could not check the User ID", Toast.LENGTH_SHORT).show();
                            }

                        });
                    }
                });
            }
        };

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with onStop, so auth changes, and the profile writes they trigger, are handled
        // only while the fragment is started.
        Auth.addAuthStateListener(AuthListener);

    }

    @Override
    public void onStop() {
        super.onStop();
        if(AuthListener != null ) {
            Auth.removeAuthStateListener(AuthListener);
        }

    }

    /**
     * All three checks always run, and each one sets or clears its own error, so every problem
     * shows at once. For example, ID "AB12C", a valid email and "secret1" reach a count of 2, so
     * the method returns false.
     */
    boolean validateFields() {
        String emailError, passwordError;
        int trueCount = 0;
        // The length is taken from the field's raw, untrimmed text, so leading or trailing spaces
        // count toward the six characters.
        if (userIdEdit.getText().toString().length() == 6) {
            trueCount++;
            userIdEdit.setError(null);
        } else {
            userIdEdit.setError("User ID should be 6 characters");
        }
        // Uses the trimmed email and password fields, the values that are submitted.
        if (android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            trueCount++;
            emailError = null;
            emailEdit.setError(emailError);
        } else {
            emailError = "Email Not Valid";
            emailEdit.setError(emailError);
        }
        // The password was trimmed on tap, so "  abc  " counts as 3 characters and is rejected.
        if (password.length() >= 6) {
            trueCount++;
            passwordError = null;
            passwordEdit.setError(passwordError);
        } else {
            passwordError = "Password is too short";
            passwordEdit.setError(passwordError);
        }
        if (trueCount == 3) {
            return true;
        } else {
            return false;
        }
    }

}
