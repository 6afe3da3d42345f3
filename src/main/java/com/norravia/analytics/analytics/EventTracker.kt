/*
 * Wraps an EventTrackerInterface and turns the string event type from the channel into one of its
 * tracking calls. The session values are passed through unchanged.
 */
package com.norravia.analytics.analytics

class EventTracker(private val eventTrackerImpl: EventTrackerInterface ) {

    fun track(eventName: String, eventType: String, params: Map<String, Any?>? = null) {
        // Only "event" and "pageView" are dispatched; any other type, "" included, is ignored.
        when (eventType) {
            "event" -> eventTrackerImpl.trackEvent(eventName, params)
            "pageView" -> eventTrackerImpl.trackPageView(eventName, params)
        }
    }

    fun getSession(): String? {
        return eventTrackerImpl.session
    }

    fun getSessionLong(): String? {
        return eventTrackerImpl.getSessionLong()
    }
}
