/*
 * A WebView for showing ad content. init sets up the settings, exposes the mraidbridge object from
 * API 17 on, and installs clients that route navigation and track load progress. When a page
 * reaches 100%, those clients inject scripts that start MRAID or wire the page's _$welenProtocol
 * functions to the _$welenBridge Java object. Every load passes through the overridden loadUrl:
 * "lorsalor:" URLs are dispatched by reflection to a LorsalorBridge method, while other URLs load
 * normally, are reported to the callback when the page speaks neither protocol, and show a
 * window-level loading overlay. Call setCallback before setLorsalorBridge, because the bridges
 * keep the callback they are given at construction.
 */
package com.lorsalor.ads;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.StringTokenizer;

@SuppressLint("NewApi")
public class LorsalorWebView extends WebView {
    private static final String TAG = "LorsalorWebView";
    /**
     * loadUrl casts this to Activity for every non-javascript load, so it must be an Activity;
     * when it is a LorsalorAdActivity, touches and bridge calls also notify it.
     */
    Context context;
    boolean hasHTMLClose = false;
    /**
     * Starts true and is cleared only by noLorsalorProtocol. While either protocol flag is true,
     * loadUrl does not report URL changes and fixed ads do not hand links to onOpen.
     */
    boolean hasLorsalorProtocol = true;
    boolean hasMraidProtocol = false;
    RelativeLayout layout;
    private float density;
    /**
     * Stays null until displayLoader first builds the overlay, so progress updates before then are
     * skipped.
     */
    LorsalorProgress mProgress;
    LorsalorLocales locales;
    /**
     * Controls whether loadUrl shows the overlay. It is switched on after the bridge script is
     * injected, so later navigations show the loader.
     */
    Boolean displayLoader;
    LorsalorWebViewCallback callback;
    LorsalorMraidImplementation mraid;
    LorsalorAd ad;
    LorsalorMediaView mView;
    /**
     * Set on Android 2.3 releases. It makes the bridge script test for JavaScriptCore and leave
     * the protocol functions untouched there.
     */
    boolean javascriptInterfaceBroken = false;
    boolean lorsalorBridge = false;
    /**
     * Inverted sense: while true, the fixed-ad touch listener passes every event through; once
     * shouldOverrideUrlLoading sets it false, ACTION_MOVE events are consumed and the page cannot
     * be dragged.
     */
    boolean scrollDisable = false;
    /**
     * A regular expression; URLs that match are sent to the default browser instead of loading
     * here.
     */
    private String openUrlDetector = null;

    /**
     * Target of the reflective "lorsalor:" calls. It is null until setLorsalorBridge, so those
     * calls fail inside loadUrl's try and are only printed.
     */
    LorsalorBridge bridge;


    public LorsalorWebView(Context context) {
        super(context);
        init(context, true);
    }

    /**
     * ad and mView are assigned before init because init branches on ad; this path starts with the
     * loader off.
     */
    public LorsalorWebView(Context context, LorsalorMediaView mView, LorsalorAd ad) {
        super(context);
        this.ad = ad;
        this.mView = mView;
        this.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        init(context, false);
    }


    public LorsalorWebView(Context context, Boolean displayLoader) {
        super(context);
        init(context, displayLoader);
    }

