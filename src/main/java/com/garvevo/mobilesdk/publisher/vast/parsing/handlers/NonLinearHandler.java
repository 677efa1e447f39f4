/*
 * Builds one NonLinear for each NonLinear element. startElement creates it, stores it in the
 * context and parses its id, apiFramework, minSuggestedDuration, size and scaling attributes.
 * While it is open, nested handlers fill in resources and click data. endElement attaches the
 * collected resources and ad parameters, resets those slots and appends the NonLinear to the
 * temporary list that NonLinearAdsHandler collects.
 */
package com.garvevo.mobilesdk.publisher.vast.parsing.handlers;

import com.garvevo.mobilesdk.publisher.vast.model.creatives.NonLinear;
import com.garvevo.mobilesdk.publisher.vast.parsing.AbstractParsingHandler;
import com.garvevo.mobilesdk.publisher.vast.parsing.ElementHandler;
import com.garvevo.mobilesdk.publisher.vast.parsing.unmarshaller.VastResponseContext;

public class NonLinearHandler extends AbstractParsingHandler {

    private VastResponseContext context;

    public NonLinearHandler(VastResponseContext context) {
        super("NonLinear");
        this.context = context;
    }

    @Override
    public void endElement(ElementHandler parent, String text) throws Exception {
        context.getTemporaryNonLinear()
                .setResources(context.getTemporaryResources());
        // Resetting here gives the next NonLinear its own resources.
        context.resetTemporaryResources();
        context.getTemporaryNonLinear().setAdParameters(
                context.getTemporaryAdParameters());
        // The ad-parameters slot is also used by LinearHandler, so it is nulled once consumed.
        context.setTemporaryAdParameters(null);
        context.getTemporaryNonLinears().add(context.getTemporaryNonLinear());
        context.setTemporaryNonLinear(null);
    }

    @Override
    public void startElement(ElementHandler parent) throws Exception {
        NonLinear nonLinear = new NonLinear();
        // The NonLinear is stored before the attributes are read, so the context already holds it
        // if a parse below throws.
        context.setTemporaryNonLinear(nonLinear);

        if (attributes != null) {
            nonLinear.setId(attributes.getValue("id"));
            nonLinear.setApiFramework(attributes.getValue("apiFramework"));
            String minSuggestedDurationAsString = attributes.getValue("minSuggestedDuration");
            if (minSuggestedDurationAsString != null) {
                // minSuggestedDuration uses the same -1 fallback as the Linear Duration.
                nonLinear.setMinSuggestedDuration(parseTimeWithoutValidation(minSuggestedDurationAsString, -1));
            }
            String widthStr = attributes.getValue("width");
            if (widthStr != null) {
                // The size attributes go straight to Integer.parseInt, so a present but
                // non-numeric value such as "auto" throws NumberFormatException out of
                // startElement.
                nonLinear.setWidth(Integer.parseInt(widthStr));
            }
            String heightStr = attributes.getValue("height");
            if (heightStr != null) {
                nonLinear.setHeight(Integer.parseInt(heightStr));
            }
            String expandedWidth = attributes.getValue("expandedWidth");
            if (expandedWidth != null) {
                nonLinear.setExpandedWidth(Integer.parseInt(expandedWidth));
            }
            String expandedHeight = attributes.getValue("expandedHeight");
            if (expandedHeight != null) {
                nonLinear.setExpandedHeight(Integer.parseInt(expandedHeight));
            }
            String scalable = attributes.getValue("scalable");
            if (scalable != null) {
                // Only "true" in any case gives true; any other present value gives false.
                nonLinear.setScalable(Boolean.parseBoolean(scalable));
            }
            String maintainAspectRatio = attributes.getValue("maintainAspectRatio");
            if (maintainAspectRatio != null) {
                nonLinear.setMaintainAspectRatio(Boolean.parseBoolean(maintainAspectRatio));
            }
        }
    }
}
