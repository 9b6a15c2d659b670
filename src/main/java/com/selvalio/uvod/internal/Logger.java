/*
 * Gates android.util.Log calls with a static threshold, ERROR by default. A message is written
 * only when its priority is at or above level; otherwise the call returns 0. For example,
 * setLevel(Log.WARN) lets error and warn through but drops debug.
 */
package com.selvalio.uvod.internal;

import android.util.Log;

import java.util.Locale;

public class Logger {

    public static int level = Log.ERROR;
    public static void setLevel(int level) {
        Logger.level = level;
    }

    public static int error(String tag, String message) {
        return (Log.ERROR >= level) ? Log.e(tag, message) : 0;
    }

    public static int warn(String tag, String message) {
        return (Log.WARN >= level) ? Log.w(tag, message) : 0;
    }

    public static int debug(String tag, String message) {
        return (Log.DEBUG >= level) ? Log.d(tag, message) : 0;
    }

    public static int debugFormat(String tag, String format, Object... args) {
        return (Log.DEBUG >= level) ? Log.d(tag, String.format(Locale.US, format, args)) : 0;
    }
}
