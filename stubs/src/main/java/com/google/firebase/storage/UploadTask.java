/*
 * Stand-in for com.google.firebase.storage.UploadTask: an upload of StorageReference.putStream.
 */
package com.google.firebase.storage;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;

/**
 * Unlike Firebase's UploadTask, this is not itself a Task and takes only failure listeners.
 */
public class UploadTask {

    public static class TaskSnapshot {
    }

    private final Task<TaskSnapshot> task;

    UploadTask(Task<TaskSnapshot> task) {
        this.task = task;
    }

    public Task<TaskSnapshot> addOnFailureListener(OnFailureListener listener) {
        return task.addOnFailureListener(listener);
    }
}
