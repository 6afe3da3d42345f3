/*
 * Fetches the matrix through BaseAsyncRequest. doInBackground records the URL and calls
 * requestData, and the overridden hooks here supply the connection, store a new ETag and parse the
 * body into a MappingDataEntity.
 */
package com.solrarel.clm.clm_android_ninja_base.data.network.requests;

import com.solrarel.clm.clm_android_ninja_base.data.api.MappingDataEntity;
import com.solrarel.clm.clm_android_ninja_base.data.network.responses.HttpResponse;
import com.solrarel.clm.clm_android_ninja_base.preferences.PreferencesManager;
import com.solrarel.clm.clm_android_ninja_base.utils.Logger;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * GETs the matrix from the URL it is executed with, sending the saved ETag as If-None-Match.
 */
public class MappingDataEntityRequest extends BaseAsyncRequest<MappingDataEntity> {

    private String url;

    @Override
    protected Object doInBackground(Object[] params) {
        // The first execute argument must be the URL string; any other type throws
        // ClassCastException.
        url = (String) params[0];
        return requestData();
    }

    @Override
    protected void onPreExecuteRequest() {
        Logger.d(TAG, "Requesting mapping from " + url);
    }

    @Override
    protected HttpResponse getHttpResponse() {
        try {
            // Both the connect and the read timeout use the base class's TIME_OUT.
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIME_OUT);
            connection.setReadTimeout(TIME_OUT);
            String etag = PreferencesManager.getEtag();
            // With the header set, the server may answer 304 Not Modified instead of sending the
            // body again; without a saved ETag the request is unconditional.
            if (etag != null) {
                connection.setRequestProperty("If-None-Match", etag);
            }
            return new HttpResponse(connection);
        } catch (IOException e) {
            // The IOException is rethrown unchecked, because getHttpResponse declares no checked
            // exceptions.
            throw new RuntimeException(e);
        }
    }

    @Override
    protected void saveEtag(String etag) {
        PreferencesManager.saveEtag(etag);
    }

    @Override
    protected MappingDataEntity createResponse(int responseCode, String body) {
        // The response code is not used here; only the body is parsed.
        return MappingDataEntity.getFromRaw(body);
    }
}
