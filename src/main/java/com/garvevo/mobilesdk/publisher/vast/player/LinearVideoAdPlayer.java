/*
 * Plays one linear VAST creative at a time on top of VideoPlayer, and turns playback into
 * tracking, impression, click and invalid-ad notifications for the registered listeners. setAd
 * must run first: it resets the per-ad state, rebuilds the skip button, the icon and the optional
 * countdown overlays, picks a media file for the current network and screen, and starts loading
 * it. Each tick then records the position, reports progress to the AdLinearPlayerListener, fires
 * any due progress offsets and quartiles, and updates every overlay through a Bundle. Skip, stop,
 * finish and error dismiss every overlay in the shared list.
 */
package com.garvevo.mobilesdk.publisher.vast.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.garvevo.mobilesdk.publisher.log.SDKLogger;
import com.garvevo.mobilesdk.publisher.monitors.DeviceMonitors;
import com.garvevo.mobilesdk.publisher.vast.BaseVideoConfiguration;
import com.garvevo.mobilesdk.publisher.vast.model.Ad;
import com.garvevo.mobilesdk.publisher.vast.model.creatives.Creative;
import com.garvevo.mobilesdk.publisher.vast.model.creatives.Linear;
import com.garvevo.mobilesdk.publisher.vast.model.creatives.MediaFile;
import com.garvevo.mobilesdk.publisher.vast.model.creatives.TrackingEvent;
import com.garvevo.mobilesdk.publisher.vast.model.creatives.TrackingEventType;
import com.garvevo.mobilesdk.publisher.vast.model.creatives.VideoClicks;
import com.garvevo.mobilesdk.publisher.vast.player.overlay.IconPlayer;
import com.garvevo.mobilesdk.publisher.vast.player.overlay.LinearCountdownView;
import com.garvevo.mobilesdk.publisher.vast.player.overlay.LinearOverlay;
import com.garvevo.mobilesdk.publisher.vast.player.overlay.OnIconClickedListener;
import com.garvevo.mobilesdk.publisher.vast.player.overlay.SkipButtonView;
import com.garvevo.mobilesdk.publisher.vast.reporting.InvalidAdListener;
import com.garvevo.mobilesdk.publisher.vast.reporting.TrackingEventReporter;
import com.garvevo.mobilesdk.publisher.vast.reporting.VastErrorType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A custom AdPlayer, which is responsible for rendering linear VAST ads.
 * 
 */
