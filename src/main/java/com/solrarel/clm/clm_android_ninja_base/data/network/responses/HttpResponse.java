/*
 * Reads an HttpURLConnection's status, headers and body once, at construction, and then answers
 * questions about them. The constructor stores the code and header map before reading the body. It
 * must, because the body step checks the headers for gzip encoding and charset and uses the code
 * to choose a stream. The header helpers look only at the first value of each header name, matched
 * by exact key.
 */
package com.solrarel.clm.clm_android_ninja_base.data.network.responses;

import com.solrarel.clm.clm_android_ninja_base.utils.FileUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.GZIPInputStream;

public class HttpResponse {

    private String charset;
    private int code;
    private Map<String, List<String>> headers;
    private String content;


	public HttpResponse(HttpURLConnection conn) throws IOException {
        setCode(conn.getResponseCode());
        setHeaders(readHeaders(conn));
        readResponseBody(conn);
    }



    /**
     * Flattens the header map to each name's first value. It skips entries with a null name, such
     * as the status line, and entries whose first value is null.
     */
    private Map<String, String> firstHeaderValues(Map<String, List<String>> headers){
        Map<String, String> firstValues = new TreeMap<String, String>();
        for(Map.Entry<String,List<String>> entry : headers.entrySet()){
            if(entry.getKey() != null && entry.getValue().get(0) != null)
                firstValues.put(entry.getKey(), entry.getValue().get(0));
        }
        return firstValues;
    }

    private void readResponseBody(HttpURLConnection connection) throws IOException {
        String charset = getResponseCharset();
        String responseBody = "";
        // Codes of 400 and above (404/100 is 4) are read from the error stream. Everything else,
        // 3xx included, is read from the normal input stream.
        if (code/100 > 3) {
            InputStream response = isCompressed() ? new GZIPInputStream(connection.getErrorStream()) : connection.getErrorStream();
            responseBody = FileUtils.read(new InputStreamReader(response, Charset.forName(charset.toUpperCase(Locale.ROOT))));
        } else {
            InputStream response = isCompressed() ? new GZIPInputStream(connection.getInputStream()) : connection.getInputStream();
            responseBody = FileUtils.read(new InputStreamReader(response, Charset.forName(charset.toUpperCase(Locale.ROOT))));
        }
        setContent(responseBody);
    }


    public boolean containsEtag(){
        Map<String, String> values = firstHeaderValues(headers);
        return values != null && values.containsKey("ETag");
    }

    /**
     * Returns an empty string rather than null when there is no ETag header.
     */
    public String getEtag(){
        Map<String, String> values = firstHeaderValues(headers);
        return ((values != null && values.containsKey("ETag")) ? values.get("ETag") : "");
    }

    /**
     * Parses the charset parameter from the first Content-Type value and caches it in the field.
     * For "text/html; charset=iso-8859-1" the loop yields "iso-8859-1"; if several charset
     * parameters appear, the last one wins. Without one it returns UTF-8 and caches nothing.
     */
    protected String getResponseCharset() {
        if (charset == null) {
            List<String> contentTypeValues = headers.get("Content-Type");
            if (contentTypeValues != null) {
                String contentTypeValue = contentTypeValues.get(0);
                if (contentTypeValue != null) {
                    for (String param : contentTypeValue.split(";")) {
                        String[] split = param.split("=");
                        if (split.length > 1 && split[0].trim().equalsIgnoreCase("charset")) {
                            charset = split[1].trim();
                        }
                    }
                }
            }
        }
        return charset != null ? charset : "UTF-8";
    }


    public boolean isCompressed(){
        Map<String, String> values = firstHeaderValues(headers);
        // Only an exact lower-case "gzip" Content-Encoding counts as compressed.
        return values != null && "gzip".equals(values.get("Content-Encoding"));
    }

    public static Map<String, List<String>> readHeaders(HttpURLConnection conn) {
        return conn.getHeaderFields();
    }

    public int getCode() {
        return code;
    }

    public String getContent() {
        return content;
    }

    public Map<String, List<String>> getHeaders() {
        return headers;
    }

    public boolean isSuccess(){
        // Any 2xx code counts; for 204, 204/100 is 2.
        return code/100 == 2;
    }

    public boolean notModified(){
        return code == 304;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setHeaders(Map<String, List<String>> headers) {
        this.headers = headers;
    }
}
