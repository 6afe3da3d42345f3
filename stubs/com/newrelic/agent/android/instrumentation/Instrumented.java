/*
 * Stand-in for the New Relic agent's marker annotation (the agent is not served here); it marks
 * classes whose calls go through the *Instrumentation helpers and has no effect of its own.
 */
package com.newrelic.agent.android.instrumentation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface Instrumented {
}
