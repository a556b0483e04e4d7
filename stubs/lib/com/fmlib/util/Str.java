// Stand-in for com.fmlib.util.Str (private fmlib, not served by any registry). Only the member the
// app calls.
package com.fmlib.util;

public abstract class Str {

    /** Only the digits of s. */
    public static String digit(String s) {
        return s == null ? "" : s.replaceAll("\\D", "");
    }
}
