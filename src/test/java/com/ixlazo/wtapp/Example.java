/*
 * Runs a command-line demo inside a Robolectric test. main passes its arguments to the test
 * through a system property, runs the test with JUnitCore and exits with its outcome. run builds a
 * ReactHost and prints the names of its modules and view managers. It then turns the arguments
 * into source/filter items, hands them to OutputFilterImg.output, and drives the main looper until
 * the promise settles. Last, it prints each output path with the image size decoded from that
 * file.
 */
package com.ixlazo.wtapp;

import android.graphics.BitmapFactory;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.uimanager.ViewManager;
import com.ixlazo.wtapp.components.OutputFilterImg;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.junit.runner.Result;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The README's example: React Native's part and no more. It makes ComponentsPackage's modules and
 * view managers, prints their names, then calls OutputFilterImg.output on "image filter" pairs.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Example {

    public static void main(String[] args) {
        // Robolectric loads this class again in its own class loader: the arguments go through a
        // system property.
        System.setProperty("example.args", String.join("\n", args));
        Result result = JUnitCore.runClasses(Example.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // Exit code 0 only when every test passed, so a calling script can check the result.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        ReactHost host = new ReactHost();
        for (NativeModule module : host.modules.values()) {
            System.out.println("module: " + module.getName());
        }
        for (ViewManager manager : host.managers.values()) {
            System.out.println("view manager: " + manager.getName());
        }
        // Arguments are read as path/filter pairs, and a trailing odd one is ignored: "a.jpg 4
        // b.jpg" gives one item. With no arguments the property splits to a single empty string,
        // so the loop never runs.
        String[] args = System.getProperty("example.args", "").split("\n");
        WritableArray items = new WritableNativeArray();
        for (int i = 0; i + 1 < args.length; i += 2) {
            WritableMap item = new WritableNativeMap();
            // Made absolute so that a relative path from the command line resolves against the
            // working directory.
            item.putString("source", new File(args[i]).getAbsolutePath());
            // A filter argument that is not an integer throws NumberFormatException and fails the
            // test.
            item.putInt("filter", Integer.parseInt(args[i + 1]));
            items.pushMap(item);
        }
        ReactHost.Result promise = new ReactHost.Result();
        host.<OutputFilterImg>module("OutputFilterImg").output(items, promise);
        // Keeps running queued main-looper work until resolve or reject has been called, and fails
        // after ten seconds.
        ReactHost.idleUntil(promise::settled);
        ReadableArray paths = (ReadableArray) promise.value;
        for (int i = 0; i < paths.size(); i++) {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            // With inJustDecodeBounds only the header is read: outWidth and outHeight are filled
            // in and no pixels are allocated.
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(paths.getString(i).replace("file://", ""), bounds);
            System.out.println("output: " + paths.getString(i) + " (" + bounds.outWidth + "x" + bounds.outHeight + ")");
        }
    }
}
