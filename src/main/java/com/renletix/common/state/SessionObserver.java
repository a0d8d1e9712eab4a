/*
 * Callback for objects that receive SessionEvent notifications.
 */
package com.renletix.common.state;

public interface SessionObserver {

	public void handleEvent(SessionEvent event);
}
