/*
 * Every public method funnels into write, which prints through Log.println; the overloads that
 * take a tag and a message first run it through format. write turns a Throwable message into its
 * stack trace and falls back to DEFAULT_TAG for a null or empty tag. The methods that take a
 * Throwable join the message and the trace with a newline, so both go out in one println under one
 * tag.
 */
package com.ralvodor.util;

import android.util.Log;

/**
 * Logging over android.util.Log. Each level takes either one message object, or a tag, a message
 * and optional String.format arguments. Verbose and debug lines are written only while
 * debugEnabled is set.
 */
public class LogUtil {

    private static final String DEFAULT_TAG = "App";

    /**
     * Read on each verbose or debug call, so changing it takes effect on the next call; info, warn
     * and error ignore it.
     */
    public static boolean debugEnabled = true;

    public static void verbose(Object msg) {
        if (debugEnabled) {
            write(Log.VERBOSE, DEFAULT_TAG, msg);
        }
    }

    public static void verbose(String tag, String msg, Object... args) {
        if (debugEnabled) {
            write(Log.VERBOSE, tag, format(msg, args));
        }
    }

    public static void debug(Object msg) {
        if (debugEnabled) {
            write(Log.DEBUG, DEFAULT_TAG, msg);
        }
    }

    public static void debug(String tag, String msg, Object... args) {
        if (debugEnabled) {
            write(Log.DEBUG, tag, format(msg, args));
        }
    }

    public static void info(Object msg) {
        write(Log.INFO, DEFAULT_TAG, msg);
    }

    public static void info(String tag, String msg, Object... args) {
        write(Log.INFO, tag, format(msg, args));
    }

    public static void info(String msg, Throwable t) {
        write(Log.INFO, DEFAULT_TAG, msg + '\n' + Log.getStackTraceString(t));
    }

    public static void warn(Object msg) {
        write(Log.WARN, DEFAULT_TAG, msg);
    }

    public static void warn(String tag, String msg, Object... args) {
        write(Log.WARN, tag, format(msg, args));
    }

    public static void warn(String msg, Throwable t) {
        write(Log.WARN, DEFAULT_TAG, msg + '\n' + Log.getStackTraceString(t));
    }

    /**
     * A Throwable given as the message is written with its stack trace.
     */
    public static void error(Object msg) {
        write(Log.ERROR, DEFAULT_TAG, msg);
    }

    public static void error(String tag, String msg, Object... args) {
        write(Log.ERROR, tag, format(msg, args));
    }

    /**
     * format already appends the trace of any Throwable inside args, and t's trace is added after
     * that.
     */
    public static void error(String msg, Throwable t, Object... args) {
        write(Log.ERROR, DEFAULT_TAG, format(msg, args) + '\n' + Log.getStackTraceString(t));
    }

    /**
     * msg with args filled in; a Throwable among args is appended with its stack trace.
     */
    private static String format(String msg, Object... args) {
        // With no args, msg is returned untouched, so a literal "%" in it is never read as a
        // format specifier; a null msg reaches write, where String.valueOf prints "null".
        if (msg == null || args == null || args.length == 0) {
            return msg;
        }
        String text;
        try {
            text = String.format(msg, args);
        } catch (RuntimeException e) {
            text = msg;
        }
        // For example, format("load %s", e) gives "load " plus e.toString(), followed by e's full
        // stack trace on the next lines.
        for (Object arg : args) {
            if (arg instanceof Throwable) {
                text = text + '\n' + Log.getStackTraceString((Throwable) arg);
            }
        }
        return text;
    }

    private static void write(int level, String tag, Object msg) {
        String text;
        if (msg instanceof Throwable) {
            text = Log.getStackTraceString((Throwable) msg);
        } else {
            text = String.valueOf(msg);
        }
        // Covers the tag overloads when they are called with a null or "" tag.
        if (tag == null || tag.length() == 0) {
            tag = DEFAULT_TAG;
        }
        Log.println(level, tag, text);
    }
}
