package com.garvevo.mobilesdk.publisher.vast.request;

import com.garvevo.mobilesdk.publisher.ErrorCause;
import com.garvevo.mobilesdk.publisher.log.SDKLogger;
import com.garvevo.mobilesdk.publisher.vast.model.Ad;
import com.garvevo.mobilesdk.publisher.vast.model.InLine;
import com.garvevo.mobilesdk.publisher.vast.model.VastResponse;
import com.garvevo.mobilesdk.publisher.vast.model.Wrapper;
import com.garvevo.mobilesdk.publisher.vast.model.creatives.Linear;
import com.garvevo.mobilesdk.publisher.vast.model.creatives.NonLinearAds;
import com.garvevo.mobilesdk.publisher.vast.model.creatives.VideoClicks;
import com.garvevo.mobilesdk.publisher.vast.parsing.XMLSAXParserException;
import com.garvevo.mobilesdk.publisher.vast.parsing.unmarshaller.VastResponseUnmarshaller;
import com.garvevo.mobilesdk.publisher.vast.reporting.InvalidAdListener;
import com.garvevo.mobilesdk.publisher.vast.reporting.VastErrorType;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Fetches a VAST document, parses it and follows its Wrappers to the InLine ads they lead to.
 * Failures are reported to the InvalidAdListeners with the matching {@link VastErrorType}.
 */
public class VastRequester {

    private static final SDKLogger LOGGER = SDKLogger.getInstance(VastRequester.class);

    /**
     * Same default as the video configurations.
     */
    private static final int DEFAULT_MAX_REDIRECTS = 3;

    private final List<InvalidAdListener> invalidAdListeners = new ArrayList<InvalidAdListener>();

    private int maxRedirects = DEFAULT_MAX_REDIRECTS;

    private VastSource vastSource = new VastHttpSource();

    public void addInvalidAdListeners(List<InvalidAdListener> listeners) {
        invalidAdListeners.addAll(listeners);
    }

    /**
     * The number of Wrappers that may be followed from the first document to an InLine.
     */
    public void setMaxRedirects(int maxRedirects) {
        this.maxRedirects = maxRedirects;
    }

    /**
     * Returns the response at url with every Wrapper ad replaced by the InLine ads it leads to,
     * each carrying the impressions, errors and tracking of the Wrappers on its way. A Wrapper
     * that leads nowhere is reported and dropped. A response with no ads is returned as it is.
     *
     * @throws VastRequestException when the document can't be fetched, doesn't parse or has an
     *                              unsupported version
     */
    public VastResponse getVastResponse(String url) throws VastRequestException {
        VastResponseUnmarshaller unmarshaller = new VastResponseUnmarshaller();
        InputStream inputStream;
        try {
            inputStream = vastSource.obtainVASTDocument(url);
        } catch (Exception e) {
            throw new VastRequestException(ErrorCause.NETWORK_CONNECTION, "Could not fetch the VAST document.", e);
        }
        VastResponse response;
        try {
            response = unmarshaller.unmarshal(inputStream);
        } catch (XMLSAXParserException e) {
            notifyInvalidResponse(unmarshaller.getVastResponse(), VastErrorType.XML_PARSING_ERROR);
            throw new VastRequestException(ErrorCause.UNDEFINED, "The VAST document does not parse.", e);
        } finally {
            close(inputStream);
        }

        if (!response.isVersionSupported()) {
            notifyInvalidResponse(response, VastErrorType.VAST_VERSION_NOT_SUPPORTED_ERROR);
            throw new VastRequestException(ErrorCause.UNDEFINED, "Unsupported VAST version: " + response.getVersion());
        }
        if (response.getAds().isEmpty()) {
            notifyInvalidResponse(response, VastErrorType.NO_ADS_FOUND_FOLLOWING_WRAPPER_ERROR);
        }

        List<Ad> ads = new ArrayList<Ad>();
        for (Ad ad : response.getAds()) {
            ads.addAll(resolveAd(ad, new ArrayList<Wrapper>()));
        }
        response.setAds(ads);
        return response;
    }

