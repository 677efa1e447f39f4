/*
 * Holds the state that the element handlers share while one document is parsed: the response being
 * built, one slot for each kind of open element, and lists that buffer children until their parent
 * takes them. Every member is a plain field read or write, with no checks and no synchronization.
 * The order of use comes entirely from the handlers. A handler's start fills a slot or swaps in a
 * new list, the children read and add to it, and the handler's end hands the object to its parent
 * and then empties the slot or swaps the list again.
 */
package com.garvevo.mobilesdk.publisher.vast.parsing.unmarshaller;

import com.garvevo.mobilesdk.publisher.vast.model.Ad;
import com.garvevo.mobilesdk.publisher.vast.model.GarvevoExtension;
import com.garvevo.mobilesdk.publisher.vast.model.InLine;
import com.garvevo.mobilesdk.publisher.vast.model.VastResponse;
import com.garvevo.mobilesdk.publisher.vast.model.creatives.AdParameters;
import com.garvevo.mobilesdk.publisher.vast.model.creatives.Companion;
import com.garvevo.mobilesdk.publisher.vast.model.creatives.CompanionAds;
import com.garvevo.mobilesdk.publisher.vast.model.creatives.Creative;
import com.garvevo.mobilesdk.publisher.vast.model.creatives.Icon;
import com.garvevo.mobilesdk.publisher.vast.model.creatives.Linear;
import com.garvevo.mobilesdk.publisher.vast.model.creatives.MediaFile;
import com.garvevo.mobilesdk.publisher.vast.model.creatives.NonLinear;
import com.garvevo.mobilesdk.publisher.vast.model.creatives.NonLinearAds;
import com.garvevo.mobilesdk.publisher.vast.model.creatives.TrackingEvent;
import com.garvevo.mobilesdk.publisher.vast.model.creatives.VideoClicks;
import com.garvevo.mobilesdk.publisher.vast.model.creatives.resources.Resource;

import java.util.ArrayList;
import java.util.List;

/**
 * The state the element handlers share while one VAST document is parsed: the response being
 * built and the objects of the elements that are open. A handler creates its object when its
 * element starts, the children fill it or the buffers below, and the handler moves it into its
 * parent when the element ends.
 */
public class VastResponseContext {

    /**
     * There is no setter, so everything the handlers add goes into this one object, and a new
     * document needs a new context.
     */
    private VastResponse vastResponse = new VastResponse();

    /**
     * There is only a getter, so this list is never swapped for another; callers can only change
     * its contents.
     */
    private List<Ad> temporaryAds = new ArrayList<Ad>();
    /**
     * The Ad being parsed. InLineHandler and WrapperHandler read it when their element ends, so it
     * must be set while an InLine or Wrapper is open.
     */
    private Ad temporaryAd;
    /**
     * A single slot serves both kinds because Wrapper extends InLine. It is null between InLine or
     * Wrapper elements.
     */
    private InLine temporaryInlineOrWrapper;

    /**
     * Its id, sequence and adId are copied by the Linear, NonLinearAds or CompanionAds inside the
     * open Creative.
     */
    private Creative temporaryCreative;
    private List<Creative> temporaryCreatives = new ArrayList<Creative>();

    /**
     * IconsHandler reads this when Icons ends, so it must hold the Linear that encloses those
     * icons.
     */
    private Linear temporaryLinearCreative;
    private NonLinearAds temporaryNonLinearAds;
    private NonLinear temporaryNonLinear;
    /**
     * The list fields with setters can be swapped for a fresh list instead of being cleared, as
     * IconsHandler does. A list already handed to a model object then keeps its contents.
     */
    private List<NonLinear> temporaryNonLinears = new ArrayList<NonLinear>();
    private CompanionAds temporaryCompanionAds;
    private Companion temporaryCompanion;
    private ArrayList<Companion> temporaryCompanions = new ArrayList<Companion>();
    /**
     * Set when an Icon starts and set to null after it ends. IconContentHandler writes the
     * click-through and tracking URLs into it in between.
     */
    private Icon temporaryIcon;
    /**
     * IconHandler appends to this list, and IconsHandler moves it into the Linear and then
     * replaces it.
     */
    private List<Icon> temporaryIcons = new ArrayList<Icon>();

