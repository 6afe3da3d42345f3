package com.solrarel.clm.clm_android_ninja_base.config;

/**
 * A tracker's settings, as its getConfigurationFromDefinition reads them from the matrix.
 */
public abstract class Configuration {
}
