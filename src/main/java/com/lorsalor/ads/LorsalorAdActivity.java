/*
 * Shows an ad as a full-screen overlay in one of two modes. If the starting intent carries a
 * "redirect" extra, it hosts a LorsalorWebView with a close button. Otherwise it takes the ad view
 * from the static bridgeAdView reference, builds a LorsalorMediaView, and presents it as expand,
 * splashscreen/hologram or traveller/bounce. Media callbacks come back through the
 * LorsalorMediaCallback methods and are mostly forwarded to adView, while closing is held back by
 * a countdown measured from displayTime. Traveller ads run a background Loop that advances
 * travelModel and posts positions to the UI thread, with accelerometer input registered in
 * onResume and dropped in onPause.
 */
package com.lorsalor.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.SensorListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.Date;

public class LorsalorAdActivity extends Activity implements SensorListener, LorsalorMediaCallback{
	private static final String TAG = "LorsalorAdActivity";
	
	private SensorManager sensorMgr;
	private LorsalorWebView webview;
	/**
	 * Outer container behind everything; its size and padding are recomputed from the window's
	 * visible frame in onVisible and onConfigurationChanged.
	 */
	protected RelativeLayout fixView;
	private LorsalorLocales locales;
	
	//Model
	private LorsalorAdView adView;
	private LorsalorAd ad;
	
	private Context context;
	private LorsalorMediaView mView;
	private RelativeLayout layout;
	private LorsalorAdListener listener;
	private LorsalorCountDown countdown;
	
	private int screenWidth;
	private int screenHeight;
	/**
	 * Counts passes of the layout listener installed by onVisible, so that listener can give up
	 * after a bounded number of passes.
	 */
	private int vtoCount = 0;
	/**
	 * Tri-state: -1 defers to adView.autoClose, while 0 or 1 is set by overrideAutoClose and wins
	 * over adView.
	 */
	protected int autoClose = -1;
	private float density;
	/**
	 * Epoch milliseconds of the first real visibility; 0 means not shown yet, and then the
	 * countdown gate in close never blocks.
	 */
	private long displayTime = 0; 
	private boolean displayCountDown = true;
	
	//Lorsalor specific
	private static final int background = 0xBB000000;
	
	/**
	 * Handoff from the caller; must be set before this activity starts in ad mode, or onCreate
	 * reports onGeneralError.
	 */
	public static WeakReference<LorsalorAdView> bridgeAdView;
	
	//Media
	private final LorsalorTravelModel travelModel = new LorsalorTravelModel(); 
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        
        density = Utils.density(context);
        
        // Window features must be requested before setContentView is called further down.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        this.locales = new LorsalorLocales();
        
        layout =  new RelativeLayout(context);
        
        Intent i = this.getIntent();
        
