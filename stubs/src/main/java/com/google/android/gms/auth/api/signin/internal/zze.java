/*
 * Plain stand-in for play-services-auth's internal sign-in client.
 */
package com.google.android.gms.auth.api.signin.internal;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Api;

abstract class zze implements Api.zzb {
    abstract zzv zzalw();

    abstract GoogleSignInOptions zzaco();
}
