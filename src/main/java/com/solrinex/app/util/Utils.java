/*
 * Stateless helpers for resource names, random strings, colours, connectivity and number
 * formatting. The two random-string methods share one Random instance.
 */
package com.solrinex.app.util;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.solrinex.app.helper.App;

import java.text.DecimalFormat;
import java.util.Random;
import java.util.UUID;

public abstract class Utils {

    private static final Random random = new Random();
    private static final String ALPHANUMERIC = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    /**
     * A resource path such as "res/drawable/bg03.jpg" gives its entry name "bg03".
     */
    public static String getIconName(String path) {
        // Takes the part after the last slash and cuts it at its first dot, so "a.b.png" gives
        // "a". A name without a dot is kept whole, and a path without a slash is used as it is.
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.indexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }

    public static String getRandString(int n) {
        StringBuilder sb = new StringBuilder(n);
        // Each character is drawn uniformly from the 62 letters and digits. n of 0 gives an empty
        // string.
        for (int i = 0; i < n; i++) sb.append(ALPHANUMERIC.charAt(random.nextInt(ALPHANUMERIC.length())));
        return sb.toString();
    }

    public static String getRandStringIntegers(int n) {
        StringBuilder sb = new StringBuilder(n);
        // Each position is a digit from 0 to 9 and may be 0, so the result can start with zeros.
        for (int i = 0; i < n; i++) sb.append(random.nextInt(10));
        return sb.toString();
    }

    public static String getTicketUUID() {
        return UUID.randomUUID().toString();
    }

    public static String intToHexColor(int color) {
        // The mask drops the alpha byte, so 0xFF336699 gives "#336699".
        return String.format("#%06X", 0xFFFFFF & color);
    }

    public static boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) App.context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both count as disconnected.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isNumberEven(int n) {
        return n % 2 == 0;
    }

    public static boolean isStringTrue(String value) {
        // True only for "1" or for "true" in any letter case. Null and every other value give
        // false.
        return "1".equals(value) || "true".equalsIgnoreCase(value);
    }

    public static boolean isValidMac(String mac) {
        // Only six colon-separated pairs of upper-case hex digits match, so a lower-case address
        // fails.
        return mac != null && mac.matches("[0-9A-F]{2}(:[0-9A-F]{2}){5}");
    }

    /**
     * Blends the colour toward white by factor (0 keeps it, 1 gives white).
     */
    public static int lighter(int color, float factor) {
        // Each channel moves toward 255 by factor. Red 100 with factor 0.5 gives (100 × 0.5 / 255
        // + 0.5) × 255 = 177.5, truncated to 177. Alpha is kept.
        int red = (int) ((Color.red(color) * (1 - factor) / 255 + factor) * 255);
        int green = (int) ((Color.green(color) * (1 - factor) / 255 + factor) * 255);
        int blue = (int) ((Color.blue(color) * (1 - factor) / 255 + factor) * 255);
        return Color.argb(Color.alpha(color), red, green, blue);
    }

    public static String money(double value) {
        // Grouping and decimal symbols follow the default locale. In an English locale,
        // 1234567.891 gives "1,234,567.89".
        return new DecimalFormat("#,##0.00").format(value);
    }

    public static String moneyNoDecimal(double value) {
        // Rounds to a whole number in the same locale-dependent grouping, so 1234.6 gives "1,235"
        // in an English locale.
        return new DecimalFormat("#,##0").format(value);
    }
}
