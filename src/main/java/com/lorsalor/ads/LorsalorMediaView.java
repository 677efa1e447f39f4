/*
 * Builds the view for one ad's content when constructed: an image, HTML in a LorsalorWebView, a
 * movie in a VideoView, or a network ad hosted by a LorsalorAdProxy. The content is centred over
 * the container image, in a box sized from the ad or, where the ad gives no size, from the screen.
 * The view starts invisible. display() later shows it, starts the movie or the proxy, and notifies
 * the LorsalorMediaCallback. Web view and proxy events come in through the two listener interfaces
 * and are forwarded to that callback. The first load or error of each is reported once, and load
 * and error reports stop after destroy().
 */
package com.lorsalor.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

/**
 * Shows one ad: its image, its HTML in a LorsalorWebView, its movie in a VideoView streamed by a
 * LorsalorSocketServer, or a network's ad through a LorsalorAdProxy; over its container image, with
 * a close icon on demand. It reports to its LorsalorMediaCallback, which is the LorsalorAdView for
 * fixed ads and LorsalorAdActivity for full-screen ones.
 */
public class LorsalorMediaView extends RelativeLayout implements LorsalorWebViewCallback, LorsalorAdProxyListener {

	private static final String TAG = "LorsalorMediaView";

	// Kinds of content
	public static final int IMAGE = 0;
	public static final int HTML = 1;
	public static final int MOVIE = 2;
	public static final int EXTERNAL = 3;

	/**
	 * One of IMAGE, HTML, MOVIE or EXTERNAL, chosen once in the constructor.
	 */
	public int type;
	/** Set by display(); a displayed view is replaced, never shown again. */
	public boolean displayed = false;
	LorsalorWebView webview;

	LorsalorAd ad;
	Context context;
	LorsalorMediaCallback callback;

	/**
	 * Runs the delayed display step and the deferred proxy error on the main thread; destroy()
	 * drops whatever is still pending here.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final float density;
	/**
	 * Screen size in pixels. It sizes the box only in a dimension where the ad gives no positive
	 * width or height.
	 */
	private int screenWidth;
	private int screenHeight;
	private int offsetX;
	private int offsetY;

	private ImageView image;
	private View close;
	/**
	 * True while the alternate image is showing; toggleAlt flips it.
	 */
	private boolean alt = false;
	/**
	 * Set by the first onLoaded. After that, later page loads are not reported and web view errors
	 * are ignored.
	 */
	private boolean htmlLoaded = false;
	/**
	 * Set by destroy(). The delayed display step and the load and error reports check it before
	 * doing anything.
	 */
	private boolean destroyed = false;

	// Movie and external ads
	VideoView video;
	LorsalorSocketServer server;
	LorsalorAdProxy proxy;
	/**
	 * Set by the first received network ad. After that, later receipts and failures are not
	 * reported.
	 */
	private boolean proxyLoaded = false;

