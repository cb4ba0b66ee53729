/*
 * Lists each key under "userid_maps_email" as a tappable row, and a tap passes that key to the
 * host activity's chatWithAdmin. onAttach casts the activity to
 * HomeFragment.ChatWithAdminListener, so the host must implement it. onCreateView shows a loading
 * dialog and, when a network is present, calls refreshView. refreshView reads the node once, hides
 * the dialog and fills root_layout.
 */
package in.cynezo.sharvani.Fragments;

import android.app.Activity;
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import in.cynezo.sharvani.Activities.DrawerLocker;
import in.cynezo.sharvani.Activities.MainActivity;
import in.cynezo.sharvani.R;

public class ChatUsersListFragment extends Fragment {

    private DatabaseReference root_ref = FirebaseDatabase.getInstance().getReference();
    private LinearLayout root_layout;
    /**
     * Set in onAttach; each tap calls it with true and the tapped key.
     */
    private HomeFragment.ChatWithAdminListener activity_listener;
    private MaterialDialog dialog;

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    private void refreshView(final LayoutInflater inflater) {

        // Read once, so the list shows the users as they were when the view was created.
        root_ref.child("userid_maps_email").addListenerForSingleValueEvent(new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                dialog.hide();

                // c shades every other row, starting with the first (0, 2, ... get dark gray), and
                // it counts the rows so an empty node shows "No users to show".
                int c = 0;
                for (DataSnapshot d : dataSnapshot.getChildren()) {

                    View v = inflater.inflate(R.layout.users_list, null, false);
                    final TextView user_textview = (TextView) v.findViewById(R.id.user_textview_id);
                    // Only the key is shown; the mapped value is never read.
                    user_textview.setText(d.getKey());
                    root_layout.addView(v);

                    if (c % 2 == 0)
                        v.setBackgroundColor(Color.DKGRAY);

                    // The listener reads the key back from its own row's text, so each row passes
                    // on its own key.
                    user_textview.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            activity_listener.chatWithAdmin(true, user_textview.getText().toString());
                        }
                    });
                    c++;
                }
                if (c == 0)
                    Toast.makeText(getActivity(), "No users to show", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                dialog.hide();
                Toast.makeText(getActivity(), "Could not fetch data", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Java throws a ClassCastException here if the host activity does not implement
        // HomeFragment.ChatWithAdminListener.
        activity_listener = (HomeFragment.ChatWithAdminListener) activity;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        ((DrawerLocker) getActivity()).setDrawerEnabled(true);
        dialog = MainActivity.showDialog("Loading...", getActivity());
        dialog.show();

        View view = inflater.inflate(R.layout.fragment_chat_users_list, container, false);
        root_layout= (LinearLayout) view.findViewById(R.id.chat_users_root_layout_id);

        if(isNetworkAvailable()){
            refreshView(inflater);
        }
        else{
            Toast.makeText(getActivity(),"No internet connection",Toast.LENGTH_SHORT).show();
            dialog.dismiss();
        }

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismissed on pause so the loading dialog does not stay up over another screen.
        dialog.dismiss();
    }
}
