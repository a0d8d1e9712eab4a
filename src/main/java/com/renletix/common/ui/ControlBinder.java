/*
 * Connects one Android View to its ControlState metadata. Each constructor stores the handler,
 * view and state, tags both view and state with this binder, and subscribes to the state.
 * downloadResources puts images named by the metadata into ResourceCache, and refresh then applies
 * the background colour and drawable taken from that cache. Property changes are posted to the
 * stored Handler and handled by handlePropertyChangedInternal, which can also move the view with
 * absolute layout parameters. clearIt undoes these links and nulls the fields.
 */
package com.renletix.common.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.renletix.common.cache.ResourceCache;
import com.renletix.common.log.Logger;
import com.renletix.common.state.BaseLogic;
import com.renletix.common.state.ControlState;
import com.renletix.common.state.ElementState;
import com.renletix.common.state.Event;
import com.renletix.common.state.PropertyChangedEvent;
import com.renletix.common.state.PropertyChangedNotifier;
import com.renletix.common.state.PropertyChangedObserver;
import com.renletix.common.state.Session;
import com.renletix.common.state.SessionEvent;
import com.renletix.common.state.SessionObserver;
import com.renletix.common.ui.custom.MyCustomWebView;
import com.renletix.common.util.Environment;
import com.renletix.common.util.Util;
import com.renletix.doctorportal.ActivityBase;
import com.renletix.doctorportal.R;

import java.util.Vector;

public class ControlBinder extends PropertyChangedNotifier implements PropertyChangedObserver, SessionObserver {

	/** The control. */
	protected View _control = null;

	/** The metadata. */
	public ControlState _metadata = null;

	/** The in ui thread. */
	protected Handler _handler = null;

	protected String clearOnEditIgnoreId = "";
	protected TextWatcher clearBindedTBWatcher = null;
	
	/**
	 * Instantiates a new control binder.
	 * 
	 * @param control
	 *            the control to add event handler to
	 * @param metadata
	 *            the associated metadata
	 */
	public ControlBinder(Handler inUiThread, View control, ControlState metadata) {
		// The handler must be stored before subscribing, because notifications are posted through
		// it.
		_handler = inUiThread;
		_control = control;
		_metadata = metadata;
		// Tagging both the state and the view lets other code reach this binder from either one.
		_metadata.addObserver(ControlBinder.this);
		_metadata.setTag(this);
		_control.setTag(this);
		downloadResources();
		// refresh is virtual, so a subclass override runs here before that subclass's own fields
		// are initialised.
		refresh();
		// INVISIBLE rather than GONE, so a hidden control keeps its place in the layout.
		_control.setVisibility((_metadata.isVisible()) ? View.VISIBLE : View.INVISIBLE);

		_control.setContentDescription(_metadata.getControlDescription());
	}

	public ControlBinder(Handler inUiThread, View control, ControlState metadata, boolean isRefresh) {
		_handler = inUiThread;
		_control = control;
		_metadata = metadata;
		_metadata.addObserver(ControlBinder.this);
		_metadata.setTag(this);
		_control.setTag(this);
		downloadResources();
		refresh();
		_control.setVisibility((_metadata.isVisible()) ? View.VISIBLE : View.INVISIBLE);

		_control.setContentDescription(_metadata.getControlDescription());
	}

	public ControlBinder(Handler inUiThread, View control, ControlState metadata, boolean isRefresh, boolean isResources) {
		_handler = inUiThread;
		_control = control;
		_metadata = metadata;
		_metadata.addObserver(ControlBinder.this);
		_metadata.setTag(this);
		_control.setTag(this);
		// Only when isResources is true are images fetched and refresh run; visibility and
		// description are always applied.
		if (isResources) {
			downloadResources();
			refresh();
		}
		_control.setVisibility((_metadata.isVisible()) ? View.VISIBLE : View.INVISIBLE);

		_control.setContentDescription(_metadata.getControlDescription());
	}

	public void clearIt() {
		// Detaching the drawable callback stops the background from keeping a reference to the
		// view.
		if (_control.getBackground() != null)
			_control.getBackground().setCallback(null);
		if (_metadata != null) {
			// Removes every observer of the state, not only this binder. Afterwards getControl and
			// getMetadata return null.
			_metadata.removeAllObservers();
			_metadata.setTag(null);
		}
		if (_control != null)
			_control.setTag(null);
		_control = null;
		_metadata = null;
		_handler = null;
	}

