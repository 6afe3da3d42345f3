/*
 * Routes analytics records to one of three background sender threads, one each for events, errors
 * and surveys, all built from the same config and sharing one WebView cookie store. A thread whose
 * isValid check fails is set to null at construction, and every later call checks for null, so
 * that stream quietly ignores work. Events are built by getFullEvent, which advances the session
 * counters, while errors and surveys are built by buildEvent, which does not; both paths end in
 * dispatchToStream, which picks the thread and calls track. start and stop are guarded by the
 * started flag, so repeated calls do nothing.
 */
package com.solrarel.clm.clm_android_ninja_hydra.client;

import com.solrarel.clm.clm_android_ninja_base.listener.NinjaEvent;
import com.solrarel.clm.clm_android_ninja_base.utils.Logger;
import com.solrarel.clm.clm_android_ninja_base.utils.StringUtils;
import com.solrarel.clm.clm_android_ninja_hydra.client.util.Providers;
import com.solrarel.clm.clm_android_ninja_hydra.client.util.TimeProvider;
import com.solrarel.clm.clm_android_ninja_hydra.config.HydraConfig;
import com.solrarel.clm.clm_android_ninja_hydra.config.StreamType;
import com.solrarel.clm.clm_android_ninja_hydra.cookies.WebViewCookies;
import com.solrarel.clm.clm_android_ninja_hydra.queue.BaseAsyncThread;
import com.solrarel.clm.clm_android_ninja_hydra.queue.HydraAsyncErrorThread;
import com.solrarel.clm.clm_android_ninja_hydra.queue.HydraAsyncEventThread;
import com.solrarel.clm.clm_android_ninja_hydra.queue.HydraAsyncSurveyThread;

import java.util.Map;

public class HydraClient {

    /**
     * Each thread field stays null when its isValid check failed in the constructor.
     */
    private HydraAsyncErrorThread errorThread;
    private HydraAsyncEventThread eventThread;
    private HydraAsyncSurveyThread surveyThread;

    private boolean started;

    private final TimeProvider timeProvider = Providers.getTimeProvider();

    private final UserIdentifiers userIdentifiers = UserIdentifiers.getInstance();

    public HydraClient(HydraConfig config) {
        // One cookie store built for the environment URL is shared by all three threads.
        WebViewCookies cookies = new WebViewCookies(config.getContext(), config.getEnvironment().getUrl());
        started = false;
        errorThread = new HydraAsyncErrorThread(config, cookies);

        if (!errorThread.isValid()) {
            errorThread = null;
        }

        eventThread = new HydraAsyncEventThread(config, cookies);
        if (!eventThread.isValid()) {
            eventThread = null;
        }

        surveyThread = new HydraAsyncSurveyThread(config, cookies);
        if (!surveyThread.isValid()) {
            surveyThread = null;
        }
    }

    /**
     * Builds the lighter record used for errors and surveys, with session ids, name and attributes
     * but no type and no session counters; it does not call onEventOccurred. The attributes map
     * must not be null. Entries with a null key or value are skipped, and an entry whose value
     * fails to convert is logged and left out without stopping the rest.
     */
    private NinjaEvent buildEvent(String name, Map<String, Object> attributes) {
        NinjaEvent ninjaEvent = new NinjaEvent();
        // The time is read before the attributes are resolved, so it marks when building began.
        long timeStamp = timeProvider.getCurrentTimeInMillis();

        ninjaEvent.setSessionLong(userIdentifiers.getSessionLong());
        ninjaEvent.setSession(userIdentifiers.getSession());
        ninjaEvent.setEventName(name);

        for (Map.Entry<String, Object> entry : attributes.entrySet()) {
            try {
                if (entry.getKey() != null && entry.getValue() != null) {
                    ninjaEvent.addPair(entry.getKey(), StringUtils.getValue(entry.getValue()));
                }
            } catch (Exception e) {
                Logger.e("NinjaInternalEvent", "Resolving " + entry.getKey(), e);
            }
        }
        ninjaEvent.setTimeStamp(timeStamp + "");

        return ninjaEvent;
    }

    /**
     * Picks the thread for the stream type and hands it the serialized record. Any value without a
     * case returns without sending, and a null stream type throws NullPointerException in the
     * switch.
     */
    private void dispatchToStream(StreamType streamType, String name, NinjaEvent ninjaEvent,
                                  boolean referrer) {
        BaseAsyncThread asyncThread;
        String logTag;

        // Resolve the StreamType
        switch (streamType) {
            case EVENT:
                asyncThread = eventThread;
                logTag = "DEBUG_NINJA_LOGS-EVENT-HYDRA";
                break;
            case ERROR:
                asyncThread = errorThread;
                logTag = "DEBUG_NINJA_LOGS-ERROR-HYDRA";
                break;
            case SURVEY:
                asyncThread = surveyThread;
                logTag = "DEBUG_NINJA_LOGS-SURVEY-HYDRA";
                break;
            default:
                return;
        }

        // The thread is null when its configuration was not valid
        if (asyncThread == null) {
            return;
        }

        Logger.i(logTag, StringUtils.getEventPrettyPrint(ninjaEvent) + " -> streamName=" +
                asyncThread.getStreamName());
        // The name argument is the event name for EVENT and the type for ERROR and SURVEY.
        // The thread's own stream name is only logged.
        asyncThread.track(name, ninjaEvent.toString(), referrer);
    }

