/*
 * Requests a Millennial inline banner into a new LinearLayout and reports the outcome to a
 * MediationEventBannerListener. loadMediationBanner checks the ad unit id, initializes the SDK if
 * needed, builds size metadata, posts a 5-second timeout on a Handler and then sends the request.
 * The inner listener and the timeout race: a listener result cancels the timeout, while the
 * timeout reports a no-fill and calls onInvalidate, which nulls mHandler so later listener
 * callbacks return early. A missing SDK class or any other exception becomes
 * ADAPTER_CONFIGURATION_ERROR followed by onInvalidate.
 */
package com.smaato.soma.mediation;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.millennialmedia.AppInfo;
import com.millennialmedia.InlineAd;
import com.millennialmedia.MMLog;
import com.millennialmedia.MMSDK;
import com.smaato.soma.ErrorCode;
import com.smaato.soma.debug.DebugCategory;
import com.smaato.soma.debug.Debugger;
import com.smaato.soma.debug.LogMessage;

import java.util.Map;

public class MillennialMediationBanner extends MediationEventBanner {

	/**
	 * Also serves as the invalidated marker: once onInvalidate sets it to null, onRequestSucceeded
	 * and onRequestFailed report nothing.
	 */
	private Handler mHandler;
	private Runnable mTimeout;
	private MediationEventBannerListener mBannerListener;
	private InlineAd mMillennialAdView;
	/**
	 * The SDK places the ad view into this container, and its child count decides success in
	 * onRequestSucceeded.
	 */
	private LinearLayout linearLayout;

	@Override
	public void loadMediationBanner(Context context,
			MediationEventBannerListener mediationEventBannerListener,
			Map<String, String> serverBundle,
			MediationNetworkInfo mediationNetworkInfo) {

		mBannerListener = mediationEventBannerListener;
		mMillennialAdView = null;

		// A null info or an empty ad unit id fails at once, before any SDK call, handler or
		// timeout is created.
		if (!mediationInputsAreValid(mediationNetworkInfo)) {
			mBannerListener
					.onBannerFailed(ErrorCode.ADAPTER_CONFIGURATION_ERROR);
		} else {
			try {
				if (!MMSDK.isInitialized()) {
					// The context must be an Activity; otherwise the ClassCastException is caught
					// below and reported as ADAPTER_CONFIGURATION_ERROR.
					MMSDK.initialize((Activity) context);
				}

				if (Debugger.DEBUG_LEVEL > 1) {
					MMLog.setLogLevel(1);
				} else {
					MMLog.setLogLevel(10);
				}

				AppInfo appInfo = new AppInfo()
						.setMediator("Smaato");
				MMSDK.setAppInfo(appInfo);

				linearLayout = new LinearLayout(context);
				LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				linearLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;

				mMillennialAdView = InlineAd.createInstance(mediationNetworkInfo.getAdunitid(), linearLayout);

				mMillennialAdView.setListener(new MillennialBannerRequestListener());

				// change AdSize as per your requirements
				InlineAd.InlineAdMetadata mmBannerData = new InlineAd.InlineAdMetadata()
						.setAdSize(InlineAd.AdSize.BANNER);

				// For example, a width of 320 and a height of 50 replace the BANNER size with a
				// 320x50 size; a zero or negative value in either dimension keeps BANNER.
				if (mediationNetworkInfo.getWidth() > 0
						&& mediationNetworkInfo.getHeight() > 0) {

					int width = mediationNetworkInfo.getWidth();
					int height = mediationNetworkInfo.getHeight();

					mmBannerData = new InlineAd.InlineAdMetadata().setAdSize(new InlineAd.AdSize(
							width, height));
				}
				// The Handler is bound to the calling thread's looper, and the timeout is posted
				// before request so the listener's removeCallbacks can find it.
				mHandler = new Handler();
				// create timeout functionality
				mTimeout = new Runnable() {
					@Override
					public void run() {
						Debugger.showLog(new LogMessage(
								"MillennialMediationBanner",
								"MillennialMediationBanner"
										+ "timed out to fill Ad.",
								1, DebugCategory.DEBUG));

						// After this failure, onInvalidate nulls mHandler, so a late listener
						// callback reports no second result.
						mBannerListener
								.onBannerFailed(ErrorCode.NETWORK_NO_FILL);
						onInvalidate();// Destroy the ad to stop the Millennial
										// banner time

					}
				};
				// Timeout after 5 seconds
				mHandler.postDelayed(mTimeout, 5000);

				mMillennialAdView.request(mmBannerData);
			} catch (NoClassDefFoundError e) {
				notifyMediationConfigIssues();
			} catch (Exception e) {
				notifyMediationException();
			}
		}
	}

