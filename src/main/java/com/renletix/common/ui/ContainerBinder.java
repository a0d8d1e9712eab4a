/*
 * Binds a ViewGroup to a ControlState whose child states each get their own binder and view inside
 * that group. addControl creates each child through BindingManager.createControl, makes this
 * container observe the child binder, and attaches the child's view. Refresh, clearing, focus and
 * touch handling walk the metadata's child list and forward to the binder held in the child's tag
 * or registered under its id. When the child list changes, missing children are created; position
 * and size changes only reposition this container.
 */
package com.renletix.common.ui;

import android.graphics.Rect;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.renletix.common.state.ComponentState;
import com.renletix.common.state.ControlState;
import com.renletix.common.state.ElementState;
import com.renletix.common.state.PropertyChangedEvent;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The Class ContainerBinder.
 */
public class ContainerBinder extends ControlBinder {

	/**
	 * Sets the listener on this view, on every touchable view beneath it, and then recursively on
	 * nested containers reached through the children's metadata tags.
	 */
	public void setOnTouchListener(View.OnTouchListener onTouchListener) {
		_control.setOnTouchListener(onTouchListener);
		for (View control : _control.getTouchables()) {
			control.setOnTouchListener(onTouchListener);
		}
		for (Enumeration e = getMetadata().getControls().elements(); e.hasMoreElements();) {
			ControlState controlState = (ControlState) e.nextElement();
			if (controlState.getTag() instanceof ContainerBinder) {
				((ContainerBinder) controlState.getTag()).setOnTouchListener(onTouchListener);
			}
		}
	}
	
	/**
	 * The Constructor.
	 * 
	 * @param control
	 *            the control to add event handler to
	 * @param metadata
	 *            the associated metadata
	 */
	public ContainerBinder(Handler inUiThread, ViewGroup control, ControlState metadata) {
		// The base constructor already calls refresh, which runs this class's override before any
		// child view has been added here.
		super(inUiThread, control, metadata);

		// Children are added only for a root container, or when the parent's vertical scroll panel
		// style is nonzero and this container is not multi-panel; in every other case this
		// constructor creates no children.
		if (metadata.getParent() == null || (metadata.getParent().getVerticalScrolPanelStyle() != 0 && !metadata.isMultiPanel())) {
			for (Enumeration e = getMetadata().getControls().elements(); e.hasMoreElements();) {
				final ControlState controlState = (ControlState) e.nextElement();
				addControl(controlState);
			}
		}

		// The container takes neither focus nor clicks itself, leaving both to its children.
		getControl().setFocusable(false);
		getControl().setClickable(false);
		getControl().setFocusableInTouchMode(false);
	}

	
	public ContainerBinder(Handler inUiThread, ViewGroup control, ControlState metadata, boolean b) {
		super(inUiThread, control, metadata, b);

		// Unlike the three-argument constructor, children are added without any parent check.
		for (Enumeration e = getMetadata().getControls().elements(); e.hasMoreElements();) {
			final ControlState controlState = (ControlState) e.nextElement();
			addControl(controlState);
		}

		getControl().setFocusable(false);
		getControl().setClickable(false);
		getControl().setFocusableInTouchMode(false);
	}

	public ContainerBinder(Handler inUiThread, ViewGroup control, ControlState metadata, int backgroundColor) {
		// Passing false for both flags skips the resource download and the refresh; no children
		// are added and the focus settings are left unchanged.
		super(inUiThread, control, metadata, false, false);
	}

	public ContainerBinder(Handler inUiThread, ViewGroup control, ControlState metadata, boolean enabled, boolean b) {
		super(inUiThread, control, metadata, enabled, b);
		getControl().setFocusable(false);
		getControl().setClickable(false);
		getControl().setFocusableInTouchMode(false);
	}

	public Rect getControlRect() {
		// Built from metadata, not from the laid-out view: left 10, top 20, width 100 and height
		// 50 give Rect(10, 20, 110, 70).
		return new Rect(getMetadata().getLeft(), getMetadata().getTop(), getMetadata().getLeft() + getMetadata().getWidth(), getMetadata().getTop() + getMetadata().getHeight());
	}

	public Vector<ControlState> getAllRowsButtons() {
		Vector<ControlState> buttons = new Vector<ControlState>();
		for (Enumeration e = getMetadata().getControls().elements(); e.hasMoreElements();) {
			ControlState controlState = (ControlState) e.nextElement();
			// Keeps children named B in any case that are visible and enabled and are not the row
			// button, in metadata order.
			if ("B".equalsIgnoreCase(controlState.getName()) && controlState.isVisible() && controlState.isEnabled()) {
				if (!controlState.isRowButton())
					buttons.add(controlState);
			}
		}
		return buttons;
	}

	public ControlState getRowButton() {
		for (Enumeration e = getMetadata().getControls().elements(); e.hasMoreElements();) {
			ControlState controlState = (ControlState) e.nextElement();
			if (controlState.isRowButton())
				return controlState;
		}
		return null;
	}

	public ControlBinder getButton() {
		for (Enumeration e = getMetadata().getControls().elements(); e.hasMoreElements();) {
			ControlState controlState = (ControlState) e.nextElement();
			// Returns the first child whose tag is a ButtonBinder or ImageButtonBinder; null when
			// no child has one.
			if ((controlState.getTag() != null && controlState.getTag() instanceof ButtonBinder) || controlState.getTag() instanceof ImageButtonBinder) {
				return (ControlBinder) controlState.getTag();
			}
		}
		return null;
	}

