/*
 * Builds the home screen: an auto-advancing image slideshow, text rows loaded from the database, a
 * chat button and, for a signed-in user, a once-a-day login reward. onCreateView sets up the pager
 * and a three-second timer that advances it through a main-thread Handler, records whether a user
 * is signed in and, with a network, calls refreshView. refreshView picks the signed-in or default
 * home path, starts showImages, which keeps pictures_images in step with the database, and checks
 * today's reward. onDestroyView stops the timer and image listener started earlier.
 * checkForNotifications turns a pending payment record into a system notification.
 */
package in.cynezo.sharvani.Fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import in.cynezo.sharvani.Activities.ChatActivity;
import in.cynezo.sharvani.Activities.DrawerLocker;
import in.cynezo.sharvani.Activities.MainActivity;
import in.cynezo.sharvani.Activities.SlideShowAdapter;
import in.cynezo.sharvani.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class HomeFragment extends Fragment
{

    private FloatingActionButton fab_chat;

    /**
     * Database root; the user, home text, image and payment-notification paths are all read from
     * it.
     */
    private DatabaseReference root_ref= FirebaseDatabase.getInstance().getReference();
    private FirebaseAuth mAuth= FirebaseAuth.getInstance();

    /**
     * showImages clears and refills this list, then calls notifyDataSetChanged on the adapter it
     * was passed to in onCreateView.
     */
    private ArrayList<String> pictures_images= new ArrayList<String>();

    SlideShowAdapter slideShowAdapter;


    /**
     * The timer ticks on its own background thread, so each tick posts slideRunnable to handler to
     * move the pager on the main thread.
     */
    Timer slideTimer;
    Handler handler;
    Runnable slideRunnable;
    /**
     * Kept so onDestroyView can detach the persistent images listener.
     */
    ValueEventListener images_listener;


    private MaterialDialog dialog;

    private LinearLayout first_linear_layout;


    /**
     * Implemented by the host activity; the chat button calls it after starting ChatActivity.
     */
    public interface ChatWithAdminListener{
        public void chatWithAdmin(Boolean isAdminList, String _username);
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

private ChatWithAdminListener activity_listener;

    /**
     * The cast requires the host activity to implement ChatWithAdminListener; any other host
     * throws ClassCastException here.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        activity_listener = (ChatWithAdminListener) activity;
    }



    /**
     * Set true when a signed-in user's reward check starts, and cleared if a daily login reward
     * dated today is found.
     */
    public boolean shouldGetReward=false;

    /**
     * Filled from users/<uid>/userid once that read completes; empty until then.
     */
    public String userid="";

    @Override
     public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        ((DrawerLocker) getActivity()).setDrawerEnabled(true);


        dialog= MainActivity.showDialog("Loading...",getActivity());
        dialog.show();




        View rootView = inflater.inflate(R.layout.fragment_home, container, false);

        // Kept in a field because refreshView finds the chat button inside it.
        root_layout=(CoordinatorLayout)rootView.findViewById(R.id.home_root_layout_id);

        first_linear_layout=(LinearLayout)rootView.findViewById(R.id.first_linear_layout);

        slideShowAdapter= new SlideShowAdapter(getActivity(),pictures_images);

        final ViewPager viewPager=(ViewPager)rootView.findViewById(R.id.viewPager);

        viewPager.setAdapter(slideShowAdapter);
        TabLayout tabLayout = (TabLayout)rootView.findViewById(R.id.tab_layout);
        tabLayout.setupWithViewPager(viewPager, true);

        handler = new Handler();
        // Wraps to the first page after the last: with three images, page 2 goes to 0, and pages 0
        // and 1 go to the next one. With no images, size minus one is -1, so page 0 is still
        // incremented to 1. The first setCurrentItem call re-selects the current page.
        slideRunnable = new Runnable() {
            @Override
            public void run() {
                int currentPage = viewPager.getCurrentItem();
                viewPager.setCurrentItem(currentPage, true);

                if (currentPage == slideShowAdapter.picturesArray.size() - 1)
                    currentPage = 0;
                else
                    currentPage++;
                viewPager.setCurrentItem(currentPage, true);
            }
        };

        slideTimer = new Timer();
        // First tick after three seconds, then every three seconds until onDestroyView cancels the
        // timer.
        slideTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(slideRunnable);
            }
        }, 3000, 3000);

        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();

        // Decides which branch refreshView takes; it is read once per view creation.
        userLoggedIn = firebaseUser != null;



        if(isNetworkAvailable())
            refreshView(inflater);

        else
        {
            Toast.makeText(getActivity(),"No internet connection", Toast.LENGTH_SHORT).show();
            dialog.dismiss();
        }



        return rootView;
    }

    Boolean userLoggedIn=false;

    /**
     * Keeps listening to payment_notification; on each change it takes the first child that is
     * pending and addressed to targeted_userid, shows a notification and deletes that child. Each
     * child must hold both notification_status and for_user_id, as their values are turned into
     * strings directly.
     */
    private void checkForNotifications(final String targeted_userid)
    {
        root_ref.child("payment_notification").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                for(DataSnapshot snapshot: dataSnapshot.getChildren())
                {


                    String status=snapshot.child("notification_status").getValue().toString();
                    String userid=snapshot.child("for_user_id").getValue().toString();


                    if(status.equals("pending") && userid.equals(targeted_userid))
                    {


                        showDefaultNotification();



                        snapshot.getRef().removeValue();

                        // Only one notification per change event; other matching records wait for
                        // the next event, which the removal above triggers.
                        break;

                    }

                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }



    /**
     * Builds a notification whose tap opens MainActivity with its parent stack; id 0 means a later
     * call replaces an earlier one and does not clash with id 1 used by showDefaultNotification.
     */
    private void notificationAlert()
    {
        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder builder=new NotificationCompat.Builder(getActivity()).setSound(uri)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("You Have Some Payment Update")
                .setAutoCancel(true)
                .setContentText("Check Payment Section For More Details");

        Intent intent=new Intent(getActivity(), MainActivity.class);

        TaskStackBuilder stackBuilder= TaskStackBuilder.create(getActivity());
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(intent);

        PendingIntent pendingIntent=stackBuilder.getPendingIntent(0,PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setContentIntent(pendingIntent);

        Notification notification=builder.getNotification();

        notification.flags|=Notification.FLAG_AUTO_CANCEL;

        NotificationManager notificationManager=(NotificationManager)getActivity().getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(0,builder.build());

    }



    private CoordinatorLayout root_layout;

    /**
     * Both branches start showImages and prepare a one-time read of a home path whose children are
     * strings shown as rows; that read starts only at the shared addListenerForSingleValueEvent
     * call after the branches.
     */
    private void refreshView(final LayoutInflater inflater)
    {

        DatabaseReference reference;
        ValueEventListener eventListener;


        if(userLoggedIn)
        {

            // Assume a reward is due; the rewards loop below clears this if today's entry exists.
            shouldGetReward = true;

            // Needs a signed-in user, which userLoggedIn stands for here; reads that user's
            // userid, which keys the rewards path.
            root_ref.child("users").child(mAuth.getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    // users/<uid> must have a userid child, since its value is turned into a
                    // string directly.
                    userid = dataSnapshot.child("userid").getValue().toString();


                    final DatabaseReference rewards_ref = FirebaseDatabase.getInstance().getReference();


                    // Read once per visit: a reward is due when none dated today is found.
                    rewards_ref.child("rewards").child(userid).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {


                            for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                                String date = snapshot.child("reward_date").getValue().toString();
                                String detail = snapshot.child("reward_detail").getValue().toString();




                                // Both the date, in getTodaysDate's format, and the exact detail
                                // text must match; other rewards dated today do not block the
                                // daily one.
                                if (date.equals(getTodaysDate()) && detail.equals("Daily Login Reward"))
                                    shouldGetReward = false;
                            }

                            if (shouldGetReward) {
                                AlertDialog.Builder dialog;
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    dialog = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Dialog_Alert);
                                } else
                                    dialog = new AlertDialog.Builder(getActivity());

                                dialog.setTitle("Congratulations")
                                        .setMessage("You have won 250 points as your daily login reward. Continue visiting our app daily to earn more!")
                                        .setPositiveButton("OK", null)
                                        .setIcon(R.drawable.ic_attach_money_white_24dp)
                                        .show();


                                // Values are strings, like entries from the rewards form, plus a
                                // negated time stamp from getTimeStamp.
                                Map<String, Object> map = new HashMap<String, Object>();
                                map.put("reward_date", getTodaysDate());
                                map.put("reward_detail", "Daily Login Reward");
                                map.put("reward_points", "250");
                                map.put("time_stamp", getTimeStamp());


                                // push() creates a new uniquely keyed child, so earlier rewards
                                // are kept.
                                rewards_ref.child("rewards").child(userid).push().setValue(map);

                            }

                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });


                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    Toast.makeText(getActivity(), "Could not fetch data", Toast.LENGTH_SHORT).show();
                }
            });


            showImages();

            reference = root_ref.child("home").child("signed_in_home");
            eventListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    // The dialog is hidden first and dismissed after the rows are added; on
                    // failure it is only hidden.
                    dialog.hide();

                    int i = 0;


                    // Each child must be a string; rows 0, 2, 4 and so on get a dark gray
                    // background, so every other row is shaded.
                    for (DataSnapshot snapshot : dataSnapshot.getChildren()) {




                        View singleRow = inflater.inflate(R.layout.notification_row, null, false);

                        TextView notification_textview = (TextView) singleRow.findViewById(R.id.notification_textview_id);


                        String home_text = snapshot.getValue(String.class);


                        notification_textview.setText(home_text);

                        first_linear_layout.addView(singleRow);
                        if (i % 2 == 0)
                            singleRow.setBackgroundColor(Color.DKGRAY);

                        i++;

                    }



                    dialog.dismiss();

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    dialog.hide();

                    Toast.makeText(getActivity(), "Could not fetch data", Toast.LENGTH_SHORT).show();
                }
            };


        }


        else
        {


            showImages();

            reference=root_ref.child("home").child("default_home");
            eventListener=new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    dialog.hide();

                    int i=0;

                    for(DataSnapshot snapshot:dataSnapshot.getChildren())
                    {
                        View singleRow=inflater.inflate(R.layout.notification_row,null,false);

                        TextView notification_textview=(TextView)singleRow.findViewById(R.id.notification_textview_id);

                        String home_text=snapshot.getValue(String.class);

                        notification_textview.setText(home_text);

                        first_linear_layout.addView(singleRow);

                        if(i%2==0)
                            singleRow.setBackgroundColor(Color.DKGRAY);

                        i++;

                    }

                    dialog.dismiss();
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                    dialog.hide();

                    Toast.makeText(getActivity(),"Could not fetch data",Toast.LENGTH_SHORT).show();
                }
            };
        }






        // Attaches whichever listener the branch above set, after showImages has already started.
        reference.addListenerForSingleValueEvent(eventListener);


        // Looked up in root_layout and made visible for both signed-in and guest users.
        fab_chat=(FloatingActionButton)root_layout.findViewById(R.id.fab_chat);
        fab_chat.setVisibility(View.VISIBLE);
        fab_chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                Intent intent=new Intent(getActivity(), ChatActivity.class);
                startActivity(intent);
                // Called after ChatActivity is started, passing false and "Admin" to the host
                // activity.
                activity_listener.chatWithAdmin(false, "Admin");


            }
        });

    }


    /**
     * Closes the loading dialog when the fragment leaves the foreground, even if a fetch is still
     * pending.
     */
    @Override
    public void onPause() {
        super.onPause();
        dialog.dismiss();
    }

    // The slideshow timer and the images listener live as long as the view.
    @Override
    public void onDestroyView() {
        slideTimer.cancel();
        handler.removeCallbacks(slideRunnable);
        if (images_listener != null)
            root_ref.child("home").child("images").removeEventListener(images_listener);
        super.onDestroyView();
    }

    /**
     * Persistent listener: every change under home/images replaces the whole list with the current
     * child values in order and refreshes the adapter; the handle is stored so onDestroyView can
     * remove it.
     */
    public void showImages(){

        images_listener = root_ref.child("home").child("images").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                pictures_images.clear();


                for(DataSnapshot snapshot:dataSnapshot.getChildren()){
                    String image_url=snapshot.getValue().toString();
                    pictures_images.add(image_url);
                }

                slideShowAdapter.notifyDataSetChanged();

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }


    /**
     * Posts a notification with id 1, so each call replaces the previous one from this method;
     * notificationAlert's id 0 is kept separate.
     */
    public void showDefaultNotification() {

        android.app.NotificationManager notificationManager= null;

        if (getActivity() != null) {
            Intent resultIntent = new Intent(getActivity(), MainActivity.class);
            PendingIntent.getActivity(getActivity(),
                    0 /* Request code */, resultIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(getActivity());
        // The second setDefaults call in this chain replaces the DEFAULT_ALL set first, leaving
        // only the sound and lights defaults.
        mBuilder.setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.sz)
                .setTicker("Hearty365")
                .setContentTitle("Default notification")
                .setContentText("Lorem ipsum dolor sit amet, consectetur adipiscing elit.")
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
                .setContentInfo("Info");


        notificationManager = (android.app.NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(1, mBuilder.build());




    }


    /**
     * Returns seconds since the epoch, negated, so later times become smaller numbers; e.g.
     * 12345678 ms gives 12345 s and returns -12345. Sorting ascending on this value lists the
     * newest rewards first.
     */
    public Long getTimeStamp(){

        Long timeStamp= System.currentTimeMillis()/1000;

        return -(timeStamp);

    }

    /**
     * Formats today in the device's default time zone and locale as two-digit day, abbreviated
     * month name and four-digit year, joined by hyphens; the reward check compares stored
     * reward_date text to this exact string.
     */
    public String getTodaysDate()
    {
        Calendar calendar= Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy");
        return dateFormat.format(calendar.getTime());
    }


}
