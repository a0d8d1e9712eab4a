/*
 * Child collection whose inserts wait for commit: outside a commit, insertElementAt only queues
 * the element. commit commits each queued child, then each current child, then moves the queue
 * into the list. The committing flag stays set throughout, so inserts made meanwhile go straight
 * in. Removing a component also unregisters it from the session singleton.
 */
package com.renletix.common.state;

import com.renletix.common.log.Logger;
import com.renletix.common.util.CollectionChangedEvent;
import com.renletix.common.util.ObservableCollection;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Collection used to represent the elements/children of an object state
 * 
 */
public class ObjectStateCollection extends ObservableCollection {

    private boolean _commiting = false;

    private Object _owner = null;

    private final Vector _addedQueue = new Vector();

    public ObjectStateCollection(Object owner) {
	_owner = owner;
    }

    void commit() {
	_commiting = true;
	// deal with the queue added elements
	Enumeration queuedChildren = _addedQueue.elements();
	ElementState child = null;

	for (; queuedChildren.hasMoreElements();) {
	    child = (ElementState) queuedChildren.nextElement();
	    if (child != null) {
		child.commit();
	    }
	}

	// deal with the normal childrens
	Vector copy = new Vector();
	Enumeration children = this.elements();
	for (; children.hasMoreElements();) {
	    copy.addElement(children.nextElement());
	}

	Enumeration theChildren = copy.elements();
	child = null;
	for (; theChildren.hasMoreElements();) {
	    child = (ElementState) theChildren.nextElement();
	    if (child != null) {
		child.commit();
	    }
	}

	// move the objects form the queue to the normal children list
	while (_addedQueue.size() > 0) {
	    addElement(_addedQueue.firstElement());
	    _addedQueue.removeElementAt(0);
	}

	_commiting = false;
    }

    protected void notifyCollectionChanged(CollectionChangedEvent event) {
	log("notifyCollectionChanged", event.toString());
	super.notifyCollectionChanged(event);
    }

    private String getTypeIdentifier() {
	return this.getClass().getName() + "_" + getOwnerIdentifier();
    }

    private String getOwnerIdentifier() {
	ElementState elemState = (ElementState) _owner;
	if (elemState != null) {
	    return elemState.getName() + "(" + elemState.getId() + ")";
	}
	return (_owner != null) ? _owner.getClass().getName() : "None";
    }

    public void insertElementAt(Object element, int index) {
	if (_commiting) {
	    super.insertElementAt(element, index);
	} else {
	    // The requested index is dropped; a queued element is appended at the end when commit
	    // runs.
	    _addedQueue.addElement(element);
	}
    }

    public void removeElementAt(int index) {
	if (elementAt(index) instanceof ComponentState) {
	    ComponentState component = (ComponentState) elementAt(index);
	    // update the session components collection
	    Session.getInstance().unregisterComponent(component);
	}
	super.removeElementAt(index);
    }

    /**
     * @return the _commiting
     */
    protected boolean isCommiting() {
	return _commiting;
    }

    /**
     * @return the _owner
     */
    protected Object getOwner() {
	return _owner;
    }

    private void log(String key, String value) {
	Logger.log("ObjectStateCollection." + key + "\t" + value);
    }
}
