/*
 * Captures status code, message, headers, content type and length from a connection when built,
 * and picks its body stream by status. The stream stays tied to the open connection, and nothing
 * here reads or closes it.
 */
package com.garvevo.mobilesdk.publisher.adprovider.net.request.http;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

public class HttpResponse {
    private final int responseCode;
    private final InputStream responseInputStream;
    private final Map<String, List<String>> responseHeaders;
    private final String responseMessage;
    private final String contentType;
    private final long contentLength;

    public HttpResponse(HttpURLConnection connection) throws IOException {
        this.responseCode = connection.getResponseCode();
        this.responseMessage = connection.getResponseMessage();

        // For 400 to 599 getInputStream would throw, so the error stream is kept instead, which
        // can be null when the server sent no body.
        if (responseCode >= HttpURLConnection.HTTP_BAD_REQUEST && responseCode <= 599) {
            this.responseInputStream = connection.getErrorStream();
        } else {
            this.responseInputStream = connection.getInputStream();
        }

        this.responseHeaders = connection.getHeaderFields();

        this.contentType = connection.getContentType();
        // -1 when the server gave no length.
        this.contentLength = connection.getContentLength();
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    public Map<String, List<String>> getResponseHeaders() {
        return responseHeaders;
    }

    public InputStream getResponseInputStream() {
        return responseInputStream;
    }

    public String getContentType() {
        return contentType;
    }

    public long getContentLength() {
        return contentLength;
    }

    public boolean isSuccessful() {
        // True for 200 up to 298; 204 counts as successful, while 302 and 404 do not.
        return responseCode >= HttpURLConnection.HTTP_OK && responseCode < 299;
    }
}