	class MillennialBannerRequestListener implements InlineAd.InlineListener {
		@Override
		public void onAdLeftApplication(InlineAd ad) {
			// The SDK's notice that the user is leaving the app is forwarded as
			// onShowMessageOverlay.
			mBannerListener.onShowMessageOverlay();

		}

		@Override
		public void onClicked(InlineAd ad) {

		}

		@Override
		public void onCollapsed(InlineAd ad) {

		}

		@Override
		public void onExpanded(InlineAd ad) {

		}

		@Override
		public void onRequestSucceeded(InlineAd ad) {

			// An adapter already invalidated (e.g. by the timeout) reports nothing further.
			if (mHandler == null) {
				return;
			}
			// A fill that put no ad view into the layout is reported as NETWORK_NO_FILL (the layout
			// is not on screen yet: the host only gets it here); either way the pending timeout is
			// cancelled below, so only one result is reported.
			if (linearLayout.getChildCount() == 0) {
				mBannerListener.onBannerFailed(ErrorCode.NETWORK_NO_FILL);
			} else {
				Debugger.showLog(new LogMessage("MillennialMediationBanner",
						"MillennialMediationBanner" + "load mediated banner ad.", 1,
						DebugCategory.DEBUG));

				mBannerListener.onBannerLoaded(linearLayout);
			}
			mHandler.removeCallbacks(mTimeout);
			// Passing null removes every pending runnable and message on this handler, not only
			// the timeout.
			mHandler.removeCallbacksAndMessages(null);
		}

		/**
		 * A failed request is reported at once and the pending timeout is cancelled, so only one
		 * result is reported.
		 */
		@Override
		public void onRequestFailed(InlineAd ad,
				com.millennialmedia.MMException exception) {
			if (mHandler == null) {
				return;
			}
			mHandler.removeCallbacks(mTimeout);
			mHandler.removeCallbacksAndMessages(null);
			mBannerListener.onBannerFailed(ErrorCode.NETWORK_NO_FILL);
		}

		@Override
		public void onResize(InlineAd ad, int width, int height) {

		}

		@Override
		public void onResized(InlineAd ad, int width, int height, boolean toOriginalSize) {

		}
	}

	/*
	 * Clean up Millennial ad SDK reference to avoid the memory leak.
	 */
	@Override
	public void onInvalidate() {
		try {
			// Dropping the InlineAd reference leaves it for garbage collection once nothing else
			// holds it.
			if (mMillennialAdView != null) {
				mMillennialAdView = null;
			}
			// Both fields are nulled together, so a repeated call skips this block.
			if (mHandler != null && mTimeout != null) {
				mHandler.removeCallbacks(mTimeout);
				mHandler.removeCallbacksAndMessages(null);
				mHandler = null;
				mTimeout = null;
			}
		} catch (NoClassDefFoundError e) {
			notifyMediationConfigIssues();
		} catch (Exception e) {
			notifyMediationException();
		}
	}

	public boolean mediationInputsAreValid(
			MediationNetworkInfo mediationNetworkInfo) {
		boolean returnValue = false;
		// Only a non-null info with a non-null, non-empty ad unit id yields true; an exception
		// from the getter leaves the result false.
		if (mediationNetworkInfo != null) {
			try {
				if (mediationNetworkInfo.getAdunitid() != null
						&& !mediationNetworkInfo.getAdunitid().isEmpty()) {
					returnValue = true;
				}
			} catch (Exception e) {
			}
		}
		return returnValue;
	}

	private void notifyMediationConfigIssues() {
		Debugger.showLog(new LogMessage("MillennialMediationBanner",
				"MillennialMedia dependecies missing. "
						+ "Check configurations of MillennialMediationBanner", 1,
				DebugCategory.ERROR));
		// The onInvalidate call that follows cancels any pending timeout, so that timeout cannot
		// report a second failure.
		mBannerListener.onBannerFailed(ErrorCode.ADAPTER_CONFIGURATION_ERROR);
		onInvalidate();
	}

	private void notifyMediationException() {
		Debugger.showLog(new LogMessage("MillennialMediationBanner",
				"Exception happened with "
						+ "Mediation inputs. Check in MillennialMediationBanner", 1,
				DebugCategory.ERROR));
		// This has the same effect as the configuration path; only the logged message differs.
		mBannerListener.onBannerFailed(ErrorCode.ADAPTER_CONFIGURATION_ERROR);
		onInvalidate();
	}
}
