/*
 * Resizes a rich media view in place inside its layout and restores it later. resize applies the
 * size from setResizeProperties to the view's layout params, reports the new pixel size and
 * RESIZED state to the page's JavaScript, and notifies listeners. closeResize reverses this using
 * the container size captured at construction and reports DEFAULT. getResizePosition checks the
 * requested size against the view's max size. setResizeProperties must be called before resize or
 * getResizePosition, since both read those properties.
 */
package com.garvevo.mobilesdk.publisher.view.internal;

import android.view.View;
import android.view.ViewGroup;

import com.garvevo.mobilesdk.publisher.ErrorCause;
import com.garvevo.mobilesdk.publisher.bridge.JSBridgeInjectionBuilder;
import com.garvevo.mobilesdk.publisher.bridge.controllers.Controller;
import com.garvevo.mobilesdk.publisher.bridge.sizeunit.SizeUnitFactory;
import com.garvevo.mobilesdk.publisher.bridge.sizeunit.SizeUnitType;
import com.garvevo.mobilesdk.publisher.model.internal.ResizeProperties;
import com.garvevo.mobilesdk.publisher.view.BannerResizeProperties;
import com.garvevo.mobilesdk.publisher.view.BannerResizeType;

public class InlineResizer implements Resizable {

    private ResizeProperties resizeProperties;
    private RichMediaView richMediaView;
    /**
     * Container size at construction time; it is never reassigned, so closeResize restores this
     * size however many resizes happened in between.
     */
    private ViewGroup.LayoutParams originalSize;

    public InlineResizer(RichMediaView richMediaView) {
        this.richMediaView = richMediaView;
        originalSize = new ViewGroup.LayoutParams(richMediaView.getInitialContainerWidth(),
                richMediaView.getInitialContainerHeight());
    }

    public void setResizeProperties(ResizeProperties resizeProperties) {
        this.resizeProperties = resizeProperties;
    }

    public void resize() {
        richMediaView.setScrollbarsEnabled(true);

        // The view's existing params object is edited and passed back through setLayoutParams so
        // the parent lays it out again at the new size.
        ViewGroup.LayoutParams newSizeLayoutParams = richMediaView.getLayoutParams();
        newSizeLayoutParams.height = resizeProperties.getHeight();
        newSizeLayoutParams.width = resizeProperties.getWidth();
        richMediaView.setLayoutParams(newSizeLayoutParams);

        Controller.Dimensions dimensions = new Controller.Dimensions();
        dimensions.width = newSizeLayoutParams.width;
        dimensions.height = newSizeLayoutParams.height;
        richMediaView.setAfterResizeParams(dimensions);

        JSBridgeInjectionBuilder builder = richMediaView.getJsBridgeInjectionBuilderFactory().createJsBridgeInjectionBuilder();
        SizeUnitFactory f = SizeUnitFactory.getInstance();
        // The page is told the resized state and size in pixels so its script sees the same
        // dimensions the layout now uses.
        String jsString = builder.appendState(ViewState.RESIZED)
                .appendSize(
                        f.getNewSizeUnit(newSizeLayoutParams.width, SizeUnitType.PIXEL),
                        f.getNewSizeUnit(newSizeLayoutParams.height, SizeUnitType.PIXEL)
                ).buildInjectionString();
        richMediaView.injectJavaScriptIntoWebView(jsString);

        richMediaView.requestLayout();

        // The last two arguments are always 0 for inline resizing.
        BannerResizeProperties bannerResizeProperties = new BannerResizeProperties(BannerResizeType.INLINE,
                newSizeLayoutParams.width, newSizeLayoutParams.height, 0, 0);
        richMediaView.setViewState(ViewState.RESIZED);
        richMediaView.notifyDidResize(bannerResizeProperties);
    }

    @Override
    public ViewGroup.LayoutParams closeResize() {
        BannerResizeProperties bannerResizeProperties = new BannerResizeProperties(BannerResizeType.INLINE,
                originalSize.width, originalSize.height, 0, 0);

        // Listeners hear about the coming restore, with the target size, before any layout change.
        richMediaView.notifyWillResize(bannerResizeProperties);
        richMediaView.setScrollbarsEnabled(false);

        richMediaView.resetLayout(originalSize.width, originalSize.height);
        JSBridgeInjectionBuilder builder = richMediaView.getJsBridgeInjectionBuilderFactory().createJsBridgeInjectionBuilder();
        SizeUnitFactory f = SizeUnitFactory.getInstance();

        String jsString = builder.appendState(ViewState.DEFAULT)
                .appendSize(
                        f.getNewSizeUnit(originalSize.width, SizeUnitType.PIXEL),
                        f.getNewSizeUnit(originalSize.height, SizeUnitType.PIXEL)
                ).buildInjectionString();
        richMediaView.injectJavaScriptIntoWebView(jsString);
        richMediaView.setVisibility(View.VISIBLE);
        // The original size is written into the layout params directly as well as through
        // resetLayout, and a layout is then requested to apply it.
        richMediaView.getLayoutParams().height = originalSize.height;
        richMediaView.getLayoutParams().width = originalSize.width;
        richMediaView.requestLayout();

        richMediaView.notifyDidResize(bannerResizeProperties);
        richMediaView.setViewState(ViewState.DEFAULT);

        return originalSize;
    }

    @Override
    public View getRichMediaView() {
        return richMediaView;
    }

    @Override
    public void onOrientationChanged(int orientation) throws ResizeException {
        // Orientation changes are not handled for inline resizing.
    }

    /**
     * Builds the inline resize result from the pending properties; with throwExceptionIfInvalid
     * set it also enforces the max size. For a max of 320x480, a request of 400x300 throws because
     * 400 > 320, while 320x480 itself passes since equality is allowed.
     */
    public BannerResizeProperties getResizePosition(boolean throwExceptionIfInvalid) throws ResizeException {
        BannerResizeProperties bannerResizeProperties = new BannerResizeProperties(
                BannerResizeType.INLINE, resizeProperties.getWidth(),
                resizeProperties.getHeight(), 0, 0);
        if (throwExceptionIfInvalid) {
            Controller.Dimensions maxSize = richMediaView.getMaxSize();
            if (resizeProperties.getWidth() > maxSize.width || resizeProperties.getHeight() > maxSize.height) {
                throw new ResizeException(ErrorCause.UNDEFINED, "Resize params exceed maxSize bounds.");
            }
        }
        return bannerResizeProperties;
    }

}
