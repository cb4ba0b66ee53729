/*
 * Plain stand-in for play-services-auth's internal base of the sign-in calls zzg, zzi and zzk.
 */
package com.google.android.gms.auth.api.signin.internal;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

abstract class zzm {
    zzm(GoogleApiClient googleApiClient) {
    }

    protected abstract void a(Api.zzb client);

    protected abstract Result zzb(Status status);
}