    /**
     * The buffer of tracking events for the creative being parsed.
     */
    private ArrayList<TrackingEvent> temporaryTrackingEvents = new ArrayList<TrackingEvent>();
    private List<MediaFile> temporaryMediaFiles = new ArrayList<MediaFile>();
    private VideoClicks temporaryVideoClicks;
    private List<VideoClicks.VideoClick> temporaryClickTrackings = new ArrayList<VideoClicks.VideoClick>();
    private List<VideoClicks.VideoClick> temporaryCustomClicks = new ArrayList<VideoClicks.VideoClick>();
    private AdParameters temporaryAdParameters;
    /**
     * Collects the resources of the open NonLinear, Companion or Icon in document order. The owner
     * takes the whole list and then calls resetTemporaryResources.
     */
    private ArrayList<Resource> temporaryResources = new ArrayList<Resource>();

    private GarvevoExtension temporaryGarvevoExtension;

    public VastResponse getVastResponse() {
        return vastResponse;
    }

    /**
     * Returns the live list, not a copy; adding to the result changes the context.
     */
    public List<Ad> getTemporaryAds() {
        return temporaryAds;
    }

    public Ad getTemporaryAd() {
        return temporaryAd;
    }

    public void setTemporaryAd(Ad temporaryAd) {
        this.temporaryAd = temporaryAd;
    }

    /**
     * The InLine or Wrapper (a Wrapper is an InLine) of the open Ad.
     */
    public InLine getTemporaryInlineOrWrapper() {
        return temporaryInlineOrWrapper;
    }

    public void setTemporaryInlineOrWrapper(InLine temporaryInlineOrWrapper) {
        this.temporaryInlineOrWrapper = temporaryInlineOrWrapper;
    }

    /**
     * The open Creative element; it carries only the id, sequence and adId that the Linear,
     * NonLinearAds or CompanionAds inside it copy.
     */
    public Creative getTemporaryCreative() {
        return temporaryCreative;
    }

    public void setTemporaryCreative(Creative temporaryCreative) {
        this.temporaryCreative = temporaryCreative;
    }

    public List<Creative> getTemporaryCreatives() {
        return temporaryCreatives;
    }

    /**
     * Replaces the whole list; a list handed out earlier is left untouched.
     */
    public void setTemporaryCreatives(List<Creative> temporaryCreatives) {
        this.temporaryCreatives = temporaryCreatives;
    }

    public Linear getTemporaryLinearCreative() {
        return temporaryLinearCreative;
    }

    public void setTemporaryLinearCreative(Linear temporaryLinearCreative) {
        this.temporaryLinearCreative = temporaryLinearCreative;
    }

    public NonLinearAds getTemporaryNonLinearAds() {
        return temporaryNonLinearAds;
    }

    public void setTemporaryNonLinearAds(NonLinearAds temporaryNonLinearAds) {
        this.temporaryNonLinearAds = temporaryNonLinearAds;
    }

    public NonLinear getTemporaryNonLinear() {
        return temporaryNonLinear;
    }

    public void setTemporaryNonLinear(NonLinear temporaryNonLinear) {
        this.temporaryNonLinear = temporaryNonLinear;
    }

    public List<NonLinear> getTemporaryNonLinears() {
        return temporaryNonLinears;
    }

    public void setTemporaryNonLinears(List<NonLinear> temporaryNonLinears) {
        this.temporaryNonLinears = temporaryNonLinears;
    }

    public CompanionAds getTemporaryCompanionAds() {
        return temporaryCompanionAds;
    }