	public boolean isParentVisible(ElementState control) {
		// Walks up the parents and returns false at the first parent whose string form contains
		// V="0". It returns true on reaching null or an element whose string form starts with <TC.
		if (control != null && !control.toString().startsWith("<TC ")) {
			if (control.getParent() != null && control.getParent().toString().indexOf(" V=\"0\" ") > -1)
				return false;
			else
				return isParentVisible(control.getParent());
		}
		return true;
	}

	public void clearIt() {
		// Children are cleared first because super.clearIt nulls _metadata, which this loop reads.
		for (Enumeration e = getMetadata().getControls().elements(); e.hasMoreElements();) {
			ControlState controlState = (ControlState) e.nextElement();
			if (controlState.getTag() != null && controlState.getTag() instanceof ControlBinder) {
				((ControlBinder) controlState.getTag()).clearIt();
			}
		}
		super.clearIt();
	}

	public void clearFocus(boolean isClearHeader) {
		try {
			for (Enumeration e = getMetadata().getControls().elements(); e.hasMoreElements();) {
				// Each child has its own guard, so one child's exception is printed and the loop
				// goes on.
				try {
					ControlState controlState = (ControlState) e.nextElement();
					if (controlState.getTag() != null && controlState.getTag() instanceof ControlBinder) {
						((ControlBinder) controlState.getTag()).clearFocus(isClearHeader);
					} else if (controlState.getTag() != null && controlState.getTag() instanceof ContainerBinder)
						((ContainerBinder) controlState.getTag()).clearFocus(isClearHeader);
				} catch (Exception exPage) {
					exPage.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void refresh() {
		// Refreshes this container first, then each child's registered binder; children with no
		// binder are skipped.
		super.refresh();
		for (Enumeration e = getMetadata().getControls().elements(); e.hasMoreElements();) {
			ControlState controlState = (ControlState) e.nextElement();
			ControlBinder binder = findControl(controlState.getId());
			if (binder != null)
				binder.refresh();
		}
	}

	/**
	 * @param controlId
	 * @return the binder registered for the given id, or null
	 */
	protected ControlBinder findControl(String controlId) {
		if (controlId == null) {
			return null;
		}

        // Returns the tag of the registered state as the binder; null when the id is unknown.
        ComponentState componentState = BindingManager.getStateById(controlId);
        if (componentState != null) {
			return (ControlBinder) componentState.getTag();
		}
		return null;
	}

	public void refreshBackground() {
		super.refreshBackground();
	}

	protected void handlePropertyChangedInternal(PropertyChangedEvent event) {
		// After the base handling, children are reconciled. A visible child with no binder is
		// created, a hidden child that has a binder gets its metadata marked invisible, and a
		// hidden child with no binder is still created.
		if ("Controls".equals(event.getProperty())) {
			super.handlePropertyChangedInternal(event);

			for (Enumeration e = getMetadata().getControls().elements(); e.hasMoreElements();) {
				ControlState controlState = (ControlState) e.nextElement();
				if (controlState.isVisible()) {
					if (findControl(controlState.getId()) == null)
						addControl(controlState);
				} else {
					ControlBinder binder = findControl(controlState.getId());

					if (binder != null) {
						binder.getMetadata().setVisible(false);
					} else {
						addControl(controlState);
					}
				}
			}
		}
		else {
			// Position and size changes reposition the container and bypass the base handler, so
			// neither a download nor a refresh runs for them.
			if (event.getData().toString().equals("Top")) {
				anchor2LinearLayout(_metadata);
			} else if (event.getData().toString().equals("Left")) {
				anchor2LinearLayout(_metadata);
			}
			else if (event.getData().toString().equals("Width")) {
				anchor2LinearLayout(_metadata);
			}
			else if (event.getData().toString().equals("Height")) {
				anchor2LinearLayout(_metadata);
			}else 
				super.handlePropertyChangedInternal(event);
		}
	}

	protected boolean exist(ControlState controlState) {
        ComponentState componentState = BindingManager.getStateById(controlState.getId());
        // True only when the id is registered and the given state's own tag is a ControlBinder.
        if (componentState != null && controlState.getTag() != null && controlState.getTag() instanceof ControlBinder) {
			return true;
		}
		return false;
	}

	protected void addControl(ControlState controlState) {
		// A null binder from BindingManager means nothing is added. Otherwise the new view is
		// attached before refresh runs on it.
		ControlBinder binder = BindingManager.createControl(getControl().getContext(), controlState);
		if (binder != null) {
			binder.addObserver(this);

			getContainer().addView(binder.getControl());

			binder.refresh();
		}
	}

	public ViewGroup getContainer() {
		return (ViewGroup) getControl();
	}

	@Override
	public void clearTextBox() {
		for (Enumeration e = getMetadata().getControls().elements(); e.hasMoreElements();) {
			ControlState controlState = (ControlState) e.nextElement();
			ControlBinder binder = findControl(controlState.getId());
			if (binder != null)
				binder.clearTextBox();
		}
	}

}
