/*
 * Stand-in for React Native's Java bridge (the host that loads this code); not React Native itself.
 * See README.md, "Stand-ins".
 */
package com.facebook.react.bridge;

public class Arguments {
    public static WritableMap createMap() {
        return new WritableNativeMap();
    }

    public static WritableArray createArray() {
        return new WritableNativeArray();
    }
}
