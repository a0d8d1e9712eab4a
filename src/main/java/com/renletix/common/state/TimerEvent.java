/*
 * Event named "Timer" for the given id, with null data and both base flags false.
 */
package com.renletix.common.state;

public class TimerEvent extends Event {

	public TimerEvent(String id) {
		super(id, "Timer", null, false, false);
	}

}
