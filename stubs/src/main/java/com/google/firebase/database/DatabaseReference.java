/*
 * Stand-in for com.google.firebase.database.DatabaseReference: reads and writes one location of
 * the in-memory database (FirebaseDatabase).
 */
package com.google.firebase.database;

import java.util.List;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        super(database, path, null);
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(database, FirebaseDatabase.join(path, FirebaseDatabase.split(pathString)));
    }

    /** A child under a new key that sorts after every key pushed before it. */
    public DatabaseReference push() {
        return child(database.nextPushId());
    }

    /** Maps, strings, numbers and booleans are stored; null removes the location. */
    public void setValue(Object value) {
        database.write(path, FirebaseDatabase.normalize(value));
    }

    public void removeValue() {
        setValue(null);
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }
}
