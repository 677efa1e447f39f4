/*
 * Parses one VAST XML stream into a VastResponse. The constructor registers one element handler
 * for each element kind on a SAX parser, and every handler shares one VastResponseContext.
 * unmarshal runs the parser over the stream; the handlers build the response inside the context as
 * elements start and end, and the method then returns that response. The parser, the context and
 * the handler set are fixed when the instance is built.
 */
package com.garvevo.mobilesdk.publisher.vast.parsing.unmarshaller;

import com.garvevo.mobilesdk.publisher.vast.model.VastResponse;
import com.garvevo.mobilesdk.publisher.vast.parsing.XMLSAXParser;
import com.garvevo.mobilesdk.publisher.vast.parsing.XMLSAXParserException;
import com.garvevo.mobilesdk.publisher.vast.parsing.handlers.AdHandler;
import com.garvevo.mobilesdk.publisher.vast.parsing.handlers.AdParametersHandler;
import com.garvevo.mobilesdk.publisher.vast.parsing.handlers.AdSystemHandler;
import com.garvevo.mobilesdk.publisher.vast.parsing.handlers.CompanionAdsHandler;
import com.garvevo.mobilesdk.publisher.vast.parsing.handlers.CompanionContentHandler;
import com.garvevo.mobilesdk.publisher.vast.parsing.handlers.CompanionHandler;
import com.garvevo.mobilesdk.publisher.vast.parsing.handlers.CreativeHandler;
import com.garvevo.mobilesdk.publisher.vast.parsing.handlers.CreativesHandler;
import com.garvevo.mobilesdk.publisher.vast.parsing.handlers.ErrorHandler;
import com.garvevo.mobilesdk.publisher.vast.parsing.handlers.ExtensionHandler;
import com.garvevo.mobilesdk.publisher.vast.parsing.handlers.GarvevoExtensionHandler;
import com.garvevo.mobilesdk.publisher.vast.parsing.handlers.HTMLResourceHandler;
import com.garvevo.mobilesdk.publisher.vast.parsing.handlers.IFrameResourceHandler;
import com.garvevo.mobilesdk.publisher.vast.parsing.handlers.IconContentHandler;
import com.garvevo.mobilesdk.publisher.vast.parsing.handlers.IconHandler;
import com.garvevo.mobilesdk.publisher.vast.parsing.handlers.IconsHandler;
import com.garvevo.mobilesdk.publisher.vast.parsing.handlers.ImpressionHandler;
import com.garvevo.mobilesdk.publisher.vast.parsing.handlers.InLineAndWrapperHandler;
import com.garvevo.mobilesdk.publisher.vast.parsing.handlers.InLineHandler;
import com.garvevo.mobilesdk.publisher.vast.parsing.handlers.LinearContentHandler;
import com.garvevo.mobilesdk.publisher.vast.parsing.handlers.LinearHandler;
import com.garvevo.mobilesdk.publisher.vast.parsing.handlers.MediaFileHandler;
import com.garvevo.mobilesdk.publisher.vast.parsing.handlers.NonLinearAdsHandler;
import com.garvevo.mobilesdk.publisher.vast.parsing.handlers.NonLinearContentHandler;
import com.garvevo.mobilesdk.publisher.vast.parsing.handlers.NonLinearHandler;
import com.garvevo.mobilesdk.publisher.vast.parsing.handlers.PricingHandler;
import com.garvevo.mobilesdk.publisher.vast.parsing.handlers.StaticResourceHandler;
import com.garvevo.mobilesdk.publisher.vast.parsing.handlers.TrackingEventHandler;
import com.garvevo.mobilesdk.publisher.vast.parsing.handlers.VastHandler;
import com.garvevo.mobilesdk.publisher.vast.parsing.handlers.VideoClickHandler;
import com.garvevo.mobilesdk.publisher.vast.parsing.handlers.VideoClicksHandler;
import com.garvevo.mobilesdk.publisher.vast.parsing.handlers.WrapperHandler;

import java.io.InputStream;

/**
 * Turns one VAST document into a {@link VastResponse}. Each instance has its own parser and
 * context, so use a new one per document.
 */
public class VastResponseUnmarshaller {

    /**
     * Created together with the instance and given to every handler, so all of them read and write
     * the same slots and buffers.
     */
    private final VastResponseContext context = new VastResponseContext();

    /**
     * Receives every handler below; each handler names the elements it takes in its super(...)
     * call.
     */
    private final XMLSAXParser parser = new XMLSAXParser();

    /**
     * Registers one instance of each handler, all sharing the context. An element kind that is
     * added needs its handler registered here; otherwise no handler in this set acts on it.
     */
    public VastResponseUnmarshaller() {
        parser.registerHandler(new VastHandler(context));
        parser.registerHandler(new ErrorHandler(context));
        parser.registerHandler(new AdHandler(context));
        parser.registerHandler(new InLineHandler(context));
        parser.registerHandler(new WrapperHandler(context));
        // Handles the elements that InLine and Wrapper share, writing into the InLine-or-Wrapper
        // slot that the two handlers above fill.
        parser.registerHandler(new InLineAndWrapperHandler(context));
        parser.registerHandler(new AdSystemHandler(context));
        parser.registerHandler(new ImpressionHandler(context));
        parser.registerHandler(new PricingHandler(context));
        parser.registerHandler(new ExtensionHandler(context));
        parser.registerHandler(new GarvevoExtensionHandler(context));
        parser.registerHandler(new CreativesHandler(context));
        parser.registerHandler(new CreativeHandler(context));
        parser.registerHandler(new LinearHandler(context));
        parser.registerHandler(new LinearContentHandler(context));
        parser.registerHandler(new MediaFileHandler(context));
        parser.registerHandler(new TrackingEventHandler(context));
        parser.registerHandler(new VideoClicksHandler(context));
        parser.registerHandler(new VideoClickHandler(context));
        parser.registerHandler(new AdParametersHandler(context));
        // These three handlers work as a chain. IconsHandler opens the icon list, IconHandler
        // builds and appends one Icon per element, and IconContentHandler fills the Icon that is
        // currently open.
        parser.registerHandler(new IconsHandler(context));
        parser.registerHandler(new IconHandler(context));
        parser.registerHandler(new IconContentHandler(context));
        parser.registerHandler(new NonLinearAdsHandler(context));
        parser.registerHandler(new NonLinearHandler(context));
        parser.registerHandler(new NonLinearContentHandler(context));
        parser.registerHandler(new CompanionAdsHandler(context));
        parser.registerHandler(new CompanionHandler(context));
        parser.registerHandler(new CompanionContentHandler(context));
        // The resource handlers feed the shared resource buffer, which the enclosing NonLinear,
        // Companion or Icon takes when its element ends.
        parser.registerHandler(new StaticResourceHandler(context));
        parser.registerHandler(new HTMLResourceHandler(context));
        parser.registerHandler(new IFrameResourceHandler(context));
    }

    /**
     * Parses the document. On failure the exception is thrown and {@link #getVastResponse()}
     * still returns what was read before it, such as the errors given ahead of the fault.
     */
    public VastResponse unmarshal(InputStream inputStream) throws XMLSAXParserException {
        // The response is read from the context only after parse returns, so it holds whatever the
        // handlers wrote during the parse.
        parser.parse(inputStream);
        return context.getVastResponse();
    }

    /**
     * Returns the same object that unmarshal returns. It is the only way to reach the partial
     * response after unmarshal has thrown.
     */
    public VastResponse getVastResponse() {
        return context.getVastResponse();
    }
}
