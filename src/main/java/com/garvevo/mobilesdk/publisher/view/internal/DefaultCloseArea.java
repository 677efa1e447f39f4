/*
 * Image button laid over interstitial or expanded content as its close control. Nothing is
 * configured until setCloseIndicatorVisible runs, which measures the default display and then
 * shows either a bare transparent area or an indicator image. Creative type 1 uses a single
 * configured drawable resource, and type 2 picks a configured drawable by screen size. Without a
 * configuration, for other types, or when the chosen drawable is missing, the bundled SDK drawable
 * is used. Both paths replace the layout parameters with a square on the parent's right edge.
 */
package com.garvevo.mobilesdk.publisher.view.internal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.garvevo.mobilesdk.R;
import com.garvevo.mobilesdk.publisher.BaseConfiguration;
import com.garvevo.mobilesdk.publisher.compatibility.ScreenSizeStandards;
import com.garvevo.mobilesdk.publisher.configuration.CloseButtonDrawableDensity;
import com.garvevo.mobilesdk.publisher.log.SDKLogger;

import java.io.IOException;

/**
 * Button which displays immediately over the interstitial/expanded content.
 * 
 *
 */
@SuppressLint("NewApi")
public class DefaultCloseArea extends ImageButton {

	private static final SDKLogger log = SDKLogger.getInstance(DefaultCloseArea.class);

	/**
	 * When null, the indicator always falls back to the bundled SDK drawable.
	 */
	private BaseConfiguration configuration;
	private boolean showIndicator;
	private ColorDrawable backgroundColor;
	private int displayHeightInPixels;
	private int displayWidthInPixels;

	@SuppressWarnings("deprecation")
	public void setCloseIndicatorVisible(boolean showInd) {
		// May be called repeatedly; each call re-measures the display and rebuilds the background,
		// image and layout.
		showIndicator = showInd;
		init();
	}

	private int buttonSize;

