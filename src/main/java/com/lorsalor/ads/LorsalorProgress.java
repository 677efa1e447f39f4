/*
 * Draws a circular progress indicator. It has a full disc in the background color, a pie wedge in
 * the foreground color that grows clockwise from the top, and the percentage as white text in the
 * middle. setProgress changes the sweep on the shared MyArcShape and requests a redraw, and onDraw
 * sizes both drawables to the last measured size.
 */
package com.lorsalor.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.ArcShape;
import android.graphics.drawable.shapes.RectShape;
import android.view.View;

public class LorsalorProgress extends View {
    MyArcShape progress;
    ShapeDrawable bg, fg;
    int bgColor, fgColor, width = 20, height = 20, progressPercent;
    Paint paint;

    public LorsalorProgress(Context context, int bgColor, int fgColor) {
        super(context);
        this.bgColor = bgColor;
        this.fgColor = fgColor;

        bg = new ShapeDrawable(new ArcShape(0, 360));
        bg.getPaint().setColor(bgColor);

        progress = new MyArcShape(-90, 0);
        fg = new ShapeDrawable(progress);
        fg.getPaint().setColor(fgColor);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(12);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    public void setProgress(int percent) {
        // Converts percent to degrees, so 25 gives 90 and the wedge runs from -90 (top) to 0
        // (right); the int cast truncates, so 33 gives 118.
        progress.set(-90, (int) (percent * 3.6));
        progressPercent = percent;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        bg.setBounds(0, 0, width, height);
        fg.setBounds(0, 0, width, height);
        bg.draw(canvas);
        fg.draw(canvas);

        String text = String.valueOf(progressPercent) + "%";
        float measuredTextWidth = paint.measureText(text);
        // Centers the text horizontally, and the baseline sits 3 pixels below mid-height.
        canvas.drawText(text, (width - measuredTextWidth) / 2, ((height) / 2) + 3, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Caches the measured size for onDraw; until the first measure both stay at 20.
        width = getMeasuredWidth();
        height = getMeasuredHeight();
        setMeasuredDimension(width, height);
    }

    private class MyArcShape extends RectShape {
        float start, sweep;

        public MyArcShape(float start, float sweep) {
            this.start = start;
            this.sweep = sweep;
        }

        @Override
        public void draw(Canvas canvas, Paint paint) {
            // useCenter true closes the arc through the center, so it draws a pie wedge filling
            // rect().
            canvas.drawArc(rect(), start, sweep, true, paint);
        }

        public void set(float start, float sweep) {
            this.start = start;
            this.sweep = sweep;
        }
    }
}
