/*
 * Wraps android.util.Log under a single tag, gating each level on both the master Config.LOG flag
 * and that level's own flag. The two printStackTrace overloads print the exception to the error
 * log when allowed. In every case with a non-empty message, they render the full trace to a string
 * and hand it to sendError, tagged by exception kind.
 */
package com.solrinex.app.util;

import com.solrinex.app.helper.Config;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

import org.json.JSONException;

public abstract class Log {

    public static String tag = "lottery";

    public static void d(String message) {
        // Both flags must be true; turning off Config.LOG silences every level regardless of the
        // per-level flags.
        if (Config.LOG && Config.LOG_DEBUG) {
            android.util.Log.d(tag, message);
        }
    };

    public static void i(String message) {
        if (Config.LOG && Config.LOG_INFO) {
            android.util.Log.i(tag, message);
        }
    };

    public static void w(String message) {
        if (Config.LOG && Config.LOG_WARNING) {
            android.util.Log.w(tag, message);
        }
    };

    public static void e(String message) {
        if (Config.LOG && Config.LOG_ERROR) {
            android.util.Log.e(tag, message);
        }
    };

    public static void printStackTrace(Exception e) {

        // Exceptions with a null or empty message are dropped entirely: nothing is logged and
        // sendError is not called.
        if (e == null || (e.getMessage() == null || e.getMessage().isEmpty())) {
            return;
        }

        if (Config.LOG && Config.LOG_ERROR) {
            e("---");
            e("printStackTrace:");
            e(e.getMessage());
            for (StackTraceElement ste : e.getStackTrace()) {
                // Frames whose class name contains "android." or "java." are skipped, so only
                // application frames are listed, one line each as class, method and line number.
                if (!ste.getClassName().contains("android.") && !ste.getClassName().contains("java.")) {
                    e(ste.getClassName() + " - " + ste.getMethodName() + " - " + ste.getLineNumber());
                }
            }
            e("---");
        }

        // The full trace is rendered even when logging is disabled, because sendError is called
        // regardless of the log flags.
        Writer writer = new StringWriter();
        e.printStackTrace(new PrintWriter(writer));

        sendError("exception", e.getMessage(), writer.toString());
    }

    /**
     * This overload is picked only when the argument's static type is JSONException. It logs just
     * the message, without stack frames, and reports the type "json_exception".
     */
    public static void printStackTrace(JSONException e) {

        if (e == null || (e.getMessage() == null || e.getMessage().isEmpty())) {
            return;
        }

        if (Config.LOG && Config.LOG_ERROR) {
            e("JSONException");
            e(e.getMessage());
        }

        Writer writer = new StringWriter();
        e.printStackTrace(new PrintWriter(writer));

        sendError("json_exception", e.getMessage(), writer.toString());
    }

    public static void sendError(final String type, String message, final String stackTrace) {
    }

}
