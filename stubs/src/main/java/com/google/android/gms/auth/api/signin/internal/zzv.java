/*
 * Plain stand-in for play-services-auth's internal sign-in service interface.
 */
package com.google.android.gms.auth.api.signin.internal;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

interface zzv {
    void zza(zzh callback, GoogleSignInOptions options);

    void zzb(zzj callback, GoogleSignInOptions options);

    void zzc(zzl callback, GoogleSignInOptions options);
}
