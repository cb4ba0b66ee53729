/*
 * Sends a call through the client's zzalw() service, passing a zzj built on this object and the
 * client's own zzaco() value.
 */
package com.google.android.gms.auth.api.signin.internal;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

final class zzi extends zzm {
    zzi(GoogleApiClient googleApiClient) {
        super(googleApiClient);
    }

    @Override
    protected final void a(Api.zzb client) {
        zze signInClient = (zze) client;
        signInClient.zzalw().zzb(new zzj(this), signInClient.zzaco());
    }

    /**
     * The outcome is a bare Status, and a Status is itself a Result, so it is returned unchanged.
     */
    @Override
    protected final Result zzb(Status status) {
        return status;
    }
}
