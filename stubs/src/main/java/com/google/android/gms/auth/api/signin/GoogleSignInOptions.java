/*
 * Plain stand-in for com.google.android.gms.auth.api.signin.GoogleSignInOptions (play-services-auth).
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
}
