/*
 * Stand-in for React Native's Java bridge (the host that loads this code); not React Native itself.
 * See README.md, "Stand-ins".
 */
package com.facebook.react.bridge;

/**
 * The JavaScript side that the host hands the context: every call made on a JavaScriptModule
 * arrives here as module name, method name and arguments.
 */
public interface CatalystInstance {
    void callFunction(String module, String method, Object[] arguments);
}
