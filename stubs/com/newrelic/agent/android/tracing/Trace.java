/*
 * Stand-in for the New Relic agent's trace (the agent is not served here); it carries nothing.
 */
package com.newrelic.agent.android.tracing;

public class Trace {
}
