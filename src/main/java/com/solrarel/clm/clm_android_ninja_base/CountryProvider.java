/*
 * Country source that Ninja.getCurrentCountry reads; Ninja.init sets it to its HydraTracker.
 */
package com.solrarel.clm.clm_android_ninja_base;

public interface CountryProvider {

    String getCountry();
}
