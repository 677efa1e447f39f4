/*
 * Opens a connection to the given URL with redirect following turned off and connects at once, so
 * a 3xx reply comes back as the response itself, with its status and headers readable by the
 * caller.
 */
package com.garvevo.mobilesdk.publisher.adprovider.net.request.http;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * This class will not follow HTTP redirect request.
 */
public class BlockRedirectHttpRequest extends HttpRequestWithCookieSync {

    public BlockRedirectHttpRequest(String url) throws MalformedURLException {
        super(new URL(url));
    }

    @Override
    protected HttpResponse executeRequest() throws IOException, HttpRequesterException {

        HttpURLConnection connection = initializeConnection(false);
        connection.connect();
        return new HttpResponse(connection);
    }
}
