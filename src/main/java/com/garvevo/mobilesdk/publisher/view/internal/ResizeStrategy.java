/*
 * Handles a resize request from the page by choosing between an inline and an overlay resizer.
 * resize first asks the resizer matching the ad type for a proposed size and position. It then
 * lets listeners on the ad override the type and animation through notifyWillResize and converts
 * the properties when the type changes. It closes an active resizer of the other kind, runs the
 * chosen one and clears the other. isResized tracks whether a resize is in effect, and any
 * exception becomes an error event sent to the page, after an active resize is undone.
 */
package com.garvevo.mobilesdk.publisher.view.internal;

import android.view.ViewGroup;

import com.garvevo.mobilesdk.publisher.bridge.js.JavaScriptLibrary;
import com.garvevo.mobilesdk.publisher.deviceinfo.DeviceInformationProvider;
import com.garvevo.mobilesdk.publisher.log.SDKLogger;
import com.garvevo.mobilesdk.publisher.model.internal.AdType;
import com.garvevo.mobilesdk.publisher.model.internal.ResizeProperties;
import com.garvevo.mobilesdk.publisher.view.BannerResizeBehavior;
import com.garvevo.mobilesdk.publisher.view.BannerResizeProperties;
import com.garvevo.mobilesdk.publisher.view.BannerResizeType;

/*
 * Resize strategy class which is called when JS layer has fired 'resize' event. 
 */
public class ResizeStrategy {

  private static final SDKLogger LOGGER = SDKLogger.getInstance(ResizeStrategy.class);

  public ResizeStrategy(RichMediaView richMediaView) {
    this.richMediaView = richMediaView;
  }

  private OverlayResizer overlayResizer;
  private InlineResizer inlineResizer;
  private RichMediaView richMediaView;
  /**
   * True from a successful resize until closeResize; decides whether the previous resizer is
   * closed, or reused for overlay.
   */
  private boolean isResized = false;

  /**
   * The overlay resizer wins if both exist; returns null when neither has been created.
   */
  public ViewGroup.LayoutParams closeResize() {
    ViewGroup.LayoutParams layoutParams = null;
    if (overlayResizer != null) {
      layoutParams = overlayResizer.closeResize();
    } else if (inlineResizer != null) {
      layoutParams = inlineResizer.closeResize();
    }
    isResized = false;
    return layoutParams;
  }

  public void resize(AdType adType, ResizeProperties resizeProperties) {
    try {
      // Taken before any resizer is created or replaced below, so it is the one actually showing.
      Resizable resizerInUse = isResized ? getResizedView() : null;
      BannerResizeProperties bannerResizeProperties = null;
      // Get earliest banner resize property for all types of banner resize
      switch (adType) {
        // GARVEVO_SIMPLE and ORMMA differ only in the flag passed to getResizePosition.
        case GARVEVO_SIMPLE:
          if (inlineResizer == null) {
            inlineResizer = new InlineResizer(this.richMediaView);
          }
          inlineResizer.setResizeProperties(resizeProperties);
          bannerResizeProperties = inlineResizer.getResizePosition(false);
          break;
        case ORMMA:
          if (inlineResizer == null) {
            inlineResizer = new InlineResizer(this.richMediaView);
          }
          inlineResizer.setResizeProperties(resizeProperties);
          bannerResizeProperties = inlineResizer.getResizePosition(true);
          break;
        case MRAID:
          // An active overlay resizer is kept, so the size and index its firstResize saved stay
          // available for closing.
          if (!isResized || overlayResizer == null) {
            overlayResizer = new OverlayResizer(this.richMediaView);
          }
          overlayResizer.setResizeProperties(resizeProperties);
          bannerResizeProperties = overlayResizer.getResizePosition(true);
          break;
        default:
          // bannerResizeProperties stays null for unsupported types.
          LOGGER.d("Resize is not supported for " + adType.name() + " types.");
          break;
      }
      // Let publisher change the behavior
      BannerResizeBehavior bannerResizeBehaviour = new BannerResizeBehavior(richMediaView.notifyWillResize(bannerResizeProperties));

      // If publisher didn't set resizeType it is simply not changed
      if (bannerResizeBehaviour.getResizeType() == null) {
        // Falls back to the type proposed by the resizer for the ad type.
        bannerResizeBehaviour.setResizeType(bannerResizeProperties.getResizeType());
      }

      // An overlay in use is closed first so the ad is back in its parent before the inline
      // resizer runs.
      if (bannerResizeBehaviour.getResizeType().equals(BannerResizeType.INLINE)) {
        if (inlineResizer == null) {
          inlineResizer = new InlineResizer(this.richMediaView);
        }
        inlineResizer.setResizeProperties(convertResizeProperties(bannerResizeProperties.getResizeType(), bannerResizeBehaviour, resizeProperties));
        if (resizerInUse instanceof OverlayResizer) {
          resizerInUse.closeResize();
        }
        this.overlayResizer = null;
        inlineResizer.resize();
      } else {
        if (resizerInUse instanceof InlineResizer) {
          resizerInUse.closeResize();
        }
        if (!isResized || overlayResizer == null) {
          overlayResizer = new OverlayResizer(this.richMediaView);
        }
        overlayResizer.setResizeProperties(convertResizeProperties(bannerResizeProperties.getResizeType(), bannerResizeBehaviour, resizeProperties));
        // Called again so the bounds and close region follow the converted properties before
        // resize uses them.
        overlayResizer.getResizePosition(true);
        this.inlineResizer = null;
        overlayResizer.resize();
      }
      isResized = true;
    } catch (Exception e) {
      // isResized is still the value from before this call, so a resize that was in effect is
      // closed and the ad returns to its default layout.
      if (isResized) {
        closeResize();
      }
      LOGGER.w("Failed to resize.", e);
      richMediaView.injectJavaScriptIntoWebView(JavaScriptLibrary.getFireErrorEventJS(e.getMessage(), "resize"));
    }
  }

