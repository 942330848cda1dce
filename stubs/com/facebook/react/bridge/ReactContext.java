/*
 * Stand-in for React Native's Java bridge (the host that loads this code); not React Native itself.
 * See README.md, "Stand-ins".
 */
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import java.lang.ref.WeakReference;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

/** Carries the current activity, the listeners of the host's lifecycle and the JavaScript side. */
public class ReactContext extends ContextWrapper {
    // A set, as in the host: a listener added again is called once.
    private final Set<LifecycleEventListener> mLifecycleEventListeners = new CopyOnWriteArraySet<>();
    /**
     * A list here, so an activity listener added twice is called twice, unlike React Native, which
     * keeps these listeners in a set as well.
     */
    private final List<ActivityEventListener> mActivityEventListeners = new CopyOnWriteArrayList<>();
    private WeakReference<Activity> mCurrentActivity = new WeakReference<>(null);
    private CatalystInstance mCatalystInstance;

    public ReactContext(Context base) {
        super(base);
    }

    public void initializeWithInstance(CatalystInstance catalystInstance) {
        mCatalystInstance = catalystInstance;
    }

    /** A proxy of the interface whose every call reaches the JavaScript side. */
    public <T extends JavaScriptModule> T getJSModule(final Class<T> jsInterface) {
        if (mCatalystInstance == null) {
            throw new IllegalStateException("No JavaScript side: initializeWithInstance was not called");
        }
        final CatalystInstance js = mCatalystInstance;
        return jsInterface.cast(Proxy.newProxyInstance(jsInterface.getClassLoader(), new Class<?>[]{jsInterface},
                (proxy, method, args) -> {
                    js.callFunction(jsInterface.getSimpleName(), method.getName(), args == null ? new Object[0] : args);
                    return null;
                }));
    }

    public Activity getCurrentActivity() {
        return mCurrentActivity.get();
    }

    public void addLifecycleEventListener(LifecycleEventListener listener) {
        // Only stored here, so a listener added while the host is resumed gets no onHostResume
        // until the next resume. React Native instead calls it at once in that state.
        mLifecycleEventListeners.add(listener);
    }

    public void addActivityEventListener(ActivityEventListener listener) {
        mActivityEventListeners.add(listener);
    }

    public void onHostResume(Activity activity) {
        mCurrentActivity = new WeakReference<>(activity);
        for (LifecycleEventListener listener : mLifecycleEventListeners) {
            listener.onHostResume();
        }
    }

    public void onHostPause() {
        for (LifecycleEventListener listener : mLifecycleEventListeners) {
            listener.onHostPause();
        }
    }

    public void onHostDestroy() {
        for (LifecycleEventListener listener : mLifecycleEventListeners) {
            listener.onHostDestroy();
        }
        mCurrentActivity = new WeakReference<>(null);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (ActivityEventListener listener : mActivityEventListeners) {
            listener.onActivityResult(activity, requestCode, resultCode, data);
        }
    }
}
