/*
 * Credits a referring user with one install the first time this device reports in. connect opens
 * an Install Referrer connection. Once it reports OK, getreferer reads the referrer string and
 * takes the value of its first key=value pair as a user id. It then records the device's
 * ANDROID_ID under Devices in the Firebase Realtime Database, and only when the device was absent
 * does it raise that user's no_of_installs under Users by one. Other setup results show a toast or
 * just end the connection.
 */
package com.gallerio.rewardsmodule;

import android.content.Context;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class ConnectToPlaystore
{
    Context context ;
    InstallReferrerClient installReferrerClient;
    /**
     * Set only by getreferer; stays null if reading the referrer threw.
     */
    String referrer;
    public ConnectToPlaystore(Context context)
    {
        this.context = context ;

        installReferrerClient = InstallReferrerClient.newBuilder(this.context).build();
    }
    /**
     * Returns at once; getreferer runs later from the setup callback, because the referrer can
     * only be read on a connected client.
     */
    public void connect(){

        installReferrerClient.startConnection(new InstallReferrerStateListener() {
            @Override public void onInstallReferrerSetupFinished(int responseCode) {
                switch (responseCode) {
                    case InstallReferrerClient.InstallReferrerResponse.OK :
                        getreferer();
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED :
                        Toast.makeText(context,"feature not available",Toast.LENGTH_SHORT).show();
                        installReferrerClient.endConnection();
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE :
                        Toast.makeText(context,"connection can not established",Toast.LENGTH_SHORT).show();
                        installReferrerClient.endConnection();
                        break;
                    // Any other response code ends the connection with no toast.
                    default :
                        installReferrerClient.endConnection();
                }
            }
            @Override public void onInstallReferrerServiceDisconnected() { }
        });
    }
    /**
     * Catches any failure of the referrer read so the database steps below still run, with
     * referrer possibly null.
     */
    public void getreferer()
    {
        try {
            ReferrerDetails response = installReferrerClient.getInstallReferrer();
            referrer = response.getInstallReferrer();
            response.getReferrerClickTimestampSeconds();
            response.getInstallBeginTimestampSeconds();
        } catch (RemoteException e) {
            Toast.makeText(context,"text: "+e.getMessage(),Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Toast.makeText(context,e.getMessage(),Toast.LENGTH_LONG).show();
        }

        // ANDROID_ID keys the Devices node, so a device that is already listed never credits
        // anyone again.
        final String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        final DatabaseReference reference = FirebaseDatabase.getInstance().getReference();
        // the referrer stays null when it could not be read; an organic install or a referrer
        // without a value names no user
        String[] source = referrer != null ? referrer.split("&")[0].split("=") : new String[0];
        // Example: referrer utm_source=abc&utm_medium=cpc gives the first pair utm_source=abc,
        // which splits into two parts, so userId is abc; a first pair with no '=' yields one part
        // and a null userId.
        final String userId = source.length == 2 && !referrer.contains("utm_medium=organic") ? source[1] : null;

        // Reads the whole Devices node; the listener removes itself at the end of its first
        // callback, so it acts as a single read.
        reference.child("Devices").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Log.e("broadcaster",androidId+""+ dataSnapshot.hasChild(androidId));
                if(!dataSnapshot.hasChild(androidId)) {

                    // Marking the device before crediting means later reads find it present and
                    // skip the increment.
                    reference.child("Devices").child(androidId).setValue("1");

                    Log.e("broadcaster",String.valueOf(userId)) ;
                    if (userId!=null) {
                        reference.child("Users").child(userId).addValueEventListener(new ValueEventListener() {
                            // Holds the count read in the callback below before it is incremented
                            // and written back.
                            int installCount ;
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {

                                Log.e("broadcaster",String.valueOf(dataSnapshot.hasChild("no_of_installs"))) ;

                                // A missing no_of_installs counts as 0; for example, a stored 4
                                // becomes 5 below.
                                installCount = dataSnapshot.child("no_of_installs").getValue() != null ? dataSnapshot.child("no_of_installs").getValue(Integer.class) : 0;
                                // Removing the listener before the write keeps that write from
                                // firing this callback again and counting twice.
                                installCount++;
                                // to remove listener
                                reference.child("Users").child(userId).removeEventListener(this);
                                // update current value
                                reference.child("Users").child(userId).child("no_of_installs").setValue(installCount);
                            }

                            // Errors are ignored here, so a cancelled read credits nothing.
                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });
                    }
                }
                // to remove listener
                reference.child("Devices").removeEventListener(this);
            }

            // A cancelled read of Devices leaves the device unrecorded and credits no one.
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });


        // Disconnecting the client from Google play store:

        installReferrerClient.endConnection();
    }
}
