/* Stand-in for the legacy Firebase realtime database client's snapshot: a key and a copy of the
   data under it at the time of the event. */
package com.firebase.client;

public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    // Map<String, Object> for a node, String/Long/Double/Boolean for a leaf, null when absent.
    // Each call hands a fresh copy, so the caller may change it freely.
    public Object getValue() {
        return LocalTree.copy(value);
    }
}
