/*
 * Bridges a Flutter method channel to native analytics by routing each incoming call by its method
 * name. Once attached to an engine, the plugin keeps the application context.
 * "initializeAnalytics" adds that context to the config map from Dart and starts the SDK through
 * AnalyticsInitializer. "trackEvent", "getSession" and "getSessionLong" all go to one EventTracker
 * backed by NinjaEventTrackerImpl. onAttachedToEngine must run before any call, because the
 * lateinit channel and context are only set there.
 */
package com.norravia.analytics.analytics

import android.content.Context
import android.os.Build
import androidx.annotation.NonNull
import com.norravia.analytics.analytics.initializer.AnalyticsInitializer
import com.norravia.analytics.analytics.initializer.getAnalyticsConfigFromMap
import com.norravia.analytics.analytics.ninja.NinjaEventTrackerImpl
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

class AnalyticsPlugin: FlutterPlugin, MethodCallHandler {
  private val channelName = "com.norravia.mobile-platform/plugin/analytics"
  private val mEventTracker: EventTracker = EventTracker(NinjaEventTrackerImpl())

  private lateinit var channel : MethodChannel
  private lateinit var appContext: Context

  private val keyEventName = "eventName"
  private val keyEventType = "eventType"
  private val keyEventParams = "params"
  private val keyAnalyticsConfig = "analyticsConfig"

  override fun onAttachedToEngine(@NonNull flutterPluginBinding: FlutterPluginBinding) {
    appContext = flutterPluginBinding.applicationContext
    channel = MethodChannel(flutterPluginBinding.binaryMessenger, channelName)
    channel.setMethodCallHandler(this)
  }

  override fun onMethodCall(@NonNull call: MethodCall, @NonNull result: Result) {
    when(call.method) {
      "getPlatformVersion" -> {
        result.success("Android ${Build.VERSION.RELEASE}")
      }
      "initializeAnalytics" -> {
        // getAnalyticsConfigFromMap casts the "appContext" entry to Context, so that entry is put
        // into the map from the attached engine before the conversion runs.
        call.argument<MutableMap<String,Any>>(keyAnalyticsConfig)?.let {
          it["appContext"] = appContext
          val config = it.getAnalyticsConfigFromMap()
          AnalyticsInitializer.init(config)
          result.success(null)
        }
      }
      "trackEvent" -> {
        val eventName = call.argument<String>(keyEventName)
        val eventType = call.argument<String>(keyEventType)
        val params: Map<String, Any?>? = call.argument<Map<String, Any>>(keyEventParams)
        eventName?.let {
          // A missing eventType becomes "". EventTracker.track matches neither of its branches for
          // "", so nothing is tracked, yet the call still answers success.
          mEventTracker.track(it, eventType ?: "", params)
          result.success(null)
        }
      }
      "getSession" -> {
        val session = mEventTracker.getSession()
        result.success(session)
      }
      "getSessionLong" -> {
        val sessionLong = mEventTracker.getSessionLong()
        result.success(sessionLong)
      }
      else -> {
        result.notImplemented()
      }
    }
  }

  override fun onDetachedFromEngine(@NonNull binding: FlutterPluginBinding) {
    // Only the handler is cleared here; the channel and the stored context keep their values.
    channel.setMethodCallHandler(null)
  }
}
