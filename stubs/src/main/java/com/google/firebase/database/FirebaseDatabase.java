/*
 * Stand-in for the Firebase Realtime Database (com.google.firebase:firebase-database, not served
 * here): the server is an in-memory JSON tree in this process, one per application. Its first
 * content may come from the JSON file that the system property "firebase.data" names (its
 * "database" object). Every event is posted to the main thread and reads the tree when it runs.
 */
package com.google.firebase.database;

import android.app.ActivityThread;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

public class FirebaseDatabase {

    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";

    /** Firebase's key order: keys that are 32-bit integers first, by value, then the others as strings. */
    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer x = asInt(a), y = asInt(b);
            if (x != null && y != null) return x.compareTo(y);
            if (x != null) return -1;
            if (y != null) return 1;
            return a.compareTo(b);
        }
    };

    private static FirebaseDatabase instance;
    private static Application owner;

    private final TreeMap<String, Object> root = new TreeMap<>(KEY_ORDER);
    private final List<Registration> registrations = new ArrayList<>();
    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private final Random random = new Random();
    private final int[] lastRandom = new int[12];
    private long lastPushTime;

    public static synchronized FirebaseDatabase getInstance() {
        Application application = ActivityThread.currentApplication();
        if (instance == null || owner != application) {
            instance = new FirebaseDatabase();
            owner = application;
            JSONObject data = serverData().optJSONObject("database");
            if (data != null) instance.write(new ArrayList<String>(), normalize(data));
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<String>());
    }

    /** The JSON file named by the "firebase.data" setting, or an empty object. */
    public static JSONObject serverData() {
        String path = System.getProperty("firebase.data");
        if (path == null) return new JSONObject();
        try {
            return new JSONObject(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Cannot read firebase.data " + path, e);
        }
    }

    private static Integer asInt(String key) {
        if (!key.matches("-?(0|[1-9][0-9]{0,9})")) return null;
        long value = Long.parseLong(key);
        return value == (int) value ? (int) value : null;
    }

    /** Copies a value into the tree's form: maps keyed in Firebase order, whole numbers as Long, no empty maps. */
    static Object normalize(Object value) {
        if (value == null || value == JSONObject.NULL) return null;
        if (value instanceof JSONObject) {
            TreeMap<String, Object> map = new TreeMap<>(KEY_ORDER);
            for (Iterator<String> keys = ((JSONObject) value).keys(); keys.hasNext(); ) {
                String key = keys.next();
                putChild(map, key, normalize(((JSONObject) value).opt(key)));
            }
            return map.isEmpty() ? null : map;
        }
        if (value instanceof JSONArray) {
            TreeMap<String, Object> map = new TreeMap<>(KEY_ORDER);
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                putChild(map, String.valueOf(i), normalize(((JSONArray) value).opt(i)));
            }
            return map.isEmpty() ? null : map;
        }
        if (value instanceof Map) {
            TreeMap<String, Object> map = new TreeMap<>(KEY_ORDER);
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                putChild(map, String.valueOf(entry.getKey()), normalize(entry.getValue()));
            }
            return map.isEmpty() ? null : map;
        }
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Number) {
            double d = ((Number) value).doubleValue();
            return d == Math.rint(d) && !Double.isInfinite(d) ? (Object) (long) d : (Object) d;
        }
        if (value instanceof String || value instanceof Boolean || value instanceof Long) return value;
        // Java Lists and plain objects end here and throw, whereas Firebase stores a List under
        // the keys 0, 1, 2 and an object by its public fields and getters.
        throw new IllegalArgumentException("Unsupported value type " + value.getClass().getName());
    }

    private static void putChild(TreeMap<String, Object> map, String key, Object value) {
        if (value != null) map.put(key, value);
    }

    @SuppressWarnings("unchecked")
    synchronized Object read(List<String> path) {
        Object node = root;
        for (String key : path) {
            if (!(node instanceof Map)) return null;
            node = ((Map<String, Object>) node).get(key);
        }
        return normalize(node);
    }

    @SuppressWarnings("unchecked")
    synchronized void write(List<String> path, Object value) {
        if (path.isEmpty()) {
            root.clear();
            if (value instanceof Map) root.putAll((Map<String, Object>) value);
        } else {
            List<TreeMap<String, Object>> parents = new ArrayList<>();
            TreeMap<String, Object> node = root;
            for (String key : path.subList(0, path.size() - 1)) {
                parents.add(node);
                Object child = node.get(key);
                if (!(child instanceof TreeMap)) {
                    child = new TreeMap<String, Object>(KEY_ORDER);
                    node.put(key, child);
                }
                node = (TreeMap<String, Object>) child;
            }
            parents.add(node);
            String last = path.get(path.size() - 1);
            if (value == null) node.remove(last);
            else node.put(last, value);
            for (int i = parents.size() - 1; i > 0 && parents.get(i).isEmpty(); i--) {
                parents.get(i - 1).remove(path.get(i - 1));
            }
        }
        for (Registration registration : new ArrayList<>(registrations)) {
            if (overlaps(registration.query.path, path)) schedule(registration);
        }
    }

    private static boolean overlaps(List<String> a, List<String> b) {
        int n = Math.min(a.size(), b.size());
        return a.subList(0, n).equals(b.subList(0, n));
    }

    /** A push key: 8 characters of time, then 12 random ones, counted up within one millisecond. */
    synchronized String nextPushId() {
        long now = System.currentTimeMillis();
        boolean sameTime = now <= lastPushTime;
        if (sameTime) now = lastPushTime;
        lastPushTime = now;
        char[] id = new char[20];
        for (int i = 7; i >= 0; i--) {
            id[i] = PUSH_CHARS.charAt((int) (now % 64));
            now /= 64;
        }
        if (!sameTime) {
            for (int i = 0; i < 12; i++) lastRandom[i] = random.nextInt(64);
        } else {
            int i = 11;
            for (; i >= 0 && lastRandom[i] == 63; i--) lastRandom[i] = 0;
            lastRandom[Math.max(i, 0)]++;
        }
        for (int i = 0; i < 12; i++) id[8 + i] = PUSH_CHARS.charAt(lastRandom[i]);
        return new String(id);
    }

    synchronized void register(Registration registration) {
        registrations.add(registration);
        schedule(registration);
    }

    synchronized void unregister(List<String> path, Object listener) {
        for (Iterator<Registration> it = registrations.iterator(); it.hasNext(); ) {
            Registration registration = it.next();
            if (registration.listener == listener && registration.query.path.equals(path)) it.remove();
        }
    }

    private void schedule(final Registration registration) {
        if (registration.pending) return;
        registration.pending = true;
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                deliver(registration);
            }
        });
    }

    private void deliver(Registration registration) {
        DataSnapshot snapshot;
        synchronized (this) {
            registration.pending = false;
            if (!registrations.contains(registration)) return;
            if (registration.single) registrations.remove(registration);
            snapshot = registration.query.snapshot();
        }
        if (registration.listener instanceof ValueEventListener) {
            ((ValueEventListener) registration.listener).onDataChange(snapshot);
            return;
        }
        // Child events come from comparing the snapshot with the children this registration last
        // delivered; onChildMoved is never called here, although Firebase fires it when a child's
        // place changes under orderByChild.
        ChildEventListener listener = (ChildEventListener) registration.listener;
        Map<String, Object> seen = registration.children;
        List<String> current = new ArrayList<>();
        Iterable<DataSnapshot> children = snapshot.getChildren();
        String previous = null;
        for (DataSnapshot child : children) {
            if (!seen.containsKey(child.getKey())) listener.onChildAdded(child, previous);
            else if (!seen.get(child.getKey()).equals(child.value)) listener.onChildChanged(child, previous);
            previous = child.getKey();
            current.add(child.getKey());
        }
        for (Map.Entry<String, Object> old : new ArrayList<>(seen.entrySet())) {
            if (!current.contains(old.getKey())) {
                listener.onChildRemoved(new DataSnapshot(registration.query.reference().child(old.getKey()), old.getValue(), null));
            }
        }
        seen.clear();
        for (DataSnapshot child : children) seen.put(child.getKey(), child.value);
    }

    /** One listener on one query: value or child events, once or until removed. */
    static class Registration {
        final Query query;
        final Object listener;
        final boolean single;
        final Map<String, Object> children = new HashMap<>();
        boolean pending;

        Registration(Query query, Object listener, boolean single) {
            this.query = query;
            this.listener = listener;
            this.single = single;
        }
    }

    static List<String> split(String path) {
        List<String> keys = new ArrayList<>();
        for (String key : path.split("/")) if (!key.isEmpty()) keys.add(key);
        return keys;
    }

    static List<String> join(List<String> path, List<String> more) {
        List<String> keys = new ArrayList<>(path);
        keys.addAll(more);
        return keys;
    }
}
