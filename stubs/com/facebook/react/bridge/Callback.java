/*
 * Stand-in for React Native's Java bridge (the host that loads this code); not React Native itself.
 * See README.md, "Stand-ins".
 */
package com.facebook.react.bridge;

/** A JavaScript function handed to a module method. */
public interface Callback {
    void invoke(Object... args);
}
