/*
 * Moves a rich media ad out of its parent into a full-size RelativeLayout overlay on the ad's
 * container root layout, sizes and places it from resize properties, and puts it back on close.
 * The caller sets the properties, then calls getResizePosition, then resize. getResizePosition
 * computes the pixel bounds, builds the close region and checks the size; resize then uses those
 * bounds. The first resize swaps this view into the parent as a placeholder (id 100) and adds the
 * overlay container (id 101); later resizes only shift margins. closeResize finds both ids to
 * restore the ad at its saved index, and each step reports state and size to the page by
 * JavaScript injection.
 */
package com.garvevo.mobilesdk.publisher.view.internal;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.garvevo.mobilesdk.publisher.ErrorCause;
import com.garvevo.mobilesdk.publisher.bridge.JSBridgeInjectionBuilder;
import com.garvevo.mobilesdk.publisher.bridge.controllers.Controller;
import com.garvevo.mobilesdk.publisher.bridge.sizeunit.SizeUnit;
import com.garvevo.mobilesdk.publisher.bridge.sizeunit.SizeUnitFactory;
import com.garvevo.mobilesdk.publisher.bridge.sizeunit.SizeUnitType;
import com.garvevo.mobilesdk.publisher.deviceinfo.DeviceInformationProvider;
import com.garvevo.mobilesdk.publisher.log.SDKLogger;
import com.garvevo.mobilesdk.publisher.model.DefaultResizeAnimation;
import com.garvevo.mobilesdk.publisher.model.internal.AdType;
import com.garvevo.mobilesdk.publisher.model.internal.ResizeProperties;
import com.garvevo.mobilesdk.publisher.view.BannerResizeProperties;
import com.garvevo.mobilesdk.publisher.view.BannerResizeType;
import com.garvevo.mobilesdk.publisher.view.closebutton.CloseButtonFactory;

public class OverlayResizer extends FrameLayout implements Resizable {

	private static final SDKLogger LOGGER = SDKLogger.getInstance(OverlayResizer.class);

	private ResizeProperties resizeProperties;
	/**
	 * Pixel bounds of the resized ad from computeBounds; its left and top margins are the ad's
	 * position inside the overlay container. isNestedViewInScreen and createCloseRegion also read
	 * it.
	 */
	private RelativeLayout.LayoutParams layoutBounds;
	/**
	 * Size of the ad before the first resize, set by firstResize and read by closeResize to
	 * restore and report that size.
	 */
	private ViewGroup.LayoutParams originalLayoutParams;
	/**
	 * Base offset for computeBounds: the container offset at construction, replaced by the last
	 * offsets in additionalResize so later requests are relative to them.
	 */
	private int initialOffsetX;
	private int initialOffsetY;
	/**
	 * Pixel size and position of the resized ad, written by computeBounds and clamped by
	 * getViewsLayoutPosition, then reported through bannerResizeProperties and JavaScript.
	 */
	private int resizedWidth;
	private int resizedHeight;
	private int offsetX;
	private int offsetY;
	/**
	 * Child index the ad had in its original parent; the placeholder takes it, and closeResize
	 * puts the ad back there.
	 */
	private int indexOfRichMediaView;
	/**
	 * Receives the overlay container; its size fills a -1 width or height and bounds the
	 * no-offscreen check.
	 */
	private FrameLayout contentView;
	private RelativeLayout resizedAdContainer;
	/**
	 * Close region built anew by each getResizePosition; the previous one is hidden before it is
	 * replaced.
	 */
	private View defaultCloseArea;
	private RichMediaView richMediaView;
	private DeviceInformationProvider deviceInformationProvider;
	/**
	 * Result of the last getResizePosition, passed to notifyDidResize after each resize.
	 */
	private BannerResizeProperties bannerResizeProperties;

	public OverlayResizer(RichMediaView richMediaView) throws ResizeException {
		super(richMediaView.getContext());
		this.contentView = richMediaView.getContainerRootLayout();
		this.deviceInformationProvider = new DeviceInformationProvider(richMediaView.getContext());
		this.richMediaView = richMediaView;
		// Offsets are read once here, so relative offsets start from where the ad sat when this
		// resizer was made.
		this.initialOffsetX = richMediaView.getInitialContainerOffsetX();
		this.initialOffsetY = richMediaView.getInitialContainerOffsetY();
	}

