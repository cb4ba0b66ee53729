/*
 * Runs a one-to-one chat between the current user and the receiver named in the fragment's
 * arguments; the current user is "Admin" when MainActivity.isAdmin is set. Each message is pushed
 * to two mirrored threads under "user_msgs", named sender_receiver and receiver_sender. The screen
 * shows the sender's copy through a child listener that adds one bubble per message. onCreateView
 * reads the arguments and, when a network is present, calls refreshView to set up the send button
 * and listeners. A single-value read on the same thread hides the loading dialog once the existing
 * messages have loaded.
 */
package in.cynezo.sharvani.Fragments;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import in.cynezo.sharvani.Activities.DrawerLocker;
import in.cynezo.sharvani.Activities.MainActivity;
import in.cynezo.sharvani.R;

import java.util.HashMap;
import java.util.Map;

public class ChatFragment extends Fragment {

    /**
     * Root reference; only children under "user_msgs" are used.
     */
    private DatabaseReference root_ref = FirebaseDatabase.getInstance().getReference();
    private LinearLayout root_layout;
    private EditText msg;
    private ImageView send;
    private String sender;
    private String receiver;
    /**
     * The two thread paths differ only in the order of the names: sender "u1" and receiver "u2"
     * give "u1_u2" and "u2_u1".
     */
    private DatabaseReference sender_thread_ref;
    private DatabaseReference receiver_thread_ref;
    private ChildEventListener messages_listener;
    private View root_view;
    private ScrollView chat_scroll;

    private MaterialDialog dialog;

    /**
     * pos 1 picks the bubble for the user's own messages, and any other value picks the other
     * side's bubble. Each box fills the width, wraps its text and has a 10-pixel bottom margin.
     */
    private void addMessageBox(String msg_str,int pos) {

        TextView msg_box = new TextView(getActivity());

        msg_box.setText(msg_str);
        msg_box.setTextColor(Color.BLACK);

        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lparams.setMargins(0, 0, 0, 10);
        msg_box.setLayoutParams(lparams);

        msg_box.setBackgroundResource(pos == 1 ? R.drawable.chat_rounded_corner1 : R.drawable.chat_rounded_corner2);

        root_layout.addView(msg_box);
        // Scrolls to the bottom once the new box is laid out, so the newest message, appended
        // last, stays in view.
        chat_scroll.post(new Runnable() {
            @Override
            public void run() {
                chat_scroll.fullScroll(View.FOCUS_DOWN);
            }
        });
    }

    /**
     * Checks only that a network is connected or connecting, not that the database can be reached.
     * When it returns false, refreshView is skipped and the dialog is dismissed.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    private void refreshView() {

        // Set before the thread refs are built, so both thread names and the "user" field of sent
        // messages use "Admin" for an admin.
        if(MainActivity.isAdmin){
            sender="Admin";
        }

        sender_thread_ref = root_ref.child("user_msgs").child(sender + "_" + receiver);
        receiver_thread_ref = root_ref.child("user_msgs").child(receiver + "_" + sender);

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String message = msg.getText().toString();

                // Empty text is ignored. A message is stored as a map of "message" and "user"
                // under a new push key in each thread, so both sides hold the same content under
                // different keys.
                if (!message.equals("")) {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("message", message);
                    map.put("user", sender);
                    sender_thread_ref.push().setValue(map);
                    receiver_thread_ref.push().setValue(map);
                    msg.setText("");
                }
            }
        });

        // onChildAdded fires once for each message already in the thread and then for each new
        // one. This listener therefore loads the history and also shows live messages, including
        // the user's own just-sent ones.
        messages_listener = sender_thread_ref.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                String message= dataSnapshot.child("message").getValue(String.class);
                String userName= dataSnapshot.child("user").getValue(String.class);

                // Messages whose "user" equals the sender are shown as "You:" with bubble 1; any
                // other message is labeled with the receiver's name and uses bubble 2.
                if(userName.equals(sender)){
                    addMessageBox("You:\n" + message, 1);
                }
                else{
                    addMessageBox(receiver + ": \n" + message, 2);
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
                dialog.hide();
                Toast.makeText(getActivity(),"Could not fetch data",Toast.LENGTH_SHORT).show();
            }
        });

        // Firebase delivers the child events for existing data before a value event on the same
        // location. By the time this fires, the history has been drawn and the dialog can be
        // hidden.
        sender_thread_ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                dialog.hide();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                dialog.hide();
                Toast.makeText(getActivity(),"Could not fetch data",Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        ((DrawerLocker)getActivity()).setDrawerEnabled(true);

        dialog=MainActivity.showDialog("Loading...",getActivity());
        dialog.show();

        root_view = inflater.inflate(R.layout.fragment_chat, container, false);
        root_layout = (LinearLayout)root_view.findViewById(R.id.chat_linearLayout);
        send = (ImageView) root_view.findViewById(R.id.button_send_msg);
        msg = (EditText) root_view.findViewById(R.id.messageArea);
        chat_scroll=(ScrollView) root_view.findViewById(R.id.chat_scrollView);

        // The arguments must contain "receiver". The sender starts as MainActivity.userid and is
        // only replaced by "Admin" inside refreshView.
        receiver = getArguments().getString("receiver");
        sender = MainActivity.userid;

        if(isNetworkAvailable()){
            refreshView();
        }
        else{
            Toast.makeText(getActivity(),"No internet connection",Toast.LENGTH_SHORT).show();
            dialog.dismiss();
        }

        return root_view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismissed on pause so the loading dialog does not outlive the visible fragment.
        dialog.dismiss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removed with the view, so a message that arrives after the chat is left draws nothing.
        if (messages_listener != null) {
            sender_thread_ref.removeEventListener(messages_listener);
        }
    }
}
