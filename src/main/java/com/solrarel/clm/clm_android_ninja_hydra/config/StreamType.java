/*
 * Names three stream kinds: EVENT, ERROR and SURVEY.
 */
package com.solrarel.clm.clm_android_ninja_hydra.config;

public enum StreamType {
    EVENT,
    ERROR,
    SURVEY
}
