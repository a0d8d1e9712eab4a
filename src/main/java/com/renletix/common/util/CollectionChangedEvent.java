/*
 * A plain Event that carries no data, because this constructor leaves it null.
 */
package com.renletix.common.util;

/**
 * Raised by ObservableCollection. Types: 0 = add, 1 = remove, 2 = update, 4 = remove all.
 */
public class CollectionChangedEvent extends Event {

	public CollectionChangedEvent(Object source, int type) {
		super(source, type);
	}
}
