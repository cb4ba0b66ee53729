/*
 * Lets a signed-in user ask for leave by picking a date and giving a reason. onCreateView reads
 * the user's ID from users/<uid>/userid, shows it, and wires the date field to pickDate and the
 * button to submitRequest. submitRequest copies the date and reason into fields and calls
 * sendLeaveRequest. sendLeaveRequest reads a URL prefix and suffix from contact_us and starts a
 * DownloadTask. The task fetches that URL off the main thread and reports the outcome with a
 * toast. The user ID, date and reason are shared fields, so a request is only built from whatever
 * they hold when the contact_us read returns.
 */
package in.cynezo.sharvani.Fragments;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import in.cynezo.sharvani.Activities.DrawerLocker;
import in.cynezo.sharvani.Activities.MainActivity;
import in.cynezo.sharvani.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Calendar;

public class LeavePg extends Fragment {

    public TextView user_id, date_edit;
    public EditText reason_edit;
    /**
     * Filled by submitRequest and read later inside the async contact_us callback, so they hold
     * the values from the most recent submit.
     */
    public String date, reason;
    /**
     * Refilled from contact_us on every send; the encoded payload is placed between them.
     */
    public String api1="", api2="";
    /**
     * Set only in the users/<uid>/userid callback in onCreateView, and null until that read
     * returns.
     */
    private String userid;
    public DatabaseReference dRef = FirebaseDatabase.getInstance().getReference();
    public Button submitButton;
    public MaterialDialog dialog;
    private AdView mAdView;
    LinearLayout contentLayout;
    RelativeLayout footerLayout;


