/*
 * Models one UI control as a set of short attribute strings and turns them into typed values:
 * checked state, padding, scroll bars, dock and anchor codes, and sizes and positions scaled by
 * the width and height ratios given at construction. Child controls live in a lazily created
 * collection that this control observes, and attribute or collection changes become
 * property-change notifications and parent layout refreshes. updateLayout marks a pending layout
 * revision that commit later clears and reports as "LREV". A rule engine, fed by setLogic,
 * flattens all descendants into the controls map on each notifyLogic call and evaluates
 * ControlsLogic rules against them to enable, disable, show or hide target controls.
 */
package com.renletix.common.state;

import android.util.Log;

import com.renletix.common.log.Logger;
import com.renletix.common.ui.TextBoxBinder;
import com.renletix.common.util.CollectionChangedEvent;
import com.renletix.common.util.Util;
import com.renletix.doctorportal.ControlsLogic;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class ControlState extends ComponentState {

	private static ControlState[] _emptyControlCollection = new ControlState[0];

	/**
	 * The two ratios divide the raw "W", "H", "L" and "T" attributes in the size and position
	 * getters, so a "W" of 300 with a width ratio of 1.5 yields 200.
	 */
	public ControlState(Session session, ElementState parent, int objectId, double widthRatio, double heightRatio) {
		super(session, parent, objectId);
		_widthScaleRatio = widthRatio;
		_heightScaleRatio = heightRatio;
		log("ControlState", "scale ratio: " + _widthScaleRatio + "x" + _heightScaleRatio);
	}

	public double getWidthScaleRatio() {
		return _widthScaleRatio;
	}

	public double getHeightScaleRatio() {
		return _heightScaleRatio;
	}

	@Override
	public boolean isChecked() {
		// Only the exact, case-sensitive strings "1" and "true" count as checked; a missing value,
		// "TRUE" or "0" all give false.
		String value = getAttribute("C");		
		return ((value != null) && (("1".equals(value)) || ("true".equals(value))));
	}

	public boolean isTagLoaded() {
		return _tagLoaded;
	}

	public void setTagLoaded(boolean loaded) {
		// Listeners hear "IsTagLoaded" only on a real change, so setting the current value again
		// (true by default) raises nothing.
		if (_tagLoaded != loaded) {
			_tagLoaded = loaded;
			notifyPropertyChanged("IsTagLoaded");
		}
	}

	public boolean hasPadding() {
		// Presence alone counts, so an attribute set to 0 still reports padding.
		return hasAttribute("PA") | hasAttribute("PT") | hasAttribute("PL") | hasAttribute("PB") | hasAttribute("PR");
	}
	
	public int getPaddingAll() {
		// The padding getters read a double defaulting to 0 and truncate toward zero, so 4.7
		// becomes 4.
		return (int) getAttribute("PA", 0.0);
	}

	public int getPaddingTop() {
		return (int) getAttribute("PT", 0.0);
	}

	public int getPaddingLeft() {
		return (int) getAttribute("PL", 0.0);
	}

	public int getPaddingBottom() {
		return (int) getAttribute("PB", 0.0);
	}

	public boolean getHorizontalScrollBarsVisibility() {		
		// An "SB" value of "B" satisfies both this check and the vertical one.
		return isAttribute("SB", "H") || isAttribute("SB", "B");
	}	
	
	public boolean getVerticalScrollBarsVisibility() {		
		return isAttribute("SB", "V") || isAttribute("SB", "B");
	}
	
	public String getParentID()
	{
		// An empty string, not null, stands for a missing parent.
		return getParent()!= null ? getParent().getId() : "";
	}
	
	public int getPaddingRight() {
		return (int) getAttribute("PR", 0.0);
	}
	
	public int getCursor()
	{
		return 0;
	}
	
	public int getPadding()
	{
		return 0;
	}
	
	public int getBottom() {
		// Unlike getTop and getLeft, this and getRight read the raw attribute with no scale ratio
		// applied.
		return (int) getAttribute("B", 0.0);
	}

	public Vector getControls() {
		// Returns the live child collection itself, creating it on first use, so changes made
		// through it affect this control.
		return getControlsInternal();
	}

	private ControlStateCollection getControlsInternal() {
		// Creating the collection only on demand keeps leaf controls without one; the observer
		// link lets collection changes reach handleCollectionChanged.
		if (_controls == null) {
			_controls = new ControlStateCollection(this);
			_controls.addObserver(this);
		}
		return _controls;
	}
	
	public void set_controls(ControlStateCollection _controls) {
		// A collection set here is not registered with addObserver, and getControlsInternal keeps
		// it as long as it is non-null.
		this._controls = _controls;
	}

	@Override
	public void handleCollectionChanged(CollectionChangedEvent e) {
		// "Controls" is not among the layout attributes checked in handleAttributeChanged, so a
		// collection change alone does not refresh the parent's layout.
		handleAttributeChanged("Controls", 0);
	}
	
	/**
	 * Top, bottom and undocked controls use their own scaled "H"; left, right and fill controls
	 * take the full height of a ControlState parent, recursively, falling back to their own "H"
	 * without one. Example: a parent with "H" 600 and ratio 2 is 300 high, so a left-docked child
	 * is 300 high whatever its own "H".
	 */
	public int getHeight() {
		int h = 0;
		ControlState parent = null;
		int dock = getDock();		
		switch (dock) {
			case DOCK_TOP:
			case DOCK_BOTTOM:
				h = (int) (getAttribute("H", 0.0)/_heightScaleRatio);
				break;
			case DOCK_LEFT:
			case DOCK_RIGHT:
				if ((getParent() != null) && (getParent() instanceof ControlState)) {
					parent = (ControlState) getParent();
					h = parent.getHeight();
				} else
					h = (int) (getAttribute("H", 0.0)/_heightScaleRatio);
				break;
			case DOCK_FILL:
				if ((getParent() != null) && (getParent() instanceof ControlState)) {
					parent = (ControlState) getParent();
					h = parent.getHeight();
				} else
					h = (int) (getAttribute("H", 0.0)/_heightScaleRatio);
				break;
			case DOCK_NONE:
				h = (int) (getAttribute("H", 0.0)/_heightScaleRatio);
				break;
		}
		return h;		
	}
	
	/**
	 * Mirrors getHeight on the other axis: top, bottom and fill controls span a ControlState
	 * parent's width, while left, right and undocked controls use their own scaled "W".
	 */
	public int getWidth() {
		int w = 0;
		ControlState parent = null;
		int dock = getDock();
		switch (dock) {
			case DOCK_TOP:
			case DOCK_BOTTOM:
				if ((getParent() != null) && (getParent() instanceof ControlState)) {
					parent = (ControlState) getParent();
					w = parent.getWidth();
				} else
					w = (int) (getAttribute("W", 0.0)/_widthScaleRatio);
				break;
			case DOCK_LEFT:
			case DOCK_RIGHT:
				w = (int) (getAttribute("W", 0.0)/_widthScaleRatio);
				break;
			case DOCK_FILL:
				if ((getParent() != null) && (getParent() instanceof ControlState)) {
					parent = (ControlState) getParent();
					w = parent.getWidth();
				} else
					w = (int) (getAttribute("W", 0.0)/_widthScaleRatio);
				break;
			case DOCK_NONE:
				w = (int) (getAttribute("W", 0.0)/_widthScaleRatio);
				break;
		}
		return w;
	}
	
	/**
	 * Starts from the scaled "L", then docking overrides it; a right-docked control sits flush
	 * with its parent's right edge, e.g. parent width 400 minus own width 100 gives 300. Without a
	 * ControlState parent, a right-docked control keeps its scaled "L".
	 */
	public int getLeft() {
		int l = (int) (getAttribute("L", 0.0)/_widthScaleRatio);
		int dock = getDock();
		switch (dock) {
			case DOCK_TOP:
			case DOCK_BOTTOM:
				l = 0;
				break;
			case DOCK_LEFT:
				l = 0;
				break;
			case DOCK_RIGHT:
				if ((getParent() != null) && (getParent() instanceof ControlState)) {
					l = ((ControlState) getParent()).getWidth() - getWidth();
				}
				break;
			case DOCK_FILL:
				l = 0; // Always
				break;
			case DOCK_NONE:
				break;
		}
		return l;
	}

	public int getTop() {
		// Bottom docking places the control against the parent's bottom edge, e.g. parent height
		// 600 minus own height 50 gives a top of 550; undocked controls keep the scaled "T".
		int t = (int) (getAttribute("T", 0.0)/_heightScaleRatio);
		switch (getDock()) {
			case DOCK_TOP:
			case DOCK_LEFT:
			case DOCK_RIGHT:
				t = 0;
				break;
			case DOCK_BOTTOM:
				if ((getParent() != null) && (getParent() instanceof ControlState))
					t = ((ControlState) getParent()).getHeight() - getHeight();
				break;
			case DOCK_FILL:
				t = 0; // Always
				break;
			case DOCK_NONE:
				break;
		}
		return t;
	}

	public int getRight() {
		return (int) getAttribute("R", 0.0);
	}

	public int getDock() {
		// Matching ignores case, and a null or unrecognised value falls through to DOCK_NONE, so
		// every case in the layout switches is covered.
		String dockstr = getAttribute("D");
		if ("T".equalsIgnoreCase(dockstr))
			return DOCK_TOP;
		if ("B".equalsIgnoreCase(dockstr))
			return DOCK_BOTTOM;
		// left and right docking are swapped for RTL sessions
		if ("L".equalsIgnoreCase(dockstr)) {
			if (!getSession().isRTLSession()) {
				return DOCK_LEFT;
			} else {
				return DOCK_RIGHT;
			}
		}
		if ("R".equalsIgnoreCase(dockstr)) {
			if (getSession().isRTLSession()) {
				return DOCK_LEFT;
			} else {
				return DOCK_RIGHT;
			}
		}
		if ("F".equalsIgnoreCase(dockstr))
			return DOCK_FILL;
		return DOCK_NONE;
	}
	
	// checks whether the component should be sized horizontally
	public boolean getHorizonatalDocking()
	{
		return (getDock()==DOCK_BOTTOM || getDock()==DOCK_TOP);
	}
	
	// checks whether the component should be sized vertically
	public boolean getVerticalDocking()
	{
		return (getDock()==DOCK_RIGHT || getDock()==DOCK_LEFT);
	}

	/**
	 * Each letter found anywhere in "A" adds its bit, so "LB" yields ANCHOR_LEFT | ANCHOR_BOTTOM =
	 * 6; matching is case-sensitive, and a null or empty value gives ANCHOR_NONE.
	 */
	public int getAnchor() {
		int anchor = ANCHOR_NONE;
		String anchorstr = getAttribute("A");
		if (!Util.isNullOrEmpty(anchorstr)) {
			if (anchorstr.indexOf("L") >= 0)
				anchor = ANCHOR_LEFT;
			if (anchorstr.indexOf("R") >= 0)
				anchor |= ANCHOR_RIGHT;
			if (anchorstr.indexOf("B") >= 0)
				anchor |= ANCHOR_BOTTOM;
			if (anchorstr.indexOf("T") >= 0)
				anchor |= ANCHOR_TOP;
		}
		return anchor;
	}

	@Override
	public void handleAttributeChanged(String attribute, int action) {
		super.handleAttributeChanged(attribute, action);
		// An action of 1 skips the refresh; for any other action a change to one of the listed
		// attributes bumps the parent's layout revision.
		if (action != 1) {
			if (attribute.equalsIgnoreCase("V") || attribute.equalsIgnoreCase("D") || attribute.equalsIgnoreCase("A") ||
					attribute.equalsIgnoreCase("H") || attribute.equalsIgnoreCase("W") ||
					attribute.equalsIgnoreCase("L") || attribute.equalsIgnoreCase("T")) {
				// A parent that is not a ControlState, such as a plain element, has no layout to update here.
				ControlState parent = (getParent() instanceof ControlState) ? (ControlState) getParent() : null;
				if (parent != null)
					parent.updateLayout();
			}
		}
	}

	public boolean isLayoutUpdated() {
		// Bit 64 is set by updateLayout and cleared by commit.
		return getFlag((short) 64);
	}

	public int getLayoutRevision() {
		return getRevision();
	}

	public void updateLayout() {
		// Several calls before a commit raise the revision several times but lead to a single
		// "LREV" notification.
		_revision += 1;
		setFlag((short) 64, true);
	}

	public Vector getItems() {
		// Builds a new Vector of the children named "I", compared ignoring case, so callers can
		// change the result without touching the child collection.
		Vector results = new Vector();
		Enumeration e = getControls().elements();
		while (e.hasMoreElements()) {
			ElementState control = (ElementState) e.nextElement();
			if (!"I".equalsIgnoreCase(control.getName()))
				continue;
			results.addElement(control);
		}
		return results;
	}

	public String isSelected() {
		// Returns the raw "SE" string, which may be null.
		return getAttribute("SE");
	}

	public String getErrorMessage() {
		return getAttribute("EM", "");
	}

	@Override
	protected void appendChildInternal(ElementState child) {
		// Removing before adding keeps each control once and moves a re-appended one to the end;
		// other element kinds go to the base class.
		if (child instanceof ControlState) {
			ControlState state = (ControlState) child;
			if (getControlsInternal().contains(state))
				getControlsInternal().removeElement(state);
			getControlsInternal().addElement(state);
		} else
			super.appendChildInternal(child);
	}

	public FormState getForm() {
		// Walks up through ControlState ancestors to the first FormState, returning null when the
		// chain ends or meets any other parent type.
		if (getParent() != null) {
			if ((getParent() instanceof FormState))
				return (FormState) getParent();
			if ((getParent() instanceof ControlState))
				return ((ControlState) getParent()).getForm();
		}
		return null;
	}

	@Override
	public void commit() {
		// Children commit first, and a removed control skips them.
		if (!isRemoved() && (_controls != null)) {
			_controls.commit();
		}
		if (isLayoutUpdated()) {
			// The flag is cleared before "LREV" is raised, so a later commit with no new
			// updateLayout raises no further "LREV".
			setFlag((short) 64, false);
			handleAttributeChanged("LREV", 0);
		}
		super.commit();
	}

	public void terminate() {
	}

	@Override
	public void deleteContent() {
		super.deleteContent();
		// Reads the field directly so a control without children does not create an empty
		// collection just to delete nothing.
		if (_controls != null) {
			Enumeration e = _controls.elements();
			while (e.hasMoreElements()) {
				ControlState control = (ControlState) e.nextElement();
				control.delete();
			}
		}
	}

	@Override
	public void removeChild(ElementState child) {
		if (child instanceof ControlState) {
			ControlState state = (ControlState) child;
			// The null check avoids creating an empty collection on a control that has no
			// children.
			if (_controls != null)
				getControlsInternal().removeElement(state);
		} else
			super.removeChild(child);
	}

	@Override
	protected void handleAttributeChanged(String name) {
		// Attribute names map to property names ignoring case; "BR" and "BS" both report "Border",
		// and "LREV" raised by commit reports "LayoutRevision".
		super.handleAttributeChanged(name);
		if (name.equalsIgnoreCase("BG"))
			notifyPropertyChanged("Background");
		else if (name.equalsIgnoreCase("FR"))
			notifyPropertyChanged("Foreground");
		else if (name.equalsIgnoreCase("W"))
			notifyPropertyChanged("Width");
		else if (name.equalsIgnoreCase("H"))
			notifyPropertyChanged("Height");
		else if (name.equalsIgnoreCase("EM"))
			notifyPropertyChanged("ErrorMessage");
		else if (name.equalsIgnoreCase("BR") || name.equalsIgnoreCase("BS"))
			notifyPropertyChanged("Border");
		else if (name.equalsIgnoreCase("LREV"))
			notifyPropertyChanged("LayoutRevision");
	}

	@Override
	protected void log(String context, String message) {
		// Prefixes each message with the class name and context, separated from the text by a tab.
		Logger.log("ControlState." + context + "\t" + message);
	}

	private ControlStateCollection _controls = null;
	private boolean _tagLoaded = true;
	private double _widthScaleRatio = 1;
	private double _heightScaleRatio = 1;
	/**
	 * Flat lookup from control id to descendant, filled by loadControls and read by the rule
	 * engine with handles converted to strings.
	 */
	public Map<String, ControlState> controls = new HashMap<String, ControlState>();

	/**
	 * Anchor values are bit flags and combine; the dock values below are single exclusive codes.
	 */
	public static final int ANCHOR_NONE = 0x0;
	public static final int ANCHOR_TOP = 0x1;
	public static final int ANCHOR_BOTTOM = 0x2;
	public static final int ANCHOR_LEFT = 0x4;
	public static final int ANCHOR_RIGHT = 0x8;

	public static final int DOCK_LEFT = 0;
	public static final int DOCK_TOP = 1;
	public static final int DOCK_RIGHT = 2;
	public static final int DOCK_BOTTOM = 3;
	public static final int DOCK_FILL = 4;
	public static final int DOCK_NONE = 5;

	private ControlsLogic[] mLogic = null;
	
	/**
	 * Returns 1 when the sources satisfy the rule, 0 when not, and -1 when no source was counted.
	 * A source whose own condition fails while IgnoreIfInvalid is set is skipped whole, including
	 * its child logics. With sources evaluating to true and false, OR gives 1 and AND gives 0; if
	 * every source is skipped the result is -1.
	 */
	private int checkSourceLogic(ControlsLogic logic)
	{
		List<Boolean> result_source = new ArrayList<Boolean>();
		boolean ignored;
		for (ControlsLogic.SourceControl sour : logic.SourceControls)
		{
			List<Boolean> result_conditions = new ArrayList<Boolean>();
			ignored = false;
			switch(sour.SourceType)
			{
			   
				case 0: // static value
				{  
					if (sour.ConditionValues.size() > 0)
						result_conditions.add(Boolean.parseBoolean(sour.ConditionValues.get(0).toString()));	
					break;
				}
				case 2: // checked state
			    {
			    	// The handle must match the id of a descendant loaded into controls by
			    	// loadControls.
			    	ControlState ctrl = this.controls.get(String.valueOf(sour.Handle));
			    					    			
			    	boolean result_check = ctrl.isChecked() == Boolean.parseBoolean(sour.ConditionValues.get(0).toString());
			    	if (result_check || !sour.IgnoreIfInvalid)
			    		result_conditions.add(result_check);
		    		else
		    			ignored = true;		    		
		    		break;	
			    }
				case 1: // selected text contained in condition values
			    {
					
			    	ControlState ctrl = this.controls.get(String.valueOf(sour.Handle));
			    	String txt = ctrl.getSelectedText();
			    	
			    	boolean result_contained = sour.ConditionValues.contains(txt);
			    	if(result_contained || !sour.IgnoreIfInvalid)
			    		result_conditions.add(result_contained);
			    	else
			    		ignored = true;
			    	
			    	break;
			    }
				case 3: // validation state
				{					
					ControlState child = this.controls.get(String.valueOf(sour.Handle));
					
					TextBoxBinder binder = null;
					// A control whose tag is not a TextBoxBinder counts as invalid.
					if (child.getTag() instanceof TextBoxBinder)
					{
						binder = (TextBoxBinder)child.getTag();
					}
					
					boolean isValid = false;
					if(binder != null)
						isValid = binder.getValidationState();
					
					boolean r = isValid == ((Boolean)Boolean.parseBoolean(sour.ConditionValues.get(0).toString())).booleanValue();
					Log.d("ControlLogic", String.valueOf(isValid));
					if(r || !sour.IgnoreIfInvalid)
			    		result_conditions.add(r);
		    		else
		    			ignored = true;
					
					break;
				}
				
			}
			if(ignored) continue;
			
			if(sour.ChildLogics != null)
			{
				for (ControlsLogic logi : sour.ChildLogics)
				{					  
					List<Boolean> res = new ArrayList<Boolean>();
					// Evaluating a child rule through checkLogic also applies its enabled or
					// visible effect to that rule's own target.
					int _r = this.checkLogic(logi);
					// res holds at most one value, so a child result of 1 adds true and 0 adds
					// false under both AND and OR, while -1 adds false.
					if (_r != -1)
						res.add(_r == 1);

					if (res.size() ==0)
						result_conditions.add(false);
					else
					{
						if (logi.LogicCondition== ControlsLogic.LogicCondition_AND)
						    result_conditions.add(!res.contains(false));
					    else
						    result_conditions.add(res.contains(true));
					}
				}
			}
			
			// A source passes when none of its conditions is false, so an empty condition list,
			// such as a static source with no values, passes.
			result_source.add(!result_conditions.contains(false));						
		}
		if (logic.LogicCondition == ControlsLogic.LogicCondition_OR){
			if (result_source.size() > 0)
				return result_source.contains(true) ?  1 : 0;
			else 
				return -1;
	    }
		else
		{
			if (result_source.size() > 0)
				return  !result_source.contains(false) ?  1 : 0;
			else 
				return -1;
		}
		
	}
	
	public String getSelectedText()
	{
		// Defaults to null, which a selected-text condition matches only when its values contain
		// null.
		return getAttribute("TX", null);
	}

	public void notifyLogic(String handle)
	{
		
		Logger.log("notifyLogic..."+handle);

		// The map is refreshed from the whole subtree on every call; the handle argument is used
		// only for logging, and setLogic must have supplied a rule array first.
		this.loadControls(this);
		
		for (ControlsLogic logic : mLogic)
		{
			// Rules with PropertyType_NONE run only as child logics of other rules.
			if (logic.PropertyType != ControlsLogic.PropertyType_NONE){
				
				Integer r = this.checkLogic(logic);
				
				Logger.log("ControlsLogic: " + logic.PropertyType + " : result..." + r);
				
			}
		}
		
	}
	
	private int checkLogic(ControlsLogic logic)
	{
		// Results of 0 and -1 both disable or hide the target, since only 1 turns it on.
		int r = this.checkSourceLogic(logic);
		
		if (logic.PropertyType == ControlsLogic.PropertyType_NONE)
			return r;
		
		ControlState child = this.controls.get(String.valueOf(logic.Handle));
		if (logic.PropertyType == ControlsLogic.PropertyType_RESPONSIVITY)
		{
			child.setEnabled(r == 1);
		}
		else if (logic.PropertyType == ControlsLogic.PropertyType_VISIBILITY)
		{
			child.setVisible(r==1);
		}			
		return r;
		
	
	}
	
	private void loadControls(ControlState p)
	{
		// Depth-first walk adding every descendant, not the starting control, by id; entries
		// accumulate across calls and a repeated id replaces the earlier control.
		if (p._controls != null)
		{
			for (int i = 0; i < p._controls.size(); i++)
			{
				ControlState c = (ControlState)p._controls.get(i);
				this.controls.put(c.getId(), c);
				loadControls(c);
			}
		}
	}
	
	public void setLogic(ControlsLogic[] logic)
	{
		// isWithLogic reports true once a non-null rule array is set here.
		this.mLogic = logic;
	}
	
	public boolean isWithLogic()
	{
		return this.mLogic != null;
		
	}
	
	
}
