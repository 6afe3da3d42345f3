/*
 * Wraps System.currentTimeMillis so the clock is read through one object.
 */
package com.solrarel.clm.clm_android_ninja_hydra.client.util;

public class TimeProvider {

    public long getCurrentTimeInMillis() {
        return System.currentTimeMillis();
    }
}
