package com.garvevo.mobilesdk.publisher.cache;

/**
 * Maps a URL to another one, e.g. a remote resource to its cached copy.
 */
public interface URLResolver {

    /**
     * @return the resolved URL, or null when this resolver does not resolve the given one
     */
    String resolveURL(String original);
}