  public boolean isBannerResized() {
    return isResized;
  }

  /**
   * Adapts the page's properties when listeners switch the resize type, and always applies the
   * listeners' animation duration.
   */
  private ResizeProperties convertResizeProperties(BannerResizeType currentResizeType, BannerResizeBehavior preferredBannerProperties, ResizeProperties resizeProperties) {
    ResizeProperties resizePropertiesForInline;
    BannerResizeType preferredResizeType = preferredBannerProperties.getResizeType();
    long animationDuration = preferredBannerProperties.getAnimationDuration();
    DeviceInformationProvider informationProvider = new DeviceInformationProvider(this.richMediaView.getContext());
    float density = informationProvider.getScreenDensity();
    // Overlay requested for an inline proposal: width and height are divided by density, e.g. 600
    // / 2.0 = 300, and -99999 offsets make computeBounds keep the initial offsets.
    if (currentResizeType.equals(BannerResizeType.INLINE) && preferredResizeType.equals(BannerResizeType.OVERLAY)) {
      resizePropertiesForInline = new ResizeProperties();
      resizePropertiesForInline.setOffsetX(-99999);
      resizePropertiesForInline.setOffsetY(-99999);
      resizePropertiesForInline.setWidth((int) (resizeProperties.getWidth() / density));
      resizePropertiesForInline.setHeight((int) (resizeProperties.getHeight() / density));
      resizePropertiesForInline.setCustomClosePosition(ResizeProperties.ClosePosition.TOP_RIGHT);
      resizePropertiesForInline.setAllowOffscrean(false);
      resizePropertiesForInline.setAnimationDuration(animationDuration);
    } else if (currentResizeType.equals(BannerResizeType.OVERLAY) && preferredResizeType.equals(BannerResizeType.INLINE)) {
      // Inline requested for an overlay proposal: width and height are multiplied by density, and
      // the close position is kept.
      resizePropertiesForInline = new ResizeProperties();
      resizePropertiesForInline.setWidth((int) (resizeProperties.getWidth() * density));
      resizePropertiesForInline.setHeight((int) (resizeProperties.getHeight() * density));
      resizePropertiesForInline.setCustomClosePosition(resizeProperties.getCustomClosePosition());
      resizePropertiesForInline.setAnimationDuration(animationDuration);
    } else {
      // Same type: the caller's object is changed in place and returned.
      resizeProperties.setAnimationDuration(animationDuration);
      resizePropertiesForInline = resizeProperties;
    }
    return resizePropertiesForInline;
  }

  public Resizable getResizedView() {
    // The inline resizer wins if both are set.
    return (inlineResizer != null) ? inlineResizer : ((overlayResizer != null) ? overlayResizer : null);
  }

}
