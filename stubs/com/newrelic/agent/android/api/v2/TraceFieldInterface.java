/*
 * Stand-in for the New Relic agent's trace field interface (the agent is not served here).
 */
package com.newrelic.agent.android.api.v2;

import com.newrelic.agent.android.tracing.Trace;

public interface TraceFieldInterface {
    void _nr_setTrace(Trace trace);
}
