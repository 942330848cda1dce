/*
 * Stand-in for React Native's Java bridge (the host that loads this code); not React Native itself.
 * See README.md, "Stand-ins".
 */
package com.facebook.react.bridge;

import java.util.HashMap;

/** A map backed by a HashMap; it serves both ways, from and to JavaScript. */
public class WritableNativeMap implements WritableMap {
    private final HashMap<String, Object> mMap = new HashMap<>();

    @Override
    public int getInt(String name) {
        return ((Number) mMap.get(name)).intValue();
    }

    @Override
    public String getString(String name) {
        return (String) mMap.get(name);
    }

    @Override
    public HashMap<String, Object> toHashMap() {
        return new HashMap<>(mMap);
    }

    @Override
    public void putInt(String key, int value) {
        mMap.put(key, value);
    }

    @Override
    public void putString(String key, String value) {
        mMap.put(key, value);
    }

    @Override
    public void putBoolean(String key, boolean value) {
        mMap.put(key, value);
    }

    @Override
    public void putMap(String key, ReadableMap value) {
        mMap.put(key, value);
    }

    @Override
    public String toString() {
        return mMap.toString();
    }
}
