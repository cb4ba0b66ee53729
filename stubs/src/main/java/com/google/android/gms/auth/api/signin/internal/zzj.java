/*
 * Plain stand-in for play-services-auth's internal callback of zzi's remote call.
 */
package com.google.android.gms.auth.api.signin.internal;

final class zzj {
    zzj(zzi call) {
    }
}
