/*
 * Element list type, built on ObjectStateCollection with an owner.
 */
package com.renletix.common.state;

public class ElementStateCollection extends ObjectStateCollection {
	public ElementStateCollection(Object owner) {
		super(owner);
	}
}
