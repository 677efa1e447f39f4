/*
 * Base for element handlers. It keeps the tag names given at construction, and ContentHandler
 * reads those names when the handler is registered. It also stores the attributes and the current
 * tag that ContentHandler sets before each startElement call, which subclasses read in their own
 * startElement and endElement. Its helpers convert text to numbers leniently: they log at debug
 * level and return the caller's default instead of throwing.
 */
package com.garvevo.mobilesdk.publisher.vast.parsing;

import com.garvevo.mobilesdk.publisher.log.SDKLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implement this class for specific element logic parsing
 */
public abstract class AbstractParsingHandler implements ElementHandler {

    private static final SDKLogger LOGGER = SDKLogger
            .getInstance(AbstractParsingHandler.class);

    /**
     * getTags hands out this same list, so any change to it after registration is not seen by
     * ContentHandler, which copied the names into its map when the handler was registered.
     */
    protected List<String> tags = new ArrayList<String>();

    /**
     * Overwritten at each start of a tag this handler is registered for, so with nested tags of
     * the same handler it holds the attributes of the most recently opened one.
     */
    protected TagAttributes attributes;

    protected String currentWorkingTag;

    public AbstractParsingHandler(String... argTags) {
        Collections.addAll(tags, argTags);
    }

    @Override
    public List<String> getTags() {
        return tags;
    }

    @Override
    public void setAttributes(TagAttributes attributes) {
        this.attributes = attributes;
    }

    @Override
    public void setCurrentWorkingTag(String currentTag) {
        this.currentWorkingTag = currentTag;
    }

    /**
     * For example "12" gives 12, while "abc", "1.5" or null make parseInt throw, and the call logs
     * and returns defaultValue.
     */
    protected int parseIntWithoutValidation(String intAsString, int defaultValue) {
        int result = defaultValue;
        try {
            result = Integer.parseInt(intAsString);
        } catch (Exception ex) {
            LOGGER.d("Failed to parse " + intAsString + " as int, returning default value", ex);
        }
        return result;
    }

    /**
     * Clock values such as "00:00:05" give 5000. A percentage such as "25%" parses, but its
     * millisecond value is null, so unboxing it into result throws, and the default is returned.
     */
    protected int parseTimeWithoutValidation(String formattedTime, int defaultValue) {
        int result = defaultValue;
        try {
            VASTTimeFormat time = VASTTimeFormat.parse(formattedTime);
            result = time.getTimeInMillis();
        } catch (Exception ex) {
            LOGGER.d("Failed to parse " + formattedTime + " as time, returning default value", ex);
        }
        return result;
    }


    /**
     * True only when value exactly matches a constant name, case-sensitively; an unknown name
     * throws IllegalArgumentException and a null name throws NullPointerException, and both are
     * caught to give false.
     */
    protected <T extends Enum<T>> boolean canCreateEnumFromValue(Class<T> enumType, String value) {
        boolean result = false;
        try {
            T type = Enum.valueOf(enumType, value);
            if (type != null) {
                result = true;
            }
        } catch (Exception ex) {
        }
        return result;
    }
}
