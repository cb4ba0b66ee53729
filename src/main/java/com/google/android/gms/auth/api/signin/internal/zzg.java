/*
 * Starts a sign-in call that carries the stored GoogleSignInOptions through the client's zzalw()
 * service and passes a zzh built on this object. zzb gives the failure form of the result.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

final class zzg extends zzm {
    final Context context;
    final GoogleSignInOptions options;

    zzg(GoogleApiClient googleApiClient, Context context, GoogleSignInOptions googleSignInOptions) {
        super(googleApiClient);
        this.context = context;
        this.options = googleSignInOptions;
    }

    /**
     * The client passed in must be a zze, or the cast throws ClassCastException.
     */
    @Override
    protected final void a(Api.zzb client) {
        ((zze) client).zzalw().zza(new zzh(this), this.options);
    }

    @Override
    protected final Result zzb(Status status) {
        // The failure result holds no account, only the Status.
        return new GoogleSignInResult(null, status);
    }
}
