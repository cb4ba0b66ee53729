/*
 * Stand-in for com.google.firebase.database.DataSnapshot: an immutable copy of one location's
 * value, with its children in key order or, under orderByChild, by that child's value.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final DatabaseReference reference;
    final Object value;
    private final String orderByChild;

    DataSnapshot(DatabaseReference reference, Object value, String orderByChild) {
        this.reference = reference;
        this.value = value;
        this.orderByChild = orderByChild;
    }

    /** Strings, Long, Double, Boolean, or a HashMap of a location with children. */
    public Object getValue() {
        // Children keyed 0, 1, 2 come back as a HashMap here, where Firebase returns such
        // array-like data as a List.
        return plain(value);
    }

    /**
     * Converts only to Integer, Long, Map or the stored value's own class, and throws otherwise,
     * whereas Firebase also fills in a plain Java class from a location's children.
     */
    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> type) {
        if (value == null) return null;
        if (type == Integer.class && value instanceof Number) return (T) Integer.valueOf(((Number) value).intValue());
        if (type == Long.class && value instanceof Number) return (T) Long.valueOf(((Number) value).longValue());
        if (type == Map.class && value instanceof Map) return (T) plain(value);
        if (type.isInstance(value)) return (T) value;
        throw new IllegalArgumentException("Failed to convert value of type " + value.getClass().getName() + " to " + type.getSimpleName());
    }

    public DataSnapshot child(String path) {
        Object node = value;
        for (String key : FirebaseDatabase.split(path)) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return new DataSnapshot(reference.child(path), node, null);
    }

    public boolean hasChild(String path) {
        return child(path).value != null;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Object key : ((Map<?, ?>) value).keySet()) children.add(child((String) key));
        }
        if (orderByChild != null) {
            Collections.sort(children, new Comparator<DataSnapshot>() {
                @Override
                public int compare(DataSnapshot a, DataSnapshot b) {
                    int order = compareValues(a.child(orderByChild).value, b.child(orderByChild).value);
                    return order != 0 ? order : FirebaseDatabase.KEY_ORDER.compare(a.getKey(), b.getKey());
                }
            });
        }
        return children;
    }

    public long getChildrenCount() {
        return value instanceof Map ? ((Map<?, ?>) value).size() : 0;
    }

    public String getKey() {
        return reference.getKey();
    }

    public DatabaseReference getRef() {
        return reference;
    }

    /** Firebase's order of child values: none, false, true, numbers, strings, then locations with children. */
    private static int compareValues(Object a, Object b) {
        int rank = rank(a) - rank(b);
        if (rank != 0) return rank;
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof String) return ((String) a).compareTo((String) b);
        if (a instanceof Boolean) return ((Boolean) a).compareTo((Boolean) b);
        return 0;
    }

    private static int rank(Object value) {
        if (value == null) return 0;
        if (value instanceof Boolean) return (Boolean) value ? 2 : 1;
        if (value instanceof Number) return 3;
        if (value instanceof String) return 4;
        return 5;
    }

    private static Object plain(Object value) {
        if (!(value instanceof Map)) return value;
        Map<String, Object> map = new HashMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) map.put((String) entry.getKey(), plain(entry.getValue()));
        return map;
    }
}
