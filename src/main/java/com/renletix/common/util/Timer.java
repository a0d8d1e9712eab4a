package com.renletix.common.util;

import java.util.TimerTask;

/**
 * The Class Timer.
 */
public class Timer extends TimerTask {
	private TimerObserver _target = null;
	private java.util.Timer _timer = null;

	private long _ticks = 0;
	private long _period = 0;
	private Object _tag = null;

	/**
	 * Instantiates a new timer.
	 *
	 * @param target the target
	 */
	public Timer(TimerObserver target) {
		_target = target;

	}

	/* (non-Javadoc)
	 * @see java.util.TimerTask#run()
	 */
	public void run() {
		// The count is raised before onTick, so the first callback sees 1. Callbacks run on the
		// java.util.Timer thread, not the caller's thread.
		_ticks++;
		if (_target != null) {
			_target.onTick(this);
		}
	}

	/**
	 * Start periodic.
	 *
	 * @param delay the delay
	 * @param period the period
	 */
	public void startPeriodic(long delay, long period) {
		_period = period;
		// Each start creates a new timer thread, which stop() cancels.
		_timer = new java.util.Timer();
		_timer.scheduleAtFixedRate(newTask(), delay, period);
	}

	/**
	 * Start disposable.
	 *
	 * @param delay the delay
	 */
	public void startDisposable(long delay) {
		_timer = new java.util.Timer();
		_timer.schedule(newTask(), delay);
	}

	private TimerTask newTask() {
		return new TimerTask() {
			public void run() {
				Timer.this.run();
			}
		};
	}

	/**
	 * Stop.
	 */
	public void stop() {
		if (_timer != null) {
			_timer.cancel();
		}
		// The tick count resets to 0 but the period is kept.
		_ticks = 0;
	}

	/**
	 * Gets the tag.
	 *
	 * @return the tag
	 */
	public Object getTag() {
		return _tag;
	}

	/**
	 * Sets the tag.
	 *
	 * @param tag the new tag
	 */
	public void setTag(Object tag) {
		_tag = tag;
	}

	/**
	 * Gets the tick count.
	 *
	 * @return the tick count
	 */
	public long getTickCount() {
		return _ticks;
	}

	/**
	 * Gets the period.
	 *
	 * @return the period
	 */
	public long getPeriod() {
		return _period;
	}
}
