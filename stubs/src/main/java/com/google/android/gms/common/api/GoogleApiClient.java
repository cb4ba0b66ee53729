/*
 * Plain stand-in for com.google.android.gms.common.api.GoogleApiClient (play-services-base).
 */
package com.google.android.gms.common.api;

public abstract class GoogleApiClient {
}
