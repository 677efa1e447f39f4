/*
 * Shows the locales.ignoreAd text in a single label, either horizontal or rotated by the inner
 * VerticalTextView, and counts down whole seconds with a CountDownTimer started in the
 * constructor. When time runs out, the label is hidden and the activity registered through
 * onFinish(LorsalorAdActivity) is told. Detaching the view from its window cancels the timer.
 */
package com.lorsalor.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class LorsalorCountDown extends LinearLayout {

		/**
		 * Must be set through onFinish(LorsalorAdActivity) before the countdown ends, because the
		 * timer's onFinish calls it directly.
		 */
		LorsalorAdActivity callback;

		private CountDownTimer timer;
		
		public LorsalorCountDown(Context context, final LorsalorLocales locales, int time, boolean vertical) {
			super(context);
			
			TextView ignoreTxt;
			
			if(vertical){
				ignoreTxt = new VerticalTextView(context);
			}else{
				ignoreTxt = new TextView(context);
			}

			ignoreTxt.setLayoutParams(new LayoutParams(
							LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			ignoreTxt.setTextColor(Color.WHITE);
			ignoreTxt.setGravity(Gravity.CENTER);
			// The first text always uses the singular sec unit, whatever the value of time.
			ignoreTxt.setText(String.format(locales.ignoreAd, time, locales.sec));
			ignoreTxt.setBackgroundColor(0x99000000);
			addView(ignoreTxt);
			final TextView view = ignoreTxt;
			// Ticking every 500 ms keeps the label no more than half a second late. The integer
			// division truncates, so 4700 ms left shows 4, and the plural unit is used only above
			// 1.
			timer = new CountDownTimer(time*1000, 500) {
				public void onTick(long millisUntilFinished) {
					int left = (int)(millisUntilFinished / 1000);
					view.setText(String.format(locales.ignoreAd, left, (left>1)?locales.secs:locales.sec));
				}
				
				public void onFinish() {
					view.setVisibility(View.GONE);
					callback.onCountDownFinish();
				}
			}.start();
		}
		
		public void onFinish(LorsalorAdActivity callback){
			this.callback = callback;
		}

		@Override
		protected void onDetachedFromWindow() {
			// Cancelling on detach stops onFinish from calling the activity after this view has
			// left the window.
			if (timer != null) {
				timer.cancel();
			}
			super.onDetachedFromWindow();
		}
		
		private class VerticalTextView extends TextView {
		    final boolean topDown;


		    public VerticalTextView(Context context) {
		        super(context);
		        final int gravity = getGravity();
		        // A bottom vertical gravity is changed to top and makes the text read bottom-up,
		        // and any other gravity reads top-down.
		        if (Gravity.isVertical(gravity)
		                && (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) {
		            setGravity((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) | Gravity.TOP);
		            topDown = false;
		        } else
		            topDown = true;
		    }

		    @Override
		    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		        // Measures with width and height swapped, then swaps the result back, so the
		        // text's length takes up the view's height.
		        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
		    }

		    @Override
		    protected void onDraw(Canvas canvas) {
		        TextPaint textPaint = getPaint();
		        textPaint.setColor(getCurrentTextColor());
		        textPaint.drawableState = getDrawableState();
		        canvas.save();

		        if (topDown) {
		            // Moves to the right edge and turns 90° clockwise so the text runs downward,
		            // while the other branch moves to the bottom and turns it counter-clockwise.
		            canvas.translate(getWidth(), 0);
		            canvas.rotate(90);
		        } else {
		            canvas.translate(0, getHeight());
		            canvas.rotate(-90);
		        }

		        // Drawing the Layout directly skips TextView's own padding, so the padding is
		        // applied here after the rotation.
		        canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());
		        getLayout().draw(canvas);
		        canvas.restore();
		    }

		}
	}
