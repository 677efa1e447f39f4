/*
 * Opens a connection with HttpURLConnection's own redirect following turned on, connects, and
 * wraps the final reply, so callers only see the response that ends the redirect chain.
 */
package com.garvevo.mobilesdk.publisher.adprovider.net.request.http;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class FollowRedirectHttpRequest extends HttpRequestWithCookieSync {

    public FollowRedirectHttpRequest(String url) throws MalformedURLException {
        super(new URL(url));
    }

    @Override
    protected HttpResponse executeRequest() throws IOException, HttpRequesterException {

        HttpURLConnection connection = initializeConnection(true);
        connection.connect();
        return new HttpResponse(connection);
    }
}
