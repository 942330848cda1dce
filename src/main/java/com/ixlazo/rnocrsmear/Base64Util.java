package com.ixlazo.rnocrsmear;

import android.util.Base64;

public class Base64Util {
    /** Base64 with no line breaks. */
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
