/*
 * Holds the client-side state of one form: its window attributes, a screen size taken from the
 * device, child forms kept in a collection created on first use, and the layout of minimized
 * windows. Child forms go into that collection instead of the ordinary child list, and commit,
 * delete, deleteContent and removeChild all pass through it. A static list shared by every
 * instance records minimized windows in the order addMinimizedWindow was called. windowMinimized
 * and windowResize walk that list to place each minimized window in a row of slots along the
 * bottom of the device screen.
 */
package com.renletix.common.state;

import com.renletix.common.log.Logger;
import com.renletix.common.util.DeviceCaps;
import com.renletix.common.util.Environment;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Represents a client form
 * 
 */
public class FormState extends ControlState {

    public final static int FORM_WINDOW_STATE_NORMAL = 0;

    public final static int FORM_WINDOW_STATE_MINIMIZED = 1;

    public final static int FORM_WINDOW_STATE_MAXIMIZED = 2;

    public final static int FORM_START_POSITION_MANUAL = 0;

    public final static int FORM_START_POSITION_CENTER_SCREEN = 1;

    public final static int FORM_START_POSITION_DEFAULT_LOCATION = 2;

    public final static int FORM_START_POSITION_DEFAULT_BOUNDS = 3;

    public final static int FORM_START_POSITION_CENTER_PARENT = 4;

    private static FormState[] _emptyFormCollection = new FormState[0];

    private static final int MINIMIZED_WINDOW_WIDTH = 150;

    private static final int MINIMIZED_WINDOW_HEIGHT = 38;

    private static final int MINIMIZED_WINDOW_TOTAL_HEIGHT = 50;

    private static final int MAIN_WIDNOW_LEFT_SPACE = 20;

    private static final int MINIMIZED_WINDOWS_SPACE = 15;

    private static int _height;

    private static Vector _minimizedWindows = new Vector();

    private FormStateCollection _forms = null;

    private boolean _serverClosed = false;

    private boolean _ready = false;

    private DeviceCaps _device = null;

    private static final int BINDABLE_FORM_STYLE_NONE = 0;

    private static final int BINDABLE_FORM_STYLE_STANDARD = 1;

    private static final int BINDABLE_FORM_STYLE_APPLICATION = 2;

    public FormState(Session sess, ElementState parent, int ordinal, DeviceCaps device) {
	super(sess, parent, ordinal, 1.0, 1.0);
	_device = device;
	log("FormState", "device: " + _device);	
    }

    /**
     * Ratio of the configured app width to the device width, or 1 when no positive app-width is
     * set; an app width of 540 on a 1080-wide device gives 0.5.
     */
    public double getWidthScaleRatio() {
	double w = Environment.getValue("app-width", -1.0);
	return (w > 0) ? (w / (double) _device.getWidth()) : 1;
    }

    /**
     * Same ratio for height, using app-height against the device height.
     */
    public double geHeightScaleRatio() {
	double h = Environment.getValue("app-height", -1.0);
	return (h > 0) ? (h / (double) _device.getHeight()) : 1;
    }

    public boolean isModal() {
	return getAttribute("TP", "").equalsIgnoreCase("ModalWindow");
    }

    public boolean isReady() {
	return _ready;
    }

    public void setReady() {
	_ready = true;
    }

    public boolean getMaximizeBox() {
	return getAttribute("MXE", false);
    }

    public boolean getMinimizeBox() {
	return getAttribute("MNE", false);
    }

    public int getFormStartPosition() {
	// Defaults to 2, FORM_START_POSITION_DEFAULT_LOCATION, when FSP is absent; the stored double
	// is truncated to an int.
	return (int) getAttribute("FSP", 2.0);
    }

    public int getHeight() {
	return _device.getHeight();
    }

    public int getWidth() {
	return _device.getWidth();
    }

    public String getFavorites() {
	return getAttribute("IMFAVORITES");
    }

    public String getFavorites2() {
	return getAttribute("IMSEARCHFAVORITES");
    }

    public String getServerPingPongData() {
	return getAttribute("IMPINGDATA");
    }

    public String getCurrentVersion() {
	return getAttribute("IMVN");
    }

    public String getUrlForUpdate() {
	return getAttribute("IMUU");
    }

    public int getWindowState() {
	return (int) getAttribute("WS", 0.0);
    }

    public void setWindowState(int value) {
	setAttribute("WS", value);
    }

    public int getLeft() {
	return 0;
    }

    public int getTop() {
	return 0;
    }

    public Vector getForms() {
	return getFormsInternal();
    }

    public int getFormStyle() {
	// An S attribute of "0" means standard style; any other value, or none, gives application
	// style.
	return isAttribute("S", "0") ? BINDABLE_FORM_STYLE_STANDARD
		: BINDABLE_FORM_STYLE_APPLICATION;
    }

    /**
     * Binds the collection to this form's session, so forms it registers end up in the session's
     * form list.
     */
    private FormStateCollection getFormsInternal() {
	if (_forms == null) {
	    _forms = new FormStateCollection(this, getSession());
	}
	return _forms;
    }

    public boolean isServerClosed() {
	return _serverClosed;
    }

    public void setServerClosed(boolean value) {
	_serverClosed = value;
    }

    public void close() {
	// Only a form nested in another form detaches itself; a top-level form is left in place.
	if (getParent() instanceof FormState) {
	    getParent().removeChild(this);
	}
    }

    protected void appedChildInternal(ElementState element) {
	if (element instanceof FormState) {
	    getFormsInternal().addElement(element);
	} else {
	    super.appendChildInternal(element);
	}
    }

