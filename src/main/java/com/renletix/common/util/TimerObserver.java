package com.renletix.common.util;

/**
 * The Interface TimerObserver.
 */
public interface TimerObserver {
	
	/**
	 * On tick.
	 *
	 * @param timer the timer
	 */
	void onTick(Timer timer);
}