    /**
     * Opens a date dialog that starts on today, allows no day earlier than 15 days ahead, and
     * writes the chosen day into date_edit as d/m/yyyy.
     */
    private void pickDate(View view){
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePickerView, int year, int month, int day) {
                // DatePicker months run 0 to 11, hence month+1. There is no zero padding, so the
                // ninth day of the third month of year Y becomes "9/3/Y".
                String dateOutput = String.valueOf(day)+"/"+String.valueOf(month+1)+"/"+String.valueOf(year);
                date_edit.setText(dateOutput);
            }
        }, year, month, day);
        // 1296000000 ms is 15 × 86,400,000 ms, counted from the current instant rather than from
        // midnight.
        datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis()+1296000000L);//15 days from now
        datePickerDialog.show();
    }

    /**
     * Reads contact_us again on every request instead of caching it, so each send uses what the
     * node holds at that moment. Both api1 and api2 children are expected to be present.
     */
    private void sendLeaveRequest(){
        dRef.child("contact_us").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                api1=dataSnapshot.child("api1").getValue().toString();
                api2=dataSnapshot.child("api2").getValue().toString();
                // A new task is made for each send because an AsyncTask instance can be executed
                // only once.
                LeavePg.DownloadTask task = new LeavePg.DownloadTask();

                try{
                    // The user ID read in onCreateView, "Leave PG", the date and the reason are
                    // joined by ">" and sent as one URL-encoded value. The download reports its
                    // result in onPostExecute.
                    String url = api1+URLEncoder.encode(userid+">"+"Leave PG"+">"+date+">"+reason, "UTF-8").replace("+", "%20")+api2;
                    task.execute(new String[]{url});

                }
                catch (UnsupportedEncodingException e) {
                    // Java guarantees UTF-8 support, so this branch is not reached in practice.
                    System.out.print(e.getMessage());
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A failed read of contact_us ends the send here, and no task is started.
                Toast.makeText(getActivity(), "Could not send leave request", Toast.LENGTH_LONG).show();
            }
        });

    }

    /**
     * Raw AsyncTask: doInBackground runs download on a worker thread, and onPostExecute receives
     * its return value on the main thread. url, urlConnection and result belong to a single run.
     */
    public class DownloadTask extends AsyncTask {
        URL url;
        HttpURLConnection urlConnection;
        /**
         * Starts empty; download appends the response body to it one character at a time.
         */
        String result = "";


        @Override
        protected Object doInBackground(Object[] urls) {
            // The varargs arrive typed as Object[]. execute was given a String[], so the cast
            // holds.
            return download((String[]) urls);
        }

        /**
         * Reads the whole response for urls[0] with the platform default charset and returns it.
         * Any IOException, including the one getInputStream throws for an HTTP error status,
         * yields "Failed".
         */
        protected String download(String... urls) {

            try {
                url = new URL(urls[0]);
                urlConnection = (HttpURLConnection) url.openConnection();
                InputStream in = urlConnection.getInputStream();
                InputStreamReader reader = new InputStreamReader(in);
                int data = reader.read();
                while (data != -1) {
                    char current = (char) data;
                    result += current;
                    data = reader.read();
                }
                return result;
            } catch (IOException e) {
                Log.i("Exception", e.toString());
            } finally {
                // Runs on both the return path and the exception path. urlConnection is still null
                // if the URL or openConnection failed first.
                if (urlConnection != null) urlConnection.disconnect();
            }
            // Reached only after an IOException has been caught.
            return "Failed";
        }

        // Only a completed download counts as sent; on failure the fields are kept for a retry.
        @Override
        protected void onPostExecute(Object result) {
            if ("Failed".equals(result)) {
                // The toasts take date_edit's context, so they depend on the view built in
                // onCreateView.
                Toast.makeText(date_edit.getContext(), "Could not send leave request", Toast.LENGTH_LONG).show();
                return;
            }
            Toast.makeText(date_edit.getContext(), "Leaving Request Sent", Toast.LENGTH_LONG).show();
            date_edit.setText("");
            reason_edit.setText("");
        }
    }





    /**
     * Only the date is checked; an empty reason is still sent.
     */
    private void submitRequest(View view){
        date = date_edit.getText().toString();
        reason = reason_edit.getText().toString();

        // The shortest text pickDate can write, d/m/yyyy with a one-digit day and month, has 8
        // characters. So this rejects an empty field.
        if(date.length()<8){// Date not entered
            date_edit.setError("Enter a valid date");
            return;
        }
        sendLeaveRequest();

    }

    public LeavePg() {
        // Required empty public constructor
    }

    /**
     * Shows a loading dialog that stays up until the user ID read returns. It then sets up the
     * optional banner, starts the ID read and wires the two click listeners.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        ((DrawerLocker)getActivity()).setDrawerEnabled(true);

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_leave_pg, container, false);
        submitButton = (Button)view.findViewById(R.id.submit_leave_button);
        date_edit = (TextView) view.findViewById(R.id.date_leave);
        reason_edit = (EditText)view.findViewById(R.id.reason_leave_pg);
        user_id = (TextView)view.findViewById(R.id.user_id);
        contentLayout = (LinearLayout) view.findViewById(R.id.tooper);

        dialog = MainActivity.showDialog("Loading...", getActivity());
        dialog.show();

        footerLayout = (RelativeLayout) view.findViewById(R.id.footer);
        mAdView = new AdView(getActivity());

        // AdsMode "true" with both AdMob IDs present shows a banner in the footer. "true" without
        // both IDs leaves the footer empty. Any other AdsMode hides the ad and gives contentLayout
        // full-size params with zero margins. With no AdsMode key the layout stays as inflated.
        final SharedPreferences sharedPreferences = getActivity().getApplicationContext().getSharedPreferences("AdsDetails", Context.MODE_PRIVATE);
        if(sharedPreferences.contains("AdsMode")){
            if(sharedPreferences.getString("AdsMode","false").equals("true")){
                if(sharedPreferences.contains("admob_app_id") && sharedPreferences.contains("admob_banner_id")) {
                    MobileAds.initialize(getActivity(), sharedPreferences.getString("admob_app_id",""));

                    String adUnitIdCurrent = sharedPreferences.getString("admob_banner_id","");
                    Log.e("AdsDetails1",adUnitIdCurrent);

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
        // Requires a signed-in Firebase user, because getCurrentUser() returns null when nobody is
        // signed in.
        String uId = FirebaseAuth.getInstance().getCurrentUser().getUid();
        dRef.child("users").child(uId).child("userid")
                .addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                String useridVar = dataSnapshot.getValue(String.class);
                // This is the only place userid is assigned; sendLeaveRequest reads it later when
                // building the URL.
                userid = useridVar;
                user_id.setText("Your User ID : "+useridVar);
                dialog.hide();

            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
                // Failed to read value

            }
        });

        date_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickDate(view);
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitRequest(view);
            }
        });

        return view;
    }



}
