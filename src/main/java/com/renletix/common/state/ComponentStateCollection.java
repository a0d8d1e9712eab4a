/*
 * Typed child-component collection whose behavior all comes from ObjectStateCollection.
 */
package com.renletix.common.state;

public class ComponentStateCollection extends ObjectStateCollection {

	public ComponentStateCollection(Object owner) {
		super(owner);
	}
}
