/*
 * Plain stand-in for com.google.android.gms.common.api.Api (play-services-base): only the client
 * type that the first commit's sign-in calls take.
 */
package com.google.android.gms.common.api;

public final class Api {

    public interface zzb {
    }
}
