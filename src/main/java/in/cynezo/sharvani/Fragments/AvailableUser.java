/*
 * Lists the users under the "users" node in a one-column RecyclerView through UsersAdapter, and
 * keeps the list live while the view exists. onCreateView sets up the list with an empty adapter
 * and calls getData. getData attaches the listener, and its callback rebuilds the adapter on every
 * snapshot. onDestroyView detaches that same listener through the stored users_listener.
 */
package in.cynezo.sharvani.Fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import in.cynezo.sharvani.Activities.DrawerLocker;
import in.cynezo.sharvani.Activities.UserDetails;
import in.cynezo.sharvani.Activities.UsersAdapter;
import in.cynezo.sharvani.R;

public class AvailableUser extends Fragment {

    RecyclerView usersRecyclerView;
    UsersAdapter usersAdapter;
    /**
     * Kept so onDestroyView can remove the exact listener that getData registered.
     */
    ValueEventListener users_listener;

    public void getData(){
        // This is a continuous listener, removed in onDestroyView, so each change to "users" calls
        // onDataChange again and lists every user in a fresh adapter through addData.
        users_listener = FirebaseDatabase.getInstance().getReference().child("users").addValueEventListener(new ValueEventListener() {
            // Reassigned for each child, so every adapter entry is its own UserDetails object.
            UserDetails userDetails;
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A fresh adapter for each snapshot rebuilds the list from scratch instead of
                // appending, so removed users disappear and no user is listed twice.
                usersAdapter = new UsersAdapter(getActivity());
                usersRecyclerView.setAdapter(usersAdapter);
                for(DataSnapshot d:dataSnapshot.getChildren()){
                    // Children with no value are skipped. Each remaining child is read for
                    // "userid", while "Name" and "Room No" fall back to a single space when
                    // missing.
                    if(d.getValue()==null)
                        continue;
                    userDetails = new UserDetails();
                    // The child key is stored as uid and the "userid" field as userId, so the two
                    // ids are kept apart.
                    String Key = d.getKey().toString();
                    String Value = d.child("userid").getValue().toString();

                    String name = " ";
                    if(d.child("Name").getValue()!=null)
                        name=d.child("Name").getValue().toString();

                    String roomNo = " ";
                    if(d.child("Room No").getValue()!=null)
                        roomNo=d.child("Room No").getValue().toString();

                    Log.e("UsersList", Key + ": "+Value + name);

                    userDetails.setName(name);
                    userDetails.setUserId(Value);
                    userDetails.setUid(Key);
                    userDetails.setRoomno(roomNo);
                    usersAdapter.addData(userDetails);
                }
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_available_user,container,false);
        ((DrawerLocker) getActivity()).setDrawerEnabled(true);

        usersRecyclerView = (RecyclerView) view.findViewById(R.id.users);
        // A span count of 1 lays the items out in a single column.
        usersRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(),1));
        usersRecyclerView.setHasFixedSize(true);
        // The list gets an empty adapter up front so it has one before the first snapshot arrives.
        usersAdapter = new UsersAdapter(getActivity());
        usersRecyclerView.setAdapter(usersAdapter);

        getData();

        return view;
    }

    @Override
    public void onDestroyView() {
        // Uses the same "users" path the listener was added on, which is where it has to be
        // removed from.
        FirebaseDatabase.getInstance().getReference().child("users").removeEventListener(users_listener);
        super.onDestroyView();
    }
}
