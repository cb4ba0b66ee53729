/*
 * A feedback screen fragment that checks a title and a description, gets a Gmail OAuth token for a
 * chosen Google account through AccountManager, and mails the feedback from that account with
 * GMailSender. A click starts senmailAsync at once when AuthPreferences already holds both a user
 * and a token. Otherwise chooseAccount opens the account picker, onActivityResult stores the
 * account and calls requestToken, and OnTokenAcquired either starts a consent screen (which comes
 * back under AUTHORIZATION_CODE) or saves the token and sends. The two recipient addresses are
 * read once from the contact_us node of Firebase into fields that the send task reads. Ads load
 * only when the AdsDetails preferences turn them on.
 */
package in.cynezo.sharvani.Activities;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import in.cynezo.sharvani.R;
import in.cynezo.sharvani.Wrapper.AuthPreferences;
import in.cynezo.sharvani.Wrapper.GMailSender;

import pub.devrel.easypermissions.EasyPermissions;

public class FeedbackActivity extends Fragment {

    /**
     * Copied from the two edit fields on each click and then read by the background send task.
     */
    private String title, description;
    /**
     * Created in senmailAsync.onPreExecute and dismissed in onSendFinished, so it shows only while
     * a send runs.
     */
    MaterialDialog progressDialog;
    private AdView mAdView;
    private InterstitialAd mInterstitialAd;
    private EditText title_edit, description_edit;
    /**
     * Holds the chosen account name and its cached token; a click sends without asking for an
     * account only when both are non-null. Assigned near the end of onCreateView.
     */
    private AuthPreferences authPreferences;
    /**
     * Request codes for startActivityForResult, told apart in onActivityResult: AUTHORIZATION_CODE
     * for the consent screen returned by a token request, ACCOUNT_CODE for the account picker.
     */
    private static final int AUTHORIZATION_CODE = 1993;
    private static final int ACCOUNT_CODE = 1601;
    /**
     * Space-separated OAuth scopes; requestToken prefixes them with "oauth2:" to form the token
     * type it asks AccountManager for.
     */
    private final String SCOPE =
            "https://www.googleapis.com/auth/gmail.compose https://www.googleapis.com/auth/gmail.modify https://mail.google.com";
    private AccountManager accountManager;
    /**
     * Recipients filled by the one-shot contact_us read in onCreateView; both stay null until that
     * read answers.
     */
    private String mail_id;
    private String developer_mail;
    private String uid;
    private Toolbar toolbar;
    RelativeLayout footer;