public class LinearVideoAdPlayer extends VideoPlayer implements
		ILinearAdPlayer {

	private static final SDKLogger LOGGER = SDKLogger
			.getInstance(LinearVideoAdPlayer.class);

	/**
	 * Current ad, replaced by setAd; its first creative is read as the Linear in several places.
	 */
	private Ad ad;
	private Linear linear;
	private IconPlayer iconPlayer;
	private LinearCountdownView remainingTimeView;
	/**
	 * Overlays that get a Bundle on each tick and are dismissed together; copy-on-write lets the
	 * tick and dismiss loops iterate over a snapshot while setAd adds or removes entries.
	 */
	private CopyOnWriteArrayList<LinearOverlay> overlays = new CopyOnWriteArrayList<LinearOverlay>();
	/**
	 * Keeps start, creativeView and impression to one firing per ad; setAd clears it.
	 */
	private boolean isImpressionTriggered;
	/**
	 * 0 means no quartile reported yet, then 1 first quartile, 2 midpoint, 3 third quartile; setAd
	 * resets it to 0.
	 */
	private int lastReportedQuartile;
	private DeviceMonitors deviceMonitors;
	private MediaFile currentMediaFile;
	/**
	 * Pod position and size, passed to overlays on each tick as CURRENT_AD_INDEX and
	 * TOTAL_NUMBER_OF_ADS.
	 */
	private int currentIndex;
	private int totalNumberOfAds;

	// Tracking linear events support
	private List<AdPlayer.TrackingListener> trackingListeners;
	private List<AdPlayer.ImpressionListener> impressionListeners;
	private List<InvalidAdListener> invalidAdListeners;
	private List<AdPlayer.AdClickListener> adClickListeners;
	/**
	 * Position taken on the last tick; it is null after setAd until the first tick, so any event
	 * sent before then carries null.
	 */
	private Integer lastKnownProgress;
	/**
	 * Offsets of progress tracking events not yet fired, by kind; sorted ascending so the
	 * reporting loop can stop at the first offset still ahead, and emptied as they fire.
	 */
	private TreeSet<Long> trackingEventTimeProgresses = new TreeSet<Long>();
	private TreeSet<Integer> trackingEventPercentageProgresses = new TreeSet<Integer>();

	/**
	 * Single listener set through setAdPlayerListener; it must be set before setAd and playback,
	 * because most callbacks here call it without a null check.
	 */
	private ILinearAdPlayer.AdLinearPlayerListener adPlayerListener;
	private SkipButtonView skipButton;

	/**
	 * Handles taps on the overlay layout by opening the first ClickThrough of the ad's first
	 * creative; if there is no VideoClicks or no ClickThrough, the tap does nothing.
	 */
	private View.OnClickListener adClickedListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			Linear linear = ((Linear) ad.getInLine().getCreatives().get(0));
			VideoClicks videoClicks = linear.getVideoClicks();

			if (videoClicks != null && videoClicks.getClickThroughs().size() > 0) {

				VideoClicks.VideoClick clickThrough = videoClicks.getClickThroughs().get(0);
				// The URI goes to the player listener; the click listeners then get the last tick
				// position and the selected media file.
				adPlayerListener.onVideoClicked(clickThrough.getUri());
				iconPlayer.clearTemporaryOverlays();
				notifyClickEvent();
			}
		}
	};

	/**
	 * Creates the four listener lists, hooks the base player's callbacks to this class and makes
	 * the overlay layout clickable.
	 */
	public LinearVideoAdPlayer(Context context,
			BaseVideoConfiguration videoConfiguration,
			DeviceMonitors deviceMonitors) {
		super(context, videoConfiguration);
		this.deviceMonitors = deviceMonitors;
		trackingListeners = new ArrayList<AdPlayer.TrackingListener>();
		impressionListeners = new ArrayList<AdPlayer.ImpressionListener>();
		invalidAdListeners = new ArrayList<InvalidAdListener>();
		adClickListeners = new ArrayList<AdPlayer.AdClickListener>();
		// Field initializers run as soon as super(...) returns, so videoPlayerListener is already
		// built when it is registered here.
		setVideoPlayerListener(videoPlayerListener);

		getOverlayLayout().setOnClickListener(adClickedListener);

	}

	@Override
	protected String getFSMName() {
		return "[aPly]";
	}

	/**
	 * None of the add methods check for duplicates, so a listener added twice is notified twice
	 * per event.
	 */
	public void addTrackingListener(AdPlayer.TrackingListener trackingListener) {
		trackingListeners.add(trackingListener);
	}

	public void addImpressionListener(AdPlayer.ImpressionListener impressionListener) {
		this.impressionListeners.add(impressionListener);
	}

	public void addAdClickListener(AdPlayer.AdClickListener adClickListener) {
		this.adClickListeners.add(adClickListener);
	}

	public void addInvalidAdListener(InvalidAdListener invalidAdListener) {
		this.invalidAdListeners.add(invalidAdListener);
	}

	/**
	 * Keeps exactly one skip button per ad: the old one is detached from its parent and from
	 * overlays before a fresh one is created.
	 */
	private void displayNewSkipButton() {

		if (skipButton != null) {
			ViewGroup oldParent = ((ViewGroup) skipButton.getParent());
			if (oldParent != null) {
				oldParent.removeView(skipButton);
			}
			overlays.remove(skipButton);
		}

		this.skipButton = new SkipButtonView(getContext(), videoConfiguration);

		// The button goes on this view, not on the overlay layout, but it is still added to
		// overlays so it gets tick updates and dismissals.
		addView(skipButton);

		skipButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				skip();
			}
		});
		overlays.add(skipButton);
	}

	/**
	 * Enabling creates the countdown once and reuses it, clearing its text each time; disabling
	 * removes it and nulls it, so a later enable builds a new view.
	 */
	private void setCountDownViewEnabled(boolean enabled) {
		if (enabled) {
			// add countdown
			if (remainingTimeView == null) {
				remainingTimeView = new LinearCountdownView(getContext());
				getOverlayLayout().addView(remainingTimeView);
				overlays.add(remainingTimeView);

			}
			remainingTimeView.setVisibility(View.VISIBLE);
			remainingTimeView.setText("");
			// display above iconclick
			remainingTimeView.bringToFront();
		}

		if ((!enabled) && remainingTimeView != null) {
			// remove countdown
			overlays.remove(remainingTimeView);
			getOverlayLayout().removeView(remainingTimeView);
			remainingTimeView = null;
		}

	}

	/**
	 * Overlays are dismissed and the video hidden before the listener hears of the skip. The skip
	 * event carries the position from the last tick, and is sent first, as the listener may set
	 * the pod's next ad on this player.
	 */
	public void skip() {

		for (LinearOverlay overlay : overlays) {

			overlay.dismiss();
		}
		videoView.setVisibility(View.GONE);
		notifyTrackingEvent(null, ad, linear, currentMediaFile,
				TrackingEventType.skip, lastKnownProgress);
		adPlayerListener.onAdSkipped();
	}

	/**
	 * Checks linearity, duration and size against what the ad expects; each mismatch notifies
	 * invalidAdListeners, and this method does not stop playback itself.
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		super.onPrepared(mp);
		Creative creative = ad.getInLine().getCreatives().get(0);
		if (!(creative instanceof Linear)) {
			notifyInvalidCurrentAd(VastErrorType.DIFFERENT_LINEARITY_ERROR);
		}

		Linear linear = (Linear) creative;
		long expectedDuration = linear.getDuration();
		long actualDuration = mp.getDuration();
		// A player duration of 0 is treated as unknown and not compared. Otherwise the two must be
		// less than a second apart, so a 30000 ms creative that plays for 30020 ms matches.
		if (actualDuration != 0 && Math.abs(expectedDuration - actualDuration) >= 1000) {
			notifyInvalidCurrentAd(VastErrorType.DIFFERENT_DURATION_ERROR);
		}

		MediaFile usedMediaFile = currentMediaFile;
		int expectedWidth = usedMediaFile.getWidth();
		int expectedHeight = usedMediaFile.getHeight();
		int actualWidth = mp.getVideoWidth();
		int actualHeight = mp.getVideoHeight();

		// Expected size comes from the media file chosen in setAd, not from the creative. A player
		// size of 0 is not known yet (as for a stream) and is not compared.
		if (actualWidth != 0 && actualHeight != 0 && (expectedWidth != actualWidth || expectedHeight != actualHeight)) {
			notifyInvalidCurrentAd(VastErrorType.DIFFERENT_SIZE_ERROR);
		}

	}

	/**
	 * Hides only the video surface once playback completes; the overlays are not touched here.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		super.onCompletion(mp);
		videoView.setVisibility(View.GONE);
	}

	@Override
	protected String getLogTag() {
		return LinearVideoAdPlayer.class.getSimpleName();
	}

	/**
	 * Replaces any previous listener; only one is held.
	 */
	public void setAdPlayerListener(ILinearAdPlayer.AdLinearPlayerListener adPlayerListener) {
		this.adPlayerListener = adPlayerListener;
	}

	/**
	 * Bridges the base player's callbacks into tracking events and calls on adPlayerListener.
	 */
	private VideoPlayerListener videoPlayerListener = new VideoPlayerListener() {
		@Override
		public void onError(Exception e) {
			// With no listener set, an error neither dismisses the overlays nor is forwarded.
			if (adPlayerListener != null) {

				// remove overlays
				for (LinearOverlay overlay : overlays) {
					overlay.dismiss();
				}
				adPlayerListener.onError(e);
			}
		}

		@Override
		public void onVideoFinished(boolean stoppedByUser) {

			// stoppedByUser chooses stop over complete; both carry the last tick position.
			notifyTrackingEvent(
					null,
					ad,
					linear,
					currentMediaFile,
					stoppedByUser ? TrackingEventType.stop
							: TrackingEventType.complete, lastKnownProgress);

			// remove overlays
			for (LinearOverlay overlay : overlays) {
				overlay.dismiss();
			}

			adPlayerListener.onAdCompleted();
		}

		@Override
		public void onPlaybackChanged(boolean isPlaying) {
			// nothing to do here
		}

		@Override
		public void onOverlayClicked(Ad ad) {
			// nothing to do here
		}

		@Override
		public void onOverlayFailed(Ad ad) {
			// nothing to do here
		}
	};

	/**
	 * Order matters: linear must be read before the skip button, the progress offsets and the icon
	 * use it, and the media file is chosen last, just before loading. The counters reset so that a
	 * reused player reports the new ad from scratch.
	 */
	public void setAd(Ad ad, int currentIndex, int totalNumberOfAds) {

		LOGGER.v("New ad was set.");
		this.ad = ad;
		this.currentIndex = currentIndex;
		this.totalNumberOfAds = totalNumberOfAds;
		lastKnownProgress = null;

		isImpressionTriggered = false;
		lastReportedQuartile = 0;

		// The first creative is cast to Linear; onPrepared checks its type again later.
		linear = (Linear) ad.getInLine().getCreatives().get(0);

		displayNewSkipButton();

		// The skip button is new at this point, so it gets this ad's data right after creation.
		skipButton.setAd(ad);

		// Rebuilds the offset sets from the new linear, so offsets fired for the previous ad do
		// not carry over.
		setTrackingEventProgresses();

		// remove old icon, if any
		if (iconPlayer != null) {
			// The old icon is dismissed and dropped from overlays so it stops getting tick
			// updates.
			iconPlayer.dismiss();
			overlays.remove(iconPlayer);
		}

		// new icon
		iconPlayer = new IconPlayer(getContext(), linear, deviceMonitors);
		// Icon clicks forward the landing page URL to the player listener.
		iconPlayer.setOnIconClickedListener(new OnIconClickedListener() {
			@Override
			public void onIconClicked(String landinPageURL) {
				adPlayerListener.onLandingPage(landinPageURL);
			}
		});

		// The countdown is switched on or off from the configuration for each new ad.
		setCountDownViewEnabled(videoConfiguration
				.isLinearAdCountDownEnabled());

		iconPlayer.addToParent(this);
		overlays.add(iconPlayer);

		// start video player
		DisplayMetrics displayMetrics = getDeviceMetrics();
		AdMediaSelector mediaSelector = new AdMediaSelector(false);

		// getActiveNetworkInfo returns null when no network is active; the selector then gets -1
		// as the network type.
		NetworkInfo networkInfo = getNetworkInfo();

		// The selector chooses among the ad's media files using the network type and the screen
		// size in pixels; onPrepared later checks the video's size against this choice.
		currentMediaFile = mediaSelector.selectMediaFileForAd(ad,
				networkInfo != null ? networkInfo.getType() : -1,

				displayMetrics.widthPixels, displayMetrics.heightPixels);
		LOGGER.d("Starting preroll: length=" + linear.getDuration() + ", mime="
				+ currentMediaFile.getMimeType());
		super.setVideoURI(currentMediaFile.getUri());
	}

	/**
	 * Unlike skip, which hides only the video surface, this hides the whole player view after the
	 * base stop.
	 */
	public void stop() {
		super.stop();

		for (LinearOverlay overlay : overlays) {
			overlay.dismiss();
		}
		setVisibility(View.GONE);
	}

	@Override
	public String getSelectedMediaFileUri() {
		// Returns an empty string until setAd has selected a media file.
		return currentMediaFile != null ? currentMediaFile.getUri() : "";
	}

	/**
	 * Sorts the linear's progress tracking events into the percentage or time set. Percentage
	 * offsets are cast to int. Because these are sets, two events with the same offset leave one
	 * entry, so one progress notification is sent for that offset.
	 */
	private void setTrackingEventProgresses() {
		trackingEventPercentageProgresses.clear();
		trackingEventTimeProgresses.clear();
		List<TrackingEvent> trackingEvents = linear.getTrackingEvents();
		if (trackingEvents != null) {
			for (TrackingEvent te : trackingEvents) {
				if (TrackingEventType.progress.equals(te.getEventType())) {
					if (te.isOffsetPercentage()) {
						trackingEventPercentageProgresses.add((int) te
								.getOffset());
					} else {
						trackingEventTimeProgresses.add(te.getOffset());
					}
				}
			}
		}
	}

	private DisplayMetrics getDeviceMetrics() {
		WindowManager windowManager = (WindowManager) getContext()
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(displayMetrics);
		return displayMetrics;
	}

	/**
	 * Returns null when no network is active; setAd maps that to -1.
	 */
	private NetworkInfo getNetworkInfo() {
		ConnectivityManager manager = ((ConnectivityManager) getContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE));
		return manager.getActiveNetworkInfo();
	}

	/**
	 * lastKnownProgress is set first, so every event fired in this tick carries the current
	 * position. The time offsets are checked before the percentage offsets, and the overlays are
	 * updated before start and impression fire.
	 */
	@Override
	public void tick() {
		super.tick();
		lastKnownProgress = getCurrentPosition();

		adPlayerListener.onAdProgressChanged(getCurrentPosition(),
				getDuration());

		reportProgressTrackingEvent(getCurrentPosition(), false);
		reportProgressTrackingEvent(getProgressAsPercentage(), true);

		Bundle dataBundle = new Bundle();
		dataBundle.putLong("LINEAR_DURATION", getDuration());
		dataBundle.putLong("LINEAR_PROGRESS", getCurrentPosition());
		dataBundle.putInt("CURRENT_AD_INDEX", currentIndex);
		dataBundle.putInt("TOTAL_NUMBER_OF_ADS", totalNumberOfAds);

		for (LinearOverlay overlay : overlays) {
			overlay.update(dataBundle);
		}

		// A tick at position 0 does not count; the first tick past 0 sends start, creativeView and
		// impression.
		if (!isImpressionTriggered && getCurrentPosition() > 0) {
			isImpressionTriggered = true;
			notifyTrackingEvent(null, ad, linear, currentMediaFile,
					TrackingEventType.start, lastKnownProgress);
			notifyTrackingEvent(null, ad, linear, currentMediaFile,
					TrackingEventType.creativeView, lastKnownProgress);
			notifyImpressionEvent();
		}

		// The else-if chain reports at most one quartile per tick. If progress jumps from 10% to
		// 80% between ticks, thirdQuartile fires and sets the level to 3, so firstQuartile and
		// midpoint are not sent for this ad.
		if (getProgressAsPercentage() >= 75 && lastReportedQuartile < 3) {
			lastReportedQuartile = 3;
			// third quartile
			notifyTrackingEvent(null, ad, linear, currentMediaFile,
					TrackingEventType.thirdQuartile,
					lastKnownProgress);
		} else if (getProgressAsPercentage() >= 50 && lastReportedQuartile < 2) {
			lastReportedQuartile = 2;
			// reached midpoint
			notifyTrackingEvent(null, ad, linear, currentMediaFile,
					TrackingEventType.midpoint, lastKnownProgress);
		} else if (getProgressAsPercentage() >= 25 && lastReportedQuartile < 1) {
			lastReportedQuartile = 1;
			// first quartile
			notifyTrackingEvent(null, ad, linear, currentMediaFile,
					TrackingEventType.firstQuartile,
					lastKnownProgress);
		}
	}

	/**
	 * Walks the sorted set upward and fires, then removes, each offset at or below the progress,
	 * stopping at the first one above it. For example, time offsets {5000, 10000, 20000} at
	 * progress 12000 fire 5000 and 10000, leaving {20000}.
	 */
	private void reportProgressTrackingEvent(long progress,
			boolean isPercentage) {

		if (isPercentage) {
			Iterator<Integer> iterator = trackingEventPercentageProgresses
					.iterator();
			while (iterator.hasNext()) {
				Integer trackingEventProgress = iterator.next();

				// The break is valid only because the TreeSet iterates in ascending order.
				if (trackingEventProgress > progress) {
					break;
				}

				// Each offset is removed before it is reported, so it fires at most once until
				// setAd rebuilds the sets.
				iterator.remove();

				HashMap<TrackingEventReporter.TrackingEventParams, Object> params = new HashMap<TrackingEventReporter.TrackingEventParams, Object>();
				params.put(TrackingEventReporter.TrackingEventParams.PROGRESS_VALUE,
						(long) trackingEventProgress.intValue());
				params.put(TrackingEventReporter.TrackingEventParams.PROGRESS_VALUE_IS_PERCENTAGE, isPercentage);
				notifyTrackingEvent(params, ad, linear, currentMediaFile,
						TrackingEventType.progress, lastKnownProgress);

			}
		} else {

			Iterator<Long> iterator = trackingEventTimeProgresses.iterator();
			while (iterator.hasNext()) {
				Long trackingEventProgress = iterator.next();

				if (trackingEventProgress > progress) {
					break;
				}

				iterator.remove();

				HashMap<TrackingEventReporter.TrackingEventParams, Object> params = new HashMap<TrackingEventReporter.TrackingEventParams, Object>();
				params.put(TrackingEventReporter.TrackingEventParams.PROGRESS_VALUE, trackingEventProgress.longValue());
				params.put(TrackingEventReporter.TrackingEventParams.PROGRESS_VALUE_IS_PERCENTAGE, isPercentage);
				notifyTrackingEvent(params, ad, linear, currentMediaFile,
						TrackingEventType.progress, lastKnownProgress);
			}
		}
	}

	/**
	 * Maps the MediaPlayer error codes to VAST error types; MEDIA_ERROR_UNKNOWN with an extra of
	 * MEDIA_ERROR_IO becomes a fetch error and is otherwise treated as unsupported. The listeners
	 * get the last tick position and the media file, and the base class decides the return value.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {

		VastErrorType vastErrorType;
		switch (what) {
		case MediaPlayer.MEDIA_ERROR_IO:
			vastErrorType = VastErrorType.MEDIA_FILE_NOT_FOUND_ERROR;
			break;

		case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
			vastErrorType = VastErrorType.LINEAR_TIMEOUT_ERROR;
			break;

		case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
			vastErrorType = VastErrorType.MEDIA_FILE_NOT_SUPPORTED_ERROR;
			break;

		case MediaPlayer.MEDIA_ERROR_UNKNOWN:
			if (MediaPlayer.MEDIA_ERROR_IO == extra)
				vastErrorType = VastErrorType.LINEAR_FETCH_ERROR;
			else
				vastErrorType = VastErrorType.MEDIA_FILE_NOT_SUPPORTED_ERROR;
			break;

		default:
			vastErrorType = VastErrorType.GENERAL_LINEAR_ERROR;
			break;
		}

		// report the error to the invalid ad listeners
		for (InvalidAdListener invalidAdListener : invalidAdListeners) {
			invalidAdListener.onInvalidAd(ad.getInLine(), vastErrorType,
					lastKnownProgress, currentMediaFile);
		}
		return super.onError(mp, what, extra);
	}

	@Override
	protected void onPause() {
		// The pause event is sent before the base pause runs; onResume sends resume before the
		// base resume in the same way.
		notifyTrackingEvent(null, ad, linear, currentMediaFile,
				TrackingEventType.pause, lastKnownProgress);
		super.onPause();
	}

	@Override
	protected void onResume() {
		notifyTrackingEvent(null, ad, linear, currentMediaFile,
				TrackingEventType.resume, lastKnownProgress);
		super.onResume();
	}

	/**
	 * Uses the two-argument onInvalidAd, so these mismatch reports carry no position or media
	 * file, unlike onError.
	 */
	private void notifyInvalidCurrentAd(VastErrorType errorType) {
		for (InvalidAdListener listener : this.invalidAdListeners) {
			listener.onInvalidAd(this.ad.getInLine(), errorType);
		}
	}

	private void notifyImpressionEvent() {
		for (AdPlayer.ImpressionListener impressionListener : this.impressionListeners) {
			// The impression carries the position read at the moment of notifying, not
			// lastKnownProgress.
			impressionListener.onImpressionEvent(ad, getCurrentPosition(),
					currentMediaFile);
		}
	}

	/**
	 * params is null for every event type except progress, which passes the offset and whether it
	 * is a percentage.
	 */
	private void notifyTrackingEvent(
			HashMap<TrackingEventReporter.TrackingEventParams, Object> params, Ad ad, Linear linear,
			MediaFile mediaFile, TrackingEventType type, Integer progress) {
		for (AdPlayer.TrackingListener trackingListener : trackingListeners) {
			trackingListener.onTrackingEvent(ad, linear, mediaFile, progress,
					params, type);
		}
	}

	private void notifyClickEvent() {
		for (AdPlayer.AdClickListener listener : adClickListeners) {
			listener.onAdClicked(ad, lastKnownProgress, currentMediaFile);
		}
	}
}
