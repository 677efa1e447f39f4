/*
 * Fetches a VAST document with an HTTP(S) GET that follows redirects. It logs how long the request
 * took and hands back the response body as a stream, which the caller reads.
 */
package com.garvevo.mobilesdk.publisher.vast.request;

import com.garvevo.mobilesdk.publisher.adprovider.net.request.http.FollowRedirectHttpRequest;
import com.garvevo.mobilesdk.publisher.adprovider.net.request.http.HttpRequesterException;
import com.garvevo.mobilesdk.publisher.adprovider.net.request.http.HttpResponse;
import com.garvevo.mobilesdk.publisher.log.SDKLogger;

import java.io.IOException;
import java.io.InputStream;

/**
 * A source of data from http/s resources
 */
public class VastHttpSource extends VastSource {

    private static final SDKLogger LOGGER = SDKLogger.getInstance(VastHttpSource.class);

    @Override
    public InputStream obtainVASTDocument(String uri) throws HttpRequesterException, IOException {

        long start = System.currentTimeMillis();
        FollowRedirectHttpRequest httpRequest = new FollowRedirectHttpRequest(uri);
        HttpResponse response = httpRequest.performHttpGet(null);

        // Despite its name, this holds the elapsed time in milliseconds, not a timestamp.
        long end = System.currentTimeMillis() - start;
        LOGGER.d("Received response in: " + end + "ms.");

        // The stream is returned unread, so parsing happens in the caller after the timing is
        // logged.
        return response.getResponseInputStream();
    }

}