	// Methods implements Resizable
	@Override
	public ViewGroup.LayoutParams closeResize() {
		// Reports the pre-resize size and initial offsets to listeners before and after the work,
		// moves the ad back into its original parent, and tells the page the ad is DEFAULT again
		// with its original pixel size.
		BannerResizeProperties initialProps = new BannerResizeProperties(BannerResizeType.OVERLAY, originalLayoutParams.width, originalLayoutParams.height,
				initialOffsetY, initialOffsetX);
		this.richMediaView.notifyWillResize(initialProps);
		// Ids 100 and 101 are the ones firstResize gave to the placeholder and the overlay
		// container.
		FrameLayout contentView = (FrameLayout) this.richMediaView.getRootView().findViewById(android.R.id.content);
		FrameLayout placeHolder = (FrameLayout) this.richMediaView.getRootView().findViewById(100);
		ViewGroup background = (ViewGroup) this.richMediaView.getRootView().findViewById(101);
		// Requires that getResizePosition has already created the close region.
		defaultCloseArea.setVisibility(View.GONE);
		// placeHolder will be null when resize is not called yet
		if (placeHolder != null) {
			// The placeholder's parent is the ad's original parent, because firstResize inserted
			// the placeholder there.
			ViewGroup parent = (ViewGroup) placeHolder.getParent();
			// * Hiding the ad and restoring it's original properties
			background.removeView(richMediaView);
			// Removing the container from the content view takes the close region out with it.
			contentView.removeView(background);

			this.richMediaView.resetLayout(originalLayoutParams.width, originalLayoutParams.height);
			if (this.richMediaView.getParent() != null) {
				// Now it is detached from default position, so we remove it here.
				((ViewGroup) this.richMediaView.getParent()).removeView(this.richMediaView);
			}
			// The ad is inserted at the placeholder's index, which pushes the placeholder one slot
			// on; removing the placeholder leaves the ad in its old slot.
			parent.addView(this.richMediaView, indexOfRichMediaView);
			parent.removeView(placeHolder);

			this.richMediaView.setVisibility(View.VISIBLE);
			// With the state back at DEFAULT, the next resize takes the firstResize path again.
			this.richMediaView.setViewState(ViewState.DEFAULT);
			parent.invalidate();
			this.richMediaView.requestLayout();
			parent.requestLayout();
			this.richMediaView.invalidate();

			// Reset Ad Sizes
			JSBridgeInjectionBuilder builder = this.richMediaView.getJsBridgeInjectionBuilderFactory().createJsBridgeInjectionBuilder();
			SizeUnitFactory sizeFactory = SizeUnitFactory.getInstance();
			// Sizes are sent in pixels to match the saved layout params, while notifyResize sends
			// DIP sizes.
			String injection = builder.appendState(ViewState.DEFAULT)
					.appendSize(sizeFactory.getNewSizeUnit(originalLayoutParams.width, SizeUnitType.PIXEL),
							sizeFactory.getNewSizeUnit(originalLayoutParams.height, SizeUnitType.PIXEL)).buildInjectionString();
			this.richMediaView.injectJavaScriptIntoWebView(injection);
		}
		// Listeners get the did-resize callback even when no placeholder was found.
		this.richMediaView.notifyDidResize(initialProps);
		return originalLayoutParams;
	}

	public View getRichMediaView() {
		return this.richMediaView;
	}

	@Override
	public void onOrientationChanged(int orientation) throws ResizeException {
		// Rebuilt so the screen rectangle matches the new orientation before the check.
		this.deviceInformationProvider = new DeviceInformationProvider(this.richMediaView.getContext());
		// The current close region is checked against the new screen at the ad's current bounds;
		// if it fits, resize re-applies the stored properties.
		final RelativeLayout.LayoutParams closeButtonParams = (RelativeLayout.LayoutParams) this.defaultCloseArea.getLayoutParams();
		if (!this.isNestedViewInScreen(closeButtonParams)) {
			throw new ResizeException(ErrorCause.UNDEFINED, "The close button cannot be outside the screen!");
		}
		resize();
	}

