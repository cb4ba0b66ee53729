package in.cynezo.sharvani.Activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import in.cynezo.sharvani.Fragments.ChatFragment;
import in.cynezo.sharvani.Fragments.ChatUsersListFragment;
import in.cynezo.sharvani.Fragments.HomeFragment;
import in.cynezo.sharvani.R;

/**
 * The home screen's chat button opens this. It routes as MainActivity.chatWithAdmin does: an
 * admin first gets the user picker, and a user gets a ChatFragment whose receiver is "Admin".
 */
public class ChatActivity extends AppCompatActivity implements DrawerLocker, HomeFragment.ChatWithAdminListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        if (savedInstanceState == null) {
            Fragment fragment;
            if (MainActivity.isAdmin) {
                fragment = new ChatUsersListFragment();
            } else {
                fragment = chatFragment("Admin");
            }
            getSupportFragmentManager().beginTransaction().add(R.id.chat_frame_id, fragment).commit();
        }
    }

    /**
     * Called by ChatUsersListFragment with the picked user; back returns to the picker.
     */
    @Override
    public void chatWithAdmin(Boolean isAdminList, String _username) {
        getSupportFragmentManager().beginTransaction().replace(R.id.chat_frame_id, chatFragment(_username))
                .addToBackStack(null).commit();
    }

    private Fragment chatFragment(String receiver) {
        Bundle bundle = new Bundle();
        bundle.putString("receiver", receiver);
        Fragment fragment = new ChatFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * This screen has no drawer, so there is nothing to lock.
     */
    @Override
    public void setDrawerEnabled(Boolean enabled) {
    }
}
