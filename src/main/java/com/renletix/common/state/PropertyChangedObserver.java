/*
 * Callback for objects that a PropertyChangedNotifier tells of property changes.
 */
package com.renletix.common.state;

public interface PropertyChangedObserver {

	public void handlePropertyChanged(PropertyChangedEvent event);
}
