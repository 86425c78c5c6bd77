/* Part of the stand-in for the legacy Firebase realtime database client: the one data tree of the
   process, shared by every Firebase object, and the listeners registered on it. It starts from
   firebase-seed.json on the class path. Every callback is posted to the main looper. */
package com.firebase.client;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

final class LocalTree {

    // Keys that are 32-bit integers come first, in numeric order, then the rest as strings.
    private static final Comparator<String> KEY_ORDER = (a, b) -> {
        Integer x = intKey(a);
        Integer y = intKey(b);
        if (x != null && y != null) return x.compareTo(y);
        if (x != null) return -1;
        if (y != null) return 1;
        return a.compareTo(b);
    };

    // orderByChild order: missing, booleans (false first), numbers, strings, then nodes.
    private static final Comparator<Object> VALUE_ORDER = (a, b) -> {
        int ra = rank(a);
        int rb = rank(b);
        if (ra != rb) return Integer.compare(ra, rb);
        if (a instanceof Boolean) return ((Boolean) a).compareTo((Boolean) b);
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof String) return ((String) a).compareTo((String) b);
        return 0;
    };

    private static final class Registration {
        final List<String> path;
        final String orderBy;
        final ValueEventListener valueListener;
        final ChildEventListener childListener;
        Object last;

        Registration(List<String> path, String orderBy, ValueEventListener v, ChildEventListener c) {
            this.path = path;
            this.orderBy = orderBy;
            this.valueListener = v;
            this.childListener = c;
        }
    }

    private static final Object LOCK = new Object();
    private static final List<Registration> registrations = new ArrayList<>();
    private static Object root = loadSeed();
    private static long lastPushTime;
    private static int pushCounter;

    private LocalTree() {
    }

    static List<String> split(String path) {
        List<String> out = new ArrayList<>();
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) out.add(segment);
        }
        return out;
    }

    // Starts with the time in ms, so keys sort in creation order.
    static String newPushKey() {
        synchronized (LOCK) {
            long now = Math.max(System.currentTimeMillis(), lastPushTime);
            pushCounter = now == lastPushTime ? pushCounter + 1 : 0;
            lastPushTime = now;
            return String.format(Locale.US, "-%015d%06d", now, pushCounter);
        }
    }

    // Each key of values is a path under base; a null value removes what is there.
    static void write(List<String> base, Map<String, ?> values) {
        synchronized (LOCK) {
            long now = System.currentTimeMillis();
            Map<List<String>, Object> writes = new LinkedHashMap<>();
            for (Map.Entry<String, ?> e : values.entrySet()) {
                List<String> path = new ArrayList<>(base);
                path.addAll(split(e.getKey()));
                writes.put(path, normalize(e.getValue(), now));
            }
            for (Map.Entry<List<String>, Object> w : writes.entrySet()) {
                root = setAt(root, w.getKey(), 0, w.getValue());
            }
            for (Registration r : registrations) {
                refresh(r, false);
            }
        }
    }

    static void listen(List<String> path, String orderBy, ValueEventListener v, ChildEventListener c, boolean once) {
        synchronized (LOCK) {
            Registration r = new Registration(path, orderBy, v, c);
            refresh(r, true);
            if (!once) registrations.add(r);
        }
    }

    static void unlisten(Object listener) {
        synchronized (LOCK) {
            registrations.removeIf(r -> r.valueListener == listener || r.childListener == listener);
        }
    }

    // Deep copy with LinkedHashMap nodes in key order; leaves are immutable and shared.
    static Object copy(Object value) {
        if (!(value instanceof Map)) return value;
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
            out.put((String) e.getKey(), copy(e.getValue()));
        }
        return out;
    }

    // Compares what the registration saw last with the tree now and posts the differences.
    private static void refresh(Registration r, boolean first) {
        Object now = copy(get(r.path));
        if (r.valueListener != null) {
            if (first || !Objects.equals(now, r.last)) {
                final DataSnapshot snapshot = new DataSnapshot(r.path.isEmpty() ? null : r.path.get(r.path.size() - 1), now);
                final ValueEventListener l = r.valueListener;
                post(() -> l.onDataChange(snapshot));
            }
            r.last = now;
            return;
        }
        final ChildEventListener l = r.childListener;
        Map<String, Object> old = first ? Collections.emptyMap() : children(r.last);
        Map<String, Object> kids = children(now);
        for (Map.Entry<String, Object> e : old.entrySet()) {
            if (!kids.containsKey(e.getKey())) {
                final DataSnapshot snapshot = new DataSnapshot(e.getKey(), e.getValue());
                post(() -> l.onChildRemoved(snapshot));
            }
        }
        String previous = null;
        // onChildMoved is never posted, even when a changed child value changes the order. The
        // real client reports such a reordered child through onChildMoved as well as
        // onChildChanged.
        for (String key : order(kids, r.orderBy)) {
            final DataSnapshot snapshot = new DataSnapshot(key, kids.get(key));
            final String prev = previous;
            if (!old.containsKey(key)) {
                post(() -> l.onChildAdded(snapshot, prev));
            } else if (!Objects.equals(old.get(key), kids.get(key))) {
                post(() -> l.onChildChanged(snapshot, prev));
            }
            previous = key;
        }
        r.last = now;
    }

    private static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> children(Object node) {
        return node instanceof Map ? (Map<String, Object>) node : Collections.emptyMap();
    }

    private static List<String> order(Map<String, Object> kids, String orderBy) {
        List<String> keys = new ArrayList<>(kids.keySet());
        if (orderBy != null) {
            // A stable sort, so equal values stay in key order.
            keys.sort((a, b) -> VALUE_ORDER.compare(children(kids.get(a)).get(orderBy), children(kids.get(b)).get(orderBy)));
        }
        return keys;
    }

    private static Object get(List<String> path) {
        Object node = root;
        for (String segment : path) {
            node = children(node).get(segment);
        }
        return node;
    }

    // Returns the node with value put at path[i..]; nodes left empty are dropped.
    private static Object setAt(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) return value;
        Map<String, Object> map = node instanceof Map ? children(node) : new TreeMap<>(KEY_ORDER);
        Object child = setAt(map.get(path.get(i)), path, i + 1, value);
        if (child == null) {
            map.remove(path.get(i));
        } else {
            map.put(path.get(i), child);
        }
        return map.isEmpty() ? null : map;
    }

    // Stores values the way the client does: nodes, String, Long, Double, Boolean. Empty nodes
    // are dropped and ServerValue.TIMESTAMP becomes the write time.
    private static Object normalize(Object value, long now) {
        if (value == null || value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float || value instanceof Double) return ((Number) value).doubleValue();
        if (value instanceof Map) {
            Map<?, ?> in = (Map<?, ?>) value;
            if (in.size() == 1 && "timestamp".equals(in.get(".sv"))) return now;
            Map<String, Object> out = new TreeMap<>(KEY_ORDER);
            for (Map.Entry<?, ?> e : in.entrySet()) {
                Object child = normalize(e.getValue(), now);
                if (child != null) out.put(String.valueOf(e.getKey()), child);
            }
            return out.isEmpty() ? null : out;
        }
        // Any other object, such as a plain Java bean, is rejected here. The real client maps such
        // objects to nodes through their getters.
        throw new IllegalArgumentException("Unsupported value type: " + value.getClass().getName());
    }

    private static Integer intKey(String key) {
        if (!key.matches("-?(0|[1-9][0-9]{0,9})")) return null;
        try {
            return Integer.valueOf(key);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static int rank(Object value) {
        if (value == null) return 0;
        if (value instanceof Boolean) return 1;
        if (value instanceof Number) return 2;
        if (value instanceof String) return 3;
        return 4;
    }

    private static Object loadSeed() {
        // Data comes from this class-path file instead of a server, and nothing written outlives
        // the process.
        try (InputStream in = LocalTree.class.getResourceAsStream("/firebase-seed.json")) {
            if (in == null) {
                Log.w("Firebase", "firebase-seed.json not found; starting with an empty tree");
                return null;
            }
            String json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            return normalize(fromJson(new JSONObject(json)), System.currentTimeMillis());
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Cannot read firebase-seed.json", e);
        }
    }

    private static Object fromJson(Object value) throws JSONException {
        if (value == JSONObject.NULL) return null;
        if (!(value instanceof JSONObject)) return value;
        JSONObject object = (JSONObject) value;
        Map<String, Object> out = new LinkedHashMap<>();
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            out.put(key, fromJson(object.get(key)));
        }
        return out;
    }
}