    public void commit() {
	// Child forms are committed before this form, and are skipped once this form has been removed.
	if (!isRemoved() && (_forms != null)) {
	    _forms.commit();
	}
	super.commit();
    }

    /**
     * Runs the base class's deleteContent first, then this class's, which deletes every child
     * form.
     */
    public void deleteContentAndControl() {
	super.deleteContent();
	deleteContent();
    }

    public void deleteContent() {
	if (_forms != null) {
	    Enumeration frms = _forms.elements();
	    while (frms.hasMoreElements()) {
		((FormState) frms.nextElement()).delete();
	    }
	}
    }

    public void delete() {
	// Deletes this form's own state first, then every child form.
	super.delete();
	if (_forms != null) {
	    Enumeration frms = _forms.elements();
	    while (frms.hasMoreElements()) {
		((FormState) frms.nextElement()).delete();
	    }
	}
    }

    public void removeChild(ElementState element) {
	if (element instanceof FormState) {
	    // With no child form ever added there is nothing to remove, so the collection is not
	    // created here.
	    if (_forms != null) {
		getFormsInternal().removeElement(element);
	    }
	} else {
	    super.removeChild(element);
	}
    }

    /**
     * Returns the nearest window listed before this one in the shared list whose WS is minimized
     * (1). Returns null if there is none or this form is not in the list; windows are matched by
     * id, not by reference.
     */
    private FormState getPrevWindowState() {
	Enumeration en = _minimizedWindows.elements();
	FormState fSt = null;
	FormState result = null;

	while (en.hasMoreElements()) {
	    fSt = (FormState) en.nextElement();

	    if (fSt.getId().equals(this.getId())) {
		return result;
	    }

	    if (fSt.getAttribute("WS", "" + FORM_WINDOW_STATE_NORMAL).equals(
		    "" + FORM_WINDOW_STATE_MINIMIZED)) {
		result = fSt;
	    }
	}

	return null;
    }

    /**
     * Returns the first minimized window listed after this one; flag turns on once this form's id
     * is seen, so windows before it are ignored.
     */
    private FormState getNextWindowState() {
	Enumeration en = _minimizedWindows.elements();
	FormState fSt = null;
	FormState result = null;
	boolean flag = false;

	while (en.hasMoreElements()) {
	    fSt = (FormState) en.nextElement();

	    if (flag
		    && fSt.getAttribute("WS", "" + FORM_WINDOW_STATE_NORMAL)
			    .equals("" + FORM_WINDOW_STATE_MINIMIZED)) {
		result = fSt;

		break;
	    }

	    if (fSt.getId().equals(this.getId())) {
		flag = true;
	    }
	}

	return result;
    }

    /**
     * Places this window in the minimized row, then cascades to the next minimized window so every
     * later one is placed again too.
     */
    public void windowMinimized() {
	int left, top;
	FormState pref = getPrevWindowState(), next = getNextWindowState();

	// Following a previous window puts this one in the same row, one slot to the right: 150 wide
	// plus a 15 gap, a step of 165.
	if (pref != null) {
	    top = pref.getTop();
	    left = pref.getLeft() + MINIMIZED_WINDOW_WIDTH
		    + MINIMIZED_WINDOWS_SPACE;

	    // Wraps to a new row, 38 higher, when the window would pass the device width less 20; on a
	    // 480-wide screen, left 330 gives 330 + 150 = 480 > 460, so it wraps.
	    if (left + MINIMIZED_WINDOW_WIDTH > (_device.getWidth() - MAIN_WIDNOW_LEFT_SPACE)) {
		left = 0;
		_height = -MINIMIZED_WINDOW_HEIGHT;
		top -= MINIMIZED_WINDOW_HEIGHT;
	    }
	} else {
	    left = 0;
	    // The first minimized window sits at the bottom left, 50 above the bottom edge; a device
	    // height of 800 gives top 750.
	    top = _device.getHeight() - MINIMIZED_WINDOW_TOTAL_HEIGHT;
	}

	String wState = this.getAttribute("WS",
		"" + FORM_WINDOW_STATE_NORMAL);

	// Only a minimized window takes the computed slot; a maximized one fills the screen from -4,-4
	// at the device size, and a normal one keeps its bounds.
	if (wState.equals("" + FORM_WINDOW_STATE_MINIMIZED)) {
	    this.setAttribute("L", String.valueOf(left));
	    this.setAttribute("T", String.valueOf(top));
	} else if (wState.equals("" + FORM_WINDOW_STATE_MAXIMIZED)) {
	    this.setAttribute("L", "-4");
	    this.setAttribute("T", "-4");
	    this.setAttribute("W", String.valueOf(_device.getWidth()));
	    this.setAttribute("H", String.valueOf(_device.getHeight()));
	}

	if (next != null) {
	    next.windowMinimized();
	}
    }

    /**
     * Moves each later minimized window into its predecessor's slot. The recursive call runs
     * first, so the next window passes its own L and T on to its successor before they are
     * overwritten with this one's.
     */
    public void windowResize() {
	FormState nextState = getNextWindowState();

	if (nextState != null) {
	    nextState.windowResize();

	    int top = (int) this.getAttribute("T", 0.0);
	    nextState.setAttribute("L", String.valueOf((int) this.getAttribute(
		"L", 0.0)));
	    nextState.setAttribute("T", String.valueOf(top));
	    nextState.updateLayout();
	}
    }

    public void addMinimizedWindow() {
	// The order of these calls sets the order of the slots.
	_minimizedWindows.addElement(this);
    }

    public void removeMinimizedWindow() {
	_minimizedWindows.removeElement(this);
    }

    public void setClosing() {
    }

    protected void log(String key, String data) {
	Logger.log("FormState." + key + "\t" + data);
    }
}
