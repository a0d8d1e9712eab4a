/*
 * Holds one node of an element tree built from XML nodes, with attributes keyed by short codes, a
 * child collection, a parent, and the session and response id it was built under. Typed getters
 * turn those codes into colours, fonts, sizes, flags and URLs. initalize and update copy a Node's
 * attributes in through the private setAttribute, which records changed names only while the
 * element's response id differs from the session's. commit then detaches a deleted element, or
 * commits its children and replays the recorded names as property notifications. The public
 * setAttribute notifies at once instead, and font scaling caches display metrics in shared static
 * fields.
 */
package com.renletix.common.state;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.renletix.common.log.Logger;
import com.renletix.common.ui.custom.AttachmentImage;
import com.renletix.common.util.CollectionChangedEvent;
import com.renletix.common.util.CollectionObserver;
import com.renletix.common.util.Font;
import com.renletix.common.util.Util;
import com.renletix.common.xml.objectmodel.Node;
import com.renletix.doctorportal.ActivityBase;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class ElementState extends PropertyChangedNotifier implements CollectionObserver {

	/**
	 * Modes for the private setAttribute and setAttributes. CREATE, UPDATE and REFRESH may record
	 * changed attribute names, while CLIENT never does. UPDATE and REFRESH also bump the revision,
	 * and REFRESH also drops stored attributes that the incoming node lacks.
	 */
	public static final int UPDATE_MODE_UPDATE = 0;
	public static final int UPDATE_MODE_CREATE = 1;
	public static final int UPDATE_MODE_REFRESH = 2;
	public static final int UPDATE_MODE_CLIENT = 3;

	public static final short TEXT_FIELD_DEFAULT = 0;
	public static final short TEXT_FIELD_DIGITS = 1;
	public static final short TEXT_FIELD_ENGLISH = 2;
	public static final short TEXT_FIELD_ENGLISH_NUMERIC = 3;
	public static final short TEXT_FIELD_MAIL = 4;
	public static final short TEXT_FIELD_HEBREW = 5;
	public static final short TEXT_FIELD_NO_HEBREW = 6;
	public static final short TEXT_FIELD_NUMBERS = 7;
	public static final short TEXT_FIELD_ZIPCODE = 9;
	public static final short TEXT_FIELD_PHONE_NUMBER = 10;
	public static final short TEXT_FIELD_FLOAT_NUMBER = 13;
	public static final short TEXT_FIELD_DIGITS_NO_LEADING_ZERO = 22;
	public static final short TEXT_FIELD_SERVER_SIDE_CONTROLED = 21;

	// Event Types
	public static final int EVENT_NONE = 0x0;
	/**
	 * Event codes are distinct single bits (for example CLICK 0x1 and VALUE_CHANGED 0x8), so
	 * several can be OR-ed into one mask and tested with a bitwise AND.
	 */
	public static final int EVENT_CLICK = 0x1;
	public static final int EVENT_DOUBLECLICK = 0x2;
	public static final int EVENT_KEY_DOWN = 0x4;
	public static final int EVENT_VALUE_CHANGED = 0x8;
	public static final int EVENT_SIZE_CHANGED = 0x80;
	public static final int EVENT_CHECKED_CHANGE = 0x40;
	public static final int EVENT_ENTER_KEY_DOWN = 0x100;
	public static final int EVENT_GOT_FOCUS = 0x10;
	public static final int EVENT_LOST_FOCUS = 0x20;
	public static final int EVENT_LOCATION_CHANGED = 0x200;
	public static final int EVENT_EXPANDED = 0x400;
	public static final int EVENT_COLLAPSED = 0x800;
	public static final int EVENT_AFTER_LABEL_EDIT = 0x4000;
	public static final int EVENT_CHANGE_COLUMN_WIDTH = 0x8000;
	public static final int EVENT_DRAG_DROP = 0x2000;
	public static final int EVENT_SELECTION_CHANGED = 0x1000;
	public static final int EVENT_RIGHT_CLICK = 0x10000;
	public static final int EVENT_CLOSING = 0x800000;
	public static final int EVENT_CLOSED = 0x20000;
	public static final int EVENT_WINDOW_STATE_CHANGED = 0x40000;
	public static final int EVENT_ACTIVATED = 0x80000;
	public static final int EVENT_DEACTIVATE = 0x100000;
	public static final int EVENT_ENTER = 0x200000;
	public static final int EVENT_LEAVE = 0x400000;

	/**
	 * getBackgroundImageLayout returns the BIL attribute as an int and falls back to 0, the value
	 * of BACKGROUND_IMAGE_LAYOUT_NODE, when BIL is absent or unparsable.
	 */
	public static final int BACKGROUND_IMAGE_LAYOUT_NODE = 0;
	public static final int BACKGROUND_IMAGE_LAYOUT_TILE = 1;
	public static final int BACKGROUND_IMAGE_LAYOUT_CENTER = 2;
	public static final int BACKGROUND_IMAGE_LAYOUT_STRETCH = 3;
	public static final int BACKGROUND_IMAGE_LAYOUT_ZOOM = 4;

	/**
	 * Names of attributes changed while the element was out of step with the session's response
	 * id. The list holds no duplicates, keeps first-recorded order and is emptied by
	 * commitAttributesChanges.
	 */
	private final Vector _changedAttributes = new Vector();
	/**
	 * Incremented once per update or refresh pass over a node, never on create.
	 */
	protected int _revision = 0;
	// flags
	protected static final short FLAG_DISPOSED = 0x1;
	/**
	 * Single bits within _flags, set and read only through setFlag and getFlag. REMOVED,
	 * REVISION_CHANGED and ATTRIBUTES_CHANGED each steer a step of commit, and appendChild sets
	 * ADDED.
	 */
	protected static final short FLAG_REMOVED = 0x2;
	protected static final short FLAG_ADDED = 0x4;
	protected static final short FLAG_REVISION_CHANGED = 0x20;
	protected static final short FLAG_ATTRIBUTES_CHANGED = 0x10;
	protected static final short FLAG_LAYOUT_UPDATED = 0x40;
	private short _flags = 0;

	/**
	 * Session response id captured at construction. handleAttributeChanged compares it with the
	 * session's current id to decide whether to record a change.
	 */
	private int _responseId = 0;
	private Object _tag = null;
	/**
	 * Maps each attribute code to its string value. The table stays null until the first attribute
	 * is stored, and a null value removes its key instead of being stored.
	 */
	public Hashtable _attributes = null;
	/**
	 * Created lazily by getElementsInternal, which also registers this element as its observer.
	 */
	private ElementStateCollection _elements = null;
	private ElementState _parent = null;
	private Session _session = null;
	private String _elementTag = null;
	private static ElementState[] _emptyElementCollection = new ElementState[0];
	private int _depth = -1;
	/**
	 * When true, the public setAttribute stores values without sending a property notification.
	 * update sets it for the length of one node pass.
	 */
	private boolean _suspended = false;

	/**
	 * The response id is read from the session here. An element built during the current response
	 * therefore records no attribute changes until the session's response id moves on.
	 */
	public ElementState(Session session, ElementState parent, int depth) {
		_session = session;
		_parent = parent;
		_responseId = session.getResponseId();
		_depth = depth;
	}

	public int getPercent() {
		// Reads the attribute spelled "Precent". The int cast truncates a fractional value, so
		// "42.9" gives 42.
		return (int) getAttribute("Precent", 0);
	}

	public int getBackgroundColor() {
		// An absent or empty BG gives opaque white (ARGB 0xffffffff). An exception from the colour
		// parser also falls back to white.
		String bg = this.getAttribute("BG");
		if (Util.isNullOrEmpty(bg))
			return 0xffffffff;

		try {
			return Util.getColorFromHtmlStyle(bg, 0xffffffff);
		}
		catch (Exception e) {
			e.printStackTrace();
			return 0xffffffff;
		}
	}

	public String getHTMLStyleBackgroundColor() {
		// Returns null, not an empty string, when BG is unset; otherwise the text is passed
		// through Util.getColorFromKnown.
		String bg = this.getAttribute("BG");
		if (Util.isNullOrEmpty(bg))
			return null;
		return Util.getColorFromKnown(bg);
	}

	public String GetHighlightImage() {
		return this.getAttribute("IMHLIGHTBI");
	}

	public String getBackgroundImagePath() {
		return this.getAttribute("BI");
	}

	public boolean isTextBoxBackground() {
		return !Util.isNullOrEmpty(this.getAttribute("IMTBBACK"));
	}

	public boolean isBackgroundImageDefined() {
		return !Util.isNullOrEmpty(this.getAttribute("BI"));
	}

	public Bitmap getBackgroundImage(ControlState state) {
		// Always passes true for the boolean flag of the two-argument overload.
		return getBackgroundImage(true, state);
	}

	public Bitmap getBackgroundImage(boolean useCache, ControlState state) {
		// The boolean is forwarded unchanged into the isProxy position of getAttributeAsImage.
		if (Util.isNullOrEmpty(this.getAttribute("BI")))
			return null;
		return getAttributeAsImage("BI", useCache, state);
	}

	public int getBackgroundImageLayout() {
		return (int) getAttribute("BIL", 0);
	}

	public int getForegroundColor() {
		// An unset FR gives opaque black 0xff000000, as does any exception from the colour parser.
		String foregground = this.getAttribute("FR");
		if (Util.isNullOrEmpty(foregground))
			return 0xff000000;

		try {
			return Util.getColorFromHtmlStyle(foregground);
		}
		catch (Exception e) {
			e.printStackTrace();
			return 0xff000000;
		}
	}

	public int getForegroundColorDisabled() {
		// Falls back to the normal foreground colour, not to black, when IMFOREDIS is unset or
		// unparsable. A disabled control with no override is therefore drawn in the enabled
		// colour.
		String foregroundDis = this.getAttribute("IMFOREDIS");
		if (Util.isNullOrEmpty(foregroundDis))
			return getForegroundColor();

		try {

			return Util.getColorFromHtmlStyle(foregroundDis);
		}
		catch (Exception e) {
			e.printStackTrace();
			return getForegroundColor();
		}
	}

	public Font getFont() {
		return getFont(false);
	}

	public Font getFont(boolean isButton) {
		// An absent FN attribute reaches the static overload as an empty string.
		String fontName = this.getAttribute("FN");
		return getFont(fontName, isButton);
	}

	/**
	 * When false, getFont uses the raw parsed size with no density or screen-size scaling.
	 */
	public static boolean includeNewFontSizeCalculation = true;
	/**
	 * Diagonal screen size in inches. 0 marks it as not yet computed, and getScaledSizeForTablet
	 * fills it on its first call.
	 */
	static double screenInches = 0;

	/*
	 * Font scale factor derived from the screen density.
	 */
	public static float getScaleDpi() {
		// Stays 1 until a non-button scaling call first reads display metrics.
		return _scaleDpi;
	}

	/*
	 * Whether the density scale factor has already been computed.
	 */
	public static boolean isScaleSet() {
		// Set by the first non-button call to either getScaledSize or getScaledSizeForTablet;
		// after that, those paths do not read metrics again.
		return _scaleSet;
	}

	public static Font getFont(String fontName) {
		return getFont(fontName, false);
	}

	public static Font getFont(String fontName, boolean isButton) {

		// The style comes from substrings anywhere in the lower-cased text, while the size and
		// family come from space-separated positions: token 3 is the size and token 4 the family.
		// For "x y z 12pt arial" the result is unit type 3, size 12 (scaled unless scaling is off)
		// and family "arial". Because the whole string is lower-cased first, the family name
		// reaches Typeface.create in lower case.
		String tmp = fontName.toLowerCase();

		int fontStyle = Typeface.NORMAL;
		// Bold and italic are tested together first, so text containing both words yields
		// BOLD_ITALIC rather than only one of them.
		if (tmp.indexOf("bold") >= 0 && tmp.indexOf("italic") >= 0)
			fontStyle = Typeface.BOLD_ITALIC;
		else if (tmp.indexOf("bold") >= 0)
			fontStyle = Typeface.BOLD;
		else if (tmp.indexOf("italic") >= 0)
			fontStyle = Typeface.ITALIC;

		// unit type: 3 for sizes given in "pt", 0 otherwise
		int fontUnitType = 0;
		// Stays -1 when there are fewer than four tokens or when parsing fails before the size is
		// assigned.
		float fontSize = -1;
		String fontFamilyName = null;
		try {
			String[] fontAttributes = Util.split(tmp, " ");
			if (fontAttributes.length >= 4) {
				tmp = fontAttributes[3];
				// Only "pt" changes the unit type. "px" is stripped but leaves type 0, and a bare
				// number is parsed as it is.
				if (tmp.endsWith("pt")) {
					fontUnitType = 3;
					tmp = tmp.substring(0, tmp.length() - 2);
				}
				else if (tmp.endsWith("px")) {
					tmp = tmp.substring(0, tmp.length() - 2);
				}

				// Tablets go through getScaledSizeForTablet and other devices through
				// getScaledSize; both receive the button flag as given.
				if (includeNewFontSizeCalculation)
					fontSize = ActivityBase.isForTablet() ? getScaledSizeForTablet(Float.parseFloat(tmp), isButton) : getScaledSize(Float.parseFloat(tmp), isButton);

				else
					fontSize = Float.parseFloat(tmp);
			}

			if (fontAttributes.length >= 5) {
				fontFamilyName = fontAttributes[4];
			}
		}
		catch (Exception e) {
			// A bad size token is reported and the font is still built with whatever was set
			// before the failure. For "a b c big arial" the size stays -1 and the family token is
			// never read.
			e.printStackTrace();
		}

		// fontFamilyName is null when the text has fewer than five tokens, and that null is passed
		// to Typeface.create along with the style.
		return new Font(Typeface.create(fontFamilyName, fontStyle), fontSize, fontUnitType);

	}

	/**
	 * Scale factors cached from the first call that reads display metrics. getScaledSize and the
	 * non-button path of getScaledSizeForTablet share the non-button pair, and both button paths
	 * share the button pair. Whichever method runs first fixes the cached values, and nothing in
	 * this class clears them.
	 */
	private static float _scaleDpi = 1;
	private static boolean _scaleSet = false;
	private static float _scaleDpiButton = 1;
	private static boolean _scaleSetButton = false;
	private static float _scaleResolution = 1;
	private static float _scaleResolutionButton = 1;

	/**
	 * Scales a font size by screen density and, on screens below 240 dpi, by pixel count relative
	 * to 480x800. Buttons and other text keep separate caches.
	 */
	public static float getScaledSize(float a_size, boolean isButton) {

		if (!isButton) {
			// Density is capped at 320 dpi and divided by 240. The pixel ratio is forced to 1 once
			// that factor reaches 1, so only screens below 240 dpi get a resolution boost.
			if (!_scaleSet) {
				DisplayMetrics metrics = new DisplayMetrics();
				ActivityBase.getInstance().getWindowManager().getDefaultDisplay().getMetrics(metrics);
				int ddi = (metrics.densityDpi > 320 ? 320 : metrics.densityDpi);
				_scaleDpi = ddi / 240f;

				_scaleResolution = (metrics.widthPixels * metrics.heightPixels) / (480f * 800f);

				if (_scaleDpi >= 1) {
					_scaleResolution = 1;
				}

				_scaleSet = true;
			}

			// At 480 dpi the capped factor is 320/240 = 1.333, reduced by 10% to 1.2, so size 12
			// becomes 14.4 with ratio 1. At 160 dpi the factor 0.667 is raised to the 0.9 floor;
			// on a 1280x800 screen the ratio is 1024000/384000 = 2.667, giving 12 * 0.9 * 2.667 =
			// 28.8.
			a_size *= Math.max((_scaleDpi > 1 && !isButton) ? (float) (_scaleDpi * 0.90) : _scaleDpi, 0.9f);
			return a_size * Math.max(_scaleResolution, 1);
		}
		else {
			if (!_scaleSetButton) {
				DisplayMetrics metrics = new DisplayMetrics();
				ActivityBase.getInstance().getWindowManager().getDefaultDisplay().getMetrics(metrics);

				// The button path applies no 320 dpi cap, so a 480 dpi screen gives a factor of 2.
				_scaleDpiButton = metrics.densityDpi / 240f;

				_scaleResolutionButton = (metrics.widthPixels * metrics.heightPixels) / (480f * 800f);

				if (_scaleDpiButton >= 1) {
					_scaleResolutionButton = 1;
				}

				_scaleSetButton = true;
			}

			// isButton is true in this branch, so the condition picks the unreduced factor. At 480
			// dpi, size 12 becomes 24; below 216 dpi the 0.9 floor applies.
			a_size *= Math.max((_scaleDpiButton > 1 && !isButton) ? (float) (_scaleDpiButton * 0.90) : _scaleDpiButton, 0.9f);
			return a_size * Math.max(_scaleResolutionButton, 1);
		}

	}

	public static float getScaledSizeForTablet(float a_size, boolean isButton) {
		return getScaledSizeForTablet(a_size, isButton, false);
	}

	public static float getScaledSizeForTablet(float a_size, boolean isButton, boolean isShaked) {

		// The diagonal is measured once from width/xdpi and (height plus status bar)/ydpi, then
		// rounded to one decimal. A width of 1600 px at 200 xdpi and 1200 px at 200 ydpi give 8
		// and 6 inches, so the diagonal is 10.0 inches.
		if (screenInches == 0) {
			DisplayMetrics metrics = new DisplayMetrics();
			ActivityBase.getInstance().getWindowManager().getDefaultDisplay().getMetrics(metrics);
			screenInches = Math.sqrt(Math.pow(metrics.widthPixels / metrics.xdpi, 2) + Math.pow((metrics.heightPixels + Util.getStatusBarHeight(ActivityBase.getInstance())) / metrics.ydpi, 2));
			Logger.log("Screen Size in inches  before round: " + screenInches);
			// Rounds to tenths: 10.04 becomes 100.4, rounds to 100 and divides back to 10.0.
			screenInches = Math.round(screenInches * 10) / 10.0;
			Logger.log("Screen Size in inches  after round: " + screenInches);
		}

		// The isShaked path re-reads metrics on every call and touches no cached field. Below 240
		// dpi the pixel ratio is capped at 2; at or above 240 dpi it is forced to 1.
		if (isShaked) {
			DisplayMetrics metrics = new DisplayMetrics();
			ActivityBase.getInstance().getWindowManager().getDefaultDisplay().getMetrics(metrics);
			int ddi = (metrics.densityDpi > 320 ? 320 : metrics.densityDpi);
			float densityPerBit = ddi / 240f;
			float resolution = (metrics.widthPixels * metrics.heightPixels) / (480f * 800f);
			if (densityPerBit >= 1)
				resolution = 1;
			else
				resolution = Math.min(2, resolution);
			a_size *= Math.max((densityPerBit > 1) ? (float) (densityPerBit * 0.90) : densityPerBit, 0.9f);
			return a_size * Math.max(resolution, 1);
		}
		else if (!isButton) {
			// Unlike getScaledSize, this fill keeps the pixel ratio as measured even when the
			// density factor is 1 or more, yet it writes the same _scaleDpi, _scaleResolution and
			// _scaleSet fields.
			if (!_scaleSet) {
				DisplayMetrics metrics = new DisplayMetrics();
				ActivityBase.getInstance().getWindowManager().getDefaultDisplay().getMetrics(metrics);
				int ddi = (metrics.densityDpi > 320 ? 320 : metrics.densityDpi);
				_scaleDpi = ddi / 240f;

				_scaleResolution = (metrics.widthPixels * metrics.heightPixels) / (480f * 800f);

				_scaleSet = true;
			}

			// The size grows with diagonal inches and density and shrinks with pixel count. A 10.0
			// inch, 1600x1200 screen at 240 dpi has ratio 1920000/384000 = 5 and factor 1, so 12 *
			// (10 / 5 * 1) = 24. If getScaledSize filled the cache first, the ratio read here may
			// already be 1.
			return a_size * ((float) screenInches / _scaleResolution * _scaleDpi);

		}
		else {

			if (!_scaleSetButton) {
				DisplayMetrics metrics = new DisplayMetrics();
				ActivityBase.getInstance().getWindowManager().getDefaultDisplay().getMetrics(metrics);
				_scaleDpiButton = metrics.densityDpi / 240f;

				_scaleResolutionButton = (metrics.widthPixels * metrics.heightPixels) / (480f * 800f);

				if (_scaleDpiButton >= 1) {
					_scaleResolutionButton = 1;
				}

				_scaleSetButton = true;
			}

			// Uses the same factor as the button path of getScaledSize, except that the floor is
			// 0.6. A 120 dpi screen gives 0.5, which is raised to 0.6 instead of 0.9.
			a_size *= Math.max((_scaleDpiButton > 1 && !isButton) ? (float) (_scaleDpiButton * 0.90) : _scaleDpiButton, 0.6f);
			return a_size * Math.max(_scaleResolutionButton, 1);

		}

	}

	public boolean isTextBoxBackGroundImageUse() {
		String useBG = this.getAttribute("IMTBIU");

		// Defaults to true: only the exact text "0" turns it off, and an absent attribute reads as
		// the empty string.
		return (useBG == null) || !"0".equals(useBG);
	}

	public int getBorderThickness() {
		// BR is lower-cased before the width is parsed, whereas getBorderColor passes it
		// unchanged. For "1px solid #ff0000" the first token gives a thickness of 1.
		return BorderConverter.convertToBorderThickness(this.getAttribute("BR").toLowerCase());
	}

	/**
	 * @return border color
	 * @see #getBorderThickness
	 */
	public int getBorderColor() {
		return BorderConverter.convertToBorderColor(this.getAttribute("BR"));
	}

	public int getIndex() {
		// Returns -1 when IX is absent or unparsable.
		return (int) getAttribute("IX", -1);
	}

	public Vector getOptions() {
		// Collects grandchildren across two levels: each direct child named OS (case ignored)
		// contributes its own children named O, in collection order. Children and grandchildren
		// with any other name are skipped.
		Vector options = new Vector();
		for (Enumeration e = getElements().elements(); e.hasMoreElements(); ) {
			ElementState child = (ElementState) e.nextElement();
			if (!"OS".equalsIgnoreCase(child.getName()))
				continue;
			for (Enumeration e2 = child.getElements().elements(); e2.hasMoreElements(); ) {
				ElementState os = (ElementState) e2.nextElement();
				if (!"O".equalsIgnoreCase(os.getName()))
					continue;
				options.addElement(os);
			}
		}
		return options;
	}

	public boolean isReadOnly() {
		String readOnly = this.getAttribute("RO");
		// Only "1" counts as read-only; an absent attribute reads as empty and gives false.
		return (readOnly != null) && "1".equals(readOnly);
	}

	public Vector getElements() {
		// Calling this creates the child collection if it does not exist yet.
		return getElementsInternal();
	}

	private ElementStateCollection getElementsInternal() {
		if (_elements == null) {
			_elements = new ElementStateCollection(this);
			_elements.addObserver(this);
		}
		return _elements;
	}

	@Override
	public void handleCollectionChanged(CollectionChangedEvent e) {
		// Changes to the child collection go through the same recording path as attribute updates,
		// under the name "Elements". They are therefore recorded only while the response ids
		// differ.
		handleAttributeChanged("Elements", UPDATE_MODE_UPDATE);
	}

	public boolean hasAttributes() {
		// Stays true once any attribute has been stored, even if all were later removed, because
		// the table is never reset to null.
		return _attributes != null;
	}

	public Object getTag() {
		return _tag;
	}

	public void setTag(Object value) {
		_tag = value;
	}

	public boolean isAdded() {
		return getFlag(FLAG_ADDED);
	}

	public boolean isRemoved() {
		return getFlag(FLAG_REMOVED);
	}

	public boolean isAttributesChanged() {
		return getFlag(FLAG_ATTRIBUTES_CHANGED);
	}

	public boolean isRevisionChanged() {
		return getFlag(FLAG_REVISION_CHANGED);
	}

	public String getName() {
		return _elementTag;
	}

	public ElementState getParent() {
		return _parent;
	}

	public ComponentState getParentComponent() {
		// Searches ancestors only, never this element itself. Returns the nearest ancestor that is
		// a ComponentState, or null once the root is passed.
		if (this.getParent() != null) {
			ComponentState aComp = (this.getParent() instanceof ComponentState) ? (ComponentState) this.getParent() : null;
			if (aComp == null)
				return this.getParent().getParentComponent();
			return aComp;
		}
		return null;
	}

	public int getResponseId() {
		return _responseId;
	}

	public int getDepth() {
		return _depth;
	}

	public Session getSession() {
		return _session;
	}

	public String getType() {
		return this.getAttribute("TP");
	}

	public String getToolTip() {
		return this.getAttribute("TT");
	}

	public String getText() {
		// &amp; is decoded last, so an escaped entity decodes one level only: "&amp;lt;" becomes
		// "&lt;", not "<". The @TAB@ marker becomes four spaces.
		return this.getAttribute("TX").replace("&quot;", "\"").replace("&gt;", ">").replace("&lt;", "<").replace("&apos;", "'").replace("&amp;", "&").replace("@TAB@", "    ");
	}

	public int getRevision() {
		return _revision;
	}

	public String getValue() {
		// Applies the same decoding as getText to VLB.
		return this.getAttribute("VLB").replace("&quot;", "\"").replace("&gt;", ">").replace("&lt;", "<").replace("&apos;", "'").replace("&amp;", "&").replace("@TAB@", "    ");
	}

	public String getStyle() {
		return this.getAttribute("S");
	}

	public String getImagePath() {
		return this.getAttribute("IM");
	}

	public boolean isImageDefined() {
		return !Util.isNullOrEmpty(this.getAttribute("IM"));
	}

	public boolean isWebViewLabel() {
		String hyperLink = this.getAttribute("IMWEBLABEL");
		return (hyperLink != null) && "1".equals(hyperLink);
	}

	public Bitmap getImage(ControlState conState) {
		return getAttributeAsImage("IM", conState);
	}

	public Bitmap getAttributeAsImage(String attributeName) {
		if (!Util.isNullOrEmpty(this.getAttribute(attributeName))) {
			// Uses a fixed 25000 timeout and a fresh StringBuffer, unlike the overload below,
			// which passes half of Session._connTimeout.
			return Util.downloadImage(getSession().getResourceUri(this.getAttribute(attributeName)), 25000, new StringBuffer());
		}
		return null;
	}

	public Bitmap getAttributeAsImage(String attributeName, ControlState control) {
		return getAttributeAsImage(attributeName, true, control);
	}

	public Bitmap getAttributeAsImage(String attributeName, boolean isProxy, ControlState control) {

		if (!Util.isNullOrEmpty(this.getAttribute(attributeName))) {
			// The session turns the resource name into a URI before the download. Returns null
			// without any request when the attribute is empty.
			return Util.downloadImage(getSession().getResourceUri(this.getAttribute(attributeName)), Session._connTimeout / 2, isProxy, control);
		}

		return null;
	}

	public Bitmap getIcon(ControlState conState) {
		return getAttributeAsImage("I", conState);
	}

	public String getMenu() {
		return this.getAttribute("M");
	}

	public String getTextBoxErrorMessage() {
		return this.getAttribute("IMTBERRCODE");
	}

	public int getTabIndex() {
		return 1 * ((int) getAttribute("TI", -1));
	}

	public int getMaximum() {
		return (int) getAttribute("MAX", -1);
	}

	public double getAttribute(String attributeName, double defaultValue) {
		// Shared parse for numeric attributes. An empty or absent value gives the default;
		// unparsable text is reported and also gives the default. Callers cast the double to int,
		// which truncates toward zero.
		try {
			String value = getAttribute(attributeName);
			if (!Util.isNullOrEmpty(value))
				return Double.parseDouble(value);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return defaultValue;
	}

	public boolean getAttribute(String attributeName, boolean defaultValue) {
		// Recognises only "0" and "1"; any other text, such as "true", returns the default.
		String value = getAttribute(attributeName);

		if (Util.isNullOrEmpty(value))
			return defaultValue;

		if ("0".equals(value))
			return false;

		if ("1".equals(value))
			return true;

		return defaultValue;
	}

	public char getAttribute(String attributeName, char defaultValue) {
		String value = getAttribute(attributeName);
		// An absent attribute reads as the empty string, so the default is returned. Otherwise the
		// first character is taken: "Yes" gives 'Y'.
		if (value.length() > 0)
			return value.charAt(0);

		return defaultValue;
	}

	public boolean isAttribute(String attributeName, String value) {
		// An absent attribute reads as the empty string, so asking for "" matches it.
		return getAttribute(attributeName).equals(value);
	}

	public String getInheritedAttribute(String attributeName) {
		// Walks up the parent chain until it finds a non-empty value. If none is found, the root's
		// value, possibly empty, is returned.
		String attr = this.getAttribute(attributeName);

		if (Util.isNullOrEmpty(attr) && (getParent() != null))
			attr = getParent().getInheritedAttribute(attributeName);

		return attr;
	}

	public String getAttribute(String attributeName) {
		return getAttribute(attributeName, "");
	}

	public String getAttribute(String attributeName, String defaultValue) {
		// The default is returned only when the key is missing; a stored empty string is returned
		// as it is.
		if ((_attributes != null) && _attributes.containsKey(attributeName)) {
			return (String) _attributes.get(attributeName);
		}
		return defaultValue;
	}

	/**
	 *
	 * @param attributeName Attribute name
	 * @return whether the attribute exists
	 */
	public boolean hasAttribute(String attributeName) {
		// A null or empty name gives false without consulting the table.
		if ((_attributes != null) && !Util.isNullOrEmpty(attributeName)) {
			return _attributes.containsKey(attributeName);
		}
		return false;
	}

	@Override
	public String toString() {
		// Builds a start-tag-like string such as <T a="1" b="2">. Attribute order follows
		// Hashtable enumeration, not insertion order.
		StringBuilder properties = new StringBuilder();
		if (_attributes != null) {
			for (Enumeration e = _attributes.keys(); e.hasMoreElements(); ) {
				String key = ((String) e.nextElement());
				properties.append(" ");
				properties.append(key);
				properties.append("=\"");
				properties.append((String) _attributes.get(key));
				properties.append("\"");

			}
		}
		return "<" + _elementTag + properties.toString() + ">";
	}

	public boolean isCriticalEvent(int event) {
		// Returns false for every event code in this class.
		return false;
	}

	public boolean isCriticalEvent(int event, boolean isTap) {
		return false;
	}

	protected void appendChildInternal(ElementState element) {
		// Removing the child first and then adding it moves an existing child to the end instead
		// of listing it twice.
		if (getElementsInternal().contains(element))
			getElementsInternal().removeElement(element);
		getElementsInternal().addElement(element);
	}

	protected boolean isChild(ElementState element) {
		// Uses equals to compare this element with the child's recorded parent.
		return this.equals(element.getParent());
	}

	protected void commitAttributesChanges() {
		try {
			// Each recorded name is replayed through the one-argument handler. A failure on one
			// name is reported, and the remaining names still run.
			for (Enumeration e = _changedAttributes.elements(); e.hasMoreElements(); ) {
				try {
					this.handleAttributeChanged((String) e.nextElement());
				}
				catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		finally {
			// Runs even when a handler throws, so the pending list and FLAG_ATTRIBUTES_CHANGED are
			// always cleared together.
			_changedAttributes.removeAllElements();
			setFlag(FLAG_ATTRIBUTES_CHANGED, false);
		}
	}

	protected void handleAttributeChanged(String attributeName) {
		// Maps attribute codes to property names for listeners. BI and IM both map to Image, BR
		// fires two properties and FN fires four; codes not listed here send nothing.
		if (attributeName.equals("IMPOPUPPANELVISIBLE")) {
			notifyPropertyChanged("PopUpPanelInitialVisibility");
		}
		else if (attributeName.equals("BI"))
			notifyPropertyChanged("Image");
		else if (attributeName.equals("IM"))
			notifyPropertyChanged("Image");
		else if (attributeName.equals("V"))
			notifyPropertyChanged("Visible");
		else if (attributeName.equals("TX"))
			notifyPropertyChanged("Text");
		else if (attributeName.equals("TP"))
			notifyPropertyChanged("Type");
		else if (attributeName.equals("VLB"))
			notifyPropertyChanged("Value");
		else if (attributeName.equals("S"))
			notifyPropertyChanged("Style");
		else if (attributeName.equals("IM"))
			notifyPropertyChanged("Image");
		else if (attributeName.equals("I"))
			notifyPropertyChanged("Icon");
		else if (attributeName.equals("M"))
			notifyPropertyChanged("Menu");
		else if (attributeName.equals("REV"))
			notifyPropertyChanged("Revision");
		else if (attributeName.equals("BR")) {
			notifyPropertyChanged("BorderThickness");
			notifyPropertyChanged("BorderBrush");
		}
		else if (attributeName.equals("FN")) {
			notifyPropertyChanged("FontSize");
			notifyPropertyChanged("FontStyle");
			notifyPropertyChanged("FontWeight");
			notifyPropertyChanged("FontFamily");
		}

		else if (attributeName.equals("SE")) {
			notifyPropertyChanged("Selected");
		}
	}

	protected void setFlag(short flag, boolean value) {
		// _flags is a short, so every flag must fit in its 16 bits. Clearing uses the complement
		// mask: clearing 0x4 from 0x16 leaves 0x12.
		if (value)
			_flags |= flag;
		else
			_flags &= ~flag;
	}

	protected boolean getFlag(short flag) {
		return (flag & _flags) != 0;
	}

	private boolean isAttribute(String actualName) {
		// Id, mId and oId are kept out of the attribute table; every other name, including the
		// empty string, is stored.
		boolean isAttribute = true;
		isAttribute &= !actualName.equals("Id");
		isAttribute &= !actualName.equals("mId");
		isAttribute &= !actualName.equals("oId");
		return isAttribute;
	}

	public void setAttribute(String attributeName, boolean value) {
		// Booleans are written as "1" and "0", which is the form the boolean getAttribute reads.
		setAttribute(attributeName, value ? "1" : "0");
	}

	public void setAttribute(String attributeName, int value) {
		setAttribute(attributeName, String.valueOf(value));
	}

	public void setAttribute(String attributeName, String value) {
		// Client writes use UPDATE_MODE_CLIENT, so nothing is recorded for commit. Listeners are
		// told at once instead, even when the value did not change, unless the element is
		// suspended.
		setAttribute(attributeName, value, UPDATE_MODE_CLIENT);
		if (!_suspended)
			this.handleAttributeChanged(attributeName);
	}

	public String getTextBoxFieldName() {
		return this.getAttribute("IMFIELDNAME");
	}

	private void setAttribute(String actualName, String value,
							  int updateMode) {
		// CLIENT is the only mode that stores a value without recording the change.
		boolean fireEvent = ((updateMode == UPDATE_MODE_UPDATE) || (updateMode == UPDATE_MODE_REFRESH)
				|| (updateMode == UPDATE_MODE_CREATE));

		if (this.isAttribute(actualName)) {

			if (_attributes == null)
				_attributes = new Hashtable();

			// Work is done only when the key is new or its value differs. For an existing key,
			// equals(null) is false, so a null value removes the key and records the change.
			if (!_attributes.containsKey(actualName) || !_attributes.get(actualName).equals(value)) {
				if (value != null) {
					_attributes.put(actualName, value);
				}
				else {
					_attributes.remove(actualName);
				}
				if (fireEvent)
					this.handleAttributeChanged(actualName, updateMode);
			}
		}

	}

	private void setAttributes(Node node, int updateMode) {

		Vector attributeNames = null;
		// Only refresh mode keeps the list of incoming names, which is used below to drop stale
		// attributes.
		if (updateMode == UPDATE_MODE_REFRESH)
			attributeNames = new Vector();

		if (node.getAttributes() != null) {
			for (Enumeration e = node.getAttributes().keys(); e.hasMoreElements(); ) {
				String key = (String) e.nextElement();
				if (attributeNames != null)
					attributeNames.addElement(key);
				setAttribute(key, node.getAttribute(key), updateMode);
			}
		}

		// The revision counts passes, not changed attributes. An update that changes nothing still
		// increments it and sets FLAG_REVISION_CHANGED.
		if ((updateMode == UPDATE_MODE_UPDATE) || (updateMode == UPDATE_MODE_REFRESH)) {
			_revision++;
			setFlag(FLAG_REVISION_CHANGED, true);
		}

		// Refresh removes every stored attribute the node did not carry. Stored {TX, BG} refreshed
		// from a node with only TX loses BG, and that removal goes through the same recording path
		// as any other change.
		if (attributeNames != null && _attributes != null) {
			for (Enumeration e = _attributes.keys(); e.hasMoreElements(); ) {
				String key = (String) e.nextElement();
				if (!attributeNames.contains(key)) {
					setAttribute(key, null, updateMode);
				}
			}
		}
	}

	public void handleAttributeChanged(String attributeName, int updateMode) {
		// A change is recorded only when this element's response id differs from the session's
		// current one. Otherwise the update mode is ignored and nothing is kept.
		if (getResponseId() != getSession().getResponseId()) {
			setFlag(FLAG_ATTRIBUTES_CHANGED, true);
			if (!_changedAttributes.contains(attributeName))
				_changedAttributes.addElement(attributeName);
		}
	}

	public Vector getPathQueue() {
		return getPathQueue(new Vector());
	}

	public Vector getPathQueue(Vector queue) {
		// This element comes first, then each ancestor up to the root, so a grandchild yields
		// [grandchild, child, root]. The passed vector is filled in place and returned.
		queue.addElement(this);
		if (getParent() != null) {
			getParent().getPathQueue(queue);
		}

		return queue;
	}

	public void appendChild(ElementState element) {
		boolean changeRevision = false;
		// A child is marked added when it came from a different response or is being reparented.
		// Re-appending a child that is already under this element and from the same response only
		// moves it to the end.
		if (getResponseId() != element.getResponseId()) {
			changeRevision = true;
		}
		if (!this.equals(element.getParent())) {
			element.setParent(this);
			changeRevision = true;
		}

		if (changeRevision) {
			element.setFlag(FLAG_ADDED, true);
		}

		appendChildInternal(element);

	}

	public void commit() {

		// A removed element detaches from its parent and stops here, so its pending revision,
		// children and attribute changes are not committed.
		if (isRemoved()) {
			if (getParent() != null) {
				getParent().removeChild(this);
			}
			return;
		}
		if (isRevisionChanged()) {
			// REV is recorded before the attribute replay below, so the revision notification goes
			// out in the same pass as the other changes, provided the response ids differ.
			setFlag(FLAG_REVISION_CHANGED, false);
			handleAttributeChanged("REV", UPDATE_MODE_UPDATE);
		}

		// Children are committed before this element's own notifications are sent.
		if (_elements != null)
			_elements.commit();

		if (isAttributesChanged()) {
			commitAttributesChanges();
		}
	}

	public void delete() {
		// Only sets the flag; the element leaves the tree when commit runs.
		setFlag(FLAG_REMOVED, true);
	}

	public void deleteContent() {

		// Marks direct children only. Each one is detached from this element when its own commit
		// runs.
		if (_elements != null) {
			for (Enumeration e = _elements.elements(); e.hasMoreElements(); ) {
				((ElementState) e.nextElement()).delete();
			}
		}
	}

	public void initalize(Node node) {
		// Create mode stores attributes without bumping the revision. Changes are recorded only if
		// the session's response id has already moved past this element's.
		_elementTag = node.getName();
		setAttributes(node, UPDATE_MODE_CREATE);
	}

	public void removeChild(ElementState element) {
		// Does nothing when no child collection exists yet, so a removal never creates one.
		if (_elements != null)
			getElementsInternal().removeElement(element);
	}

	public void setParent(ElementState value) {

		if (_parent != value)
			_parent = value;
	}

	public void undelete(int responseId) {
		// Clears the removed flag, so a later commit keeps the element in the tree.
		setFlag(ElementState.FLAG_REMOVED, false);
	}

	public void update(Node node, int updateMode) {
		// Suspension covers the whole node pass, so client-side setAttribute calls made meanwhile
		// store values without notifying. The node's own values go through the private setter,
		// which does not check the flag.
		_suspended = true;
		setAttributes(node, updateMode);

		_suspended = false;
	}

	public void setSuspended(boolean value) {
		this._suspended = value;
	}

	public boolean isSuspended() {
		return _suspended;
	}

	public String getId() {
		// Returns the empty string in this class.
		return "";

	}

	public String getDashBoardItra() {
		return getAttribute("IMITRA");
	}

	public String getDashBoardBot() {
		return getAttribute("IMMBOT");
	}

	public String getDashBoardTop() {
		return getAttribute("IMMTOP");
	}

	public String getDashBoardCredit() {
		return getAttribute("IMMCREDIT");
	}

	public String getDashBoardDate() {
		return getAttribute("IMDBDATE");
	}

	public String getDashBoardLeftCredit() {
		return getAttribute("IMDBFCREDITAMOUNT");
	}

	public String getDashBoardLeftTikDate() {
		return getAttribute("IMDBSTIKDATE");
	}

	public String getDashBoardLeftCreditDate() {
		return getAttribute("IMDBFCREDITDATE");
	}

	public String getDashBoardLeftTik() {
		return getAttribute("IMDBSTIKAMOUNT");
	}

	public String getTextBoxReq() {
		return getAttribute("IMREQHINT");
	}

	public String getTextBoxStyle() {
		return getAttribute("IMTEXTBOXSTYLE");
	}

	public int getTextBoxType() {
		try {

			String value = getAttribute("IMTBTYPE");
			if (Util.isNullOrEmpty(value)) return -1;

			// An empty value gives -1, while unparsable text gives TEXT_FIELD_DEFAULT (0), so the
			// two cases can be told apart.
			return Integer.valueOf(value);

		}
		catch (Exception e) {
			e.printStackTrace();
			return TEXT_FIELD_DEFAULT;
		}
	}

	public int getTextBoxKeyboardType() {
		try {
			String value = getAttribute("IMKEYBOARD");

			if (Util.isNullOrEmpty(value)) return -1;

			return Integer.valueOf(value);
		}
		catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	public int getTextBoxAction() {
		try {
			String value = getAttribute("IMTXTBACT");

			if (Util.isNullOrEmpty(value)) return 0;

			return Integer.valueOf(value);
		}
		catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	public boolean isSelectAllOnFocus() {
		String selectAllVal = this.getAttribute("IMTBSELECTALL");

		// Defaults to true; only the exact text "0" turns select-all off.
		return (selectAllVal == null) || !"0".equals(selectAllVal);
	}

	public int getTextBoxMinLength() {
		try {
			String value = getAttribute("IMTBMINLEN");

			if (Util.isNullOrEmpty(value)) return -1;

			return Integer.valueOf(value);
		}
		catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	public int getTextBoxMaxLength() {
		try {
			String value = getAttribute("MH");

			if (Util.isNullOrEmpty(value)) return -1;

			return Integer.valueOf(value);
		}
		catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	public int getCharCounterFontSize() {
		try {
			String value = getAttribute("IMCHARCOUNTERSIZE");

			// An empty value gives 10, while unparsable text gives -1.
			if (Util.isNullOrEmpty(value)) return 10;

			return Integer.valueOf(value);
		}
		catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	public boolean shouldCountChars() {
		String count = this.getAttribute("IMCHARCOUNT");
		return (count != null) && "1".equals(count);
	}

	public int getNewsTickerPanelDelay() {
		try {
			String value = getAttribute("IMTICKERDELAY");

			// An empty value gives a delay of 2, while unparsable text gives -1.
			if (Util.isNullOrEmpty(value)) return 2;

			return Integer.valueOf(value);
		}
		catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	public String getNewsTickerPanelData() {
		return getAttribute("IMTICKERDATA");
	}

	public boolean isNewsTickerPanel() {
		String newsTickerAtr = this.getAttribute("IMNEWSTICKER");
		return (newsTickerAtr != null) && "1".equals(newsTickerAtr);
	}

	public boolean isImageAttachmentPanel() {
		String imageAttachmentPanel = this.getAttribute("IMIMAGEATTACHMENTPANEL");
		return (imageAttachmentPanel != null) && "1".equals(imageAttachmentPanel);
	}

	public int getMaxImagesAllowed() {
		try {
			String value = getAttribute("IMMAXIMAGEALLOWED");

			if (Util.isNullOrEmpty(value)) return 0;

			return Integer.valueOf(value);
		}
		catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	public String getMaxImagesReachedMsg() {
		return getAttribute("IMMAXIMAGEREACHEDMSG");
	}

	public boolean isWithTitle() {
		String withTitleAtr = this.getAttribute("IMWITHTITLE");
		return (withTitleAtr != null) && "1".equals(withTitleAtr);
	}

	public boolean isWithProcessing() {
		String processingAtr = this.getAttribute("IMWITHPROCCESSING");
		return (processingAtr != null) && "1".equals(processingAtr);
	}

	public boolean shouldShowAddThumb() {
		String showAddThumbAtr = this.getAttribute("IMSHOWADDTHUMB");
		return (showAddThumbAtr != null) && "1".equals(showAddThumbAtr);
	}

	public int getImageMaxArchiveSize() {
		try {
			String value = getAttribute("IMMAXIMAGESIZE");

			// Falls back to AttachmentImage.MaxFileSize both when the attribute is unset and when
			// it is unparsable.
			if (Util.isNullOrEmpty(value)) return AttachmentImage.MaxFileSize;

			return Integer.valueOf(value);
		}
		catch (Exception e) {
			e.printStackTrace();
			return AttachmentImage.MaxFileSize;
		}
	}

	public int getModuleType() {
		try {
			String value = getAttribute("IMMODULETYPE");

			if (Util.isNullOrEmpty(value)) return 1;

			return Integer.valueOf(value);
		}
		catch (Exception e) {
			e.printStackTrace();
			return 1;
		}
	}

	public String getImageUploadFailedUrl() {
		// URL attributes decode only &amp;, so "a?x=1&amp;y=2" becomes "a?x=1&y=2".
		return getAttribute("IMUPLOADFAILURL").replace("&amp;", "&");
	}

	public String getImageUploadUrl() {
		return getAttribute("IMUPLOADURL").replace("&amp;", "&");
	}

	public String getImageRemoveUrl() {
		return getAttribute("IMREMOVEURL").replace("&amp;", "&");
	}

	public String getPdfKeysList() {
		return getAttribute("IMPDFKEYLIST");
	}

	public String getAddFilesFromServerList() {
		return getAttribute("IMADDFILESLIST");
	}

	public boolean isDashBoardPanel() {
		String dashBoardAttribute = this.getAttribute("IMDB");
		// This flag compares with "true", not "1", unlike most flags here.
		return (dashBoardAttribute != null) && "true".equals(dashBoardAttribute);
	}

	public boolean isExpandableListPanel() {
		String checkExpandable = this.getAttribute("IMACCP");
		return (checkExpandable != null) && "1".equals(checkExpandable);
	}

	public boolean isVerticalScrolPanel() {
		String isVerticalScrol = this.getAttribute("IMVSP");
		return (isVerticalScrol != null) && "1".equals(isVerticalScrol);
	}

	public boolean isMultiPanel() {
		String res = this.getAttribute("IMMP");
		return (res != null) && "1".equals(res);
	}

	public boolean isRowPanel() {
		String res = this.getAttribute("IMROWPANEL");
		return (res != null) && "1".equals(res);
	}

	public int getScrollOrder() {
		try {
			String value = getAttribute("IMSO");

			if (Util.isNullOrEmpty(value)) return -1;

			return Integer.parseInt(value);
		}
		catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	public int getIdeoRowType() {
		try {
			String value = getAttribute("IMROWTYPE");

			if (Util.isNullOrEmpty(value)) return 0;

			return Integer.parseInt(value);
		}
		catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	public String getFilterKey() {
		return this.getAttribute("IMROWFILTERKEY");
	}

	public String getCurrentVersion() {
		return getAttribute("IMVN");
	}

	public boolean ShouldClearFocus() {
		String res = this.getAttribute("IMCLRFOCUS");
		return (res != null) && "1".equals(res);
	}

	public int getTextBoxBindId() {
		try {
			String value = getAttribute("IMTBBINDID");

			if (Util.isNullOrEmpty(value)) return -1;

			return Integer.parseInt(value);
		}
		catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	public String getUrlForUpdate() {
		return getAttribute("IMUU");
	}

	public String getMultiPanelLandscapeSupport() {
		return getAttribute("IMLPANELS");
	}

	public boolean isLandscapeSupported() {
		String res = this.getAttribute("IMLM");
		return (res != null) && "true".equals(res);
	}

	public void setLandscapeSupported(boolean supported) {
		// Writes "true" or "false", which is the form isLandscapeSupported tests for.
		this.setAttribute("IMLM", String.valueOf(supported));
	}

	public String getUnClickableListRows() {
		return getAttribute("IMUCR");
	}

	public boolean isUnClickableList() {
		String res = this.getAttribute("IMICLV");
		return (res != null) && "true".equals(res);
	}

	public String getSource() {
		return this.getAttribute("SR");
	}

	public String getencodedHtml() {
		return this.getAttribute("IMEHTML");
	}

	public int getZoomType() {
		try {
			// The "0" default applies only when the key is missing. A stored empty string fails to
			// parse and also gives 0.
			return Integer.parseInt(this.getAttribute("IMHTMLZOOM", "0"));
		}
		catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	public boolean isMaccabiFont() {
		String res = this.getAttribute("IMMACCABIFONT");
		return (res != null) && "1".equals(res);
	}

	public int getScrollBarsDisplay() {
		try {
			// A missing key gives 1, but unparsable text gives 0.
			return Integer.parseInt((this.getAttribute("IMSCROLLBARS", "1")));
		}
		catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	public boolean ShouldDrawUnderLine() {
		String res = this.getAttribute("IMDRAWUNDERLINE");
		return (res == null) || !"0".equals(res);
	}

	public boolean isMultyLaneLabel() {
		String res = this.getAttribute("IMMUTILINE");
		return (res != null) && "1".equals(res);
	}

	public int getMaxLinesCount() {
		int Lines = Integer.MAX_VALUE;
		try {
			// A missing key gives -1. Any value up to 0, or a parse failure, means no limit and
			// returns Integer.MAX_VALUE.
			Lines = Integer.parseInt((this.getAttribute("IMMUTILINEMAXLINES", "-1")));
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return (Lines > 0 ? Lines : Integer.MAX_VALUE);

	}

	public boolean isAutoFontSize() {
		String res = this.getAttribute("IMAUTOFONT");
		return (res != null) && "1".equals(res);
	}

	public boolean isAutoTicker() {
		String res = this.getAttribute("IMLBLTICKER");
		return (res != null) && "1".equals(res);
	}

	public String getLandscapeUnSupportedImage() {
		return getAttribute("IMLIMG");
	}

	public String getButtonCommand() {
		return getAttribute("IMCMD");
	}

	public String getHint() {
		return getAttribute("IMHINT");
	}

	public String getComboboxHeader() {
		return getAttribute("IMCBXHEADER");
	}

	public String getComboBoxHint() {
		return getAttribute("IMCBXHINT");
	}

	public String getComboBoxStyle() {
		return getAttribute("IMCOMBOBOXSTYLE");
	}

	public String getComboText() {
		return getAttribute("IMCOMBOBOXTEXT");
	}

	public boolean isTranslucentDesign() {
		String transluentAtt = this.getAttribute("IMTRANSLUCENT");
		return (transluentAtt != null) && "1".equals(transluentAtt);
	}

	public boolean shouldAttachHeader() {
		String shouldAttachHeaderAtt = this.getAttribute("IMATTACHTOHEADER");
		return (shouldAttachHeaderAtt != null) && "1".equals(shouldAttachHeaderAtt);
	}

	public boolean refreshAfterSelected() {
		String refreshAfterSelectedAtt = this.getAttribute("IMREFRESHAFTERSELECTED");
		return (refreshAfterSelectedAtt != null) && "1".equals(refreshAfterSelectedAtt);
	}

	public boolean refreshForSameIndexSelected() {
		String refreshForSameIndexSelectedAtt = this.getAttribute("IMREFRESHFORSAMEINDEXSELECTED");
		return (refreshForSameIndexSelectedAtt != null) && "1".equals(refreshForSameIndexSelectedAtt);
	}

	public boolean storeScrollbarLocation() {
		String storeScrollbarLocationAtt = this.getAttribute("IMSTORESCROLLBARLOCATION");
		return (storeScrollbarLocationAtt != null) && "1".equals(storeScrollbarLocationAtt);
	}

	public void clearButtonCommand() {
		this.setAttribute("IMCMD", "");
	}

	public void setReadOnly(boolean RO) {
		this.setAttribute("RO", RO ? "1" : "0");
	}

	public int getComboBoxAlignment() {
		try {
			String value = getAttribute("IMCBXALIGN");

			if (Util.isNullOrEmpty(value)) return 3;

			return Integer.valueOf(value);
		}
		catch (Exception e) {
			e.printStackTrace();
			return 3;
		}
	}

	public boolean isListPicker() {
		String value = this.getAttribute("IMLISTPICKER");
		return (value != null) && "1".equals(value);
	}

	public boolean isIncludeSpecialBtn() {
		String value = this.getAttribute("IMSPECIALBTN");
		return (value != null) && "1".equals(value);
	}

	public String getSpecialBtnText() {
		String value = this.getAttribute("IMSPECIALBTNTEXT");
		return (value == null) ? "" : value;
	}

	public boolean isDataSetTypeCities() {
		String value = this.getAttribute("IMDATASETTYPE");
		// An absent attribute reads as the empty string, which is not "0", so this returns true
		// unless the value is exactly "0".
		return (value != null) && !"0".equals(value);
	}

	public String getDataSet() {
		String value = this.getAttribute("IMDATASET", "");
		return value;
	}

	public String getPickerFavorites() {
		String value = this.getAttribute("IMFAVORITES", "");
		return value;
	}

	public String getDisplaySeperator() {
		String value = this.getAttribute("IMDISPLAYSEP", "");
		return value;
	}

	public boolean isSupportMultiPick() {
		String value = this.getAttribute("IMMULTICHOICE");
		// An absent attribute reads as the empty string and so disables multi-pick; only "1"
		// enables it.
		return (value == null) || "1".equals(value);
	}

	public boolean isTimePicker() {
		String value = this.getAttribute("IMTIMEPICKER");
		return (value != null) && "1".equals(value);
	}

	public boolean is24Hours() {
		String value = this.getAttribute("IM24HOURS");
		return (value != null) && "1".equals(value);
	}

	public String getPickerTitle() {
		String value = this.getAttribute("IMPICKERTITLE", "");
		return value;
	}

	public String getPickerRestrictionStart() {
		String value = this.getAttribute("IMPICKERRESTRICTIONSTART", "");

		return value;
	}

	public String getPickerRestrictionEnd() {
		String value = this.getAttribute("IMPICKERRESTRICTIONEND", "");

		return value;
	}

	public int getPickerStep() {

		String value = this.getAttribute("IMPICKERSTEP");
		// The step defaults to 1 both when unset and when unparsable.
		if (Util.isNullOrEmpty(value))
			return 1;

		try {
			return Integer.parseInt(value);
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return 1;
	}

	public String getPickerSubHeaderComment() {
		String value = this.getAttribute("IMPICKERSUBHEADERCOMMENT", "");
		return value;
	}

	public boolean isAllowDelete() {
		String value = this.getAttribute("IMALLOWDELETE");
		return (value != null) && "1".equals(value);
	}

	public int getDatePickerFormat() {
		try {
			String value = getAttribute("IMDATEFORMAT");

			if (Util.isNullOrEmpty(value))
				return -1;

			return Integer.parseInt(value);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	public String getDatePickerMin() {
		String value = this.getAttribute("IMDATEMIN");

		return value;
	}

	public String getDatePickerMax() {
		String value = this.getAttribute("IMDATEMAX");

		return value;
	}

	public String getDatePickerDefaultOpenDate() {
		String value = this.getAttribute("IMDATEOPEN");

		return value;
	}

	public Boolean isCalendarView() {

		String calendarView = this.getAttribute("IMCALENDARVIEW");

		if (calendarView != null && "1".equals(calendarView))
			return true;

		return false;

	}

	public String getDatePickerMaxMessage() {
		String value = this.getAttribute("IMDATEMAXMSG");

		return value;
	}

	public String getDatePickerMinMessage() {
		String value = this.getAttribute("IMDATEMINMSG");

		return value;
	}

	public String getDatePickerTitle() {
		String value = this.getAttribute("IMDATETITLE");

		return value;
	}

	public boolean isDatePicker() {
		String value = this.getAttribute("IMDATEPICKER");
		return (value != null) && "1".equals(value);
	}

	public int getComboBoxHeight() {
		return (int) getAttribute("IMCBXH", -1);
	}

	public boolean isMultiLine() {
		String value = this.getAttribute("MLT");
		return (value != null) && "1".equals(value);
	}

	public int getPrefferedRowHeght() {
		try {
			String value = getAttribute("IMPRH");

			// An absent attribute reads as the empty string, not null, so it reaches the parse,
			// fails and returns 0.
			if (value == null) return 0;

			return Integer.valueOf(value);
		}
		catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	public int getRowSeparatorWidth() {
		try {
			String value = getAttribute("IMRSW");

			// An empty value gives 2, as does unparsable text.
			return (((value == null) || (value.length() == 0)) ? 2 : Integer.valueOf(value));
		}
		catch (Exception e) {
			e.printStackTrace();
			return 2;
		}
	}

	public int getAccordionHeaderButtonIndex() {
		try {
			// Any failure, including an absent attribute, gives -1 without being reported.
			return Integer.parseInt(this.getAttribute("IMACCHBI"));
		}
		catch (Exception e) {
			return -1;
		}
	}

	public String getRepeaterInitialFilter() {
		String value = getAttribute("IMINITIALFILTER");
		return value;
	}

	public String getRepeaterNoDataString() {
		String value = getAttribute("IMEMPTYTEXT");
		return value;
	}

	public String getDrillDownMessage() {
		String value = getAttribute("IMDRILLMESSAGE");
		return value;
	}

	public String getRowSeparatorColor() {
		try {

			String value = getAttribute("IMRSCOLOR");

			// IMRSCOLOR holds a decimal integer, rendered as hex with a # prefix and no zero
			// padding: 16711680 gives "#ff0000" and 255 gives "#ff". An empty or unparsable value
			// gives "NaN".
			return ((value.length() > 0) ? "#" + Integer.toHexString(Integer.parseInt(value)) : "NaN");
		}
		catch (Exception e) {
			e.printStackTrace();
			return "NaN";
		}
	}

	public String[] getDataSourceURL() {
		try {
			String value = getAttribute("IMUDATA");
			if (Util.isNullOrEmpty(value))
				return null;

			// Several URLs are separated by #, so "a#b" gives two entries; returns null when
			// unset.
			return value.split("#");
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public boolean isListViewHeaderHidden() {
		String value = getAttribute("IMHIDEHEADER");

		// The header is hidden for any non-empty value other than "0".
		return ((!Util.isNullOrEmpty(value) && !"0".equals(value)));

	}

	public boolean isRowButton() {
		String RowButton = this.getAttribute("IMROWB");
		return (RowButton != null) && "1".equals(RowButton);
	}

	public boolean isLoggedIn() {
		String RowButton = this.getAttribute("IMLOGGED");
		return (RowButton != null) && "true".equals(RowButton);
	}

	public String getRightSoftKeyCommand() {
		return this.getAttribute("IMRSKCODE");
	}

	public String getRighrSoftKeyText() {
		return this.getAttribute("IMRSKTEXT");
	}

	public int getNextFocusableId() {
		String nextFocusableId = this.getAttribute("IMNEXTFOCUS");

		if (Util.isNullOrEmpty(nextFocusableId))
			return -1;

		try {
			return Integer.parseInt(nextFocusableId);
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return -1;
	}

	public float getMinimalTextFontSize() {
		try {
			// An unset attribute fails to parse and gives 12.
			return Float.parseFloat(this.getAttribute("IMMINFONT"));
		}
		catch (Exception e) {
			e.printStackTrace();
			return (float) 12;
		}
	}

	public String getIMMenu() {

		return this.getAttribute("IMMENU");
	}

	public int getImageButtonRightTextShift() {
		try {
			String value = getAttribute("IMRSIDED");

			if (Util.isNullOrEmpty(value))
				return 0;

			return Integer.valueOf(value);
		}
		catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	public String getShadowColorString() {
		return this.getAttribute("IMSHADOWCOLOR");
	}

	public String getPanelCommand() {
		return this.getAttribute("IMPCMD");
	}

	public int getVerticalScrolPanelStyle() {
		try {
			String value = this.getAttribute("IMVSPSTYLE");
			if (value.length() == 0)
				return -1;

			return Integer.parseInt(value);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	public int getCurrentSelectedItemIndex() {
		try {
			String value = getAttribute("IMCURRENTSELECTION");
			if (Util.isNullOrEmpty(value))
				return 0;
			return Integer.parseInt(value);
		}
		catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	public String getTextBoxValidCharsArray() {
		return this.getAttribute("IMVCA");
	}

	public String getDisabledButtonImageName() {
		String resourceName = this.getAttribute("IMDBI");

		// Adds the Images. prefix and the .wgx suffix only when they are missing. "save" gives
		// "Images.save.wgx", and a full name is returned unchanged.
		if (!resourceName.startsWith("Images.")) {
			resourceName = "Images." + resourceName;
		}

		if (!resourceName.endsWith(".wgx")) {
			resourceName = resourceName + ".wgx";
		}

		return resourceName;
	}

	public boolean isDisabledButtonImageDefined() {
		return !Util.isNullOrEmpty(this.getAttribute("IMDBI"));
	}

	public boolean isPopUpPanel() {
		String isPopUpPanel = this.getAttribute("IMPOPUPPANEL");

		return (isPopUpPanel != null) && "1".equals(isPopUpPanel);
	}

	public boolean isPopUpPanelFade() {
		String res = this.getAttribute("IMPOPUPPANELFADE");
		return (res != null) && "1".equals(res);
	}

	public boolean isPagerView() {
		String res = this.getAttribute("IMPAGERVIEW");
		return (res != null) && "1".equals(res);
	}

	public int getPagerViewImagesCount() {
		String res = this.getAttribute("IMIMAGESCOUNT");
		// Non-numeric text is not caught here and throws NumberFormatException.
		if ((res == null) || res.isEmpty()) return 0;
		return Integer.valueOf(res);

	}

	public String getPagerViewImagesUrl() {
		return this.getAttribute("IMIMAGESURL");
	}

	public String getPagerViewTextViewCounterId() {
		return this.getAttribute("IMTEXTVIEWCOUNTERID");
	}

	public String getPagerViewTextViewDescriptionId() {
		return this.getAttribute("IMTEXTVIEWDESCRIPTIONID");
	}

	public String getPagerViewTextViewDescriptions() {
		return this.getAttribute("IMTEXTVIEWDESCRIPTIONS");
	}

	public int getPopUpPanelInitialVisibility() {
		// Visible (1) when the key is missing or empty. Non-numeric text is not caught and throws.
		String visible = this.getAttribute("IMPOPUPPANELVISIBLE", String.valueOf(1));

		if (Util.isNullOrEmpty(visible))
			return 1;

		return Integer.valueOf(visible);
	}

	public int getControlDrawableStyle() {
		try {
			String value = this.getAttribute("IMDRAWABLESTYLE");
			if (value.length() == 0)
				return 0;

			return Integer.parseInt(value);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return 0;

	}

	public boolean isPanelUseCenteredImage() {
		String value = this.getAttribute("IMCENTERIMAGEUSAGE");
		return (!Util.isNullOrEmpty(value) && !"0".equals(value));

	}

	public int getSelectedPanelIndex() {
		try {
			String value = this.getAttribute("IMCUR");
			if (Util.isNullOrEmpty(value))
				return 0;
			return Integer.parseInt(value);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return 0;

	}

	public String getServiceUrl() {
		return this.getAttribute("IMSERVICEURL");

	}

	public String getAutoCompleteText() {
		return this.getAttribute("IMAUTOCOM", "");
	}

	public boolean isAutoCompleteInvokeNext() {
		String value = this.getAttribute("IMAUTOCOMINVOKENEXT", "");
		return (value != null) && "1".equals(value);
	}

	public String isAutoCompleteType() {
		return this.getAttribute("IMAUTOCOMTYPE", "");
	}

	public String getAutoCompleteKey() {
		return this.getAttribute("IMAUTOCOMKEY", "");
	}

	public boolean isAutoCompleteTextBox() {
		String value = this.getAttribute("IMAUTOCOMPLETETEXTBOX");
		return (value != null) && "1".equals(value);
	}

	public boolean isChecked() {

		String checkAtr = this.getAttribute("C");
		return (checkAtr != null) && "1".equals(checkAtr);

	}

	public boolean isCheckClearable() {

		String checkAtr = this.getAttribute("IMRBCLEARABLE");
		return (checkAtr != null) && "1".equals(checkAtr);

	}

	public boolean isShowProgressBar() {
		String value = this.getAttribute("IMSHOWPB");
		return (value == null) || !"0".equals(value);
	}

	public int getMinLabelFore() {

		String value = this.getAttribute("IMMINFORE");
		if (Util.isNullOrEmpty(value))
			return 0xff000000;

		try {

			return Util.getColorFromHtmlStyle(value, 0xff000000);
		}
		catch (Exception e) {
			e.printStackTrace();
			return 0xff000000;
		}

	}

	public int getMaxLabelFore() {

		String value = this.getAttribute("IMMAXFORE");
		if (Util.isNullOrEmpty(value))
			return 0xff000000;

		try {

			return Util.getColorFromHtmlStyle(value, 0xff000000);
		}
		catch (Exception e) {
			e.printStackTrace();
			return 0xff000000;
		}

	}

	public boolean isExpandableListHeader() {
		String value = this.getAttribute("IMACCH");
		return (value != null) && "1".equals(value);
	}

	public int getExpandableListReportBindID() {

		// Reads the same IMTBBINDID attribute as getTextBoxBindId, but through the double parser.
		// "7.9" therefore gives 7 here, while getTextBoxBindId's integer parse gives -1.
		return (int) getAttribute("IMTBBINDID", -1);
	}

	public int getExpandableListFirstIndex() {

		return (int) getAttribute("IMFIRST", -1);
	}

	public boolean isFoldable() {
		String res = this.getAttribute("IMFOLDABLE");
		return (res != null) && "1".equals(res);
	}

	public int getSeekBarMinimum() {
		try {
			String value = this.getAttribute("IMMIN");
			// An absent attribute reads as the empty string, which fails to parse, so the catch
			// returns -1; the two getters below behave the same way.
			if (value == null) return -1;
			return Integer.valueOf(value);
		}
		catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	public int getSeekBarMaximum() {
		try {
			String value = this.getAttribute("IMMAX");
			if (value == null) return -1;
			return Integer.valueOf(value);
		}
		catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	public int getSeekBarCurrentValue() {
		try {
			String value = this.getAttribute("IMCURRENTVALUE");
			if (value == null) return -1;
			return Integer.valueOf(value);
		}
		catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	public String getValueCalculationFormula() {
		return this.getAttribute("IMFORMULA", "");
	}

	public String getMinLabelText() {
		return this.getAttribute("IMMINTEXT", "");
	}

	public String getMaxLabelText() {
		return this.getAttribute("IMMAXTEXT", "");
	}

	public String getAnimationString() {
		return this.getAttribute("IMANIMATION", "");
	}

	public TextUtils.TruncateAt getEllipsize() {
		// Codes 0 to 3 select END, MARQUEE, MIDDLE and START. The missing-key default 4, and any
		// other number, gives null. Non-numeric text is not caught and throws.
		switch (Integer.parseInt(this.getAttribute("IMELLIPSIZE", "4"))) {
			case 0:
				return TextUtils.TruncateAt.END;
			case 1:
				return TextUtils.TruncateAt.MARQUEE;
			case 2:
				return TextUtils.TruncateAt.MIDDLE;
			case 3:
				return TextUtils.TruncateAt.START;
			default:
				return null;
		}

	}

	public String getIdeoClass() {
		return this.getAttribute("IMANDROIDCLASS", "");
	}

	public int getExpandableListType() {
		try {
			String value = this.getAttribute("IMEXPANDABLELISTTYPE");
			if (value == null) return -1;
			return Integer.valueOf(value);
		}
		catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	public int getTimeoutInMillies(int aDefaultValue) {
		try {
			String value = this.getAttribute("IMTIMEOUT");
			// Converts minutes to milliseconds, so 5 gives 300000. An absent attribute reads as
			// the empty string, fails to parse and returns the caller's default.
			if (value == null)
				return aDefaultValue;
			// attribute value is in minutes
			return (Integer.valueOf(value) * 60 * 1000);
		}
		catch (Exception e) {
			e.printStackTrace();
			return aDefaultValue;
		}
	}

	public int getCheckBoxDisplayType() {
		try {
			String value = this.getAttribute("IMDISPLAYTYPE");
			// As with the seek-bar getters, an absent value reaches the parse and the catch
			// returns 0.
			if (value == null)
				return 0;
			return (Integer.valueOf(value));
		}
		catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	public int getCheckBoxResourceType() {
		try {
			String value = this.getAttribute("IMVISUALTYPE");
			if (value == null)
				return 0;
			return (Integer.valueOf(value));
		}
		catch (Exception e) {
			e.printStackTrace();
			//default is 0
			return 0;
		}
	}

	public int getTextBoxBindIdRunMethod() {
		try {
			String value = getAttribute("IMTBBINDIDRUNMETHOD");

			if (Util.isNullOrEmpty(value)) return -1;

			return Integer.parseInt(value);
		}
		catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	/**
	 * Parses a space-separated border style in which token 0 is the width and token 2 the colour.
	 * "0px" and "#000000" fill in missing positions.
	 */
	public static class BorderConverter {
		private static final String DEFAULT_COLOR = "#000000";
		private static final String DEFAULT_WIDTH = "0px";

		/**
		 * @param style
		 * @return border
		 * @see #hasDefaultBorder
		 */
		public static boolean hasBorder(String style) {
			// A border exists for non-empty text that is not "none" and does not contain "clear".
			return !Util.isNullOrEmpty(style) && !style.equals("none") && (style.indexOf("clear") < 0);
		}

		/**
		 * @param style
		 * @return border
		 * @see #hasBorder
		 */
		public static boolean hasDefaultBorder(String style) {
			return Util.isNullOrEmpty(style);
		}

		/**
		 * @param style
		 * @return border thickness
		 */
		public static int convertToBorderThickness(String style) {
			try {
				if (!hasDefaultBorder(style) && hasBorder(style)) {
					String width = getBorderPart(style, DEFAULT_WIDTH, 0);
					// Strips px before looking for a colon, so "width:3px" gives 3 and "2px" gives
					// 2. Anything unparsable returns 0.
					if (width.endsWith("px")) {
						width = width.substring(0, width.length() - 2);
					}
					int colon = width.indexOf(":");
					if (colon >= 0) {
						width = width.substring(colon + 1);
					}
					return Integer.parseInt(width);
				}
			}
			catch (Exception ex) {
				ex.printStackTrace();
				
			}
			return 0;
		}

		/**
		 * @param style
		 * @return border color
		 */
		public static int convertToBorderColor(String style) {
			if (!hasDefaultBorder(style) && hasBorder(style)) {
				// Token 2 is the colour, so "1px solid #ff0000" passes "#ff0000" on; with only two
				// tokens the default #000000 is used. Returns white 0xFFFFFFFF when there is no
				// border.
				return Util.getColorFromHtmlStyle(getBorderPart(style, DEFAULT_COLOR, 2));
			}
			return 0xFFFFFFFF;
		}

		private static String getBorderPart(String style, String alternative, int index) {
			String[] parts = Util.split(style, " ");
			// Positions past the end of the split fall back to the given alternative.
			if (parts.length > index) {
				return parts[index];
			}
			else {
				return alternative;
			}
		}

		private static void log(String methodName, String text) {
			Logger.log("BorderConverter." + methodName + "\t" + text);
		}
	}

}
