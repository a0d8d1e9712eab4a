/*
 * Event carrying the name of a changed property as its data, with type -1.
 */
package com.renletix.common.state;

public class PropertyChangedEvent extends com.renletix.common.util.Event {

    /**
     * @param source
     * @param property
     */
    public PropertyChangedEvent(Object source, String property) {
	super(source, -1, property);
    }

    public String getProperty() {
	// String.valueOf turns a null property into "null".
	return String.valueOf(getData());
    }
}
