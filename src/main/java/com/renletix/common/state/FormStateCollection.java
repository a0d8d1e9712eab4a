/*
 * Keeps a form's child forms and mirrors them into the session's form list. A form set in place is
 * always registered, an inserted form only while the collection is committing, and a removed form
 * is unregistered. With no session, as with the one-argument constructor, nothing is mirrored.
 */
package com.renletix.common.state;

public class FormStateCollection extends ObjectStateCollection {

	
	private Session _session = null;

	
	public FormStateCollection(Object owner) {
		super(owner);
	}

	public FormStateCollection(Object owner, Session session) {
		super(owner);
		_session = session;
	}

	protected void removeItem(int index) {
		unregisterForm((FormState) this.elementAt(index));
		this.removeElementAt(index);
	}

	protected void setItem(int index, FormState value) {
		registerForm(value);
		this.setElementAt(value, index);
	}

	protected void insertItem(int index, FormState value) {
		if (isCommiting()) {
			registerForm(value);
		}
		this.insertElementAt(value, index);
	}

	private void registerForm(FormState formState) {
		if (_session != null) {
			// The contains check keeps a form from appearing twice in the session list.
			if (!_session.getForms().contains(formState)) {
				_session.getForms().addElement(formState);
			}
		}
	}

	private void unregisterForm(FormState formState) {
		if (_session != null) {
			if (_session.getForms().contains(formState)) {
				_session.getForms().removeElement(formState);
			}
		}
	}

}
