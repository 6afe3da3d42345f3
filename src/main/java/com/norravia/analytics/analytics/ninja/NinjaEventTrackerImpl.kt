/*
 * Implements EventTrackerInterface by forwarding to Ninja's static entry points; both session
 * getters first look up the tracker registered under HydraTracker.KEY.
 */
package com.norravia.analytics.analytics.ninja

import com.norravia.analytics.analytics.EventTrackerInterface
import com.solrarel.clm.clm_android_ninja_base.Ninja
import com.solrarel.clm.clm_android_ninja_hydra.HydraTracker
import com.solrarel.clm.clm_android_ninja_hydra.client.UserIdentifiers

/**
 * EventTrackerInterface over Ninja; both session values are null until Ninja.init has run.
 */
class NinjaEventTrackerImpl : EventTrackerInterface {

    override fun trackEvent(eventName: String, params: Map<String, Any?>?) {
        // Null params are passed on as an empty map, so Ninja never receives null.
        Ninja.trackEvent(eventName, params ?: emptyMap())
    }

    override fun trackPageView(eventName: String, params: Map<String, Any?>?) {
        Ninja.trackPageView(eventName, params ?: emptyMap())
    }

    /**
     * The tracker is only checked for presence; the value itself comes from UserIdentifiers.
     */
    override val session: String?
        get() = Ninja.getTrackers()[HydraTracker.KEY]?.let { UserIdentifiers.getInstance().session }

    override fun getSessionLong(): String? = Ninja.getTrackers()[HydraTracker.KEY]?.trackerIdentifier
}
