/*
 * A single callback; the event's type code tells which change happened.
 */
package com.renletix.common.util;

/**
 * Notified by an ObservableCollection after each change.
 */
public interface CollectionObserver {
	void handleCollectionChanged(CollectionChangedEvent e);
}
