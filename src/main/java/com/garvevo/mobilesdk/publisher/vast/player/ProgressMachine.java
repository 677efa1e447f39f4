package com.garvevo.mobilesdk.publisher.vast.player;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * This class is a simple helper class to built a timely periodic progress event
 * delivery mechanism.
 * 
 * The class will be initialized with duration and heartbeat time(in
 * milliseconds). The class will generate a heart beat event at every heartbeat
 * time interval and calculate and report how much of video has been viewed.
 * 
 * All the heart beat event calculations, percentages etc. are computed here
 * and reported.
 * 
 */
public class ProgressMachine {

	public interface ProgressMachineListener {
		void onProgressChanged(int duration, int elapsedTime,
				float percentageComplete);
	}

	private int duration;
	private int heartBeat;
	private ProgressMachineListener progressListener;
	private Timer progressTimer;
	private AtomicBoolean isPaused;
	private AtomicBoolean isStarted;

	public ProgressMachine(final int duration, final int heartbeat,
			final ProgressMachineListener progressListener) {
		this.progressTimer = new Timer("ProgressMachine-Timer");
		this.isPaused = new AtomicBoolean(false);
		this.isStarted = new AtomicBoolean(false);
		this.duration = duration;
		this.heartBeat = heartbeat;
		this.progressListener = progressListener;
	}

	public synchronized void start() {
		if (!isStarted.get()) {
			isStarted.set(true);
			// Each run adds heartBeat before reporting, so the first run comes one heartbeat after
			// the start. A stopped machine cannot be
			// restarted, because its Timer is cancelled and a cancelled Timer rejects new tasks.
			this.progressTimer.scheduleAtFixedRate(new HeartBeat(), heartBeat,
					heartBeat);
		}
	}

	public synchronized void pause() {
		if (isStarted.get()) {
			isPaused.set(true);
		}
	}

	public synchronized void resume() {
		if (isStarted.get()) {
			isPaused.set(false);
		}
	}

	public synchronized void stop() {
		if (isStarted.get()) {
			isStarted.set(false);
			this.progressTimer.cancel();
			this.progressTimer.purge();
		}
	}

	private class HeartBeat extends TimerTask {

		private int elapsedTime;

		public HeartBeat() {
			this.elapsedTime = 0;
		}

		@Override
		public void run() {
			// Paused ticks return before adding time, so elapsed time counts only unpaused
			// heartbeats.
			if (!isStarted.get() || isPaused.get()) {
				return;
			}
			this.elapsedTime += heartBeat;
			// Clamp so the last event reports exactly duration, e.g. duration 1000 and heartbeat
			// 300 give 300, 600, 900, 1000.
			if (this.elapsedTime > duration) {
				this.elapsedTime = duration;
			}
			if (progressListener != null) {
				Progress progress = new Progress(this.elapsedTime, duration);
				progressListener.onProgressChanged(duration, this.elapsedTime,
						progress.getPercentage());
			}
			// Runs on the timer thread and ends the schedule once the full duration has been
			// reported.
			if (this.elapsedTime == duration) {
				stop();
			}
		}
	}
}
