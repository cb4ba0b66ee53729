package in.cynezo.sharvani.Activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import in.cynezo.sharvani.Fragments.ChatFragment;
import in.cynezo.sharvani.R;

/**
 * The home screen's chat button opens this: a ChatFragment whose receiver is "Admin".
 */
public class ChatActivity extends AppCompatActivity implements DrawerLocker {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        if (savedInstanceState == null) {
            Bundle bundle = new Bundle();
            bundle.putString("receiver", "Admin");
            Fragment fragment = new ChatFragment();
            fragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().add(R.id.chat_frame_id, fragment).commit();
        }
    }

    /**
     * This screen has no drawer, so there is nothing to lock.
     */
    @Override
    public void setDrawerEnabled(Boolean enabled) {
    }
}
