/*
 * Tries several URL resolvers in order and returns the first non-null answer, or null if none of
 * them maps the URL.
 */
package com.garvevo.mobilesdk.publisher.cache;

import java.util.Arrays;
import java.util.List;

public class ChainedResolver implements URLResolver {

    List<URLResolver> resolvers;

    public ChainedResolver(URLResolver... resolvers) {
        // The order given here is the priority order; the list has a fixed size.
        this.resolvers = Arrays.asList(resolvers);
    }

    @Override
    public String resolveURL(String original) {

        String s = null;
        for (URLResolver resolver : resolvers) {
            s = resolver.resolveURL(original);
            if (s != null) {
                return s;
            }
        }
        // Reached only when every resolver returned null or the chain is empty, so the result is
        // null.
        return s;
    }
}