    /**
     * Initialization of the WebView.
     *
     */
    @SuppressWarnings("deprecation")
    public void init(final Context context, Boolean displayLoader) {

        // ad must already be set here, since the zoom, scrolling and touch setup below depends on
        // it.
        this.context = context;
        density = Utils.density(context);
        this.displayLoader = displayLoader;
        locales = new LorsalorLocales();
        this.getSettings().setJavaScriptEnabled(true);
        this.getSettings().setDomStorageEnabled(true);
        // Together with clearCache on page finish for ads, this keeps ad content from being served
        // from cache.
        this.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        this.getSettings().setPluginState(WebSettings.PluginState.ON);
        mraid = new LorsalorMraidImplementation(this);
        // Below API 17 page script reaches every public method of an exposed object, getClass()
        // included, so the bridges are exposed from API 17 on only.
        if (Utils.getAPIVersion() >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            this.addJavascriptInterface(mraid, "mraidbridge");
        }

        if (ad == null) {
            this.getSettings().setBuiltInZoomControls(true);
        } else {
            this.getSettings().setBuiltInZoomControls(false);
            if (ad.fixed) {
                this.setVerticalScrollBarEnabled(false);
                scrollDisable = true;
                this.setHorizontalScrollBarEnabled(false);
                this.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (scrollDisable) {
                            return false;
                        }
                        if (event.getAction() == MotionEvent.ACTION_MOVE) {
                            return true;
                        }
                        return false;
                    }
                });
            } else {
                // For HTML ads shown in LorsalorAdActivity, any touch cancels auto close, and
                // returning false lets the WebView still handle the touch.
                if (context instanceof LorsalorAdActivity) {
                    if (ad.get("object_type").equals("html")) {
                        this.setOnTouchListener(new OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                ((LorsalorAdActivity) context).overrideAutoClose(false);
                                return false;
                            }
                        });
                    }
                }
            }
        }


        // A prefix match, so "2.3" and "2.3.3" both count.
        if (Build.VERSION.RELEASE.startsWith("2.3")) {
            javascriptInterfaceBroken = true;
        }


        // hardware layer on API 11 and later
        if (Utils.getAPIVersion() > 10) {
            LorsalorMediaViewLegacy.setLayerType(this, View.LAYER_TYPE_HARDWARE);
        }

        this.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource (WebView view, String url) {
                super.onLoadResource(view,url);
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // The callback decides first; returning true ends handling before any routing
                // below.
                if (callback != null) {
                    boolean ret = callback.shouldOverrideUrlLoading(LorsalorWebView.this, url);
                    if (ret) return  true;
                }

                if (ad != null && !url.startsWith("gmsg")){
                    // A fixed ad whose page uses neither protocol does not navigate: the tapped
                    // link goes to onOpen and nothing loads.
                    if (ad.fixed && !hasLorsalorProtocol && !hasMraidProtocol) {
                        if (callback != null) {
                            callback.onOpen(url);
                        }
                        return true;
                    } else {
                        // A real navigation in an HTML ad sets scrollDisable to false, so the
                        // fixed-ad listener starts blocking drags from here on.
                        if (ad.get("object_type").equals("html") && !url.startsWith("javascript:")) {
                            scrollDisable = false;
                            LorsalorWebView.this.setVerticalScrollBarEnabled(false);
                            LorsalorWebView.this.setHorizontalScrollBarEnabled(false);
                        }
                    }
                }
                if (mProgress != null) {
                    mProgress.setProgress(0);
                }

				// String.matches needs the whole URL to match: ".*\\.pdf" matches "doc.pdf", but
				// "\\.pdf" does not.
				if (openUrlDetector != null) {
					if ( url.matches( openUrlDetector ) ) {
						Utils.openDefaultBrowser(context, url);
					} else {
						LorsalorWebView.this.loadUrl(url);
					}
				} else {
					// Goes through the overridden loadUrl, so "lorsalor:" URLs are dispatched and
					// the loader is shown.
					LorsalorWebView.this.loadUrl(url);
				}
                // Always true, so the WebView never navigates by itself; every load is one of the
                // explicit calls above.
                return true;
            }
            @SuppressLint("NewApi")
            @Override
            public void onPageFinished(WebView v, String url) {
                if (callback != null) {
                    callback.onLoaded();
                }
                if (ad != null) {
                    LorsalorWebView.this.clearCache(true);
                }
            }
            @TargetApi(Build.VERSION_CODES.FROYO)
            @SuppressWarnings("deprecation")
            @SuppressLint("NewApi")
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Only this older overload is overridden; it logs and reports through onError.
                Log.i(TAG, "Error " + errorCode + " : " + description + " at url "+failingUrl);
                if (callback != null) {
                    callback.onError();
                }
            }
        });

        this.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                // The loader is hidden when we reach 100%
                if (progress == 100) {
                    hideLoader();
                    // Looks for a script tag whose src contains mraid.js and calls
                    // mraidbridge.executeNativeCall("forceinit"). It runs at once if the DOM is
                    // ready and otherwise on DOMContentLoaded. mraidbridge exists only on API 17
                    // and later.
                    LorsalorWebView.this.loadUrl("javascript:var fn = function() {\n" +
                            "    var els = document.getElementsByTagName('script');\n" +
                            "    for (var i = 0; i< els.length; i++) {\n" +
                            "        var src = els[i].getAttribute('src');\n" +
                            "        if (src && src.indexOf('mraid.js') !== -1) {\n" +
                            "            mraidbridge.executeNativeCall(\"forceinit\");\n" +
                            "            return;\n" +
                            "        }\n" +
                            "    }\n" +
                            "}\n" +
                            "if (document.readyState == 'interactive' || document.readyState == 'complete' || document.readyState == 'loaded') fn()\n" +
                            "else {\n" +
                            "    window.addEventListener('DOMContentLoaded', fn);\n" +
                            "}\n");
                    if (lorsalorBridge) {
                        if (javascriptInterfaceBroken) {
                            // Evaluating '^' must throw; an error message of 'Parse error' is
                            // taken as JavaScriptCore, and _$welenProtocolNoOverride then makes
                            // the next script skip the overrides.
                            LorsalorWebView.this.loadUrl("javascript:var isJSC = false; try { eval('^'); }  catch (e) { if (e.message == 'Parse error') isJSC = true  } if (isJSC) { _$welenProtocolNoOverride = true; }");
                        }
                        // If the page defines _$welenProtocol, its close, hideClose and open
                        // functions are routed to _$welenBridge. Otherwise body margins are
                        // zeroed, noLorsalorProtocol is reported, and window.open is replaced by
                        // location.replace so the URL passes through shouldOverrideUrlLoading.
                        LorsalorWebView.this.loadUrl("javascript:if (typeof _$welenProtocol !== 'undefined') {" +
                                "    if (typeof _$welenProtocolNoOverride === 'undefined'){" +
                                "        _$welenProtocol.close = function() { _$welenBridge.swClose() };" +
                                "        _$welenProtocol.hideClose = function() {  _$welenBridge.swHideClose() };" +
                                "        _$welenProtocol.open = function(url) {_$welenBridge.swOpen(url) };" +
                                "        _$welenProtocol.openInWebview = function(url) { _$welenBridge.swOpenInWebview(url) };" +
                                "        _$welenProtocol.openInAndroidMarket = function(url) { _$welenBridge.swOpenInAndroidMarket(url) };" +
                                "        _$welenProtocol.openInDefaultBrowser = function(url) { _$welenBridge.swOpenInDefaultBrowser(url) };" +
                                "    }" +
                                "} else {" +
                                "    if (document.body) { document.body.style.margin = 0; document.body.style.padding = 0; }" +
                                "    _$welenBridge.noLorsalorProtocol();" +
                                "    window.open = function(url) {" +
                                "        window.location.replace(url);" +
                                "    } " +
                                "}" +"");
                        // Loads after the first fully loaded page show the overlay.
                        setDisplayLoader(true);
                    }
                } else {
                    if (mProgress != null) {
                        mProgress.setProgress(progress);
                    }
                }
            }


        });
    }

	/**
	 * A null or empty detector is ignored and the previous one is kept, so a detector cannot be
	 * cleared once set.
	 */
	public void setOpenUrlDetector( final String detector ) {
		if ( detector != null && !detector.equals("") ) {
			openUrlDetector = detector;
		}
	}

    /**
     * For ads, two entries are not enough: with history [ad, page] the index is 1 and the result
     * is false, and a third entry makes it true. super.canGoBack is used only when there is no ad.
     */
    public boolean canGoBack () {
        Boolean canGoBack = super.canGoBack();
        if (ad == null) return canGoBack;
        WebBackForwardList list = this.copyBackForwardList();
        return list.getCurrentIndex() > 1;
    }
    @Override
    public void loadUrl(String url) {

        // Form "lorsalor:fn(args)": 9 is the length of "lorsalor:". For
        // "lorsalor:swOpenInWebview(page.html)", fn is "swOpenInWebview" and the single argument
        // is "page.html". Empty parentheses give zero arguments, as swClose needs. Decoding
        // happens before splitting, so an encoded comma still separates arguments.
        if (url.startsWith("lorsalor:")) {
            try {
                int tmp = url.indexOf("(");
                String fn  = url.substring(9,tmp);
                String argsStr = URLDecoder.decode( url.substring(tmp+1, url.length()-1), "UTF-8");
                StringTokenizer st = new StringTokenizer(argsStr, ",");
                String[] args = new String[st.countTokens()];
                int i = 0;
                while (st.hasMoreTokens()) {
                    args[i++] = st.nextToken();
                }
                Class<?>[] argsType = new Class<?>[args.length];
                for (i = 0; i < args.length; i++) {
                    argsType[i] = String.class;
                }
                // The method is found by name with all-String parameters, so the argument count
                // selects it; an unknown name or a wrong count throws and is printed by the catch.
                Method m = LorsalorBridge.class.getMethod(fn, argsType);
                m.invoke(bridge, (Object[]) args);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Returning here keeps the "lorsalor:" URL away from super.loadUrl.
            return;
        } else {
            super.loadUrl(url);
            // Script loads are not navigations, so they neither report a URL change nor show the
            // loader.
            if (!url.startsWith("javascript:")) {
                if ((!hasMraidProtocol) && (!hasLorsalorProtocol) && callback != null) {
                    callback.onUrlChange(url);
                }
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LorsalorWebView.this.displayLoader();
                    }
                });
            }
            if (mProgress != null) {
                mProgress.setProgress(0);
            }
        }

    }
    public void setCallback (LorsalorWebViewCallback callback) {
        this.callback = callback;
    }
    /**
     * Two separate LorsalorBridge objects are made: one exposed to script from API 17 on, and one
     * used by reflective dispatch. Both keep the callback current at this moment.
     */
    public void setLorsalorBridge (Boolean bridge) {
        this.lorsalorBridge = bridge;
        if (Utils.getAPIVersion() >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            this.addJavascriptInterface(new LorsalorBridge(this.callback), "_$welenBridge");
        }
        this.bridge = new LorsalorBridge(this.callback);
        // Gives pages a way to reach the bridge by URL: replacing the location with a "lorsalor:"
        // message goes through shouldOverrideUrlLoading and on into loadUrl's dispatch.
        this.loadUrl("javascript:window.AndroidSendMessage = function(msg) { window.location.replace(msg);}");
    }
    /**
     * Bridge between javascript and java.
     *
     */
    public class LorsalorBridge {
        /**
         * The methods below call this without a null check, so a bridge created before setCallback
         * throws on its first call.
         */
        LorsalorWebViewCallback callback;

        public LorsalorBridge (LorsalorWebViewCallback callback) {
            this.callback = callback;
        }

        @JavascriptInterface
        public void noLorsalorProtocol () {
            hasLorsalorProtocol = false;
            if (!hasMraidProtocol) {
                // Reported only when MRAID is not present, so an MRAID page is not marked as
                // protocol-less.
                callback.hasLorsalorProtocol(false);
            }
        }
        @JavascriptInterface
        public void swSendDataToApp(String data) {

            callback.onData(data);
        }

        @JavascriptInterface
        public void swHandshake () {
            // Replies through _$welenProtocol.callback with an empty JSON object, the ad's
            // destination_url, the id from Utils.getUDID, the device name, the platform, the OS
            // release and an SDK label. It needs ad to be non-null.
            LorsalorWebView.this.loadUrl("javascript:_$welenProtocol.callback(\"{}\", \"" + ad.get("destination_url") + "\", \""
                    + Utils.getUDID(context) + "\", \"" + Build.DEVICE + "\", 'android', \"" + Build.VERSION.RELEASE + "\", \"android-2.1.7\")");
        }

        @JavascriptInterface
        public void swClose() {
            callback.onClose(true /* byUser */);
        }

        @JavascriptInterface
        public void swOpen(String url) {
            // Each open path first cancels auto close, so the ad activity stays open while the
            // user leaves it.
            if (context instanceof LorsalorAdActivity) {
                ((LorsalorAdActivity) context).overrideAutoClose(false);
            }
            callback.onOpen(url);
        }

        @JavascriptInterface
        public void swOpenInDefaultBrowser(String url) {
            if (context instanceof LorsalorAdActivity) {
                ((LorsalorAdActivity) context).overrideAutoClose(false);
            }
            Utils.openDefaultBrowser(context, url);
        }

        @JavascriptInterface
        public void swOpenInWebview(String url) {
            if (context instanceof LorsalorAdActivity) {
                ((LorsalorAdActivity) context).overrideAutoClose(false);
            }
            // Loads through the overridden loadUrl, so "lorsalor:" dispatch and the loader both
            // apply.
            LorsalorWebView.this.loadUrl(url);
        }
        @JavascriptInterface
        public void swOpenInAndroidMarket(String url) {

            if (context instanceof LorsalorAdActivity) {
                ((LorsalorAdActivity) context).overrideAutoClose(false);
            }
            // Reports the URL first, then starts an ACTION_VIEW intent for it.
            callback.onOpen(url);
            Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
            context.startActivity(i);
        }

        @JavascriptInterface
        public void swCall(String url) {
            callback.onOpen(url);
        }

        @JavascriptInterface
        public void log(String msg) {
            Log.d(TAG,"JS log : " + msg);
        }

        @JavascriptInterface
        public void swHideClose() {
            // Only with a media view: the page takes over the close control and the native one is
            // hidden.
            if (mView!= null) {
                hasHTMLClose = true;
                mView.displayClose(false);
            }

        }
    }

    /**
     * The first call builds the overlay and adds it to the window manager; later calls only make
     * it visible. Tapping the overlay hides it.
     */
    private void displayLoader () {
        if (displayLoader) {
            if (layout != null) {
                layout.setVisibility(View.VISIBLE);
            } else {
                layout = new RelativeLayout(context);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                lp.addRule(RelativeLayout.CENTER_IN_PARENT);

                // Semi-transparent black dims the page behind the spinner.
                layout.setBackgroundColor(0x99000000);
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideLoader();
                    }
                });
                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
                wmParams.gravity = Gravity.TOP | Gravity.LEFT;
                wmParams.format = PixelFormat.TRANSLUCENT;

                // Added at window level, so it covers the WebView. hideLoader only hides it;
                // removeLoader takes it out of the window manager.
                wm.addView(layout, wmParams);

                mProgress = new LorsalorProgress(context,0x994e4e4e, 0xffff851c );
                RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(Utils.dp2px(50, density), Utils.dp2px(50, density));
                lp1.addRule(RelativeLayout.CENTER_IN_PARENT);

                // Gives the spinner an id so the text can be placed below it with the BELOW rule.
                mProgress.setId(1);
                mProgress.setProgress(0);
                layout.addView(mProgress, lp1);
                RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                lp2.addRule(RelativeLayout.CENTER_IN_PARENT);
                lp2.addRule(RelativeLayout.BELOW, mProgress.getId());
                // This margin is in raw pixels, unlike the dp2px-scaled spinner size.
                lp2.setMargins(0, 15, 0, 0);
                TextView tv = new TextView(context);
                tv.setTypeface(Typeface.DEFAULT_BOLD);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0f);
                tv.setText(locales.loading);
                layout.addView(tv, lp2);

            }
        }
    }
    /**
     * Clearing layout makes the next displayLoader build a new overlay and a new mProgress.
     */
    public void removeLoader () {
        if (layout != null) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            wm.removeView(layout);
            layout = null;
        }
    }

    /**
     * Also tells a LorsalorAdActivity that mView is now visible.
     */
    private void hideLoader () {
        if (layout != null) layout.setVisibility(View.GONE);
        if (context instanceof LorsalorAdActivity) {
            ((LorsalorAdActivity) context).onVisible(mView, true);
        }
    }

    private void setDisplayLoader (boolean display) {
        this.displayLoader = display;
    }


    /**
     * Appends with no separator, so the suffix needs its own leading space; with no current user
     * agent, nothing changes.
     */
    public void appendUserAgentString(String suffix) {

        String userAgent = this.getSettings().getUserAgentString();
        if (userAgent != null) {
            userAgent += suffix;
            this.getSettings().setUserAgentString(userAgent);
        }
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // While MRAID is active on API 15 to 17, every draw schedules another, so the view redraws
        // continuously.
        if (hasMraidProtocol && Utils.getAPIVersion() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 && Utils.getAPIVersion() <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            invalidate();
        }
    }
}
