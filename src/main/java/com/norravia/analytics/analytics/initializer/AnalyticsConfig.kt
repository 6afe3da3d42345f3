/*
 * Holds the settings AnalyticsInitializer needs to start the SDK, built from the channel map.
 */
package com.norravia.analytics.analytics.initializer

import android.content.Context

data class AnalyticsConfig (
    val appContext: Context,
    val buildVersion: String,
    val isDebugMode: Boolean,
    val countryCode: String
)