    /**
     * Returns the ads that ad stands for: itself when it is not a Wrapper, otherwise the ads its
     * VASTAdTagURI leads to. chain holds the Wrappers already followed, outermost first; on
     * failure each of them, and this one, is reported.
     */
    private List<Ad> resolveAd(Ad ad, List<Wrapper> chain) {
        List<Ad> result = new ArrayList<Ad>();
        if (!ad.isWrapper()) {
            if (ad.getInLine() != null) {
                for (Wrapper wrapper : chain) {
                    mergeWrapperIntoInLine(wrapper, ad.getInLine());
                }
            }
            result.add(ad);
            return result;
        }

        List<Wrapper> wrappers = new ArrayList<Wrapper>(chain);
        wrappers.add(ad.getWrapper());
        if (chain.size() >= maxRedirects) {
            LOGGER.w("More than " + maxRedirects + " wrappers, ad dropped.");
            notifyInvalidWrappers(wrappers, VastErrorType.WRAPPER_LIMIT_EXCEEDED_ERROR);
            return result;
        }

        InputStream inputStream;
        try {
            inputStream = vastSource.obtainVASTDocument(ad.getWrapper().getVastAdTagURI());
        } catch (Exception e) {
            LOGGER.w("Could not fetch wrapped VAST document, ad dropped.");
            notifyInvalidWrappers(wrappers, VastErrorType.WRAPPER_TIMEOUT_ERROR);
            return result;
        }
        VastResponseUnmarshaller unmarshaller = new VastResponseUnmarshaller();
        VastResponse response;
        try {
            response = unmarshaller.unmarshal(inputStream);
        } catch (XMLSAXParserException e) {
            LOGGER.w("Wrapped VAST document does not parse, ad dropped.");
            notifyInvalidResponse(unmarshaller.getVastResponse(), VastErrorType.XML_PARSING_ERROR);
            notifyInvalidWrappers(wrappers, VastErrorType.XML_PARSING_ERROR);
            return result;
        } finally {
            close(inputStream);
        }

        if (!response.isVersionSupported()) {
            notifyInvalidResponse(response, VastErrorType.VAST_VERSION_NOT_SUPPORTED_ERROR);
            notifyInvalidWrappers(wrappers, VastErrorType.VAST_VERSION_NOT_SUPPORTED_ERROR);
        } else if (response.getAds().isEmpty()) {
            notifyInvalidResponse(response, VastErrorType.NO_ADS_FOUND_FOLLOWING_WRAPPER_ERROR);
            notifyInvalidWrappers(wrappers, VastErrorType.NO_ADS_FOUND_FOLLOWING_WRAPPER_ERROR);
        } else {
            for (Ad wrappedAd : response.getAds()) {
                result.addAll(resolveAd(wrappedAd, wrappers));
            }
        }
        return result;
    }

    /**
     * Adds the wrapper's errors, impressions and the tracking events and click trackings of its
     * linear and non-linear creatives to the inLine's, so reporters that read only the InLine
     * report to the wrapper's URLs too.
     */
    private void mergeWrapperIntoInLine(Wrapper wrapper, InLine inLine) {
        inLine.getErrors().addAll(wrapper.getErrors());
        inLine.getImpressions().addAll(wrapper.getImpressions());
        for (Linear wrapperLinear : wrapper.getCreativesOfType(Linear.class)) {
            for (Linear linear : inLine.getCreativesOfType(Linear.class)) {
                linear.getTrackingEvents().addAll(wrapperLinear.getTrackingEvents());
                if (wrapperLinear.getVideoClicks() != null) {
                    if (linear.getVideoClicks() == null) {
                        linear.setVideoClicks(new VideoClicks());
                    }
                    linear.getVideoClicks().getClickTrackings().addAll(wrapperLinear.getVideoClicks().getClickTrackings());
                }
            }
        }
        for (NonLinearAds wrapperNonLinearAds : wrapper.getCreativesOfType(NonLinearAds.class)) {
            for (NonLinearAds nonLinearAds : inLine.getCreativesOfType(NonLinearAds.class)) {
                nonLinearAds.getTrackingEvents().addAll(wrapperNonLinearAds.getTrackingEvents());
            }
        }
    }

    private void notifyInvalidResponse(VastResponse response, VastErrorType errorType) {
        for (InvalidAdListener listener : invalidAdListeners) {
            listener.onInvalidAd(response, errorType);
        }
    }

    private void notifyInvalidWrappers(List<Wrapper> wrappers, VastErrorType errorType) {
        for (Wrapper wrapper : wrappers) {
            for (InvalidAdListener listener : invalidAdListeners) {
                listener.onInvalidAd(wrapper, errorType);
            }
        }
    }

    private void close(InputStream inputStream) {
        try {
            if (inputStream != null) {
                inputStream.close();
            }
        } catch (Exception e) {
            LOGGER.d("Could not close VAST document stream.", e);
        }
    }
}
