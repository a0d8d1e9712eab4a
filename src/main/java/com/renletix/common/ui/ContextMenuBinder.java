package com.renletix.common.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.FrameLayout;

import com.renletix.common.cache.ResourceCache;
import com.renletix.common.state.ControlState;
import com.renletix.common.state.Event;
import com.renletix.common.util.Environment;
import com.renletix.common.util.Util;

import java.util.Enumeration;
import java.util.Vector;

public class ContextMenuBinder extends ControlBinder {
	/** The items. */
	protected Vector _items = new Vector();

	/**
	 * Instantiates a new context menu binder.
	 * 
	 * @param inUiThread
	 *            the UI thread handler
	 * @param context
	 *            the context
	 * @param metadata
	 *            the metadata
	 */
	public ContextMenuBinder(Handler inUiThread, Context context, ControlState metadata) { 
		super(inUiThread, new FrameLayout(context), metadata);

		initItems(getMetadata().getItems()); 
	}

	private void initItems(Vector contextMenuItems) {
		if (contextMenuItems.size() == 0) {
			return;
		}

		for (Enumeration e = contextMenuItems.elements(); e.hasMoreElements();) {
			ControlState metadata = ((ControlState) e.nextElement());
			// The index of each item is its position in _items at the moment it is added, so it
			// matches the argument handleClick later receives.
			_items.addElement(new Item(_items.size(), metadata));
		}
	}

	public void refresh() {
		// do nothing...
	}

	/**
	 * Handle click.
	 * 
	 * @param index
	 *            the index
	 * 
	 * @return true, if successful
	 */
	public boolean handleClick(int index) {
		boolean result = false;

		// An index outside the list returns false. Any index in range returns true, even when no
		// event is sent.
		if (index >= 0 && _items.size() > index) {
			result = true;
			Item item = (Item) _items.elementAt(index);
			String action = item.getData().getText();
			// event was passed as a command button by default
			if (action.startsWith("cmd")) {
				// do nothing...
			}
			// telephone item: the number is extracted but nothing is sent
			else if (action.startsWith("tel")) {
				// Takes the text between the first and last underscore; for "tel_123_Home" this
				// gives "123". The result is never used. If the text has fewer than two
				// underscores, the result is empty.
				String value = action.indexOf('_') < action.lastIndexOf('_') ? action.substring(action.indexOf('_') + 1, action.lastIndexOf('_')) : "";
			} else {
				// this is a regular button and we need to send an update
				// request with some more information attached
				if (item.isEnabled() && item.getData().isCriticalEvent(1)) {
					Event ev = BindingManager.createEvent(item.getData(), "Click", true);
					ev.setProperty("BTN", "L");
					ev.setProperty("X", "0");
					ev.setProperty("Y", "0");

					BindingManager.raiseEvents();
				}
			}
		}
		return result;
	}

	public void dispose() {
		((ControlState) getMetadata().getParent()).getControls().removeElement(getMetadata());
		BindingManager.unregisterComponent(getMetadata());
		Environment.remove("context-menu-invoker");
	}

	/**
	 * Gets the items.
	 * 
	 * @return the items
	 */
	public Vector getItems() {
		return _items;
	}

	/**
	 * The Class Item.
	 */
	public static class Item {
		/** The index. */
		protected int _index = -1;

		/** The data. */
		protected ControlState _data = null;

		/**
		 * Instantiates a new item.
		 * 
		 * @param index
		 *            the index
		 * @param data
		 *            the data
		 */
		public Item(int index, ControlState data) {
			_index = index;
			_data = data;

			if (!Util.isNullOrEmpty(_data.getAttribute("I")) && ResourceCache.get(_data.getAttribute("I")) == null) {
				Bitmap o = _data.getIcon(data);
				if (o != null) {
					ResourceCache.put(_data.getAttribute("I"), o);
				}
			}
		}

		/**
		 * Gets the index.
		 * 
		 * @return the index
		 */
		public int getIndex() {
			return _index;
		}

		/**
		 * Gets the data.
		 * 
		 * @return the data
		 */
		public ControlState getData() {
			return _data;
		}

		/**
		 * Gets the text.
		 * 
		 * @return the text
		 */
		public String getText() {
			String text = getData().getText();

			// telephone items show only the part after the last underscore
			if (text.startsWith("tel")) {
				// With no underscore, lastIndexOf gives -1 and the whole text is kept.
				text = text.substring(text.lastIndexOf('_') + 1);
			}
			// we want to strip commands so that they're not visible to the use
			// as they look a bit ugly
			else if (text.startsWith("cmd")) {
				text = text.substring(text.lastIndexOf('_') + 1);
			}

			return text;
		}

		/**
		 * Checks if is enabled.
		 * 
		 * @return true, if is enabled
		 */
		public boolean isEnabled() {
			return getData().isEnabled();
		}

		/**
		 * Checks if is checked.
		 * 
		 * @return true, if is checked
		 */
		public boolean isChecked() {
			return getData().getAttribute("C", false);
		}

		/**
		 * Gets the icon.
		 * 
		 * @return the icon
		 */
		public Bitmap getIcon() {
			return (Bitmap) ResourceCache.get(getData().getAttribute("I"));
		}

		public String toString() {
			return getText();
		}
	}
}
