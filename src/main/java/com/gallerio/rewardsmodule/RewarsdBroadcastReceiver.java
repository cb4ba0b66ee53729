/*
 * Starts an install-referrer connection with the broadcast's context each time a broadcast
 * arrives, which then credits the referring user.
 */
package com.gallerio.rewardsmodule;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class RewarsdBroadcastReceiver extends BroadcastReceiver {

    private ConnectToPlaystore con ;

    @Override
    public void onReceive(Context context, Intent intent) {

        con = new ConnectToPlaystore(context);
        con.connect();
    }
}
