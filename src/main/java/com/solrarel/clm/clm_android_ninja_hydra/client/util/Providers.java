/*
 * Hands every caller the same TimeProvider, created once when the class loads.
 */
package com.solrarel.clm.clm_android_ninja_hydra.client.util;

public class Providers {

    private static final TimeProvider timeProvider = new TimeProvider();

    public static TimeProvider getTimeProvider() {
        return timeProvider;
    }
}
