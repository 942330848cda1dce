/*
 * Stand-in for React Native's Java bridge (the host that loads this code); not React Native itself.
 * See README.md, "Stand-ins".
 */
package com.facebook.react.bridge;

import android.content.Context;

public class ReactApplicationContext extends ReactContext {
    public ReactApplicationContext(Context context) {
        super(context.getApplicationContext());
    }
}
