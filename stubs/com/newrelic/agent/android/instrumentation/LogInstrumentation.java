/*
 * Replacement for the New Relic agent's log helper (the agent is not served here): each call hands
 * on to android.util.Log.
 */
package com.newrelic.agent.android.instrumentation;

import android.util.Log;

public class LogInstrumentation {

    public static int d(String tag, String msg) {
        return Log.d(tag, msg);
    }

    public static int e(String tag, String msg) {
        return Log.e(tag, msg);
    }

    public static int i(String tag, String msg) {
        return Log.i(tag, msg);
    }

    public static int v(String tag, String msg) {
        return Log.v(tag, msg);
    }

    public static int w(String tag, String msg) {
        return Log.w(tag, msg);
    }
}
