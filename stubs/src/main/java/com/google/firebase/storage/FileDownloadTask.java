/*
 * Stand-in for com.google.firebase.storage.FileDownloadTask: a download of StorageReference.getFile.
 */
package com.google.firebase.storage;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

/**
 * Unlike Firebase's FileDownloadTask, this is not itself a Task and takes only success listeners.
 */
public class FileDownloadTask {

    public static class TaskSnapshot {
    }

    private final Task<TaskSnapshot> task;

    FileDownloadTask(Task<TaskSnapshot> task) {
        this.task = task;
    }

    public Task<TaskSnapshot> addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> listener) {
        return task.addOnSuccessListener(listener);
    }
}
