/*
 * Keeps a list of property observers, each added at most once, and tells every one of them when a
 * property changes. All access to the list is synchronized on the list itself.
 */
package com.renletix.common.state;

import java.util.Enumeration;
import java.util.Vector;

public class PropertyChangedNotifier {

	private final Vector _propertyChangedObservers = new Vector();

	public void addObserver(PropertyChangedObserver observer) {
		synchronized (_propertyChangedObservers) {
			if (!_propertyChangedObservers.contains(observer)) {
				_propertyChangedObservers.addElement(observer);
			}
		}
	}

	public void removeAllObservers() {
		synchronized (_propertyChangedObservers) {
			_propertyChangedObservers.removeAllElements();
		}
	}

	public void removeObserver(PropertyChangedObserver observer) {
		synchronized (_propertyChangedObservers) {
			_propertyChangedObservers.removeElement(observer);
		}
	}

	protected void notifyPropertyChanged(String property) {
		synchronized (_propertyChangedObservers) {
			// Observers are called from an array copy, so one that removes itself or others during
			// its callback does not disturb the loop. Each observer gets its own event object.
			Object[] observers = new Object[_propertyChangedObservers.size()];
			_propertyChangedObservers.copyInto(observers);
			for (int i = 0; i < observers.length; i++) {
				((PropertyChangedObserver) observers[i]).handlePropertyChanged(new PropertyChangedEvent(this, property));
			}
		}
	}
}
