/*
 * Extends Vector so that listeners learn of changes. Each overridden mutator first calls the
 * matching Vector method. Only if that method returns normally does it send a
 * CollectionChangedEvent, carrying this collection and a type code, to every registered
 * CollectionObserver. Observers are kept in a separate Vector guarded by its own lock, and each is
 * registered at most once.
 */
package com.renletix.common.util;

import java.util.Enumeration;
import java.util.Vector;

/**
 * This is an observable implementation of java.util.Vector
 */
public class ObservableCollection extends java.util.Vector {
	protected final Vector _collectionObservers = new java.util.Vector();

	public void addObserver(CollectionObserver observer) {
		synchronized (_collectionObservers) {
			if (!_collectionObservers.contains(observer)) {
				_collectionObservers.addElement(observer);
			}
		}
	}

	public void removeObserver(CollectionObserver observer) {
		synchronized (_collectionObservers) {
			_collectionObservers.removeElement(observer);
		}
	}

	protected void notifyCollectionChanged(CollectionChangedEvent event) {
		synchronized (_collectionObservers) {
			// Observers are called in registration order while the observer list is locked, so
			// addObserver or removeObserver from another thread waits until every observer has
			// returned.
			Enumeration quEnum = _collectionObservers.elements();
			while (quEnum.hasMoreElements()) {
				((CollectionObserver) quEnum.nextElement()).handleCollectionChanged(event);
			}
		}
	}

	// Event types: 0 = add, 1 = remove, 2 = update, 4 = remove all

	public void addElement(Object obj) {
		super.addElement(obj);
		notifyCollectionChanged(new CollectionChangedEvent(this, 0));
	}

	public boolean removeElement(Object obj) {
		// An event is sent only when an element was actually removed; a missing element returns
		// false and no observer is told.
		if (super.removeElement(obj)) {
			notifyCollectionChanged(new CollectionChangedEvent(this, 1));
			return true;
		}
		return false;
	}

	public void removeElementAt(int index) {
		super.removeElementAt(index);
		notifyCollectionChanged(new CollectionChangedEvent(this, 1));
	}

	public void insertElementAt(Object obj, int index) {
		super.insertElementAt(obj, index);
		notifyCollectionChanged(new CollectionChangedEvent(this, 0));
	}

	public void setElementAt(Object obj, int index) {
		super.setElementAt(obj, index);
		notifyCollectionChanged(new CollectionChangedEvent(this, 2));
	}

	public void removeAllElements() {
		super.removeAllElements();
		notifyCollectionChanged(new CollectionChangedEvent(this, 4));
	}
}
