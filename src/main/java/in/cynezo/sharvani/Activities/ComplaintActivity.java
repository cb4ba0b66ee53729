/*
 * Fragment with a complaint form. On submit it checks the title, then the description, and writes
 * one new record under "complaints" with the signed-in user's ID and today's date. It unlocks the
 * host's drawer through DrawerLocker when its view is built, so the host must implement that
 * interface. Only one field error is shown per tap.
 */
package in.cynezo.sharvani.Activities;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.firebase.database.FirebaseDatabase;

import in.cynezo.sharvani.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * The drawer's complaints screen: a title of 3+ characters and a description of 11+ are pushed
 * under "complaints" with the user's ID and the date.
 */
public class ComplaintActivity extends Fragment {

    /**
     * Kept as fields so the click listener reads the current text and can clear both fields after
     * sending.
     */
    private EditText title_edit, description_edit;

    /**
     * The cast of the host activity throws ClassCastException if the host is not a DrawerLocker.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ((DrawerLocker) getActivity()).setDrawerEnabled(true);

        View root = inflater.inflate(R.layout.fragment_complaint, container, false);
        title_edit = (EditText) root.findViewById(R.id.complaint_title_edit_id);
        description_edit = (EditText) root.findViewById(R.id.complaint_desc_edit_id);
        Button submit = (Button) root.findViewById(R.id.complaint_submit_button_id);

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String title = title_edit.getText().toString();
                String description = description_edit.getText().toString();
                // Length counts every character, spaces included: "ab" is refused and "abc"
                // passes.
                if (title.length() <= 2) {
                    title_edit.setError("Too short title");
                    title_edit.requestFocus();
                } else if (description.length() <= 10) {
                    description_edit.setError("Too short description");
                    description_edit.requestFocus();
                } else {
                    Map<String, Object> complaint = new HashMap<>();
                    complaint.put("title", title);
                    complaint.put("description", description);
                    complaint.put("userid", MainActivity.userid);
                    // Two-digit day and month and a four-digit year, taken from the device clock
                    // in its default time zone.
                    complaint.put("date", new SimpleDateFormat("dd/MM/yyyy").format(Calendar.getInstance().getTime()));
                    // push makes a new unique child key, so repeated submits add separate records;
                    // the write is not awaited.
                    FirebaseDatabase.getInstance().getReference().child("complaints").push().setValue(complaint);

                    // The toast and the clearing run right after the write is queued, not after
                    // the server confirms it.
                    Toast.makeText(getActivity(), "Complaint submitted", Toast.LENGTH_SHORT).show();
                    title_edit.setText("");
                    description_edit.setText("");
                }
            }
        });

        return root;
    }
}
