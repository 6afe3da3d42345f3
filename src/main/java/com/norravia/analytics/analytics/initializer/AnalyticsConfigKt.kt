/*
 * Builds an AnalyticsConfig from the channel's config map with an unchecked cast for each key, so
 * a missing key or a value of the wrong type throws during conversion.
 */
@file:JvmName("AnalyticsConfigKt")

package com.norravia.analytics.analytics.initializer

import android.content.Context

fun Map<String, Any>.getAnalyticsConfigFromMap() =
    AnalyticsConfig(
        appContext = this["appContext"] as Context,
        buildVersion = this["buildVersion"] as String,
        isDebugMode = this["isDebugMode"] as Boolean,
        countryCode = this["countryCode"] as String)
