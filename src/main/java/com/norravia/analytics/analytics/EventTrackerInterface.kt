/*
 * Defines what a tracking backend provides: event and page-view calls with optional parameters,
 * and two session identifiers as strings.
 */
package com.norravia.analytics.analytics

interface EventTrackerInterface {
    fun trackEvent(eventName: String, params: Map<String, Any?>? = null)
    fun trackPageView(eventName: String, params: Map<String, Any?>? = null)
    val session: String?
    fun getSessionLong(): String?
}
