/*
 * Stand-in for the CrashReporter library (an outside crash reporter): only compiled, since this
 * flavour ("pro") never calls it. See README.md, "Stand-ins".
 */
package com.balsikandar.crashreporter;

import android.content.Context;

public class CrashReporter {
    public static void initialize(Context context) {
    }
}
