/*
 * Holds the state of one UI component read from an XML node. initalize takes its id and event mask
 * from the node, and other attributes are read and written through the inherited getAttribute and
 * setAttribute. Child ComponentStates live in a lazily created ComponentStateCollection that this
 * object observes, so any change to it is raised as a "Components" attribute change, while other
 * children go to the superclass. handleAttributeChanged turns short attribute codes into property
 * names for listeners. removeChild, deleteContent and commit touch the child collection only when
 * it already exists.
 */
package com.renletix.common.state;

import com.renletix.common.log.Logger;
import com.renletix.common.util.CollectionChangedEvent;
import com.renletix.common.util.Util;
import com.renletix.common.xml.objectmodel.Node;

import java.util.Enumeration;
import java.util.Vector;

public class ComponentState extends ElementState {

	/**
	 * Horizontal bits (0x01, 0x02, 0x04) and vertical bits (0x08, 0x10, 0x20) do not overlap. One
	 * of each can share an int and be split again with the masks below.
	 */
	public static final int TEXT_ALIGN_LEFT = 0x01;
	public static final int TEXT_ALIGN_RIGHT = 0x04;
	public static final int TEXT_ALIGN_CENTER = 0x02;
	public static final int TEXT_ALIGN_TOP = 0x08;
	public static final int TEXT_ALIGN_MIDDLE = 0x10;
	public static final int TEXT_ALIGN_BOTTOM = 0x20;

	/**
	 * Evaluates to 0x38 for the vertical bits and 0x07 for the horizontal bits.
	 */
	public static final int TEXT_ALIGN_VERTICAL_MASK = TEXT_ALIGN_BOTTOM
			| TEXT_ALIGN_MIDDLE | TEXT_ALIGN_TOP;
	public static final int TEXT_ALIGN_HORIZONTAL_MASK = TEXT_ALIGN_CENTER
			| TEXT_ALIGN_RIGHT | TEXT_ALIGN_LEFT;

	/**
	 * Plain values 1-4, not bit flags. getFlowDirection returns -1 when FD is absent.
	 */
	public static final int FLOW_DIRECTION_LEFT2RIGHT = 0x01;
	public static final int FLOW_DIRECTION_TOP2BOTTOM = 0x02;
	public static final int FLOW_DIRECTION_RIGHT2LEFT = 0x03;
	public static final int FLOW_DIRECTION_BOTTOM2TOP = 0x04;

	private static ComponentState[] _emptyComponentCollection = new ComponentState[0];

	/**
	 * Null until getComponentsInternal first runs, so callers that must not create it check for
	 * null instead.
	 */
	private ComponentStateCollection _components;
	private String _componentId = "";
	/**
	 * Parsed from the E attribute and left at 0 when it is missing or unparseable. isCriticalEvent
	 * reads the E attribute directly, not this field.
	 */
	private int _events = 0;

	/**
	 * Set only by initalize, when the component id contains an underscore.
	 */
	private boolean _isMember = false;

	public ComponentState(Session session, ElementState parent, int state) {
		super(session, parent, state);
	}

	/**
	 * Takes the id straight from the CD attribute instead of Session.getComponentId, and leaves
	 * _isMember and _events untouched.
	 */
	public void InitalizeMenuItem(Node node) {
		super.initalize(node);

		_componentId = node.getAttribute("CD");

	}

	public void initalize(Node node) {
		super.initalize(node);
		String id = null;
		ComponentState parent = getParentComponent();
		// The id is derived from both the node and the parent component, so the same node gets a
		// different id under a different parent.
		id = Session.getComponentId(node, parent);
		_componentId = id;
		// For example, an id "grid_3" marks the component as a member, while "grid" leaves it
		// false.
		int indexOfId = id.indexOf("_");
		if (indexOfId >= 0) {
			_isMember = true;
		}
		// A bad number prints a stack trace and resets _events to 0 instead of aborting
		// initialization.
		String events = node.getAttribute("E");
		if (!Util.isNullOrEmpty(events)) {
			if (!Util.isNullOrEmpty(events)) {
				try {
					_events = Integer.parseInt(events);
				} catch (Exception e) {
					e.printStackTrace();
					_events = 0;
				}
			} else {
				_events = 0;
			}
		}
	}

	/**
	 * Registering this object as observer on creation is what routes later additions and removals
	 * to handleCollectionChanged.
	 */
	private ComponentStateCollection getComponentsInternal() {
		if (_components == null) {
			_components = new ComponentStateCollection(this);
			_components.addObserver(this);
		}
		return _components;
	}

