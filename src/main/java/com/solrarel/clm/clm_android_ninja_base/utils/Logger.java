/*
 * Static logging facade that writes to the Android log through LogInstrumentation only when debug
 * is true and the call's level does not exceed the configured logLevel. The short overloads fill
 * in defaults in a chain: a message alone gets LOG_TAG, a tag alone gets LOG_LEVEL_BASIC, and the
 * overload that takes a level does the check and emits. Every emitted tag is prefixed with
 * "Ninja", so the default tag appears as "NinjaNinjaInternalLog". Exceptions are logged as their
 * full printed stack trace.
 */
package com.solrarel.clm.clm_android_ninja_base.utils;

import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.LogInstrumentation;

import java.io.PrintWriter;
import java.io.StringWriter;

@Instrumented
public class Logger {

    public static final String LOG_TAG = "NinjaInternalLog";

    public static final int LOG_LEVEL_BASIC = 0;
    public static final int LOG_LEVEL_DETAILED = 1;

    /**
     * Master switch; while false, every overload returns without logging, whatever the level.
     */
    public static boolean debug = false;

    /**
     * Highest level that is emitted: with the default LOG_LEVEL_BASIC (0), a LOG_LEVEL_DETAILED
     * (1) call fails 1 <= 0 and is dropped.
     */
    public static int logLevel = LOG_LEVEL_BASIC;

    public static void d(String message) {
        d(LOG_TAG, message);
    }

    public static void d(String tag, String message) {
        d(LOG_LEVEL_BASIC, tag, message);
    }

    public static void d(int logLevel, String tag, String message) {
        if (debug && logLevel <= Logger.logLevel) {
            LogInstrumentation.d("Ninja"+tag, message);
        }
    }

    public static void e(Exception e) {
        e(LOG_LEVEL_BASIC, e);
    }

    /**
     * After its own check, the stack trace is routed through e(String), which logs it under
     * LOG_TAG at the basic level.
     */
    public static void e(int logLevel, Exception e) {
        if (debug && logLevel <= Logger.logLevel) {
            e(getErrorString(e));
        }
    }

    public static void e(String message) {
        e(LOG_TAG, message);
    }

    public static void e(String tag, String message) {
        e(LOG_LEVEL_BASIC, tag, message);
    }

    /**
     * Logs a one-line summary instead of a stack trace; when the exception has no message, the
     * class name stands in, e.g. "load: (class: class java.io.IOException, msg:
     * java.io.IOException)".
     */
    public static void e(String tag, String message, Exception e) {
        e(tag, new StringBuilder().append(message).append(": (class: ").append(e.getClass()).append(", msg: ")
                .append(e.getMessage() != null ? e.getMessage() : e.getClass().getName()).append(")").toString());
    }

    public static void e(int logLevel, String tag, String message) {
        if (debug && logLevel <= Logger.logLevel) {
            LogInstrumentation.e( "Ninja"+tag, message);
        }
    }

    public static void e(String tag, Exception e) {
        e(LOG_LEVEL_BASIC, tag, e);
    }

    public static void e(int logLevel, String tag, Exception e) {
        if (debug && logLevel <= Logger.logLevel) {
            LogInstrumentation.e( "Ninja"+tag, getErrorString(e));
        }
    }

    public static void i(String message) {
        i(LOG_TAG, message);
    }

    public static void i(String tag, String message) {
        i(LOG_LEVEL_BASIC, tag, message);
    }

    public static void i(int logLevel, String tag, String message) {
        if (debug && logLevel <= Logger.logLevel) {
            LogInstrumentation.i( "Ninja"+tag, message);
        }
    }

    public static void v(String message) {
        v(LOG_TAG, message);
    }

    public static void v(String tag, String message) {
        v(LOG_LEVEL_BASIC, tag, message);
    }

    public static void v(int logLevel, String tag, String message) {
        if (debug && logLevel <= Logger.logLevel) {
            LogInstrumentation.v( "Ninja"+tag, message);
        }
    }

    public static void w(String message) {
        w(LOG_TAG, message);
    }

    public static void w(String tag, String message) {
        w(LOG_LEVEL_BASIC, tag, message);
    }

    public static void w(String tag, Exception e) {
        w(LOG_LEVEL_BASIC, tag, e);
    }

    public static void w(int logLevel, String tag, String message) {
        if (debug && logLevel <= Logger.logLevel) {
            LogInstrumentation.w( "Ninja"+tag, message);
        }
    }

    public static void w(int logLevel, String tag, Exception e) {
        if (debug && logLevel <= Logger.logLevel) {
            LogInstrumentation.w( "Ninja"+tag, getErrorString(e));
        }
    }

    /**
     * Captures what printStackTrace would print, causes included, into a String by writing to a
     * StringWriter.
     */
    public static String getErrorString(Exception e) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        return sw.toString();
    }
}
