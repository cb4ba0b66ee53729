/*
 * Stand-in for Firebase Auth (com.google.firebase:firebase-auth, not served here): the server is
 * a list of email and password accounts in this process, one per application, each with a fresh
 * random uid. Accounts may be listed up front in the "accounts" array of the JSON file that the
 * system property "firebase.data" names ({"email", "password", "uid"}). Tasks are the served
 * play-services-tasks; state listeners are told on the main thread before a task completes.
 */
package com.google.firebase.auth;

import android.app.ActivityThread;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.database.FirebaseDatabase;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseAuth {

    public interface AuthStateListener {
        void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth);
    }

    private static final String UID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static FirebaseAuth instance;
    private static Application owner;

    /** email to {password, uid} */
    private final Map<String, String[]> accounts = new HashMap<>();
    private final List<AuthStateListener> listeners = new ArrayList<>();
    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private final SecureRandom random = new SecureRandom();
    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        Application application = ActivityThread.currentApplication();
        if (instance == null || owner != application) {
            instance = new FirebaseAuth();
            owner = application;
            JSONArray list = FirebaseDatabase.serverData().optJSONArray("accounts");
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject account = list.optJSONObject(i);
                instance.accounts.put(account.optString("email"), new String[]{account.optString("password"), account.optString("uid")});
            }
        }
        return instance;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        String[] account = accounts.get(email);
        if (account == null) {
            // Every failure here is a plain Exception carrying Firebase's message, where Firebase
            // Auth fails with its own exception types such as FirebaseAuthInvalidUserException or
            // FirebaseAuthInvalidCredentialsException.
            return Tasks.forException(new Exception("There is no user record corresponding to this identifier."));
        }
        if (!account[0].equals(password)) {
            return Tasks.forException(new Exception("The password is invalid or the user does not have a password."));
        }
        return signIn(email, account[1]);
    }

    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        if (accounts.containsKey(email)) {
            return Tasks.forException(new Exception("The email address is already in use by another account."));
        }
        // Any string is taken as an email address here, while Firebase Auth fails the task for a
        // badly formatted one.
        if (password.length() < 6) {
            return Tasks.forException(new Exception("The given password is invalid. Password should be at least 6 characters"));
        }
        StringBuilder uid = new StringBuilder();
        for (int i = 0; i < 28; i++) uid.append(UID_CHARS.charAt(random.nextInt(UID_CHARS.length())));
        accounts.put(email, new String[]{password, uid.toString()});
        return signIn(email, uid.toString());
    }

    public synchronized Task<Void> sendPasswordResetEmail(String email) {
        if (!accounts.containsKey(email)) {
            return Tasks.forException(new Exception("There is no user record corresponding to this identifier."));
        }
        // Completes at once without sending any mail, unlike Firebase Auth, which emails the
        // account a link to reset its password.
        return Tasks.forResult(null);
    }

    public synchronized void signOut() {
        currentUser = null;
        notifyListeners(new ArrayList<>(listeners));
    }

    public synchronized void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        List<AuthStateListener> one = new ArrayList<>();
        one.add(listener);
        notifyListeners(one);
    }

    public synchronized void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    private Task<AuthResult> signIn(String email, String uid) {
        currentUser = new FirebaseUser(uid, email);
        notifyListeners(new ArrayList<>(listeners));
        return Tasks.forResult(new AuthResult());
    }

    /** One turn of the main thread tells every listener still registered. */
    private void notifyListeners(final List<AuthStateListener> targets) {
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                for (AuthStateListener listener : targets) {
                    if (listeners.contains(listener)) listener.onAuthStateChanged(FirebaseAuth.this);
                }
            }
        });
    }
}