        fixView = new RelativeLayout(context);
        fixView.setBackgroundColor(background);
        fixView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        
        layout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        
        // Redirect mode: no ad object is used, so ad stays null and close() finishes at once.
        if ((i != null)  && (i.getStringExtra("redirect") != null)) {          
			webview = new LorsalorWebView(this);
			webview.setOpenUrlDetector(i.getStringExtra("openUrlDetector"));
			webview.loadUrl(i.getStringExtra("redirect"));
			webview.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			layout.addView(webview);
			
			//Close button
			View v = new View(context);
			byte[] dataClose = LorsalorIcon.close();
			Bitmap bClose = BitmapFactory.decodeByteArray(dataClose, 0, dataClose.length);
			v.setBackgroundDrawable(new BitmapDrawable(bClose));
            
            v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					close();
				}
            });
            
            // 30 dp square button pinned to the top-right corner.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(Utils.dp2px(30, density), Utils.dp2px(30, density)); 
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
          	lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			v.setLayoutParams(lp);
			
			layout.addView(v);
			
			fixView.addView(layout);
            setContentView(fixView);
            // A null media view records displayTime and installs the layout listener but skips the
            // countdown.
            onVisible(null);
            
        } else {
        	if (bridgeAdView == null) {
        		Log.e(TAG, "WeakReference null. Something went wrong!");
        		onGeneralError(null);
        	} else {
        		adView = bridgeAdView.get();
           
        		if (adView == null) {
        			onGeneralError(null);
        		} else {

        			ad = adView.ad;
        			
        			if (ad == null) {
        				onGeneralError(null);
        			} else {
        				fixView.addView(layout);
        				setContentView(fixView);
        				
        				int[] size = Utils.screenSize(context);
        				screenWidth = size[0];
        				screenHeight = size[1];
        				
        				// The media view is sized to the full screen at offset 0,0; later layout
        				// passes resize it through configurationChanged.
        				mView = new LorsalorMediaView(context,ad, size[0], size[1], 0,0);
        				mView.setCallback(this);
        				
        				// Type precedence: expand is checked first, then splashscreen or hologram,
        				// then traveller or bounce.
        				if (ad.expand) {
    						expand(mView);
    					} else if (ad.splashscreen || ad.hologram) {
    						splashscreen(mView);
    					} else if (ad.traveller || ad.bounce) {
    						traveler(mView);
    					} else {
    						Log.e(TAG, "Ad type not supported " + ad.get("type"));
    						onGeneralError(null);
    						// Returning here skips adShow, so an unsupported type is never
    						// reported as shown.
    						return;
    					}
    				    adView.adShow();
        			}
        		}
        	}
        }  
    }

	/**
	 * The layout was given FILL_PARENT (-1) height in onCreate, so ExpandAnim starts at -1 and
	 * targets screenHeight+1; at interpolated time 0.5 the height is about half the screen.
	 */
	private void expand(final LorsalorMediaView mView) {
			layout.addView(mView);
			setCloseOnClick();
			
			ExpandAnim a = new ExpandAnim(layout, screenHeight, 400);
			layout.startAnimation(a);
			mView.display(500);
	}
	
	/**
	 * Relies on mView already carrying RelativeLayout params, which are reused with a centering
	 * rule.
	 */
	private void splashscreen(final LorsalorMediaView mView) {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mView.getLayoutParams();
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		layout.addView(mView, lp);
		setCloseOnClick();
		
		AlphaAnimation a = new AlphaAnimation(0.0f, 1.0f);
		a.setDuration(400);
		
		layout.startAnimation(a);
		mView.display(500);
	}
	
	private void traveler(final LorsalorMediaView mView) {
		// Offsets centre the ad content inside its frame: width 300 and adWidth 200 give an x
		// offset of 50.
		travelModel.setSize(ad.width, ad.height, (ad.width / 2) - (ad.adWidth / 2), (ad.height / 2) - (ad.adHeight / 2), screenWidth, screenHeight);
		
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ad.width, ad.height);
		layout.addView(mView, lp);
		
		// Movie media is not moved by the loop; it is centred by gravity instead.
		if (mView.type != mView.MOVIE) {
			lp.setMargins(0,0,0,0);
			travelModel.move(0, 0);
			loop = new Loop(lp,mView);
	    	loop.start();
		} else {
			layout.setGravity(Gravity.CENTER);
		}
		
		setCloseOnClick();
		
		AlphaAnimation a = new AlphaAnimation(0.0f, 1.0f);
		a.setDuration(400);
		
		layout.startAnimation(a);
		mView.display(500);
	}
	
	/**
	 * Layout changes must run on the UI thread, so the margin update is posted; the position is
	 * read under travelModel.LOCK.
	 */
	private void updateTravel(final RelativeLayout.LayoutParams lp, final View mView) {
		runOnUiThread(new Runnable() {
			public void run() {
				synchronized (LorsalorAdActivity.this.travelModel.LOCK) {
					lp.setMargins((int)LorsalorAdActivity.this.travelModel.posX, (int)LorsalorAdActivity.this.travelModel.posY, 0, 0);
					mView.setLayoutParams(lp);	
				}
			}
		});
	}
	
	/**
	 * A tap anywhere on the layout goes through close(), so the countdown gate still applies.
	 */
	private void setCloseOnClick() {
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
	    });
	}
	
	public void close() {
		close(false);
	}
	
	/**
	 * With no ad, it finishes at once. Otherwise it stays open while still inside the countdown,
	 * unless force is set or adView allows closing after display.
	 */
	public void close(boolean force) {
		if (ad != null) {
			long cTime = new Date().getTime();
			long time = this.getCountdown() * 1000;
			
	    	if (((displayTime + time) >= cTime) && !force && ((adView == null) || !adView.canCloseAfterDisplay)) {
		    	if (!displayCountDown) {
		    		// Example: countdown "5", shown at t, close at t+2000 ms gives
		    		// (t+5000-(t+2000))/1000 = 3 seconds.
		    		int remaining = (int)((displayTime + time - cTime) / 1000);
			    	Toast.makeText(context, String.format(this.locales.ignoreAdToast, remaining, (remaining > 1 ? this.locales.secs : this.locales.sec)), 1000).show();	
		    	}
		    } else {
		    	if (adView != null) {
					adView.adClose();
		    	}
		    	myFinish();
		    }
		} else {
			if (adView != null) {
				adView.adClose();
	    	}
			myFinish();
		}
    }
	
	/**
	 * The web view's loader is removed before finishing.
	 */
	private void myFinish() {
		if (this.webview != null) {
			this.webview.removeLoader();
		}
		finish();
	}
	
	/**
	 * The countdown bar is 30 dp high at the bottom and is added only when the countdown is
	 * positive and adView cannot close after display; every other case shows the media view's
	 * close control instead.
	 */
	private void displayCountDown() {
		int time = this.getCountdown();
    	if ((time > 0) && displayCountDown) {
    		Boolean forceVertical = false;
    		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, Utils.dp2px(30, density));
    		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    		countdown = new LorsalorCountDown(context, this.locales, time, forceVertical);
    		// Registers this activity so onCountDownFinish runs when the countdown ends.
    		countdown.onFinish(this);
    		if (!adView.canCloseAfterDisplay) {
		    	layout.addView(countdown, lp);
    		} else {
    			this.displayClose();
    		}
    	} else {
    		this.displayClose();
    	}
	}
	
	/**
	 * Movies never auto-close here; they get the close control instead.
	 */
	public void onCountDownFinish() {
		if (this.getAutoClose() && mView.type != mView.MOVIE) {
			close();
		} else {
			this.displayClose();
		}
	}
	
	@Override
	public void onVisible(LorsalorMediaView mView) {
		onVisible(mView, false);
	}
	
	@Override
	public void onVisible(final LorsalorMediaView mView, boolean fake) {
		if (!fake) {
			// Only the first real visibility sets displayTime, so later calls don't restart the
			// countdown.
			if (displayTime == 0) {
    			displayTime = new Date().getTime();
			} 
			
			if (mView != null) {
				this.displayCountDown();
				
				if (countdown != null) {
					countdown.setVisibility(View.VISIBLE);
				}
			}
		}
		
		ViewTreeObserver vto = fixView.getViewTreeObserver(); 
        OnGlobalLayoutListener vtoListener = new OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
	    		int offsetX = 0;
				int offsetY = 0;
				
				Rect rect = new Rect();
				fixView.getWindowVisibleDisplayFrame(rect);
				
				// Window-frame insets are turned into pixel offsets with dp2px.
				if (rect.left != 0) {
					offsetX = Utils.dp2px(rect.left, density) ;
				}
				if (rect.top != 0) {
					offsetY = Utils.dp2px(rect.top, density);
				}
				
				int[] size = Utils.screenSize(context);
				screenWidth = size[0] - offsetX;
				screenHeight = size[1] - offsetY;
				
				// The redirect web view and HTML ads without data keep the full screen size with
				// padding for the insets; every other case shrinks to the remaining area, pinned
				// to the bottom.
				if ((ad == null && webview != null) || (ad != null && ad.html.data == null)) {
					fixView.setPadding(offsetX, offsetY, 0,0);
					fixView.setLayoutParams(new FrameLayout.LayoutParams(size[0], size[1], Gravity.TOP));
				} else {
					fixView.setLayoutParams(new FrameLayout.LayoutParams(screenWidth, screenHeight, Gravity.BOTTOM));
				}
				
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
				lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				
    			layout.setLayoutParams(lp);
    			
    			if (ad != null && travelModel != null) {
    				travelModel.setSize(ad.width, ad.height, (ad.width / 2) - (ad.adWidth / 2), (ad.height / 2) - (ad.adHeight / 2), screenWidth, screenHeight);
				}
    			
    			fixView.requestLayout();

    			// Stop listening once the layout has settled or after a few passes
    			if ((vtoCount > 5) || (offsetY == 0)) {
					vtoCount = 0;
					
					if (mView != null) {
						// The media view is told its final size only once, when the listener is
						// removed.
						mView.configurationChanged(screenWidth, screenHeight, offsetX, offsetY);
					}
					
					fixView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
				vtoCount++;
			}
        };
        
        vto.addOnGlobalLayoutListener(vtoListener);
	}
	
	/**
	 * A click is reported first, then closes with force, bypassing the countdown.
	 */
	@Override
	public void onAdClicked(LorsalorMediaView mView) {
		if (adView != null) {
    		adView.adClick();
    	}
		close(true);
	}
	
	@Override
	public void onAdClose(LorsalorMediaView mView, boolean force) {
		close(force);
	}
	
	@Override
	public void onMediaError(LorsalorMediaView mView, int error) {
		if (adView != null) {
    		this.adView.onMediaError(error);
    	}
	}

	@Override
	public void onHtmlAdError(LorsalorMediaView mView) {
		// Closes with force first, then forwards the error to the ad view.
		close(true);
		if (adView != null) {
    		this.adView.onHtmlAdError(mView);
    	}
	}

	@Override
	public void onHtmlAdLoaded(LorsalorMediaView mView) {
	}

	@Override
	public void onGeneralError(LorsalorMediaView mView) {
		close(true);
		if (adView != null) {
    		this.adView.onGeneralError(mView);
    	}
	}

	@Override
	public void onProxyAdLoaded(LorsalorMediaView mView) {
		if (adView != null) {
    		this.adView.onProxyAdLoaded(mView);
    	}
	}

	@Override
	public void onProxyAdError(LorsalorMediaView mView) {
		if (adView != null) {
			this.adView.onProxyAdError(mView);
		}
	}

	@Override
	public void onProxyAdClosed(LorsalorMediaView mView) {
		if (adView != null) {
			this.adView.onProxyAdClosed(mView);
    	}
	}
	
	/**
	 * Stops the sensor input, the motion and the loop; returns true only when auto-close closed
	 * the activity.
	 */
	@Override
	public Boolean onEnd(LorsalorMediaView mView) {
		Boolean b = false;
		if (sensorMgr != null) {
	    	sensorMgr.unregisterListener(this, SensorManager.SENSOR_ACCELEROMETER);
	    }
	    if (travelModel != null) {
	    	travelModel.setAccel(0, 0);
	    }
	    if (loop != null) {
	    	loop.safeStop();
	    }
		
		if (this.getAutoClose()) {
			close();
			b = true;
		}
		
		return b;
	}
	  
	/**
	 * Every 5 ms it applies the current position, then advances the physics. Any exception,
	 * including the interrupt from safeStop, ends the loop.
	 */
	private class Loop extends Thread {
		private boolean running = true;
		
		private RelativeLayout.LayoutParams lp;
		private LorsalorMediaView mView;
    	
    	public Loop(RelativeLayout.LayoutParams pLp, LorsalorMediaView pView) {
    		lp = pLp;
    		mView = pView;
		}
    	
		public void run() {
			while (running) {
				try {
					sleep(5);
					updateTravel(lp, mView);
					travelModel.updatePhysics();
				} catch (Exception e) {
					running = false;		
				}
			}
		}
		
		/**
		 * The interrupt wakes the thread from sleep so it stops without waiting.
		 */
		public void safeStop() {
			running = false;
			interrupt();
		}
    }
	
	/**
	 * The x reading that caused the last hologram toggle.
	 */
	private float lastAccelX = 0;
	private long lastSensorUpdate = -1;
	private long lastHologramUpdate = -1;
	@Override
	public void onSensorChanged(int sensor, float[] values) {
		if (sensor == SensorManager.SENSOR_ACCELEROMETER) {
			long curTime = System.currentTimeMillis();
			
			// Readings are handled at most once every 50 ms.
			if ((lastSensorUpdate == -1) || (curTime - lastSensorUpdate) > 50) {
				lastSensorUpdate = curTime;
				// Tilt band of ±1.5 on the x axis used by the hologram toggle.
				float lu = 1.5f;
				float ld = -1.5f;
				
				if (ad.traveller) {
					travelModel.setAccel(values[0], values[1]);
				} else {
					// Hologram: toggle the alternate image when the tilt crosses the threshold
					if ((lastHologramUpdate == -1) || (curTime - lastHologramUpdate) > 800) {
						if ((lastAccelX > ld && lastAccelX < lu) && (values[0] > lu || values[0] < ld)) {
							mView.toggleAlt();
							lastAccelX = values[0];
						} else if ((lastAccelX < ld || lastAccelX > lu) && (values[0] < lu && values[0] > ld)) {
							mView.toggleAlt();
							lastAccelX = values[0];
						}
						
						// Updated on every check, even one without a toggle, so checks stay at
						// least 800 ms apart.
						lastHologramUpdate = curTime;
					}
				}
			} 
		} 
	}

	@Override
	public void onAccuracyChanged(int sensor, int accuracy) {
	}
	
	/**
	 * finally clears loop even if destroying the media view throws.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			if (this.loop != null) {
				this.loop.safeStop();
			}
			if (this.mView != null) {
				this.mView.destroy();
			}
		} finally {
			this.loop = null;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
		boolean consume = false;
	    if (keyCode == KeyEvent.KEYCODE_BACK) {  
	    	if ((this.webview != null && this.webview.canGoBack()) || 
	    		(this.mView != null && this.mView.webview != null && this.mView.webview.canGoBack()))
	    	{
	    		if (this.webview != null) {
	    			this.webview.goBack();
	    		} else {
	    			this.mView.webview.goBack();
	    		}
	    	} else {
	    		close();	
	    	}
	    	
	        consume = true;  
	    } else {  
	        consume = super.onKeyDown(keyCode, event);  
	    } 
	    
	    return consume;  
	}  
	
	private Loop loop;
	@Override
	protected void onResume() {
	    super.onResume();
	    
	    if (ad != null && (ad.traveller || ad.hologram)) {
		    sensorMgr = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		    boolean accelSupported = sensorMgr.registerListener(this, SensorManager.SENSOR_ACCELEROMETER, SensorManager.SENSOR_DELAY_GAME);
		    if (!accelSupported) {
		      sensorMgr.unregisterListener(this, SensorManager.SENSOR_ACCELEROMETER);
		    } 
	    }
	    
	    if (mView != null) {
	    	mView.resume();
	    }
	}	    
	
	@Override
    protected void onPause() {
		super.onPause();
		if (sensorMgr != null) {
			sensorMgr.unregisterListener(this, SensorManager.SENSOR_ACCELEROMETER);
			sensorMgr = null;
		    
			if (ad.traveller) {
				travelModel.setAccel(0, 0);
			}
		}
		
		if (mView != null) {
	    	mView.pause();
	    }
	}
	
	/**
	 * Grows the view's height linearly from its current value by targetHeight over the given
	 * duration.
	 */
	class ExpandAnim extends Animation {       
		int fromColor = background;
		int currentColor = fromColor;
		int baseAlpha = Color.alpha(this.fromColor);	
		
		int targetHeight;
		int baseHeight;
		int alphaDiff;
		
		View v;
		
	    public ExpandAnim(View v, int h, int d) {          
	        this.v = v;           
	        this.baseHeight = v.getLayoutParams().height;
	              
	        this.targetHeight = h - this.baseHeight;          
	        this.alphaDiff = 255 - Color.alpha(this.fromColor);
	              
	        this.setDuration(d);       
	    }          
	    
	    @Override             
	    protected void applyTransformation(float interpolatedTime, Transformation t) {   
	    	
	    	int alpha = (int) (this.baseAlpha + (this.alphaDiff * interpolatedTime));
	        
	        v.getLayoutParams().height = (int) (baseHeight + (targetHeight * interpolatedTime));
	        v.requestLayout();       
	    }      
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		int offsetX = 0;
		int offsetY = 0;
		
		if (fixView != null) {
			Rect rect = new Rect();
			fixView.getWindowVisibleDisplayFrame(rect);

			if(rect.left != 0) {
				offsetX = Utils.dp2px(rect.left, density);
			}
			
			if (rect.top != 0) {
				offsetY = Utils.dp2px(rect.top, density);
			}
			
			int[] size = Utils.screenSize(context);
			screenWidth = size[0] - offsetX;
			screenHeight = size[1] - offsetY;
			
			if (ad != null && ad.html != null && ad.html.data == null) {
				fixView.setPadding(offsetX, offsetY, 0,0);
				fixView.setLayoutParams(new FrameLayout.LayoutParams(size[0], size[1]));
			} else {
				fixView.setLayoutParams(new FrameLayout.LayoutParams(screenWidth, screenHeight));
			}
		} else {
			int[] size = Utils.screenSize(context);
			screenWidth = size[0];
			screenHeight = size[1];
			layout.setLayoutParams(new FrameLayout.LayoutParams(screenWidth, screenHeight));
		}
		
		if (travelModel != null && ad != null) {
			travelModel.setSize(ad.width, ad.height, (ad.width / 2) - (ad.adWidth / 2), (ad.height / 2) - (ad.adHeight / 2), screenWidth, screenHeight);
		}
		
		if (mView != null) {
			mView.configurationChanged(screenWidth, screenHeight, offsetX, offsetY);
		}
	}
	
	/**
	 * Countdown in seconds from the ad's "countdown" field; a missing or non-numeric value gives
	 * 0, which disables the gate.
	 */
	private int getCountdown() {
		int time = 0;

		try {
			time = Integer.parseInt(ad.get("countdown"));
		} catch (Exception e) {	
		}
		
		return time;
	}
	
	/**
	 * Skipped when the web content has the MRAID protocol or its own HTML close.
	 */
	private void displayClose() {
		if (mView != null) {
			if (mView.webview == null) {
				mView.displayClose();
			} else if ((mView.webview != null) && (!mView.webview.hasMraidProtocol && !mView.webview.hasHTMLClose)) {
				mView.displayClose();
			}
		}
	}

	private boolean getAutoClose() {
		boolean autoClose = false;
		
		if (this.autoClose != -1) {
			autoClose = this.autoClose != 0;
		} else {
			if (adView != null) {
				autoClose = adView.autoClose;
			}
		}
		
		return autoClose;
	}
	
	/**
	 * Stores 1 or 0, which then overrides adView's own setting in getAutoClose.
	 */
	void overrideAutoClose(boolean autoClose) {
		this.autoClose = autoClose == false ? 0 : 1;
	}
}
