/*
 * Both log overloads have empty bodies, so calling them has no effect.
 */
package com.galrira.akoilamp.utils;

public class MyLog {
    public static final boolean isEnable = true;

    public static void log(String string) {
    }

    public static void log(String tag, String string) {
    }
}
