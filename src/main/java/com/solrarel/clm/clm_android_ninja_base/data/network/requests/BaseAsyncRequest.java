/*
 * Runs one HTTP exchange for a subclass and turns the outcome into callbacks typed by T. A
 * subclass builds the request in getHttpResponse, prepares with onPreExecuteRequest and converts a
 * successful body with createResponse. requestData calls these in that order and reports through
 * the Callback given to setCallback. A static flag shared by every subclass lets only one
 * requestData run at a time.
 */
package com.solrarel.clm.clm_android_ninja_base.data.network.requests;

import android.os.AsyncTask;

import com.solrarel.clm.clm_android_ninja_base.common.Callback;
import com.solrarel.clm.clm_android_ninja_base.data.network.responses.HttpResponse;
import com.solrarel.clm.clm_android_ninja_base.utils.Logger;
import com.solrarel.clm.clm_android_ninja_base.utils.StringUtils;
import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.tracing.Trace;

@Instrumented
public abstract class BaseAsyncRequest<T> extends AsyncTask implements TraceFieldInterface {

    protected String extraParams;

    /**
     * Holds the trace handed in through _nr_setTrace, as the instrumentation library's
     * TraceFieldInterface requires.
     */
    public Trace _nr_trace;

    /**
     * Static, so it is shared by all instances and subclasses: while one request is running, any
     * other requestData call returns an empty string and calls no callback.
     */
    protected static boolean EXECUTING;

    protected static final String TAG = "BaseAsyncRequest";
    protected static final int TIME_OUT = 30000;
    protected Callback<T> callback;


    protected String requestData() {
        Logger.d(TAG, "Requesting Data");
        if(EXECUTING) return "";
        onPreExecuteRequest();
        EXECUTING = true;
        String responseBody = "";
        try {
            HttpResponse httpResponse = getHttpResponse();
            int responseCode = httpResponse.getCode();
            String body = httpResponse.getContent();
            responseBody = ((body != null) ? body : "");
            // The ETag is saved whatever the status, error responses included.
            if(httpResponse.containsEtag()) saveEtag(httpResponse.getEtag());
            // A 2xx goes to onSuccess and a 304 triggers neither callback. Any other status, such
            // as 500, becomes an Exception carrying the code and body, which is sent to onError.
            if(httpResponse.isSuccess()) sendCallback(createResponse(responseCode, responseBody));
            else if(!httpResponse.notModified()){
                String errorMessage = "Error occurred, Error Code: "+responseCode+"\nBody: "+responseBody;
                Logger.e(TAG, errorMessage);
                Exception e = new Exception(errorMessage);
                sendErrorCallback(e);
            }
        } catch(Exception e) {
            Logger.e(TAG, e);
            // After an exception the caller gets the error text in place of a body.
            responseBody = StringUtils.getErrorString(e);
            sendErrorCallback(e);
        }finally {
            // Cleared in finally so a thrown exception cannot leave later requests blocked.
            EXECUTING = false;
        }
        return responseBody;
    }

    protected void saveEtag(String etag){
        // override if extra is required
    }

    protected void sendCallback(T result){
        if(callback != null) callback.onSuccess(result);
    }

    protected void sendErrorCallback(Exception e){
        if(callback != null) callback.onError(e);
    }

    protected abstract T createResponse(int responseCode, String body);

    protected abstract HttpResponse getHttpResponse();

    protected abstract void onPreExecuteRequest();

    @Override
    public void _nr_setTrace(Trace trace){
        try{
            this._nr_trace = trace;
        } catch(Exception e){

        }
    }

    public void setCallback(Callback<T> callback) {
        this.callback = callback;
    }
}