	public void updateIt(ControlState metadata) {
		// Differences are taken before the swap, because afterwards _metadata is the new state.
		boolean tmpIsVisible = (metadata.isVisible() != _metadata.isVisible()) ? true : false;
		boolean tmpIsEnabled = (metadata.isEnabled() != _metadata.isEnabled()) ? true : false;
		if (_metadata != null) {
			_metadata.removeAllObservers();
			_metadata.setTag(null);
		}
		_metadata = metadata;
		_metadata.addObserver(this);
		_metadata.setTag(this);

		// Only properties that changed are pushed to the view; unchanged ones are left as they
		// are.
		if (tmpIsEnabled) {
			_control.setEnabled(metadata.isEnabled());
		}

		if (tmpIsVisible) {
			_control.setVisibility((metadata.isVisible()) ? View.VISIBLE : View.INVISIBLE);
		}

		
	}	
	
	Vector<BaseLogic> logics = new Vector<BaseLogic>();

	public boolean doNewLogic(int event) {
		boolean r = false;

		// Runs every logic in order and returns the last one's result; false when none are
		// registered.
		if (logics != null && logics.size() > 0) {
			for (BaseLogic logic : logics) {
				r = logic.doLogic(event, _metadata);
			}
		}

		return r;
	}
	
	public boolean isParentVisible(ElementState control) {
		// Walks up the parents. A parent whose string form contains V="0" gives false; null, or an
		// element whose string form starts with <TC, ends the walk with true.
		if (control != null && !control.toString().startsWith("<TC ")) {
			if (control.getParent() != null && control.getParent().toString().indexOf(" V=\"0\" ") > -1)
				return false;
			else
				return isParentVisible(control.getParent());
		}
		return true;
	}