	/*
	 * Computes the size of this view in pixels and returns these values to the
	 * View
	 */
	public BannerResizeProperties getResizePosition(boolean throwExceptionIfInvalid) throws ResizeException {
		// The 50 limit applies to the requested values before density scaling.
		if (this.resizeProperties.getWidth() < 50 || this.resizeProperties.getHeight() < 50) {
			throw new ResizeException(ErrorCause.UNDEFINED, "Creative can't have an area smaller than 50x50 pixels!");
		}
		// computeBounds also fills resizedWidth, resizedHeight, offsetX and offsetY, and
		// createCloseRegion reads layoutBounds, so it must run first.
		layoutBounds = computeBounds(this.resizeProperties, this.richMediaView.getScreenDensity(), this.contentView);
		if (defaultCloseArea != null) {
			this.defaultCloseArea.setVisibility(GONE);
		}
		defaultCloseArea = createCloseRegion(resizeProperties);

		// The offsets are already clamped, but an ad larger than the content view still fails here
		// unless offscreen is allowed; e.g. 400 at density 3.0 gives 1200 px, which exceeds a 1080
		// px wide view.
		if (!resizeProperties.isAllowOffscrean() && (resizedWidth > contentView.getWidth() || resizedHeight > contentView.getHeight())) {
			throw new ResizeException(ErrorCause.UNDEFINED, "Resize params exceed maxSize bounds.");
		}

		// Offsets are passed Y before X, as in closeResize; notifyResize hands this to
		// notifyDidResize.
		this.bannerResizeProperties = new BannerResizeProperties(BannerResizeType.OVERLAY, resizedWidth, resizedHeight, offsetY, offsetX);
		return this.bannerResizeProperties;
	}

	public void setResizeProperties(ResizeProperties resizeProperties) {
		this.resizeProperties = resizeProperties;
	}

	/**
	 * Swaps this empty FrameLayout into the parent at the ad's index with the ad's current size,
	 * so the surrounding layout keeps its space. It then moves the ad into a new full-size
	 * RelativeLayout on the content view, positioned by layoutBounds. Needs getResizePosition
	 * first, which supplies layoutBounds and the close region.
	 */
	private void firstResize() {
		this.originalLayoutParams = new ViewGroup.LayoutParams(this.richMediaView.getInitialContainerWidth(), this.richMediaView.getInitialContainerHeight());
		ViewGroup parent = (ViewGroup) this.richMediaView.getParent();
		int childCount = parent.getChildCount();
		int index = 0;
		// The ad is always found, since parent is the ad's own parent.
		for (index = 0; index < childCount; index++) {
			if (parent.getChildAt(index) == this.richMediaView) {
				break;
			}
		}
		indexOfRichMediaView = index;
		this.setId(100);
		ViewGroup.LayoutParams thisLayoutParams = new ViewGroup.LayoutParams(this.richMediaView.getWidth(), this.richMediaView.getHeight());
		// Inserted before the ad is removed, so after the removal the placeholder holds the ad's
		// old index.
		parent.addView(this, index, thisLayoutParams);
		parent.removeView(this.richMediaView);

		this.resizedAdContainer = new RelativeLayout(this.richMediaView.getContext());
		FrameLayout.LayoutParams resizedAdContainerParams = new FrameLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);

