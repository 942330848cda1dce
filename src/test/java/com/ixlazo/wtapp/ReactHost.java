/*
 * Acts as React Native's runtime in JVM tests. It builds a Robolectric activity, binds a
 * ReactApplicationContext to this object as its CatalystInstance, and registers
 * ComponentsPackage's modules and view managers by name. Calls headed for JavaScript arrive in
 * callFunction and are kept in jsCalls, which events() later filters by event name. idleUntil
 * drives the main looper so that posted work and promise results can arrive, and Result records
 * what a promise was settled with.
 */
package com.ixlazo.wtapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.ixlazo.wtapp.components.ComponentsPackage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Does React Native's part for tests and the example: makes ComponentsPackage's modules and view
 * managers in a Robolectric activity and keeps every call that reaches the JavaScript side.
 */
public class ReactHost implements CatalystInstance {
    /**
     * Synchronized because native code may call callFunction from worker threads while a test
     * reads the list. events() also locks it while iterating, as a synchronized list requires.
     */
    public final List<Object[]> jsCalls = Collections.synchronizedList(new ArrayList<>());
    public final ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
    public final Activity activity;
    /**
     * Insertion order follows the package's creation order. A module with a name already present
     * replaces the earlier one.
     */
    public final Map<String, NativeModule> modules = new LinkedHashMap<>();
    public final Map<String, ViewManager> managers = new LinkedHashMap<>();

    public ReactHost() {
        this(Activity.class);
    }

    public ReactHost(Class<? extends Activity> activityClass) {
        // setup() takes the activity through create, start and resume, so its content view exists
        // for createView.
        activity = Robolectric.buildActivity(activityClass).setup().get();
        // Binds the context to this host, so calls the context makes on its CatalystInstance land
        // here.
        context.initializeWithInstance(this);
        // Marks the host as resumed with this activity, so modules that ask the context for the
        // current activity get it.
        context.onHostResume(activity);
        ComponentsPackage reactPackage = new ComponentsPackage();
        for (NativeModule module : reactPackage.createNativeModules(context)) {
            modules.put(module.getName(), module);
        }
        for (ViewManager manager : reactPackage.createViewManagers(context)) {
            managers.put(manager.getName(), manager);
        }
    }

    @Override
    public void callFunction(String module, String method, Object[] arguments) {
        // Only the arguments are kept and the module and method names are dropped. events()
        // therefore tells event kinds apart by argument count.
        jsCalls.add(arguments);
    }

    /** The arguments of each event of that name that reached JavaScript, in order. */
    public List<Object> events(String name) {
        List<Object> events = new ArrayList<>();
        synchronized (jsCalls) {
            for (Object[] call : jsCalls) {
                // Calls of any other length are skipped.
                if (call.length == 3 && name.equals(call[1])) {
                    events.add(call[2]); // RCTEventEmitter.receiveEvent(tag, name, event)
                } else if (call.length == 2 && name.equals(call[0])) {
                    events.add(call[1]); // RCTDeviceEventEmitter.emit(name, data)
                }
            }
        }
        return events;
    }

    @SuppressWarnings("unchecked")
    public <T extends NativeModule> T module(String name) {
        // The cast is unchecked, so a wrong T fails as a ClassCastException at the caller. An
        // unknown name returns null.
        return (T) modules.get(name);
    }

    /** A view of the component, made as the host makes it and laid out in the activity at that size. */
    @SuppressWarnings("unchecked")
    public <T extends View> T createView(String component, int tag, int width, int height) {
        // The view gets a ThemedReactContext that pairs the app context with the activity. An
        // unknown component name fails here because managers.get returns null.
        T view = (T) managers.get(component).createView(tag, new ThemedReactContext(context, activity));
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Fixed layout params in the activity's content frame make the next layout pass give the
        // view exactly width by height pixels.
        content.addView(view, new FrameLayout.LayoutParams(width, height));
        return view;
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // The deadline is wall-clock time. Because the condition is checked before any idling, a
        // condition that already holds returns at once without running the looper.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // idle() runs every task already queued on the main looper. The short sleep then gives
            // background threads time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /** A promise that keeps what it was settled with. */
    public static class Result implements Promise {
        /**
         * Volatile because resolve or reject may run on another thread while idleUntil polls
         * settled() on the test thread.
         */
        public volatile Object value;
        public volatile Throwable error;

        @Override
        public void resolve(Object value) {
            this.value = value;
        }

        @Override
        public void reject(Throwable throwable) {
            error = throwable;
        }

        public boolean settled() {
            // A promise resolved with null does not count as settled.
            return value != null || error != null;
        }
    }

    public static File writeJpeg(File file, Bitmap bitmap) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 95 is lossy, so pixels read back are close to the drawn colours but
            // not exact. The tests therefore compare with thresholds.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }
}
