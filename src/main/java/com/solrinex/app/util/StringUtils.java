/*
 * Stateless string helpers for validation, two-decimal formatting, joining and fixed-length or
 * whitespace splitting. Each method stands alone.
 */
package com.solrinex.app.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

public abstract class StringUtils {

    public static boolean containsLetters(String s) {
        // Null holds no letters. Character.isLetter accepts letters of any script, so CJK
        // characters count, but digits and punctuation do not.
        if (s == null) return false;
        for (int i = 0; i < s.length(); i++) {
            if (Character.isLetter(s.charAt(i))) return true;
        }
        return false;
    }

    public static String formatDouble(double value) {
        // Locale.US keeps the decimal point a '.', whatever the device locale. 3.14159 gives
        // "3.14", and 7 gives "7.00".
        return String.format(Locale.US, "%.2f", value);
    }

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /**
     * Digits, with at most one decimal point (amounts such as "7.50", or a number with the
     * trailing "." complete marker). An empty string is not numeric.
     */
    public static boolean isNumeric(String s) {
        // matches tests the whole string. "7.50", "7." and ".5" pass; "", ".", "-1" and "1,000"
        // fail.
        return s != null && s.matches("\\d+\\.?\\d*|\\.\\d+");
    }

    public static String join(Collection<String> items, String sep) {
        StringBuilder sb = new StringBuilder();
        for (String item : items) {
            // The separator goes between items only, so ["a", "b"] with "," gives "a,b", and an
            // empty collection gives "".
            if (sb.length() > 0) sb.append(sep);
            sb.append(item);
        }
        return sb.toString();
    }

    public static String join(String[] items, String sep) {
        return join(Arrays.asList(items), sep);
    }

    public static List<String> splitBy2(String s) {
        return splitByLength(s, 2);
    }

    public static List<String> splitByLength(String s, int length) {
        List<String> parts = new ArrayList<>();
        // The last piece may be shorter: "abcde" in pieces of 2 gives ["ab", "cd", "e"]. An empty
        // string gives an empty list, and s must not be null.
        for (int i = 0; i < s.length(); i += length) {
            parts.add(s.substring(i, Math.min(s.length(), i + length)));
        }
        return parts;
    }

    public static String[] splitBySpace(String s) {
        // Blank input gives an empty array instead of split's single empty string. Runs of any
        // whitespace count as one separator, so " a  b " gives ["a", "b"].
        return s.trim().isEmpty() ? new String[0] : s.trim().split("\\s+");
    }
}
