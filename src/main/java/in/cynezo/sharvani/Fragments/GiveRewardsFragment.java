/*
 * Lets the user of this screen add a reward entry for a chosen user ID in the Realtime Database.
 * onCreateView shows a loading dialog, sets up an optional banner ad and, when a network is
 * present, calls refreshView. refreshView reads the user ID keys once to fill a spinner, then
 * wires the date label and the submit button. Tapping the date label opens a date picker whose
 * listener writes a day/month string back into the label. Submit pushes the date, detail and
 * points text as a new child under rewards for the selected ID and clears the form.
 */
package in.cynezo.sharvani.Fragments;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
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
import com.rengwuxian.materialedittext.MaterialEditText;

import in.cynezo.sharvani.Activities.DrawerLocker;
import in.cynezo.sharvani.Activities.MainActivity;
import in.cynezo.sharvani.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GiveRewardsFragment extends Fragment implements View.OnClickListener
{

    /**
     * Created in every onCreateView, but only attached to the footer and loaded when ads are
     * turned on in the stored settings.
     */
    private AdView mAdView;
    LinearLayout footerLayout;
    ScrollView scrollView;

    View rootView;

    private MaterialDialog dialog;

    private LinearLayout first_linear_layout;

    private TextView select_date;
    DatePickerDialog datePickerDialog;

    private MaterialEditText reward_points;
    private MaterialEditText reward_details;

    private Button submit_button;

    private Spinner useridSpinner;

    /**
     * Database root; refreshView reads the user ID keys from it.
     */
    private DatabaseReference root_ref= FirebaseDatabase.getInstance().getReference();

    /**
     * True only when an active network exists and is connected or connecting; a null active
     * network, as with no connection, gives false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * Starts an asynchronous one-time read of the keys under userid_maps_email, then wires the
     * views right away, before that read returns, so the button can be tapped while the spinner is
     * still unset.
     */
    private void refreshView()
    {


        root_ref.child("userid_maps_email").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {


                // Position 0 holds the "SELECT" prompt, so real IDs start at position 1; the
                // submit handler relies on this to reject position 0.
                List<String> userIds = new ArrayList<String>();

                userIds.add("SELECT");
                // Counts only real IDs, so with no children it stays 0 and the empty-list toast
                // shows; e.g. three keys give a list of four entries and i of 3.
                int i=0;
                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {

                    userIds.add(snapshot.getKey());

                    i++;
                }

                // Assigned only here, inside the callback, so it stays null until the first read
                // succeeds.
                useridSpinner = (Spinner) rootView.findViewById(R.id.spinner_userids);

                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, userIds);
                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                useridSpinner.setAdapter(dataAdapter);


                if(i==0)
                    Toast.makeText(getActivity(),"No items to show",Toast.LENGTH_SHORT).show();

                // Closes the loading dialog opened in onCreateView; the failure branch below
                // closes it too.
                dialog.dismiss();

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

                dialog.dismiss();
                Toast.makeText(getActivity(),"Could not fetch data",Toast.LENGTH_SHORT).show();

            }
        });



        select_date=(TextView)rootView.findViewById(R.id.date_text_id);
        select_date.setOnClickListener(this);

        reward_points=(MaterialEditText)rootView.findViewById(R.id.id_reward_value);
        reward_details=(MaterialEditText)rootView.findViewById(R.id.id_reward_detail);

        submit_button=(Button)rootView.findViewById(R.id.submit_reward_button);
        submit_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Until the IDs are loaded and one is picked, only the "SELECT" placeholder is there.
                if (useridSpinner == null || useridSpinner.getSelectedItemPosition() == 0) {
                    Toast.makeText(getActivity(), "Select a user ID", Toast.LENGTH_SHORT).show();
                    return;
                }

                // This local progress dialog hides the field of the same name and is shown and
                // closed within this handler.
                MaterialDialog dialog=new MaterialDialog.Builder(getActivity()).progress(true,100).content("Saving...").show();

                // Writes under rewards/<selected key>, the same path the home screen reads rewards
                // from for a signed-in user's ID.
                DatabaseReference reference=FirebaseDatabase.getInstance().getReference().child("rewards").child(useridSpinner.getItemAtPosition(useridSpinner.getSelectedItemPosition()).toString());

                // All three values are stored as strings exactly as the views show them, including
                // the prompt text if no date was picked.
                Map<String,String> map=new HashMap<String, String>();
                map.put("reward_date",select_date.getText().toString());
                map.put("reward_detail",reward_details.getText().toString());
                map.put("reward_points",reward_points.getText().toString());

                // push() adds a child with a generated key, so repeated submits add entries rather
                // than overwrite one; the toast that follows does not wait for the write to
                // finish.
                reference.push().setValue(map);

                Toast.makeText(getActivity(),"Saved successfully!",Toast.LENGTH_SHORT).show();

                reward_points.setText("");
                reward_details.setText("");
                // Restores the prompt that the date picker replaces.
                select_date.setText("Click here to select date...");

                dialog.dismiss();

            }
        });


    }



    /**
     * Handles taps on the date label only, since refreshView registers this fragment as that
     * label's listener; the picker opens on today's date from the device calendar.
     */
    @Override
    public void onClick(View v) {

        Calendar calendar=Calendar.getInstance();
        int year=calendar.get(Calendar.YEAR);
        int month=calendar.get(Calendar.MONTH);
        int date=calendar.get(Calendar.DAY_OF_MONTH);

        datePickerDialog = new DatePickerDialog(getActivity(), dateSetListener, year,month,date);
        datePickerDialog.show();


    }

    /**
     * Formats the picked date as two-digit day, slash, two-digit month, with no year; e.g.
     * dayOfMonth 7 and month 2 (zero-based, so March) give "07/03".
     */
    DatePickerDialog.OnDateSetListener dateSetListener=new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

            // Finds the label by id in the activity's view hierarchy rather than in rootView.
            TextView dateTv= (TextView) getActivity().findViewById(R.id.date_text_id);

            String month_name="";

            // The picker's month is zero-based; cases 0 to 10 map to "01" to "11", and any other
            // value, in practice 11, falls to "12".
            switch (month)
            {
                case 0:
                    month_name="01";
                    break;
                case 1:
                    month_name="02";
                    break;
                case 2:
                    month_name="03";
                    break;
                case 3:
                    month_name="04";
                    break;
                case 4:
                    month_name="05";
                    break;
                case 5:
                    month_name="06";
                    break;
                case 6:
                    month_name="07";
                    break;
                case 7:
                    month_name="08";
                    break;
                case 8:
                    month_name="09";
                    break;
                case 9:
                    month_name="10";
                    break;
                case 10:
                    month_name="11";
                    break;
                default:
                    month_name="12";
                    break;
            }

            String day = "";

            // Pads days 1 to 9 with a leading zero; 10 and above are used as they are.
            if (dayOfMonth < 10)
                day = "0";

            dateTv.setText(day + dayOfMonth + "/" + month_name);
        }
    };






    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        ((DrawerLocker) getActivity()).setDrawerEnabled(true);

        // Kept in a field so the fetch callbacks in refreshView, or the offline branch below, can
        // dismiss it.
        dialog= MainActivity.showDialog("Loading...",getActivity());
        dialog.show();

        rootView = inflater.inflate(R.layout.fragment_give_rewards, container, false);

        footerLayout = (LinearLayout)rootView.findViewById(R.id.footer);
        scrollView = (ScrollView)rootView.findViewById(R.id.tooper);
        mAdView = new AdView(getActivity());
        // Ad settings come from the "AdsDetails" preferences: nothing changes if AdsMode is
        // absent; "true" shows a banner only when both the app ID and banner ID are stored; any
        // other value hides the ad view and makes the scroll view fill its parent with no margins.
        SharedPreferences sharedPreferences = getActivity().getApplicationContext().getSharedPreferences("AdsDetails", Context.MODE_PRIVATE);
        if (sharedPreferences.contains("AdsMode")) {
            if (sharedPreferences.getString("AdsMode", "false").equals("true")){
                Log.e("AdsDetails",sharedPreferences.getAll().toString());
                if(sharedPreferences.contains("admob_app_id") && sharedPreferences.contains("admob_banner_id")){
                    MobileAds.initialize(getActivity(), sharedPreferences.getString("admob_app_id", ""));
                    String adMobBannerId = sharedPreferences.getString("admob_banner_id", "");
                    mAdView.setAdSize(AdSize.BANNER);
                    mAdView.setAdUnitId(adMobBannerId);
                    footerLayout.addView(mAdView);
                    mAdView.setVisibility(View.VISIBLE);
                    AdRequest adRequest = new AdRequest.Builder().build();
                    mAdView.loadAd(adRequest);
                }
            } else {
                mAdView.setVisibility(View.INVISIBLE);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
                layoutParams.setMargins(0,0,0,0);
                scrollView.setLayoutParams(layoutParams);
            }
        }



        getArguments().getString("UID");

        // Without a network the spinner is never filled and the submit button never gets its
        // listener, since both are set up in refreshView.
        if(isNetworkAvailable())
            refreshView();

        else
        {
            Toast.makeText(getActivity(),"No internet connection", Toast.LENGTH_SHORT).show();
            dialog.dismiss();
        }

        return rootView;
    }

}
