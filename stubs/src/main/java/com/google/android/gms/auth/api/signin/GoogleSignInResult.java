/*
 * Plain stand-in for com.google.android.gms.auth.api.signin.GoogleSignInResult (play-services-auth):
 * a sign-in's account, if any, and its status.
 */
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public class GoogleSignInResult implements Result {

    private final Status status;

    public GoogleSignInResult(GoogleSignInAccount account, Status status) {
        this.status = status;
    }

    @Override
    public Status getStatus() {
        return status;
    }
}