	public LorsalorMediaView(Context context, LorsalorAd ad, int screenWidth, int screenHeight, int offsetX, int offsetY) {
		super(context);
		this.context = context;
		this.ad = ad;
		this.density = Utils.density(context);
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		this.offsetX = offsetX;
		this.offsetY = offsetY;

		// An external ad becomes EXTERNAL whatever its object_type, so an external ad with
		// object_type "movie" is not played as a movie. Any object_type other than "movie" or
		// "image", including null, counts as HTML.
		String objectType = ad.get("object_type");
		if (ad.external) {
			type = EXTERNAL;
		} else if ("movie".equals(objectType)) {
			type = MOVIE;
		} else if ("image".equals(objectType)) {
			type = IMAGE;
		} else {
			type = HTML;
		}

		// For example, an ad with width 300 and height 250 and no container gets a 300x250 box. An
		// ad whose width is 0 takes the screen width instead.
		setLayoutParams(new RelativeLayout.LayoutParams(boxWidth(), boxHeight()));
		setVisibility(INVISIBLE);

		Bitmap container = ad.bitmap.get("container");
		if (container != null) {
			setBackgroundDrawable(new BitmapDrawable(context.getResources(), container));
		}

		// Image and movie ads that carry HTML data also get a web view. It is added before the
		// image or video, so those are drawn above it.
		if (ad.html.data != null && type != EXTERNAL) {
			webview = new LorsalorWebView(context, this, ad);
			webview.setCallback(this);
			webview.setLorsalorBridge(true);
			webview.setBackgroundColor(Color.TRANSPARENT);
			addView(webview, contentParams());
			// object_url is the base URL, so relative links and assets in the HTML resolve against
			// it.
			webview.loadDataWithBaseURL(ad.get("object_url"), ad.html.data, ad.html.mime, ad.html.encoding, null);
		}

		if (type == IMAGE) {
			image = new ImageView(context);
			// Stretches the image to fill the content area, whatever its aspect ratio.
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			image.setImageBitmap(ad.bitmap.get("object"));
			image.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					open(LorsalorMediaView.this.ad.get("destination_url"));
				}
			});
			addView(image, contentParams());
		} else if (type == MOVIE) {
			video = new VideoView(context);
			video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					onMovieEnd();
				}
			});
			video.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					mediaError(1);
					// Returning true marks the error as handled, so MediaPlayer does not also call
					// the completion listener.
					return true;
				}
			});
			addView(video, contentParams());
		} else if (type == EXTERNAL) {
			// An empty frame that the proxy fills with the network's own view.
			FrameLayout networkView = new FrameLayout(context);
			addView(networkView, contentParams());
			try {
				// A context that is not an Activity fails this cast. That failure is caught below
				// and reported like any other proxy failure.
				proxy = new LorsalorAdProxy(ad, (Activity) context, networkView, this);
			} catch (Exception e) {
				Log.e(TAG, "No proxy for " + LorsalorAdProxy.getNetwork(ad), e);
				// The callback is set after construction
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Goes through onFailedToReceiveAd, so onProxyAdError is reported only if
						// nothing has loaded yet and the view is not destroyed.
						onInternalError();
					}
				});
			}
		}
	}

	public void setCallback(LorsalorMediaCallback callback) {
		this.callback = callback;
	}

	private int boxWidth() {
		return ad.width > 0 ? ad.width : screenWidth;
	}

	private int boxHeight() {
		return ad.height > 0 ? ad.height : screenHeight;
	}

	/**
	 * The ad itself, centred in its box.
	 */
	private RelativeLayout.LayoutParams contentParams() {
		// Falls back to the box in each dimension separately. For example, adWidth 300, adHeight 0
		// and a 320x480 box give 300x480.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ad.adWidth > 0 ? ad.adWidth : boxWidth(), ad.adHeight > 0 ? ad.adHeight : boxHeight());
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		return lp;
	}

	/**
	 * Shows the ad after delay ms and tells the callback it is visible.
	 */
	public void display(int delay) {
		// Set at once, before the delay runs, so resume() already treats the view as displayed.
		displayed = true;
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// A guard for a run that was already under way when destroy() cleared the handler.
				if (destroyed) {
					return;
				}
				setVisibility(VISIBLE);
				// A movie starts playing only here, not at construction. An external ad is shown
				// through its proxy.
				if (type == MOVIE) {
					playMovie();
				} else if (proxy != null) {
					proxy.display();
				}
				if (callback != null) {
					callback.onVisible(LorsalorMediaView.this);
				}
			}
		}, delay);
	}

	/**
	 * Streams the movie, which may still be downloading, from a local socket server into the
	 * VideoView.
	 */
	private void playMovie() {
		if (ad.movie == null) {
			mediaError(0);
			return;
		}
		// The server streams ad.movie for up to movieSize bytes. A port of 0 is treated as a
		// server that could not start.
		server = new LorsalorSocketServer(ad.movie.getAbsolutePath(), ad.movieSize);
		if (server.getPort() == 0) {
			mediaError(0);
			return;
		}
		server.start();
		video.setVideoURI(Uri.parse("http://" + server.getAddress() + ":" + server.getPort() + "/" + ad.movie.getName()));
		video.start();
	}

	private void stopMovie() {
		if (video != null) {
			video.stopPlayback();
		}
		// Nulling the server lets stopMovie run more than once, from an error, the end of the
		// movie or destroy(), without stopping the server twice.
		if (server != null) {
			server.stop();
			server = null;
		}
	}

	/**
	 * 0: the media server failed, 1: the player did.
	 */
	private void mediaError(int error) {
		stopMovie();
		// The movie is stopped even when there is no callback, or the view is destroyed and
		// nothing is reported.
		if (callback != null && !destroyed) {
			callback.onMediaError(this, error);
		}
	}

	/**
	 * The callback decides whether the ad closes; a fixed one then hides.
	 */
	private void onMovieEnd() {
		stopMovie();
		if (callback != null && !destroyed) {
			// A null answer counts as "do not close". Only a fixed ad hides itself here; other ads
			// leave closing to the callback.
			Boolean close = callback.onEnd(this);
			if (close != null && close && ad.fixed) {
				setVisibility(GONE);
			}
		}
	}

	/**
	 * Opens url in the in-app web view of LorsalorAdActivity, then reports the click.
	 */
	void open(String url) {
		if (url == null || url.equals("")) {
			Log.e(TAG, "No destination to open");
			return;
		}
		Intent i = new Intent(context, LorsalorAdActivity.class);
		i.putExtra("redirect", url);
		i.putExtra("openUrlDetector", ad.get("open_url_detector"));
		// Starting an activity from a context that is not an Activity requires
		// FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof Activity)) {
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(i);
		// The click is reported only after the activity has been started. A missing URL returns
		// earlier, with no click reported.
		if (callback != null) {
			callback.onAdClicked(this);
		}
	}

	public void displayClose() {
		displayClose(true);
	}

	/**
	 * Shows the close icon in the top right corner, or hides it.
	 */
	public void displayClose(boolean show) {
		if (!show) {
			if (close != null) {
				close.setVisibility(GONE);
			}
			return;
		}
		// The icon view is created on first use and reused after that. Hiding it only sets it to
		// GONE.
		if (close == null) {
			close = new View(context);
			byte[] data = LorsalorIcon.close();
			close.setBackgroundDrawable(new BitmapDrawable(context.getResources(), BitmapFactory.decodeByteArray(data, 0, data.length)));
			close.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (callback != null) {
						callback.onAdClose(LorsalorMediaView.this, true);
					}
				}
			});
			// A 30dp square, converted to pixels with the screen density, pinned to the top right
			// corner.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(Utils.dp2px(30, density), Utils.dp2px(30, density));
			lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			addView(close, lp);
		}
		close.setVisibility(VISIBLE);
		// Keeps the icon above the web view, image or video that were added before it.
		close.bringToFront();
	}

	/**
	 * Swaps the image for its alternate (hologram ads), and back.
	 */
	public void toggleAlt() {
		Bitmap altBitmap = ad.bitmap.get("object_alt");
		// Does nothing for ads without an image view or an "object_alt" bitmap.
		if (image == null || altBitmap == null) {
			return;
		}
		alt = !alt;
		image.setImageBitmap(alt ? altBitmap : ad.bitmap.get("object"));
	}

	public void configurationChanged(int screenWidth, int screenHeight, int offsetX, int offsetY) {
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		// The box is resized only when it follows the screen in some dimension. For example, ad
		// width 300 and height 0 keep 300 and take the new screen height.
		if (getLayoutParams() != null && (ad.width <= 0 || ad.height <= 0)) {
			getLayoutParams().width = boxWidth();
			getLayoutParams().height = boxHeight();
			requestLayout();
		}
	}

	public void pause() {
		if (webview != null) {
			webview.onPause();
		}
		if (video != null) {
			video.pause();
		}
		if (proxy != null) {
			proxy.pause();
		}
	}

	public void resume() {
		if (webview != null) {
			webview.onResume();
		}
		// The video restarts only once display() has been called, not while the view is still
		// waiting to be shown.
		if (video != null && displayed) {
			video.start();
		}
		if (proxy != null) {
			proxy.resume();
		}
	}

	public void destroy() {
		destroyed = true;
		// A null token removes every pending runnable and message, including a delayed display
		// step.
		handler.removeCallbacksAndMessages(null);
		if (webview != null) {
			webview.removeLoader();
			removeView(webview);
			webview.destroy();
		}
		stopMovie();
		if (proxy != null) {
			proxy.destroy();
		}
	}

	/* LorsalorWebViewCallback */

	@Override
	public void hasLorsalorProtocol(Boolean hasProtocol) {
		Log.v(TAG, "Lorsalor protocol : " + hasProtocol);
	}

	@Override
	public void onOpen(String url) {
		open(url);
	}

	@Override
	public void onClose(boolean byUser) {
		if (callback != null) {
			callback.onAdClose(this, byUser);
		}
	}

	@Override
	public void onLoaded() {
		// Later pages of the same web view are not a new ad
		if (!htmlLoaded && !destroyed) {
			htmlLoaded = true;
			if (callback != null) {
				callback.onHtmlAdLoaded(this);
			}
		}
	}

	@Override
	public void onError() {
		// Errors are reported only before the first load; after that they are ignored.
		if (!htmlLoaded && !destroyed && callback != null) {
			callback.onHtmlAdError(this);
		}
	}

	@Override
	public void onData(String data) {
		Log.v(TAG, "Data from the ad : " + data);
	}

	@Override
	public void onUrlChange(String url) {
	}

	@Override
	public boolean shouldOverrideUrlLoading(LorsalorWebView view, String url) {
		return false;
	}

	/* LorsalorAdProxyListener */

	@Override
	public void onReceiveAd() {
		// Networks that refresh their banner report each new one; only the first is news
		if (!proxyLoaded && !destroyed && callback != null) {
			proxyLoaded = true;
			callback.onProxyAdLoaded(this);
		}
	}

	@Override
	public void onPresentScreen() {
		// The network opening its full screen is reported to the callback as a click.
		if (callback != null) {
			callback.onAdClicked(this);
		}
	}

	@Override
	public void onDismissAdScreen() {
		if (callback != null) {
			callback.onProxyAdClosed(this);
		}
	}

	@Override
	public void onFailedToReceiveAd() {
		// A failure after a network ad has already been received is not reported.
		if (!proxyLoaded && !destroyed && callback != null) {
			callback.onProxyAdError(this);
		}
	}

	@Override
	public void onInternalError() {
		onFailedToReceiveAd();
	}
}