	/**
	 * Refresh.
	 */
	public void refresh() {
		try{
			int backgroundColor = _metadata.getBackgroundColor();
	
			// A colour of -1 means none is set, so the current background is kept.
			if (backgroundColor != -1) {
				_control.setBackgroundColor(backgroundColor);
			}
			// The drawable style is skipped for date pickers on tablets and for controls named CH.
			if((!ActivityBase.isForTablet() || !_metadata.isDatePicker()) && !"CH".equalsIgnoreCase(_metadata.getName()))
			switch (_metadata.getControlDrawableStyle()) {
			case 0:
				// Only the cache is read here; nothing is drawn when downloadResources has not yet
				// stored the bitmap.
				if (_metadata.isBackgroundImageDefined()) {
					Bitmap bitmap = ResourceCache.get(_metadata.getBackgroundImagePath());
					if (bitmap != null) {
						BitmapDrawable drawable = new BitmapDrawable(bitmap);
						_control.setBackgroundDrawable(drawable);
					}
				}
				break;
			case 1:
				_control.setBackgroundResource(R.drawable.control_drawable_light);
				break;
			case 2:
				_control.setBackgroundResource(R.drawable.control_drawable_dark);
				break;
			default:
				if (_metadata.isBackgroundImageDefined()) {
					Bitmap bitmap = ResourceCache.get(_metadata.getBackgroundImagePath());
					if (bitmap != null) {
						BitmapDrawable drawable = new BitmapDrawable(bitmap);
						_control.setBackgroundDrawable(drawable);
					}
				}
				break;
			}
			_control.setContentDescription(_metadata.getControlDescription());
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Refresh background.
	 */
	public void refreshBackground() {
		int backgroundColor = _metadata.getBackgroundColor();
		Logger.log(this + "Control.refreshBackground()->" + backgroundColor);
		if (backgroundColor != -1) {
			_control.setBackgroundColor(backgroundColor);
		}
		// The same checks as refresh but without the drawable-style switch, so a style-1 or
		// style-2 resource is never applied here.
		if((!ActivityBase.isForTablet() || !_metadata.isDatePicker()) && !"CH".equalsIgnoreCase(_metadata.getName()))
				if (_metadata.isBackgroundImageDefined()) {
					Bitmap backgroundImage = ResourceCache.get(_metadata.getBackgroundImagePath());
					if (backgroundImage != null) {
						Logger.log(this + "Control.getBackgroundImagePath()->" + _metadata.getBackgroundImagePath());
						BitmapDrawable drawable = new BitmapDrawable(backgroundImage);
						_control.setBackgroundDrawable(drawable);
					}
				}
	}

	public void handlePropertyChanged(final PropertyChangedEvent event) {
		// Revision and LayoutRevision changes are ignored entirely.
		if (event.getData().toString().equalsIgnoreCase("Revision") || event.getData().toString().equalsIgnoreCase("LayoutRevision")) {
			return;
		}
		try {
			// Posting moves the view update onto the handler's thread. After clearIt the handler
			// is null, and the resulting exception is caught and printed.
			_handler.post(new Runnable() {
				public void run() {
					handlePropertyChangedInternal(event);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @param event
	 */
	protected void handlePropertyChangedInternal(PropertyChangedEvent event) {
		downloadResources();

		// if there's a specific action to take in response to a property
		// changing, we do it
		// here (for example, modifying some state the Binder stores) after
		// which we'll generally
		// want to call refresh, which will set the control to the right style,
		// value, etc.
		if ("Enabled".equals(event.getProperty())) {
			// Enabled is matched on the event's property, while the layout cases below are matched
			// on its data.
			_control.setEnabled(_metadata.isEnabled());
		}
		else if (event.getData().toString().equals("Top")) {
			anchor2LinearLayout(_metadata);
		} else if (event.getData().toString().equals("Left")) {
			anchor2LinearLayout(_metadata);
			}
		else if (event.getData().toString().equals("Width")) {
			anchor2LinearLayout(_metadata);
			}
		else if (event.getData().toString().equals("Height")) {
			anchor2LinearLayout(_metadata);
			}
		// Runs after every case, so the style, background and description are reapplied for any
		// change.
		refresh();
	}

	// *********************************************Resources downloading
	// Private Methods
	protected void downloadResources() {
		try {
			// Background is fetched before the main image; an exception from either is printed and
			// ends both fetches.
			downloadBackgroundImage(getMetadata());
			downloadImage(getMetadata());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void downloadBackgroundImage(ElementState elementState) {

		if (elementState.isBackgroundImageDefined()) {
			// The cache is keyed by path. A bitmap is fetched only on a miss, and a null result is
			// not stored, so the next call tries again.
			Bitmap b = (Bitmap) ResourceCache.get(elementState.getBackgroundImagePath());
			if (b != null)
				return;
			b = elementState.getBackgroundImage(_metadata);
			if (b != null)
				ResourceCache.put(elementState.getBackgroundImagePath(), b);
		}
	}
	
	public static void downloadBackgroundImage(String attrValue, ControlState _metadata) {
		// Same cache-first rule, keyed by the raw attribute value.
		Bitmap b = (Bitmap) ResourceCache.get(attrValue);
		if (b != null)
			// bitmap and expires are already in the cache, nothing to do
			return;

		b = getAttributeAsImage(attrValue, _metadata);
		if (b != null) {
			ResourceCache.put(attrValue, b);
		}
	}

	public static Bitmap getAttributeAsImage(String attrValue, ControlState _metadata) {
		if (!Util.isNullOrEmpty(attrValue)) {
			// Null or empty values return null without any download; otherwise the value is
			// resolved to a resource URI and fetched with a limit of 5000.
			return Util.downloadImage(Session.getInstance().getResourceUri(attrValue), 5000, _metadata);
		}
		return null;
	}

	protected void downloadImage(ElementState elementState) {
		if (elementState.isImageDefined()) {
			Bitmap b = (Bitmap) ResourceCache.get(elementState.getImagePath());
			if (b != null)
				return;
			b = elementState.getImage(_metadata);
			if (b != null)
				ResourceCache.put(elementState.getImagePath(), b);
		}
	}

	// *********************************************End of Resources
	// downloading Private Methods

	// *********************************************Context Menu Private
	// Methods
	/**
	 * @param electronState
	 */
	protected boolean isContextMenuAvailable(ControlState electronState) {
		// Available only when the metadata reports flag 65536 through isCriticalEvent.
		if (electronState.isCriticalEvent(65536)) {
			return true;
		}
		return false;
	}

	/**
	 * Checks if is context menu available.
	 * 
	 * @return true, if is context menu available
	 */
	public boolean isContextMenuAvailable() {
		return isContextMenuAvailable(_metadata);
	}

	/**
	 * Invoke context menu.
	 */
	public void invokeContextMenu() {
		// Stores this binder so the context menu can find its invoker; ContextMenuBinder.dispose
		// removes that entry.
		Environment.setValue("context-menu-invoker", this);

		Event ev = BindingManager.createEvent(getMetadata(), "Click", true);
		// Sent as a right-button click at 0,0, while context menu items send the left button.
		ev.setProperty("BTN", "R");
		ev.setProperty("X", "0");
		ev.setProperty("Y", "0");
		BindingManager.raiseEvents();
	}

	// ******** End of Context Menu Private Methods

	/**
	 * @return View
	 */
	public View getControl() {
		return _control;
	}

	/**
	 * Gets the metadata.
	 * 
	 * @return the metadata
	 */
	public ControlState getMetadata() {
		return _metadata;
	}

	/**
	 * Text alignment2 gravity.
	 * 
	 * @param textAlignment
	 * 
	 * @return
	 */
	public static int textAlignment2Gravity(int textAlignment) {
		int a = 0;
		// RTL swaps the left and right bits. For example, 0x12 gives CENTER_HORIZONTAL |
		// CENTER_VERTICAL, and 0x01 gives LEFT, or RIGHT under RTL.
		boolean isRTL = Environment.<Boolean> getValue("RTL", false);
		if ((textAlignment & 1) > 0)
			a |= (isRTL) ? Gravity.RIGHT : Gravity.LEFT;
		if ((textAlignment & 2) > 0)
			a |= Gravity.CENTER_HORIZONTAL;
		if ((textAlignment & 4) > 0)
			a |= (isRTL) ? Gravity.LEFT : Gravity.RIGHT;
		if ((textAlignment & 0x8) > 0)
			a |= Gravity.TOP;
		if ((textAlignment & 0x10) > 0)
			a |= Gravity.CENTER_VERTICAL;
		if ((textAlignment & 0x20) > 0)
			a |= Gravity.BOTTOM;
		return a;
	}

	public String toString() {
		// Reads _metadata, so this must not be called after clearIt.
		return String.format("[%s/%s/%s/%s]", this.getClass().getSimpleName(), _metadata.getName(), _metadata.getId(), _metadata.getText());
	}

	/**
	 * Called whenever a session event is raised.
	 * 
	 * @param ev
	 * 
	 */
	public void handleEvent(SessionEvent ev) {
	}

	protected void anchor2LinearLayout(ControlState _metadata) {
		// Moves the view held by the state's tag, which need not be this binder; nothing happens
		// when the tag is null.
		if(_metadata.getTag() != null){
			int width = _metadata.getWidth();
			int height = _metadata.getHeight();
			int leftt = _metadata.getLeft();
			int top = _metadata.getTop();
			View _control = ((ControlBinder)_metadata.getTag()).getControl();
			if(_control instanceof ComboBoxBinder.ComboBox){
				// Combo boxes use their own height when it is positive: a combo box height of 0
				// with a height of 30 gives 30.
				int h = (_metadata.getComboBoxHeight() > 0 ) ?  _metadata.getComboBoxHeight(): _metadata.getHeight();
				_control.setLayoutParams(new AbsoluteLayout.LayoutParams(width,h, leftt, top));
			}
			else if(_control instanceof MyCustomWebView){
				MyCustomWebView tmp = (MyCustomWebView) _control;
				// The outer view takes the position, and the inner web view fills it from 0,0 with
				// no padding.
				_control.setLayoutParams(new AbsoluteLayout.LayoutParams(width,height, leftt, top));
				tmp.getWebView().setLayoutParams(new AbsoluteLayout.LayoutParams(width,height, 0, 0));
				tmp.getWebView().setPadding(0, 0, 0, 0);
			}else 
				_control.setLayoutParams(new AbsoluteLayout.LayoutParams(width,height, leftt, top));
			
			// The animation receives the same size and position as the layout params.
			BindingManager.setAndStartControlAnimation(_metadata, _control, width, height, leftt, top);
		}
	 }
	/**
	 * No-op here; ContainerBinder forwards it to children.
	 */
	public void clearFocus(boolean isClearHeader) {
	}
	public Bitmap getBackgroundImage() {
		// Null when no background image is defined. Otherwise the cache is checked with the
		// metadata, and a miss falls through to getImage.
		if (_metadata.isBackgroundImageDefined() == false)
			return null;
		String path = _metadata.getBackgroundImagePath();
		Bitmap bmp = ResourceCache.get(path, _metadata);
		if (bmp == null) {

			bmp = getImage(path);
			if (bmp != null)
				ResourceCache.put(path, bmp);
		}
		return bmp;
	}

	public Bitmap getImage(String path) {

		Bitmap bmp = ResourceCache.get(path, _metadata);
		if (bmp == null) {
			StringBuffer expireAt = new StringBuffer();
			// The URI comes from the session, and the bitmap is cached only when the download
			// succeeds.
			bmp = Util.downloadImage(Session.getInstance().getResourceUri(path), 5000, expireAt);
			if (bmp != null)
				ResourceCache.put(path, bmp);
		}
		return bmp;
	}

    /**
     * No-op here; ContainerBinder forwards it to children.
     */
    public void clearTextBox(){
    }
}