	private float displayDensity;

	
	private void showArea() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			setBackgroundDrawable(backgroundColor);
		} else {
			setBackground(backgroundColor);
		}

		// A transparent, imageless square of buttonSize pixels; unlike the indicator, it gets no
		// margins.
		RelativeLayout.LayoutParams closeBtnLP = new RelativeLayout.LayoutParams(buttonSize,
				buttonSize);

		closeBtnLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
		setLayoutParams(closeBtnLP);
	}

	private void showIndicator() throws IOException {

		if (configuration != null
				&& configuration.getCloseButtonConfiguration().getButtonCreativeType() == 1) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				setBackgroundDrawable(backgroundColor);
			} else {
				setBackground(backgroundColor);
			}

			// The resource is loaded first so that a bad id or an empty bitmap leads to the
			// bundled drawable rather than being set directly.
			Drawable closeButtonBackground = getDrawableResourceFromId(configuration
					.getCloseButtonConfiguration().getBackgroundResource());

			if (isDrawableNullOrCorrupt(closeButtonBackground)) {
				log.e("Provided close button is missing or is corrupt. Default SDK button will be displayed.");
				loadSdkProvidedResources();
			} else {
				setImageResource(configuration.getCloseButtonConfiguration().getBackgroundResource());
			}
		} else if (configuration != null
				&& configuration.getCloseButtonConfiguration().getButtonCreativeType() == 2) {
			Drawable closeButtonBackground = getDrawableForScreenSize();

			if (isDrawableNullOrCorrupt(closeButtonBackground)) {
				log.e("Provided close button is missing or is corrupt. Default SDK button will be displayed.");
				loadSdkProvidedResources();
			} else {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					setBackgroundDrawable(backgroundColor);
				} else {
					setBackground(backgroundColor);
				}

				setImageDrawable(closeButtonBackground);
			}
		} else {
			// Reached with no configuration or with any creative type other than 1 or 2.
			loadSdkProvidedResources();
		}

		float scale = getContext().getResources().getDisplayMetrics().density;
		// Rounds 50 dp to the nearest pixel: at density 2.625, 131.25 + 0.5 = 131.75, truncated to
		// 131; at density 1.5 the result is 75. The 5 px margins below are raw pixels, not scaled.
		int widthPixels = (int) (50 * scale + 0.5f);

		RelativeLayout.LayoutParams closeBtnLP = new RelativeLayout.LayoutParams(widthPixels,
				widthPixels);
		closeBtnLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
		closeBtnLP.topMargin = 5;
		closeBtnLP.rightMargin = 5;
		setLayoutParams(closeBtnLP);
	}

	private Drawable getDrawableResourceFromId(int drawableResourceId) {

		Drawable file = null;

		// Any exception is swallowed and null returned, so a bad resource id looks like a missing
		// drawable to the caller.
		try {
			file = getContext().getResources().getDrawable(drawableResourceId);
		} catch (Exception e) {
		}

		return file;
	}

	private boolean isDrawableNullOrCorrupt(Drawable drawable) {
		// Returns true for null or for a BitmapDrawable with no bitmap; any other non-null
		// drawable counts as usable.
		boolean isProvided = true;

		if (drawable != null) {

			if (!(drawable instanceof BitmapDrawable)
					|| ((BitmapDrawable) drawable).getBitmap() != null) {
				isProvided = false;
			}
		}

		return isProvided;
	}

	private Drawable getDrawableForScreenSize() {
		Drawable closeButtonDrawable = null;

		if (configuration.getCloseButtonConfiguration().getCloseButtonDrawableProvider() != null) {
			ScreenSize currentScreen = new ScreenSize(displayHeightInPixels, displayWidthInPixels);

			// Classes are tested from largest down, so the first standard the screen reaches
			// decides: XLARGE maps to XHDPI, LARGE to HDPI, NORMAL to MDPI, and anything smaller
			// to LDPI. Without a provider the result stays null.
			if (currentScreen.compareTo(ScreenSizeStandards.XLARGE) >= 0) {
				closeButtonDrawable = configuration.getCloseButtonConfiguration()
						.getCloseButtonDrawableProvider()
						.provideDrawableFor(CloseButtonDrawableDensity.XHDPI);
			} else if (currentScreen.compareTo(ScreenSizeStandards.LARGE) >= 0) {
				closeButtonDrawable = configuration.getCloseButtonConfiguration()
						.getCloseButtonDrawableProvider()
						.provideDrawableFor(CloseButtonDrawableDensity.HDPI);
			} else if (currentScreen.compareTo(ScreenSizeStandards.NORMAL) >= 0) {
				closeButtonDrawable = configuration.getCloseButtonConfiguration()
						.getCloseButtonDrawableProvider()
						.provideDrawableFor(CloseButtonDrawableDensity.MDPI);
			} else {
				closeButtonDrawable = configuration.getCloseButtonConfiguration()
						.getCloseButtonDrawableProvider()
						.provideDrawableFor(CloseButtonDrawableDensity.LDPI);
			}
		}

		return closeButtonDrawable;
	}

	private void loadSdkProvidedResources() throws IOException {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			setBackgroundDrawable(backgroundColor);
		} else {
			setBackground(backgroundColor);
		}

		setImageResource(R.drawable.publisher_sdk_close_button_drawable);
	}

	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	private void init() {
		try {

			DisplayMetrics metrics = new DisplayMetrics();
			WindowManager windowManager = (WindowManager) getContext().getSystemService(
					Context.WINDOW_SERVICE);
			windowManager.getDefaultDisplay().getMetrics(metrics);

			// The stored display size is what getDrawableForScreenSize classifies, so it must be
			// read before showIndicator runs.
			displayHeightInPixels = metrics.heightPixels;
			displayWidthInPixels = metrics.widthPixels;
			displayDensity = metrics.density;
			// Truncates 50 dp (131 px at density 2.625); the indicator path computes its own
			// rounded size instead.
			buttonSize = (int) (50 * displayDensity);

			log.d("" + displayHeightInPixels + "x" + displayWidthInPixels + ", dpi: "
					+ metrics.densityDpi);

			if (showIndicator) {
				showIndicator();
			} else {
				showArea();
			}

		} catch (IOException e) {
			// INVISIBLE hides the control but keeps its space in the layout.
			log.e("Failed to load close btn.", e);
			setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * None of this class's setup runs here; it waits for setCloseIndicatorVisible.
	 */
	protected DefaultCloseArea(Context context) {
		super(context);
	}
}
