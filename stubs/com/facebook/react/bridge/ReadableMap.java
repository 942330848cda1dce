/*
 * Stand-in for React Native's Java bridge (the host that loads this code); not React Native itself.
 * See README.md, "Stand-ins".
 */
package com.facebook.react.bridge;

import java.util.HashMap;

public interface ReadableMap {
    int getInt(String name);

    String getString(String name);

    HashMap<String, Object> toHashMap();
}
