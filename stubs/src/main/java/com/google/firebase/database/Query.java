/*
 * Stand-in for com.google.firebase.database.Query: a location, optionally ordered by a child,
 * whose listeners the in-memory database (FirebaseDatabase) serves.
 */
package com.google.firebase.database;

import java.util.List;

public class Query {

    final FirebaseDatabase database;
    final List<String> path;
    final String orderByChild;

    Query(FirebaseDatabase database, List<String> path, String orderByChild) {
        this.database = database;
        this.path = path;
        this.orderByChild = orderByChild;
    }

    /**
     * Ordering by a child is the only query offered here; Firebase's Query also has filters such
     * as startAt, equalTo and limitToFirst.
     */
    public Query orderByChild(String child) {
        return new Query(database, path, child);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.register(new FirebaseDatabase.Registration(this, listener, false));
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.register(new FirebaseDatabase.Registration(this, listener, true));
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        database.register(new FirebaseDatabase.Registration(this, listener, false));
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        database.unregister(path, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        database.unregister(path, listener);
    }

    DatabaseReference reference() {
        return new DatabaseReference(database, path);
    }

    DataSnapshot snapshot() {
        return new DataSnapshot(reference(), database.read(path), orderByChild);
    }
}
