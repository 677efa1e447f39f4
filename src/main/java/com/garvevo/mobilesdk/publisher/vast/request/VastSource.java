package com.garvevo.mobilesdk.publisher.vast.request;

import com.garvevo.mobilesdk.publisher.adprovider.net.request.http.HttpRequesterException;

import java.io.IOException;
import java.io.InputStream;

/**
 * A place VAST documents are read from.
 */
public abstract class VastSource {

    /**
     * Returns the VAST document found at uri as an open stream; the caller reads and closes it.
     */
    public abstract InputStream obtainVASTDocument(String uri) throws HttpRequesterException, IOException;
}