		resizedAdContainer.setId(101);
		resizedAdContainer.setPadding(0, 0, 0, 0);
		// Inside the RelativeLayout the ad is positioned by the margins in layoutBounds.
		richMediaView.setLayoutParams(layoutBounds);
		resizedAdContainer.addView(richMediaView);
		// Added after the ad so the close region draws on top of it.
		resizedAdContainer.addView(defaultCloseArea);
		contentView.addView(resizedAdContainer, resizedAdContainerParams);
		this.richMediaView.requestLayout();
		notifyResize();
	}

	/**
	 * Used when the ad is already resized: shifts its current margins by the raw requested
	 * offsets, with no density scaling; e.g. leftMargin 100 and offsetX 20 give 120. The current
	 * offsets become the base for the next computeBounds.
	 */
	private void additionalResize() {
		this.initialOffsetX = this.offsetX;
		this.initialOffsetY = this.offsetY;
		RelativeLayout.LayoutParams richMediaViewLayout = (RelativeLayout.LayoutParams) richMediaView.getLayoutParams();
		layoutBounds.leftMargin = richMediaViewLayout.leftMargin + this.resizeProperties.getOffsetX();
		layoutBounds.topMargin = richMediaViewLayout.topMargin + this.resizeProperties.getOffsetY();
		richMediaView.setLayoutParams(layoutBounds);
		// The latest getResizePosition built a new, unattached close region, so it is attached
		// here; the previous one was only hidden.
		if (defaultCloseArea.getParent() == null) {
			this.resizedAdContainer.addView(defaultCloseArea);
		}
		this.richMediaView.requestLayout();
		notifyResize();
	}

	public void resize() {
		// DEFAULT means not resized yet, so the overlay is built; any other state moves the
		// existing overlay.
		if (this.richMediaView.getViewState().equals(ViewState.DEFAULT)) {
			firstResize();
		} else {
			additionalResize();
		}
	}

	// Computes the size of this view in pixels and returns these values to the
	// View
	private RelativeLayout.LayoutParams computeBounds(ResizeProperties resizeProperties, float density, View contentView) {
		// A width or height of -1 fills the content view; otherwise the value is scaled by density
		// and truncated, e.g. 300 at density 2.0 gives 600 px.
		this.resizedWidth = resizeProperties.getWidth() == -1 ? contentView.getWidth() : (int) (resizeProperties.getWidth() * density);
		this.resizedHeight = resizeProperties.getHeight() == -1 ? contentView.getHeight() : (int) (resizeProperties.getHeight() * density);
		// An offset of -99999 keeps the initial offset; otherwise the scaled offset is added, e.g.
		// initialOffsetX 40 plus 10 at density 2.0 gives 60.
		this.offsetX = resizeProperties.getOffsetX() == -99999 ? this.initialOffsetX : this.initialOffsetX
				+ (int) (resizeProperties.getOffsetX() * density);
		this.offsetY = resizeProperties.getOffsetY() == -99999 ? this.initialOffsetY : this.initialOffsetY
				+ (int) (resizeProperties.getOffsetY() * density);
		return getViewsLayoutPosition(resizeProperties, contentView.getWidth(), contentView.getHeight());
	}

	// Determines the layout for the resized ad; unless offscreen is allowed it
	// is kept within the bounds of the screen
	private RelativeLayout.LayoutParams getViewsLayoutPosition(ResizeProperties resizeProperties, int screenWidth, int screenHeight) {
		// Without offscreen, an ad that overflows the right or bottom edge is shifted back by the
		// overflow and then clamped at 0. E.g. width 1080, offsetX 900 and ad width 400 give diff
		// -220, so offsetX becomes 680. A wider-than-screen ad ends at 0, still overflowing.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(resizedWidth, resizedHeight);
		if (resizeProperties.isAllowOffscrean()) {
			layoutParams.topMargin = this.offsetY;
			layoutParams.leftMargin = this.offsetX;
		} else {
			int diff = screenWidth - (this.offsetX + this.resizedWidth);
			if (diff < 0) {
				this.offsetX += diff;
			}
			if (this.offsetX < 0) {
				this.offsetX = 0;
			}

			diff = screenHeight - (this.offsetY + this.resizedHeight);
			if (diff < 0) {
				this.offsetY += diff;
			}
			if (this.offsetY < 0) {
				this.offsetY = 0;
			}
			layoutParams.topMargin = this.offsetY;
			layoutParams.leftMargin = this.offsetX;
		}

		return layoutParams;
	}

	/**
	 * Non-MRAID ads get an empty View. MRAID ads get a RelativeLayout sized to layoutBounds,
	 * holding a close button whose click calls closeResize, placed by the custom close position. A
	 * ResizeException is thrown if the button would fall outside the screen.
	 */
	private View createCloseRegion(ResizeProperties resizeProperties) throws ResizeException {
		View resizedAdContainer;
		if (!AdType.MRAID.equals(richMediaView.getAdType())) {
			resizedAdContainer = new View(this.getContext());
		} else {
			resizedAdContainer = new RelativeLayout(this.getContext());
			resizedAdContainer.setLayoutParams(layoutBounds);
			CloseButtonFactory closeButtonFactory = new CloseButtonFactory(richMediaView.getAdConfiguration().getCloseButtonConfiguration());
			Button closeBtn = closeButtonFactory.getTopRightCloseAreaWithMargins(getContext());
			RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(closeBtn.getLayoutParams().width, closeBtn.getLayoutParams().height);

			closeBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View paramView) {
					closeResize();
				}
			});
			int closeButtonWidth = closeBtn.getLayoutParams().width;
			int closeButtonHeight = closeBtn.getLayoutParams().height;

			// An already resized ad bases the button's screen position on its own left and top;
			// otherwise on its parent's, each plus the raw requested offset.
			boolean isAlreadyResized = false;

			if (richMediaView.getViewState().equals(ViewState.RESIZED)) {
				isAlreadyResized = true;
			}
			ViewGroup parent = (ViewGroup) richMediaView.getParent();

			int resizedAdLeftMargin;
			if (isAlreadyResized) {
				resizedAdLeftMargin = richMediaView.getLeft() + resizeProperties.getOffsetX();
			} else {
				resizedAdLeftMargin = parent.getLeft() + resizeProperties.getOffsetX();
			}
			// Requested size in pixels, used only to place the button within the region.
			int resizedAdWidth = (int) (resizeProperties.getWidth() * richMediaView.getScreenDensity());
			int buttonWidth = closeBtn.getLayoutParams().width;

			int resizedAdTopMargin;
			if (isAlreadyResized) {
				resizedAdTopMargin = richMediaView.getTop() + resizeProperties.getOffsetY();
			} else {
				resizedAdTopMargin = parent.getTop() + resizeProperties.getOffsetY();
			}
			int resizedAdHeight = (int) (resizeProperties.getHeight() * richMediaView.getScreenDensity());
			int buttonHeight = closeBtn.getLayoutParams().height;

			// E.g. TOP_RIGHT with a 600 px ad and a 100 px button gives leftMargin 500 and
			// topMargin 0; a position with no case keeps both margins at 0.
			switch (resizeProperties.getCustomClosePosition()) {
			case TOP_RIGHT:
				closeParams.leftMargin = resizedAdWidth - buttonWidth;
				closeParams.topMargin = 0;
				break;
			case TOP_LEFT:
				closeParams.leftMargin = 0;
				closeParams.topMargin = 0;
				break;
			case BOTTOM_LEFT:
				closeParams.leftMargin = 0;
				closeParams.topMargin = resizedAdHeight - buttonHeight;
				break;
			case BOTTOM_RIGHT:
				closeParams.leftMargin = resizedAdWidth - buttonWidth;
				closeParams.topMargin = resizedAdHeight - buttonHeight;
				break;
			case TOP_CENTER:
				closeParams.leftMargin = (resizedAdWidth - buttonWidth) / 2;
				closeParams.topMargin = 0;
				break;
			case BOTTOM_CENTER:
				closeParams.leftMargin = (resizedAdWidth - buttonWidth) / 2;
				closeParams.topMargin = resizedAdHeight - buttonHeight;
				break;
			case CENTER:
				closeParams.leftMargin = (resizedAdWidth - buttonWidth) / 2;
				closeParams.topMargin = (resizedAdHeight - buttonHeight) / 2;
				break;
			}
			// Screen coordinates of the button, used only by the check for ads not in DEFAULT
			// state.
			int closeButtonX = resizedAdLeftMargin + closeParams.leftMargin;
			int closeButtonY = resizedAdTopMargin + closeParams.topMargin;

			Rect screen = deviceInformationProvider.getScreenRect();

			// Before the first resize the button is checked against layoutBounds through
			// isNestedViewInScreen; afterwards its computed rectangle must lie within the screen.
			if (this.richMediaView.getViewState().equals(ViewState.DEFAULT)) {
				if (!this.isNestedViewInScreen(closeParams)) {
					throw new ResizeException(ErrorCause.UNDEFINED, "The close button can't be outside of the screen!");
				}
			} else if (!screen.contains(closeButtonX, closeButtonY, (closeButtonX + closeButtonWidth), (closeButtonY + closeButtonHeight))) {
				throw new ResizeException(ErrorCause.UNDEFINED, "The close button can't be outside of the screen!");
			}
			RelativeLayout resizedAdContainerRL = (RelativeLayout) resizedAdContainer;
			resizedAdContainerRL.addView(closeBtn, closeParams);
		}
		return resizedAdContainer;
	}

	/**
	 * Starts an optional animation toward layoutBounds and records the requested size. It then
	 * tells the page the ad is RESIZED, sets that view state and notifies listeners. The RESIZED
	 * state is what sends the next resize down the additionalResize path.
	 */
	private void notifyResize() {
		if (resizeProperties.getAnimationDuration() > 0) {
			LOGGER.i("Overlay animation started with duration: " + resizeProperties.getAnimationDuration());
			// The animation and after-animation params get a copy, so later margin changes to
			// layoutBounds do not move their target.
			RelativeLayout.LayoutParams layoutBoundsCopy = new RelativeLayout.LayoutParams((MarginLayoutParams) layoutBounds);
			richMediaView.setAfterAnimationParams(layoutBoundsCopy);
			Animation animation = new DefaultResizeAnimation(richMediaView, layoutBoundsCopy);
			animation.setDuration(resizeProperties.getAnimationDuration());
			richMediaView.startAnimation(animation);
		}
		Controller.Dimensions afterResize = new Controller.Dimensions();
		afterResize.width = resizeProperties.getWidth();
		afterResize.height = resizeProperties.getHeight();
		richMediaView.setAfterResizeParams(afterResize);
		JSBridgeInjectionBuilder builder = richMediaView.getJsBridgeInjectionBuilderFactory().createJsBridgeInjectionBuilder();
		SizeUnitFactory factory = SizeUnitFactory.getInstance();
		// Size goes to the page in DIP as requested; position goes in pixels.
		SizeUnit width = factory.getNewSizeUnit(resizeProperties.getWidth(), SizeUnitType.DIP);
		SizeUnit height = factory.getNewSizeUnit(resizeProperties.getHeight(), SizeUnitType.DIP);
		SizeUnit x = factory.getNewSizeUnit(offsetX, SizeUnitType.PIXEL);
		SizeUnit y = factory.getNewSizeUnit(offsetY, SizeUnitType.PIXEL);
		String injection = builder.appendState(ViewState.RESIZED).appendSize(width, height).appendCurrentPosition(x, y, width, height).buildInjectionString();
		richMediaView.injectJavaScriptIntoWebView(injection);
		richMediaView.setViewState(ViewState.RESIZED);
		richMediaView.notifyDidResize(this.bannerResizeProperties);
	}

	// Check if the given view with the given offsets is completely inside
	// screen bounds
	private boolean isNestedViewInScreen(RelativeLayout.LayoutParams viewLayoutParams) {
		// Treats the given margins as relative to the ad's top-left in layoutBounds and tests the
		// resulting rectangle; e.g. an ad at (100,200) with button margins (500,0) and size
		// 100x100 gives (600,200)-(700,300).
		Rect screen = deviceInformationProvider.getScreenRect();
		int layoutLeft = this.layoutBounds.leftMargin;
		int layoutTop = this.layoutBounds.topMargin;
		int leftMarginOfViewInScreen = viewLayoutParams.leftMargin;
		int topMarginOfViewInScreen = viewLayoutParams.topMargin;
		int viewWidth = viewLayoutParams.width;
		int viewHeight = viewLayoutParams.height;
		return screen.contains((layoutLeft + leftMarginOfViewInScreen), (layoutTop + topMarginOfViewInScreen), (layoutLeft + leftMarginOfViewInScreen + viewWidth),
				(layoutTop + topMarginOfViewInScreen + viewHeight));
	}
}
