/*
 * Keeps the last AnalyticsConfig in a process-wide object and starts the Ninja SDK from it by
 * setting the debug flag, then calling init, then start.
 */
package com.norravia.analytics.analytics.initializer

import com.solrarel.clm.clm_android_ninja_base.Ninja
import com.norravia.analytics.analytics.ninja.NinjaClientConfig

object AnalyticsInitializer {
    lateinit var analyticsConfig: AnalyticsConfig

    private fun initNinjaSdk() {
        val ninjaConfig = NinjaClientConfig()
        Ninja.setDebug(analyticsConfig.isDebugMode)
        Ninja.init(ninjaConfig)
        Ninja.start()
    }

    fun init(analyticsConfig: AnalyticsConfig) {
        // The config must be stored first, because initNinjaSdk reads isDebugMode from this
        // lateinit field and would throw if it were unset.
        this.analyticsConfig = analyticsConfig
        initNinjaSdk()
    }
}
