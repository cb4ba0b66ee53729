/*
 * Stand-in for Firebase Storage (com.google.firebase:firebase-storage, not served here): the
 * server is a local folder, one file per bucket and path. The folder is the system property
 * "firebase.storage.dir", or firebase-storage under the application's files.
 */
package com.google.firebase.storage;

import android.app.ActivityThread;
import android.net.Uri;

import java.io.File;

public class FirebaseStorage {

    private final File root;

    private FirebaseStorage(File root) {
        this.root = root;
    }

    public static FirebaseStorage getInstance() {
        String dir = System.getProperty("firebase.storage.dir");
        return new FirebaseStorage(dir != null ? new File(dir) : new File(ActivityThread.currentApplication().getFilesDir(), "firebase-storage"));
    }

    /** gs://bucket/path or https://host/path: the bucket is the URL's host. */
    public StorageReference getReferenceFromUrl(String url) {
        Uri uri = Uri.parse(url);
        return new StorageReference(new File(root, uri.getHost()), uri.getPath() == null ? "" : uri.getPath());
    }
}
