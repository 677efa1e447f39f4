/*
 * Simulates a ball moving under a settable acceleration inside a rectangle, bouncing off the edges
 * and losing speed each time. setAccel, move and setSize supply input. updatePhysics is called
 * repeatedly and advances velocity and position by the wall-clock time since its previous call,
 * publishing the result in posX and posY. State is copied in and out under LOCK, so the arithmetic
 * runs outside the lock.
 */
package com.lorsalor.ads;

public class LorsalorTravelModel {
    /**
     * Scales both steps: acceleration to velocity and velocity to position.
     */
    private final float pixelsPerMeter = 30.f;
    private static final float STOP_BOUNCING_VELOCITY = 2;
    /**
     * Fraction of velocity kept, with its direction reversed, after hitting an edge.
     */
    private static final float rebound = .6f;
    private int cHeight;
    private int cWidth;
    private int offsetX;
    private int offsetY;
    private float height;
    private float width;
    private float accelX;
    private float accelY;
    private float velocityX;
    private float velocityY;
    public float posX;
    public float posY;
    private volatile long lastTimeMs = -1L;

    public LorsalorTravelModel() {
    }

    public final Object LOCK = new Object();

    public void setAccel(float x, float y) {
        synchronized (this.LOCK) {
            this.accelX = x;
            this.accelY = y;
        }
    }

    /**
     * hyp and diag become the container width and height the ball is kept within, and the padding
     * lets the ball extend that far past each edge.
     */
    public void setSize(int w, int h, int paddingX, int paddingY, int hyp, int diag) {
        this.width = (float) w;
        this.height = (float) h;
        this.offsetX = paddingX;
        this.offsetY = paddingY;
        this.cWidth = hyp;
        this.cHeight = diag;
    }

    public void move(int x, int y) {
        synchronized (this.LOCK) {
            this.posX = (float) x;
            this.posY = (float) y;
            // Placing the ball also stops it.
            this.velocityX = 0.0F;
            this.velocityY = 0.0F;
        }
    }

    public void updatePhysics() {
        float ballPosX;
        float ballPosY;
        int H;
        int W;
        float dY;
        float dX;
        float ax;
        float ay;
        synchronized (this.LOCK) {
            W = this.cWidth;
            H = this.cHeight;
            ballPosX = this.posX;
            ballPosY = this.posY;
            dX = this.velocityX;
            dY = this.velocityY;
            ax = this.accelX;
            // The Y acceleration is negated before use.
            ay = -this.accelY;
        }
        // Nothing moves until setSize gives a positive container size.
        if (W <= 0) {
            return;
        }
        if (H <= 0) {
            return;
        }
        long curTime = System.currentTimeMillis();
        // The first call only records the time, so no step ever spans the time since an unknown
        // start.
        if (this.lastTimeMs < 0) {
            this.lastTimeMs = curTime;
            return;
        }
        long timeElapsed = curTime - this.lastTimeMs;
        this.lastTimeMs = curTime;
        // For example, 16 ms elapsed with ax 9.8 adds 0.016*9.8*30 ≈ 4.70 to dX, and the position
        // then moves 0.016*4.70*30 ≈ 2.26 pixels.
        dX += ((timeElapsed * ax) / 1000.f) * pixelsPerMeter;
        dY += ((timeElapsed * ay) / 1000.f) * pixelsPerMeter;
        ballPosX += ((timeElapsed * dX) / 1000.f) * pixelsPerMeter;
        ballPosY += ((timeElapsed * dY) / 1000.f) * pixelsPerMeter;
        boolean collision = false;
        boolean rebounded = false;
        // The allowed Y range is -offsetY to H - height + offsetY; crossing either end clamps the
        // position to it and reverses dY, scaled by 0.6.
        if (ballPosY < this.offsetY * -1) {
            rebounded = true;
            ballPosY = (float) -offsetY;
            dY = -dY * rebound;
        } else if (height + ballPosY - this.offsetY > H) {
            rebounded = true;
            ballPosY = H - this.height + this.offsetY;
            dY = -dY * rebound;
        }
        // A bounce that leaves less than 2 in speed stops that axis, so dY 3 rebounds to -1.8 and
        // is zeroed, and the ball settles instead of jittering.
        if (rebounded && Math.abs(dY) < STOP_BOUNCING_VELOCITY) {
            dY = 0;
        }
        if (ballPosX < this.offsetX * -1) {
            collision = true;
            ballPosX = (float) -this.offsetX;
            dX = -dX * rebound;
        } else if (width + ballPosX - this.offsetX > W) {
            collision = true;
            ballPosX = W - this.width + this.offsetX;
            dX = -dX * rebound;
        }
        if (collision && Math.abs(dX) < STOP_BOUNCING_VELOCITY) {
            dX = 0;
        }

        synchronized (this.LOCK) {
            this.posX = ballPosX;
            this.posY = ballPosY;
            this.velocityX = dX;
            this.velocityY = dY;
        }
    }
}