    /**
     * Only the EVENT stream is served here; ERROR and SURVEY return before getFullEvent runs, so
     * they never advance the session counters.
     */
    private void trackEventOnStream(StreamType streamType, String type, String name, Map<String, Object> attributes, boolean referred) {
        if (streamType == StreamType.ERROR || streamType == StreamType.SURVEY) {
            return;
        }
        dispatchToStream(streamType, name, getFullEvent(type, name, attributes), referred);
    }

    /**
     * EVENT returns early here. The type serves as both the record name and the name passed to
     * track, and referrer is always false.
     */
    private void trackNonEventOnStream(StreamType streamType, String type, Map<String, Object> attributes) {
        if (streamType == StreamType.EVENT) {
            return;
        }
        dispatchToStream(streamType, type, buildEvent(type, attributes), false);
    }

    /**
     * Asks each existing thread to flush, whether or not the client has been started.
     */
    public void flush(){
        if(eventThread != null){
            eventThread.flush();
        }
        if(errorThread != null){
            errorThread.flush();
        }
        if(surveyThread != null){
            surveyThread.flush();
        }
    }

    /**
     * Calling this advances the session counters through onEventOccurred even if the record is
     * never tracked, so each call counts as one event.
     */
    public NinjaEvent getFullEvent(String type, String name, Map<String, Object> attributes) {
        NinjaEvent ninjaEvent = new NinjaEvent();
        long timeStamp = timeProvider.getCurrentTimeInMillis();
        // This must run before the counters are read below, so the record carries the updated
        // values.
        userIdentifiers.onEventOccurred();

        ninjaEvent.setSessionLong(userIdentifiers.getSessionLong());
        ninjaEvent.setSession(userIdentifiers.getSession());
        ninjaEvent.setSessionLongCounter(userIdentifiers.getSessionLongCounter());
        ninjaEvent.setSessionCounter(userIdentifiers.getSessionCounter());
        ninjaEvent.setType(type);
        ninjaEvent.setEventName(name);

        for (Map.Entry<String, Object> entry : attributes.entrySet()) {
            try {
                if (entry.getKey() != null && entry.getValue() != null) {
                    ninjaEvent.addPair(entry.getKey(), StringUtils.getValue(entry.getValue()));
                }
            } catch (Exception e) {
                Logger.e("NinjaFullEvent", "Resolving " + entry.getKey(), e);
            }
        }

        ninjaEvent.setTimeStamp(timeStamp + "");
        return ninjaEvent;
    }

    /**
     * Starts only the non-null threads and sets started afterwards; a second call returns at once.
     */
    public void start(){
        if(started){ return; }
        if(eventThread != null){eventThread.start();}
        if(errorThread != null){errorThread.start();}
        if(surveyThread != null){surveyThread.start();}
        started = true;
    }

    public void stop(){
        if(!started){ return; }
        // Clearing started below means a later start calls start on these same thread objects
        // again.
        if(eventThread != null){eventThread.shutdown();}
        if(errorThread != null){errorThread.shutdown();}
        if(surveyThread != null){surveyThread.shutdown();}
        started = false;
    }

    /**
     * Sends a prebuilt record as is: no counters are advanced and no fields are added.
     */
    public void trackEvent(String eventName, NinjaEvent ninjaEvent){
        dispatchToStream(StreamType.EVENT, eventName, ninjaEvent, false);
    }

    public void trackEvent(String eventName, NinjaEvent ninjaEvent,boolean referrer){
        dispatchToStream(StreamType.EVENT, eventName, ninjaEvent, referrer);
    }

    public void trackEvent(String type, String name, Map<String, Object> attributes){
        trackEvent(type, name, attributes, false);
    }

    public void trackEvent(String type, String name, Map<String, Object> attributes, boolean referred) {
        trackEventOnStream(StreamType.EVENT, type, name, attributes, referred);
    }

    /**
     * Returns null when the event thread was not valid.
     */
    public HydraAsyncEventThread getHydraEvents(){
        return eventThread;
    }

    public String getSessionLong() {
        return userIdentifiers.getSessionLong();
    }

    public boolean getStarted(){
        return started;
    }

    public void trackError(String type, Map<String, Object> attributes){
        trackNonEventOnStream(StreamType.ERROR, type, attributes);
    }

    public void trackSurvey(String type, Map<String, Object> attributes){
        trackNonEventOnStream(StreamType.SURVEY, type, attributes);
    }
}
