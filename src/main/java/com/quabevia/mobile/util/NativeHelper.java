/*
 * Loads the deyxJni native library when the class is first used and exposes three native string
 * getters.
 */
package com.quabevia.mobile.util;

public class NativeHelper {
    static {
        try {
            System.loadLibrary("deyxJni");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static native String getStr0();

    public static native String getStr1();

    public static native String getStr2();
}
