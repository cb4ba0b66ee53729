/*
 * Plain stand-in for play-services-auth's internal callback of zzg's remote call.
 */
package com.google.android.gms.auth.api.signin.internal;

final class zzh {
    zzh(zzg call) {
    }
}
