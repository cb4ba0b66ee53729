/*
 * RecyclerView adapter over a list it owns, which starts empty and grows only through addData.
 * Each row of users_row shows a user's name, user ID and room number.
 */
package in.cynezo.sharvani.Activities;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import in.cynezo.sharvani.R;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter of the available users; it grows only through addData.
 */
public class UsersAdapter extends RecyclerView.Adapter<UsersAdapter.UserHolder> {

    Context context;
    List<UserDetails> users;

    public UsersAdapter(Context context) {
        this.context = context;
        users = new ArrayList<>();
    }

    /**
     * Appends the user, then notifyDataSetChanged rebinds every row, not only the new one.
     */
    public void addData(UserDetails userDetails) {
        users.add(userDetails);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    @Override
    public void onBindViewHolder(UserHolder holder, int position) {
        holder.nameView.setText(users.get(position).getName());
        // String concatenation turns a null user ID into "User ID: null"; the same holds for the
        // room number below.
        holder.userIdView.setText("User ID: " + users.get(position).getUserId());
        holder.roomView.setText("Room No: " + users.get(position).getRoomno());
    }

    @Override
    public UserHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.users_row, parent, false);
        return new UserHolder(v);
    }

    /**
     * Looks up the three text views once when the holder is created, so binding only sets their
     * text.
     */
    public class UserHolder extends RecyclerView.ViewHolder {

        TextView nameView, userIdView, roomView;

        public UserHolder(View v) {
            super(v);
            nameView = (TextView) v.findViewById(R.id.user_name_id);
            userIdView = (TextView) v.findViewById(R.id.user_userid_id);
            roomView = (TextView) v.findViewById(R.id.user_room_id);
        }
    }
}
