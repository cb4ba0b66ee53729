/*
 * Shows a user's referral link and install count. The user id from the fragment arguments goes
 * into a store link as utm_source. That link is displayed, copied to the clipboard, or sent
 * through a share chooser. A listener on the user's node in the Firebase Realtime Database
 * displays no_of_installs once it exists, and first creates it as 0 when it is missing.
 */
package com.gallerio.rewardsmodule;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class RewardFragment extends Fragment
{
    TextView totalInstallsText , codeLinkText ;
    Button shareButton, copyButton ;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.library_fragment_rewards, container, false);
        totalInstallsText = v.findViewById(R.id.totalInstalls) ;
        codeLinkText = v.findViewById(R.id.codeLink) ;
        shareButton = v.findViewById(R.id.shareLink) ;
        copyButton = v.findViewById(R.id.copyLink) ;

        // The arguments must hold a UserId; it keys both the database path and the link.
        final String userId = getArguments().getString("UserId");

        final DatabaseReference reference = FirebaseDatabase.getInstance().getReference().child("Users").child(userId);

        final StringBuilder builder = new StringBuilder();

        // The '=' after utm_source is percent-encoded as %3D so the pair stays inside the single
        // referrer parameter rather than splitting the link's query.
        builder.append("https://play.google.com/store/apps/details?id="+getResources().getString(R.string.app_address)+"&referrer=utm_source%3D"+userId);
        final String shareLink = builder.toString() ;

        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the builder's text, which is the same string as shareLink.
                ClipData clip = ClipData.newPlainText("Sharing Link" , builder);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(getContext(),"Link Copied",Toast.LENGTH_SHORT).show();
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");

                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Share link");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareLink);

                startActivity(Intent.createChooser(sharingIntent, "Share via"));

            }
        });

        codeLinkText.setText(shareLink);

        // Example: with no no_of_installs, the else branch writes 0; that write fires this
        // listener again, now finding the child, so it shows 0 and removes itself.
        reference.addValueEventListener(new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if(dataSnapshot.hasChild("no_of_installs")) {
                    // Shown once; since the listener is removed after the first read that finds a
                    // count, later increments do not appear until the view is created again.
                    int installCount = dataSnapshot.child("no_of_installs").getValue(Integer.class);
                    totalInstallsText.setText("Total no of installs: " + String.valueOf(installCount));
                    // here to remove listener
                    reference.removeEventListener(this);
                }
                else
                {
                   reference.child("no_of_installs").setValue(0);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
        return v;
    }
}
