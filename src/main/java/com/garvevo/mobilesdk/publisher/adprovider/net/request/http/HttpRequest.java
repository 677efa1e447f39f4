/*
 * Base for URL connection requests: subclasses implement executeRequest and build their connection
 * through initializeConnection, which opens an http or https connection and applies the method,
 * the caller's headers, a User-Agent and the timeouts from the fields. setMethod must be called
 * with a non-null method before initializeConnection. The returned connection is not yet
 * connected, so subclasses call connect themselves.
 */
package com.garvevo.mobilesdk.publisher.adprovider.net.request.http;

import com.garvevo.mobilesdk.publisher.ErrorCause;
import com.garvevo.mobilesdk.publisher.utils.UserAgentProvider;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

public abstract class HttpRequest {

    /**
     * Methods passed to setRequestMethod as they are; GET, CONNECT and POST are handled separately
     * in updateConnectionMethod.
     */
    private static final List<String> ACCEPTED_METHODS = new ArrayList<>();
    static {
        ACCEPTED_METHODS.add("GET");
        ACCEPTED_METHODS.add("DELETE");
        ACCEPTED_METHODS.add("HEAD");
        ACCEPTED_METHODS.add("OPTIONS");
        ACCEPTED_METHODS.add("TRACE");
        ACCEPTED_METHODS.add("PUT");
    }

    protected URL url;
    protected String method;
    /**
     * Read and connect timeouts in milliseconds, 15 seconds each unless changed by the setters.
     */
    protected int readTimeout = 15000;
    protected int connectTimeout = 15000;
    protected Map<String, String> requestHeaders;

    public HttpRequest(URL url) {
        this.url = url;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setRequestHeaders(Map<String, String> requestHeaders) {
        this.requestHeaders = requestHeaders;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    protected HttpURLConnection initializeConnection(boolean followRedirects)
            throws IOException, HttpRequesterException {
        HttpURLConnection connection = openConnection();
        connection.setInstanceFollowRedirects(followRedirects);
        updateConnectionMethod(connection);
        addHeadersToConnection(connection);

        // set user agent
        String userAgent = UserAgentProvider.getInstance().getUserAgent();
        // Set after the caller's headers, so it replaces any User-Agent given in requestHeaders.
        connection.setRequestProperty("User-Agent", userAgent);

        connection.setReadTimeout(readTimeout);
        connection.setConnectTimeout(connectTimeout);
        return connection;
    }

    protected abstract HttpResponse executeRequest() throws IOException, HttpRequesterException;

    private void addHeadersToConnection(HttpURLConnection connection) {
        if (requestHeaders != null) {
            for (String headerKey : requestHeaders.keySet()) {
                connection.addRequestProperty(headerKey, requestHeaders.get(headerKey));
            }
        }
    }

    private HttpURLConnection openConnection() throws IOException, HttpRequesterException {
        String protocol = url.getProtocol();
        HttpURLConnection connection = null;
        // Protocol names match case-insensitively; any protocol other than http or https, such as
        // ftp, ends in HttpRequesterException with UNDEFINED before a connection exists.
        if (protocol.equalsIgnoreCase("https")) {
            connection = (HttpsURLConnection) url.openConnection();
            ((HttpsURLConnection) connection).setSSLSocketFactory((SSLSocketFactory) SSLSocketFactory.getDefault());
        } else if (protocol.equalsIgnoreCase("http")) {
            connection = (HttpURLConnection) url.openConnection();
        } else {
            throw new HttpRequesterException(ErrorCause.UNDEFINED, "Protocol not supported");
        }
        return connection;
    }

    protected void updateConnectionMethod(HttpURLConnection connection) throws ProtocolException {
        // Stores the upper-cased name back in method, so "post" becomes "POST". A name matching
        // none of the branches leaves the connection on its default method, GET.
        method = method.toUpperCase(Locale.ENGLISH);
        // CONNECT is sent as GET.
        if (method.equals("GET") || method.equals("CONNECT")) {
            connection.setRequestMethod("GET");
        } else if (method.equals("POST")) {
            // doOutput lets the caller write a request body.
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
        } else if (ACCEPTED_METHODS.contains(method)) {
            connection.setRequestMethod(method);
        }
    }
}