    public void setTemporaryCompanionAds(CompanionAds temporaryCompanionAds) {
        this.temporaryCompanionAds = temporaryCompanionAds;
    }

    public Companion getTemporaryCompanion() {
        return temporaryCompanion;
    }

    public void setTemporaryCompanion(Companion temporaryCompanion) {
        this.temporaryCompanion = temporaryCompanion;
    }

    public ArrayList<Companion> getTemporaryCompanions() {
        return temporaryCompanions;
    }

    public void setTemporaryCompanions(ArrayList<Companion> temporaryCompanions) {
        this.temporaryCompanions = temporaryCompanions;
    }

    public Icon getTemporaryIcon() {
        return temporaryIcon;
    }

    public void setTemporaryIcon(Icon temporaryIcon) {
        this.temporaryIcon = temporaryIcon;
    }

    public List<Icon> getTemporaryIcons() {
        return temporaryIcons;
    }

    /**
     * Used by IconsHandler at both the start and the end of Icons, so each Icons element gets its
     * own list.
     */
    public void setTemporaryIcons(List<Icon> temporaryIcons) {
        this.temporaryIcons = temporaryIcons;
    }

    public ArrayList<TrackingEvent> getTemporaryTrackingEvents() {
        return temporaryTrackingEvents;
    }

    public void setTemporaryTrackingEvents(ArrayList<TrackingEvent> temporaryTrackingEvents) {
        this.temporaryTrackingEvents = temporaryTrackingEvents;
    }

    public List<MediaFile> getTemporaryMediaFiles() {
        return temporaryMediaFiles;
    }

    public void setTemporaryMediaFiles(List<MediaFile> temporaryMediaFiles) {
        this.temporaryMediaFiles = temporaryMediaFiles;
    }

    public VideoClicks getTemporaryVideoClicks() {
        return temporaryVideoClicks;
    }

    public void setTemporaryVideoClicks(VideoClicks temporaryVideoClicks) {
        this.temporaryVideoClicks = temporaryVideoClicks;
    }

    public List<VideoClicks.VideoClick> getTemporaryClickTrackings() {
        return temporaryClickTrackings;
    }

    public void setTemporaryClickTrackings(List<VideoClicks.VideoClick> temporaryClickTrackings) {
        this.temporaryClickTrackings = temporaryClickTrackings;
    }

    public List<VideoClicks.VideoClick> getTemporaryCustomClicks() {
        return temporaryCustomClicks;
    }

    public void setTemporaryCustomClicks(List<VideoClicks.VideoClick> temporaryCustomClicks) {
        this.temporaryCustomClicks = temporaryCustomClicks;
    }

    public AdParameters getTemporaryAdParameters() {
        return temporaryAdParameters;
    }

    public void setTemporaryAdParameters(AdParameters temporaryAdParameters) {
        this.temporaryAdParameters = temporaryAdParameters;
    }

    /**
     * Returns the live buffer. A caller that keeps it, as IconHandler does, must call
     * resetTemporaryResources before further resources arrive, or they would be added to the kept
     * list.
     */
    public ArrayList<Resource> getTemporaryResources() {
        return temporaryResources;
    }

    public void addTemporaryResource(Resource resource) {
        // Appends, so a creative with several resources gets them in the order they appear in the
        // XML.
        temporaryResources.add(resource);
    }

    /**
     * Starts a new buffer; the old list stays with the creative it was handed to.
     */
    public void resetTemporaryResources() {
        // Icon example: IconHandler hands the current list to the Icon, then this gives later
        // resources a new empty list.
        temporaryResources = new ArrayList<Resource>();
    }

    /**
     * The GARVEVO extension of the open Extension element; null inside any other extension.
     */
    public GarvevoExtension getTemporaryGarvevoExtension() {
        return temporaryGarvevoExtension;
    }

    public void setTemporaryGarvevoExtension(GarvevoExtension temporaryGarvevoExtension) {
        this.temporaryGarvevoExtension = temporaryGarvevoExtension;
    }
}
