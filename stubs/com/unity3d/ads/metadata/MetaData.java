/*
 * Stand-in for the Unity Ads SDK's metadata: commit() applies the values set and the keys deleted.
 */
package com.unity3d.ads.metadata;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Commits only fill a static in-memory map here, unlike Unity Ads, which writes them to its
 * storage.
 */
public class MetaData {
    private static final Map<String, Object> sCommitted = new HashMap<>();
    private final Map<String, Object> changes = new HashMap<>();

    public MetaData(Context context) {
    }

    public void set(String key, Object value) {
        changes.put(key, value);
    }

    public void delete(String key) {
        changes.put(key, null);
    }

    public void commit() {
        for (Map.Entry<String, Object> change : changes.entrySet()) {
            if (change.getValue() == null) {
                sCommitted.remove(change.getKey());
            } else {
                sCommitted.put(change.getKey(), change.getValue());
            }
        }
    }
}
