package com.norravia.analytics.analytics.ninja

import com.norravia.analytics.analytics.initializer.AnalyticsInitializer
import com.solrarel.clm.clm_android_ninja_base.ClientConfig
import com.solrarel.clm.clm_android_ninja_base.Env

/**
 * Ninja's client config from AnalyticsInitializer.analyticsConfig, so it must be built after
 * AnalyticsInitializer.init has assigned it.
 */
class NinjaClientConfig : ClientConfig(
    AnalyticsInitializer.analyticsConfig.appContext,
    Env.PRODUCTION,
    AnalyticsInitializer.analyticsConfig.buildVersion,
    AnalyticsInitializer.analyticsConfig.countryCode
)