    /**
     * Returns true only for a SUCCESS status; any other status, resolvable or not, gives false.
     */
    private boolean isGooglePlayServicesAvailable() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        final int connectionStatusCode = apiAvailability.isGooglePlayServicesAvailable(getActivity());
        return connectionStatusCode == ConnectionResult.SUCCESS;
    }


    /**
     * Shows the Play services error dialog for the given status code, with 1002 as the request
     * code the dialog reports back with.
     */
    void showErrorDialog(int code) {
        GoogleApiAvailability.getInstance().getErrorDialog(getActivity(), code, 1002).show();
    }

    /**
     * Shows the error dialog only when the user can resolve the status; for any other status it
     * does nothing.
     */
    private void acquireGooglePlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int connectionStatusCode = apiAvailability.isGooglePlayServicesAvailable(getActivity());
        if (apiAvailability.isUserResolvableError(connectionStatusCode)) {
            showErrorDialog(connectionStatusCode);
        }
    }

    /**
     * With GET_ACCOUNTS granted, it opens the system picker limited to Google accounts, and the
     * choice arrives in onActivityResult under ACCOUNT_CODE. Without the permission it only asks
     * for it (request code 1003) and returns, so the picker opens on a later click once the
     * permission is granted.
     */
    private void chooseAccount() {
        if (EasyPermissions.hasPermissions(
                getActivity(), Manifest.permission.GET_ACCOUNTS)) {
            Intent intent = AccountManager.newChooseAccountIntent(null, null,
                    new String[]{"com.google"}, false, null,
                    null, null, null);
            startActivityForResult(intent, ACCOUNT_CODE);
        } else {
            EasyPermissions.requestPermissions(this, "This app needs to access your Google account (via Contacts).", 1003, Manifest.permission.GET_ACCOUNTS);
        }
    }

    /**
     * Gives false when there is no active network, and also when one exists but is not connected.
     */
    private boolean isDeviceOnline() {
        ConnectivityManager connMgr =
                (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());
    }

    /**
     * Sends the feedback twice off the main thread, first to mail_id and then to developer_mail,
     * with a progress dialog shown from onPreExecute to onPostExecute. Each click that finds a
     * cached token, and each token arrival, starts a fresh task.
     */
    private class senmailAsync extends AsyncTask<Void, Void, Void> {

        // Set only when both mails went out.
        private boolean sent;

        protected Void sendMailInBackground(Void... args) {

            try {

                GMailSender sender = new GMailSender();
                // Both sends use the stored account as sender along with its token; if the first
                // throws, the second is skipped and sent stays false.
                sender.sendMail(title, description, authPreferences.getUser(), authPreferences.getToken(), mail_id);

                sender.sendMail(title, description, authPreferences.getUser(), authPreferences.getToken(), developer_mail);
                sent = true;
                Log.v("FeedbackMail", "sent mail " + authPreferences.getUser());
            } catch (Exception e) {
                Log.e("SendMail", e.getMessage(), e);
            }

            return null;
        }

        protected void onSendFinished(Void unused) {

            progressDialog.dismiss();
            try {
                // Snackbar.make throws IllegalArgumentException when it finds no suitable parent
                // for the view, for example once the fragment's view is gone; that case is ignored
                // and the message is simply not shown.
                Snackbar.make(getView(), sent ? "Feedback sent" : "Feedback could not be sent", Snackbar.LENGTH_LONG).show();
            } catch (IllegalArgumentException ignored) {

            }

            // A failed send keeps the fields for another try.
            if (sent) {
                title_edit.setText("");
                description_edit.setText("");
            }

        }

        /**
         * These AsyncTask hooks only forward to the named methods above, which keeps the
         * background work and the main-thread result handling apart.
         */
        @Override
        protected Void doInBackground(Void... args) {
            return sendMailInBackground(args);
        }

        @Override
        protected void onPostExecute(Void result) {
            onSendFinished(result);
        }

        @Override
        protected void onPreExecute() {
            // An indeterminate progress dialog that replaces progressDialog on each run.
            progressDialog = new MaterialDialog.Builder(getActivity())
                    .content("Please wait...")
                    .title("Redirecting")
                    .progress(true, 100)
                    .show();
        }
    }

    /**
     * Finds the Google account whose name matches the stored user, then asks AccountManager
     * asynchronously for a token with the Gmail scopes; the outcome is delivered to
     * OnTokenAcquired.
     */
    private void requestToken() {
        Account userAccount = null;
        String user = authPreferences.getUser();
        for (Account account : accountManager.getAccountsByType("com.google")) {
            if (account.name.equals(user)) {
                userAccount = account;
                break;
            }
        }
        accountManager.getAuthToken(userAccount, "oauth2:" + SCOPE, null, getActivity(), new OnTokenAcquired(), null);
    }

    /**
     * Drops the cached token both from AccountManager and from AuthPreferences, so the next
     * request gets a fresh token and the next click, finding a null token, goes through account
     * selection.
     */
    private void invalidateToken() {
        AccountManager accountManager = AccountManager.get(getActivity());
        accountManager.invalidateAuthToken("com.google", authPreferences.getToken());
        Log.v("FeedbackMail", "invalidating token............");
        authPreferences.setToken(null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result of the GET_ACCOUNTS request made in chooseAccount on to
        // EasyPermissions.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onResume() {
        // Runs on every resume, including the first, so a token saved before the screen was left
        // is never reused. A click after that finds no token and goes through chooseAccount again.
        invalidateToken();
        super.onResume();

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.activity_feedback, container, false);

        // Arguments must be set before the view is created, since getArguments is dereferenced
        // directly here.
        uid = getArguments().getString("UID");

        footer = (RelativeLayout) root.findViewById(R.id.footer);
        Button revert = (Button) root.findViewById(R.id.button2);

        mInterstitialAd = new InterstitialAd(getActivity());
        mAdView = new AdView(getActivity());

        // Ads load only when AdsMode is the string "true"; a missing preference counts as "false".
        // The unit ids come from the same preferences.
        SharedPreferences ads_prefs = getActivity().getApplicationContext().getSharedPreferences("AdsDetails", Context.MODE_PRIVATE);

        if (ads_prefs.getString("AdsMode", "false").equals("true")) {

            mInterstitialAd.setAdUnitId(ads_prefs.getString("admob_interstitial_id", ""));
            AdRequest adRequest = new AdRequest.Builder().build();
            mInterstitialAd.loadAd(adRequest);

            mAdView.setAdSize(AdSize.BANNER);
            mAdView.setAdUnitId(ads_prefs.getString("admob_banner_id", ""));

            // The banner is added to the footer before it loads; with ads off, the footer stays
            // empty.
            footer.addView(mAdView);

            AdRequest bannerRequest = new AdRequest.Builder().build();
            mAdView.loadAd(bannerRequest);
        }

        title_edit = (EditText) root.findViewById(R.id.title_feedback_edit_id);
        description_edit = (EditText) root.findViewById(R.id.desc_feedback_edit_id);

        revert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                title = title_edit.getText().toString();
                description = description_edit.getText().toString();

                // The title needs at least 3 characters and the description at least 11. A
                // 2-character title, for example, is rejected before the description is checked.
                // Each failure sets an error on that field and focuses it with the keyboard shown.
                if (title.length() > 2) {

                    if (description.length() > 10) {


                        // With both values cached it sends straight away. Otherwise the account
                        // flow runs, and OnTokenAcquired starts the send once a token arrives.
                        if (authPreferences.getUser() != null && authPreferences.getToken() != null) {
                            new senmailAsync().execute();

                        } else {
                            chooseAccount();
                        }
                    } else {
                        description_edit.setError("Too short description");
                        giveFocusToEditText(description_edit);
                    }

                } else {
                    title_edit.setError("Too short title");
                    giveFocusToEditText(title_edit);
                }


            }
        });

        // A single read; until it answers, mail_id and developer_mail are null.
        FirebaseDatabase.getInstance().getReference().child("contact_us").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                mail_id = dataSnapshot.child("Feedback_email").getValue().toString();
                developer_mail = dataSnapshot.child("Developer_email").getValue().toString();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });


        //Setting up gmail api



        accountManager = AccountManager.get(getActivity());

        // accountManager and authPreferences are assigned only here, yet the click listener,
        // onResume and onActivityResult use them; each of those runs after onCreateView has
        // returned.
        authPreferences = new AuthPreferences(getActivity());


        return root;
    }

    /**
     * Moves focus to the rejected field and asks the input method to show its keyboard for that
     * field.
     */
    private void giveFocusToEditText(EditText editText) {
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public void actButtonSubmitComplaint(View view) {

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK is ignored, so a cancelled picker or consent screen
        // leaves the stored user and token as they were.
        if (resultCode == Activity.RESULT_OK)
            switch (requestCode) {
                case AUTHORIZATION_CODE:
                    // Once consent has been given on the screen started by OnTokenAcquired, the
                    // token request is repeated.
                    requestToken();
                    break;
                case ACCOUNT_CODE:
                    String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                    authPreferences.setUser(accountName);
                    // A new account choice clears any token left from an earlier account before
                    // requesting one for the chosen account.
                    invalidateToken();
                    requestToken();
                    break;
            }
    }

    /**
     * Handles the outcome of getAuthToken. A bundle holding an intent means the user must act
     * first, so that intent is started under AUTHORIZATION_CODE. Otherwise the bundle carries the
     * token, which is saved and used for an immediate send.
     */
    private class OnTokenAcquired implements AccountManagerCallback<Bundle> {
        @Override
        public void run(AccountManagerFuture<Bundle> result) {
            try {
                Bundle bundle = result.getResult();
                Intent launch = (Intent) bundle.get(AccountManager.KEY_INTENT);
                if (launch != null) {
                    startActivityForResult(launch, AUTHORIZATION_CODE);
                } else {
                    String token = bundle.getString(AccountManager.KEY_AUTHTOKEN);
                    Log.v("FeedbackMail", "Getting new token............");
                    authPreferences.setToken(token);

                    new senmailAsync().execute();

                }
            } catch (Exception e) {
                // Any failure, including the user refusing or the operation being cancelled, is
                // reported and nothing is sent.
                Log.e("FeedbackMail", "No token", e);
                Snackbar.make(getView(), "Google account access not granted", Snackbar.LENGTH_LONG).show();
            }
        }
    }


}