	/**
	 * Every change to the child collection surfaces as a single "Components" attribute change,
	 * whatever was added or removed.
	 */
	public void handleCollectionChanged(CollectionChangedEvent e) {
		handleAttributeChanged("Components", 0);

	}

	/**
	 * The superclass handles the code first. The first four checks are independent, then one
	 * else-if chain maps each remaining code to a single name. IMCMD and IMPCMD both map to "CMD",
	 * BI and IM both map to "Image", and the seek-bar codes share "SeekBar".
	 */
	protected void handleAttributeChanged(String strAttribute) {
		Logger.log("ComponentState==>handleAttributeChanged changed strAttribute:" + strAttribute);
		super.handleAttributeChanged(strAttribute);

		if (strAttribute.equals("IMDATASET")) {
			notifyPropertyChanged("DataSet");
		}

		if (strAttribute.equals("C")) {
			notifyPropertyChanged("Checked");
		}
	
		
		if (strAttribute.equals("IMAUTOCOMKEY")) {
			notifyPropertyChanged("autoCompleteKey");
		}
		if (strAttribute.equals("IMCMD") || strAttribute.equals("IMPCMD")) {
			notifyPropertyChanged("CMD");
		}

		if (strAttribute.equals("VLB")) {
			notifyPropertyChanged("Value");
		} else if (strAttribute.equals("BI")) {
			notifyPropertyChanged("Image");
		} else if (strAttribute.equals("IM")) {
			notifyPropertyChanged("Image");
		} else if (strAttribute.equals("En")) {
			notifyPropertyChanged("Enabled");
		} else if (strAttribute.equals("FR")) {
			notifyPropertyChanged("ForeColor");
		} else if (strAttribute.equals("V")) {
			notifyPropertyChanged("Visible");
		} else if (strAttribute.equals("RN")) {
			notifyPropertyChanged("Rotation");
		} else if (strAttribute.equals("OP")) {
			notifyPropertyChanged("Opacity");
		} else if (strAttribute.equals("SCX")) {
			notifyPropertyChanged("ScaleX");
		} else if (strAttribute.equals("SCY")) {
			notifyPropertyChanged("ScaleY");
		} else if (strAttribute.equals("SKX")) {
			notifyPropertyChanged("SkewX");
		} else if (strAttribute.equals("SKY")) {
			notifyPropertyChanged("SkewY");
		} else if (strAttribute.equalsIgnoreCase("Controls")) {
			notifyPropertyChanged(strAttribute);
		} else if (strAttribute.equals("T")) {
			notifyPropertyChanged("Top");
		} else if (strAttribute.equals("IMMIN")
				|| strAttribute.equals("IMMAX")
				|| strAttribute.equals("IMCURRENTVALUE")
				|| strAttribute.equals("IMMINTEXT")
				|| strAttribute.equals("IMMINFORE")
				|| strAttribute.equals("IMMAXTEXT")
				|| strAttribute.equals("IMMAXFORE")) {
			notifyPropertyChanged("SeekBar");
		} else if (strAttribute.equals("IMEHTML")
				|| strAttribute.equals("SR")) {
			notifyPropertyChanged("encodedHtml");
		} else if (strAttribute.equals("IMCURRENTSELECTION")) {
			notifyPropertyChanged("CurrentSelectedItemIndex");
		}
		// TX raises "DataSet" only for a component whose IMANDROIDCLASS is RepeaterListViewBinder.
		// Otherwise it produces no notification here.
		if (strAttribute.equals("TX")) {
			if (_attributes.containsKey("IMANDROIDCLASS")
					&& _attributes.get("IMANDROIDCLASS").equals(
							"RepeaterListViewBinder")) {
				notifyPropertyChanged("DataSet");
			}
		}
	}

	/**
	 * A child that is appended again is removed first, so it ends up last and is never listed
	 * twice.
	 */
	protected void appendChildInternal(ElementState child) {
		if (child instanceof ComponentState) {
			ComponentState component = (ComponentState) child;
			if (getComponentsInternal().contains(component)) {
				getComponentsInternal().removeElement(component);
			}
			getComponentsInternal().addElement(component);
		} else {
			super.appendChildInternal(child);
		}
	}

	/**
	 * ComponentState children are removed from _components; every other element goes to the
	 * superclass. The null check avoids creating the collection just to remove from it.
	 */
	public void removeChild(ElementState element) {
		if (element instanceof ComponentState) {
			ComponentState component = (ComponentState) element;
			if (_components != null) {
				getComponentsInternal().removeElement(component);
			}
		} else {
			super.removeChild(element);
		}
	}

	/**
	 * Creates the collection when needed, so this never returns null.
	 */
	public Vector getComponents() {
		return getComponentsInternal();
	}

	public boolean isMember() {
		return _isMember;
	}

