/*
 * Child control list type, built on ObjectStateCollection with an owner.
 */
package com.renletix.common.state;

public class ControlStateCollection extends ObjectStateCollection {
	public ControlStateCollection(Object owner) {
		super(owner);
	}
}
