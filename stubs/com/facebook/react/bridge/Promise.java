/*
 * Stand-in for React Native's Java bridge (the host that loads this code); not React Native itself.
 * See README.md, "Stand-ins".
 */
package com.facebook.react.bridge;

/** A JavaScript promise handed to a module method. */
public interface Promise {
    void resolve(Object value);

    void reject(Throwable throwable);
}