	public String getId() {
		return _componentId;
	}

	public boolean isCriticalEvent(int event) {
		// Bitwise AND of the event with the E attribute, which defaults to 0 and is truncated to
		// int. For example, with E=6, event 2 gives 2 > 0 and returns true, while event 1 gives 0
		// and returns false.
		return (event & (int) getAttribute("E", 0.0)) > 0;
	}

	public boolean isCriticalEvent(int event, boolean isUp) {
		if (isCriticalEvent(event)) {
			return true;
		} else {
			// With isUp set, the check walks up the parent components until one has the bit or the
			// top is reached.
			if (isUp && getParentComponent() != null) {
				return getParentComponent().isCriticalEvent(event, true);
			} else {
				return false;
			}
		}
	}

	/**
	 * Deletes each child component after the superclass content has been removed.
	 */
	public void deleteContent() {
		super.deleteContent();

		if (_components != null) {
			Enumeration it = _components.elements();
			while (it.hasMoreElements()) {
				ComponentState component = (ComponentState) it.nextElement();
				component.delete();
			}
		}
	}

	public boolean isEnabled() {
		return getAttribute("En", true);
	}

	public boolean isVisible() {
		// A component without a V attribute counts as visible.
		return (getAttribute("V", true)) ? true : false;
	}

	public void setVisible(boolean isVisible) {
		// Returning early means "V" is announced only on a real change.
		if (isVisible() == isVisible)
			return;

		setAttribute("V", isVisible ? "1" : "0");

		notifyPropertyChanged("V");
	}

	public boolean isFocusable() {
		// Both conditions are needed: F must be "1" and the tab index must be non-negative.
		return "1".equals(getAttribute("F")) && getTabIndex() >= 0;
	}

	public boolean isPassword() {
		return "1".equals(getAttribute("PWD"))
				|| "1".equals(getAttribute("PW"));
	}

	public String getCustomStyle() {
		return getAttribute("ES");
	}

	public double getOpacity() {
		return getAttribute("OP", 1.0);
	}

	public double getRotation() {
		return getAttribute("RN", 0.0);
	}

	public double getScaleX() {
		return getAttribute("SCX", 1.0);
	}

	public double getScaleY() {
		return getAttribute("SCY", 1.0);
	}

	public double getSkewX() {
		return getAttribute("SKX", 0.0);
	}

	public double getSkewY() {
		return getAttribute("SKY", 0.0);
	}

	public int getTextAlignment() {
		return getAlignment("TA");
	}

	public int getContentAlignment() {
		return getAlignment("CA");
	}

	/**
	 * Works by substring search on the lowercased value, so "topleft" gives LEFT|TOP = 0x09 and
	 * "middle center" gives 0x12. A non-empty value containing none of the words returns 0, while
	 * an empty value returns LEFT|MIDDLE = 0x11.
	 */
	public int getAlignment(String attributeName) {
		String s = getAttribute(attributeName).toLowerCase();
		if (!Util.isNullOrEmpty(s)) {
			int retValue = 0;
			if (s.indexOf("left") >= 0) {
				retValue = TEXT_ALIGN_LEFT;
			}
			if (s.indexOf("right") >= 0) {
				retValue |= TEXT_ALIGN_RIGHT;
			}

			if (s.indexOf("center") >= 0) {
				retValue |= TEXT_ALIGN_CENTER;
			}

			if (s.indexOf("top") >= 0) {
				retValue |= TEXT_ALIGN_TOP;
			}
			if (s.indexOf("middle") >= 0) {
				retValue |= TEXT_ALIGN_MIDDLE;
			}

			if (s.indexOf("bottom") >= 0) {
				retValue |= TEXT_ALIGN_BOTTOM;
			}

			return retValue;
		}

		else {
			return TEXT_ALIGN_LEFT | TEXT_ALIGN_MIDDLE;
		}
	}

	/**
	 * Keeps only child components named C, case-insensitively. getRows does the same for R.
	 */
	public Vector getColumns() {
		Vector result = new Vector();
		Enumeration it = getComponents().elements();
		while (it.hasMoreElements()) {
			ElementState element = (ElementState) it.nextElement();
			if (!"C".equalsIgnoreCase(element.getName()))
				continue;
			result.addElement(element);
		}
		return result;
	}

	public Vector getRows() {
		Vector result = new Vector();
		Enumeration it = getComponents().elements();

		while (it.hasMoreElements()) {
			ElementState element = (ElementState) it.nextElement();
			if (!"R".equalsIgnoreCase(element.getName()))
				continue;
			result.addElement(element);
		}
		return result;
	}

