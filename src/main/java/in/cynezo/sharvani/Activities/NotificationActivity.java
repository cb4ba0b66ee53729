/*
 * An activity that lists the notifications stored under the Notification node of Firebase in a
 * one-column RecyclerView. A lasting listener rebuilds the list on each change by creating a fresh
 * NotificationAdapter and adding one NotificationTicket per child, copying whichever of the title,
 * body, image, time and click_action fields are present. onDestroy removes the listener, and Back
 * starts MainActivity in a new, cleared task.
 */
package in.cynezo.sharvani.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import in.cynezo.sharvani.R;

public class NotificationActivity extends AppCompatActivity {

    RecyclerView recyclerView;
    NotificationAdapter adapter;
    /**
     * Kept so that onDestroy can detach this same listener from the same node.
     */
    ValueEventListener notification_listener;

    private void getNotification() {

        // A persistent listener, removed in onDestroy. Each data change lists the whole node in a
        // fresh adapter.
        notification_listener = FirebaseDatabase.getInstance().getReference().child("Notification").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A new adapter replaces the old one rather than clearing it, so entries from an
                // earlier snapshot never remain.
                adapter = new NotificationAdapter(NotificationActivity.this);
                recyclerView.setAdapter(adapter);

                for (DataSnapshot snap :dataSnapshot.getChildren()){
                    NotificationTicket ticket = new NotificationTicket();
                    // Each field is copied only when present; the setter for a missing field is
                    // not called.
                    if (snap.child("title").getValue() != null){
                        Log.e("AppNotifier",snap.child("title").getValue().toString());
                        ticket.setTitle(snap.child("title").getValue().toString());
                    }
                    if (snap.child("body").getValue() != null){
                        Log.e("AppNotifier",snap.child("body").getValue().toString());
                        ticket.setMessageBody(snap.child("body").getValue().toString());
                    }
                    if (snap.child("image").getValue() != null){
                        ticket.setImageUrl(snap.child("image").getValue().toString());
                    }
                    if (snap.child("time").getValue() != null){
                        ticket.setTime(snap.child("time").getValue().toString());
                    }
                    if (snap.child("click_action").getValue() != null){
                        Log.e("AppNotifier",snap.child("click_action").getValue().toString());
                        ticket.setClickAction(snap.child("click_action").getValue().toString());
                    }

                    // addData notifies on each ticket, so the list updates child by child as the
                    // snapshot is walked.
                    adapter.addData(ticket);

                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }
    @Override
    public void onBackPressed() {
        Intent back = new Intent(this,MainActivity.class);
        // NEW_TASK with CLEAR_TASK clears the current task and starts MainActivity as the root of
        // a new one; super.onBackPressed then finishes this activity.
        back.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(back);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

        recyclerView = (RecyclerView) findViewById(R.id.notify_recycle);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        // An empty adapter is attached before the first data arrives, so the list exists from the
        // start.
        adapter = new NotificationAdapter(this);
        recyclerView.setAdapter(adapter);

        getNotification();

    }

    @Override
    protected void onDestroy() {
        // getNotification runs in onCreate, so the listener is assigned by the time this runs.
        FirebaseDatabase.getInstance().getReference().child("Notification").removeEventListener(notification_listener);
        super.onDestroy();
    }
}
