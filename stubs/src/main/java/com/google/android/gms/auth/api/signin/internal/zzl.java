/*
 * Plain stand-in for play-services-auth's internal callback of zzk's remote call.
 */
package com.google.android.gms.auth.api.signin.internal;

final class zzl {
    zzl(zzk call) {
    }
}
