/*
 * Stand-in for React Native's Java bridge (the host that loads this code); not React Native itself.
 * See README.md, "Stand-ins".
 */
package com.facebook.react.bridge;

import java.util.ArrayList;

/** An array backed by an ArrayList; it serves both ways, from and to JavaScript. */
public class WritableNativeArray implements WritableArray {
    private final ArrayList<Object> mList = new ArrayList<>();

    @Override
    public int size() {
        return mList.size();
    }

    @Override
    public String getString(int index) {
        return (String) mList.get(index);
    }

    @Override
    public ReadableMap getMap(int index) {
        return (ReadableMap) mList.get(index);
    }

    @Override
    public void pushString(String value) {
        mList.add(value);
    }

    @Override
    public void pushMap(ReadableMap value) {
        mList.add(value);
    }

    @Override
    public String toString() {
        return mList.toString();
    }
}
