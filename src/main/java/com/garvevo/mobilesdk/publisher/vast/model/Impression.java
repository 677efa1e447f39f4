/*
 * Two Impressions are equal exactly when their URLs are equal, two null URLs counting as equal,
 * and hashCode agrees by giving 0 for a null URL.
 */
package com.garvevo.mobilesdk.publisher.vast.model;

import java.io.Serializable;

/**
 * One impression tracking URL of an InLine or Wrapper.
 */
public class Impression implements Serializable {

    private static final long serialVersionUID = 1L;

    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "Impression [url=" + url + "]";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing classes instead of using instanceof keeps an instance of a subclass unequal to
        // a plain Impression.
        if (o == null || getClass() != o.getClass()) return false;

        Impression that = (Impression) o;

        return url != null ? url.equals(that.url) : that.url == null;
    }

    @Override
    public int hashCode() {
        return url != null ? url.hashCode() : 0;
    }
}
