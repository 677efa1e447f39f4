package com.garvevo.mobilesdk.publisher.vast.parsing;

import java.util.HashMap;
import java.util.Map;

/**
 * The attributes of one XML element, by local name.
 */
public class TagAttributes {

    private Map<String, String> attributes = new HashMap<String, String>();

    public void setAttribute(String localName, String value) {
        attributes.put(localName, value);
    }

    /**
     * Returns null when the element has no attribute of that name.
     */
    public String getValue(String name) {
        return attributes.get(name);
    }
}
