/*
 * Stand-in for com.google.firebase.storage.StorageReference: one object of the local folder that
 * FirebaseStorage keeps. Every operation runs at once and gives a completed task.
 */
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class StorageReference {

    private final File bucket;
    private final String path;

    StorageReference(File bucket, String path) {
        this.bucket = bucket;
        this.path = path;
    }

    public StorageReference child(String name) {
        return new StorageReference(bucket, path + "/" + name);
    }

    private File file() {
        return new File(bucket, path);
    }

    public FileDownloadTask getFile(File destination) {
        if (!file().isFile()) {
            // Fails with a plain IOException where Firebase fails with a StorageException, and
            // delete below does the same.
            return new FileDownloadTask(Tasks.<FileDownloadTask.TaskSnapshot>forException(new IOException("Object does not exist at location.")));
        }
        try {
            Files.copy(file().toPath(), destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return new FileDownloadTask(Tasks.forResult(new FileDownloadTask.TaskSnapshot()));
        } catch (IOException e) {
            return new FileDownloadTask(Tasks.<FileDownloadTask.TaskSnapshot>forException(e));
        }
    }

    public UploadTask putStream(InputStream stream) {
        file().getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file())) {
            byte[] buffer = new byte[8192];
            for (int n; (n = stream.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return new UploadTask(Tasks.forResult(new UploadTask.TaskSnapshot()));
        } catch (IOException e) {
            return new UploadTask(Tasks.<UploadTask.TaskSnapshot>forException(e));
        }
    }

    public Task<Void> delete() {
        if (!file().delete()) {
            return Tasks.forException(new IOException("Object does not exist at location."));
        }
        return Tasks.forResult(null);
    }
}
