/*
 * Stand-in for React Native's Java bridge (the host that loads this code); not React Native itself.
 * See README.md, "Stand-ins".
 */
package com.facebook.react.bridge;

/** Marks an interface whose calls go to the JavaScript side (see ReactContext.getJSModule). */
public interface JavaScriptModule {
}