	/**
	 * Unlike getColumns, this scans the inherited getElements list rather than the component
	 * collection, keeping elements named TLC. getTableLayoutRows does the same for TLR.
	 */
	public Vector getTableLayoutColumns() {
		Vector result = new Vector();
		Enumeration it = this.getElements().elements();
		while (it.hasMoreElements()) {
			ElementState element = (ElementState) it.nextElement();
			if (!"TLC".equalsIgnoreCase(element.getName()))
				continue;
			result.addElement(element);
		}
		return result;
	}

	public Vector getTableLayoutRows() {
		Vector result = new Vector();
		Enumeration it = getElements().elements();

		while (it.hasMoreElements()) {
			ElementState element = (ElementState) it.nextElement();
			if (!"TLR".equalsIgnoreCase(element.getName()))
				continue;
			result.addElement(element);

		}

		return result;
	}

	public int getFlowDirection() {
		return (int) getAttribute("FD", -1.0);
	}

	/**
	 * For example, name "Button" with custom style "Red" gives "Button_Red".
	 */
	public String getMappingKey() {
		return getName() + "_" + getCustomStyle();
	}

	/**
	 * Children are committed before this object, and are skipped once this component is removed.
	 */
	public void commit() {
		if (!isRemoved()) {
			if (_components != null) {
				_components.commit();
			}
		}
		super.commit();
	}

	protected void log(String method, String msg) {
		Logger.log("ComponentState." + method + "\t" + msg);
	}

	/**
	 * The first match wins in the order top, middle, bottom, so "bottom top" yields TOP. Missing
	 * words give MIDDLE.
	 */
	public int getImageButtonTextVerticalAlign() {
		String align = getAttribute("TA").toLowerCase();

		if (!Util.isNullOrEmpty(align)) {
			if (align.indexOf("top") >= 0) {
				return TEXT_ALIGN_TOP;
			}
			if (align.indexOf("middle") >= 0) {
				return TEXT_ALIGN_MIDDLE;
			}
			if (align.indexOf("bottom") >= 0) {
				return TEXT_ALIGN_BOTTOM;
			}

		}

		return TEXT_ALIGN_MIDDLE;
	}

	/**
	 * Checked in the order left, center, right, with CENTER as the default.
	 */
	public int getImageButtonTextHorizontalAlign() {
		String align = getAttribute("TA").toLowerCase();

		if (!Util.isNullOrEmpty(align)) {
			if (align.indexOf("left") >= 0) {
				return TEXT_ALIGN_LEFT;
			}
			if (align.indexOf("center") >= 0) {
				return TEXT_ALIGN_CENTER;
			}
			if (align.indexOf("right") >= 0) {
				return TEXT_ALIGN_RIGHT;
			}
		}

		return TEXT_ALIGN_CENTER;
	}

	/**
	 * No-op when unchanged. Unlike setVisible, it sends no extra property notification itself.
	 */
	public void setEnabled(boolean isEnabled) {
		if (isEnabled() == isEnabled)
			return;
		setAttribute("En", isEnabled ? "1" : "0");
	}

	public void setText(String text) {
		if (getText().equals(text))
			return;
		// VLB is the code that handleAttributeChanged reports as "Value".
		setAttribute("VLB", text);
	}

	public String getControlDescription() {
		return getAttribute("IMCONTROLNAME", "");
	}

	/***
	 * Converts gravity-style flags into TEXT_ALIGN_* bits.
	 * 
	 * @param dir
	 *            - gravity flags
	 */
	public static int getAlignment(int dir) {
		int align = 0;
		// The low three bits select the horizontal side: 3 gives LEFT, 5 gives RIGHT, 1 gives
		// CENTER. Bits 0x70 select the vertical: 16 gives MIDDLE, 48 gives TOP, 80 gives BOTTOM.
		// For example, dir 19 (0x13) gives LEFT|MIDDLE = 0x11.
		if ((dir & 0x07) == 3) {
			align = TEXT_ALIGN_LEFT;
		}
		if ((dir & 0x07) == 5) {
			align |= TEXT_ALIGN_RIGHT;
		}
		if ((dir & 0x07) == 1) {
			align |= TEXT_ALIGN_CENTER;
		}
		if ((dir & 0x70) == 16) {
			align |= TEXT_ALIGN_MIDDLE;
		}
		if ((dir & 0x70) == 48) {
			align |= TEXT_ALIGN_TOP;
		}
		if ((dir & 0x70) == 80) {
			align |= TEXT_ALIGN_BOTTOM;
		}
		// If no pattern matched, the result falls back to CENTER alone, with no vertical bit.
		if (align == 0) {
			align = TEXT_ALIGN_CENTER;
		}
		return align;
	}

}
