package com.renletix.common.state;

/**
 * Event used to keep the connection to the server alive.
 * 
 */
public class KeepConnectedEvent extends Event {

	/**
	 * Keep-alive event of type "KeepConnected"; the meaning of the two false flags lies in Event.
	 */
	public KeepConnectedEvent(String id) {
		super(id, "KeepConnected", null, false, false);
	}

}
