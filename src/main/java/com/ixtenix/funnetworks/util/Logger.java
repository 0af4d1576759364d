/*
 * Formats messages with String.format and writes them to the Android log at one of four
 * priorities, all through one shared method.
 */
package com.ixtenix.funnetworks.util;

import android.util.Log;

public class Logger {

    public static void debug(String tag, String format, Object... args) {
        log(Log.DEBUG, tag, format, args);
    }

    public static void info(String tag, String format, Object... args) {
        log(Log.INFO, tag, format, args);
    }

    public static void warning(String tag, String format, Object... args) {
        log(Log.WARN, tag, format, args);
    }

    public static void error(String tag, String format, Object... args) {
        log(Log.ERROR, tag, format, args);
    }

    private static void log(int priority, String tag, String format, Object... args) {
        // When the last argument is a Throwable, its stack trace goes after a newline, while the
        // argument can still fill a placeholder in the format.
        Object last = args.length > 0 ? args[args.length - 1] : null;
        Log.println(priority, tag, String.format(format, args) + (last instanceof Throwable ? "\n" + Log.getStackTraceString((Throwable) last) : ""));
    }
}
