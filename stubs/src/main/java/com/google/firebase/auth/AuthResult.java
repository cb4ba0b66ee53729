/*
 * Stand-in for com.google.firebase.auth.AuthResult: the result of a sign-in or sign-up task.
 */
package com.google.firebase.auth;

public class AuthResult {

    AuthResult() {
    }
}
