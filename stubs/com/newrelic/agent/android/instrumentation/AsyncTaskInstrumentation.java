/*
 * Replacement for the New Relic agent's AsyncTask helper (the agent is not served here): it hands
 * the task straight on to AsyncTask.execute.
 */
package com.newrelic.agent.android.instrumentation;

import android.os.AsyncTask;

public class AsyncTaskInstrumentation {

    @SuppressWarnings("unchecked")
    public static AsyncTask execute(AsyncTask task, Object... params) {
        return task.execute(params);
    }
}
