/*
 * Plain stand-in for com.google.android.gms.auth.api.signin.GoogleSignInAccount (play-services-auth).
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
}
