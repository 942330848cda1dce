/*
 * Tagged logging methods with empty bodies, so every message passed in is dropped.
 */
package com.ixlazo.opencvlib.utils;

public class LogUtil {

    public static void i(String TAG, String msg) {
    }

    public static void e(String TAG, String msg) {
    }

    public static void v(String TAG, String msg) {
    }

    public static void w(String TAG, String msg) {
    }


}
