/*
 * Renders list-view metadata as an Android table. The binder wraps each column and row state in
 * Column and Item objects and stores each row image it can load in ResourceCache. It then hands
 * everything to ListViewControl, which rebuilds a header row, data rows and separators inside a
 * ScrollView. Property changes are posted to the handler, and only a "Controls" change triggers a
 * rebuild. Item resolves cell values either to attribute strings or to child control binders it
 * creates, and parses per-column style strings for colors and fonts. Clicking a row creates
 * selection events through BindingManager and moves the highlight to that row.
 */
package com.renletix.common.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.renletix.app.App;
import com.renletix.common.cache.ResourceCache;
import com.renletix.common.log.Logger;
import com.renletix.common.state.ComponentState;
import com.renletix.common.state.ControlState;
import com.renletix.common.state.ElementState;
import com.renletix.common.state.Event;
import com.renletix.common.state.PropertyChangedEvent;
import com.renletix.common.ui.custom.IdeoTextView;
import com.renletix.common.util.Font;
import com.renletix.common.util.HebrewSupporter;
import com.renletix.common.util.Util;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Implements the ListView control features.
 */
class ListViewBinder extends ContainerBinder {

	/**
	 * The touch listener goes on both the outer layout and its inner scroll view. scrollView is
	 * only assigned by ListViewControl.refresh, so a refresh must have built the table first. The
	 * constructor's refresh returns early while App.isLoading, and later refreshes replace the
	 * scroll view with a new one.
	 */
	public void setOnTouchListener(android.view.View.OnTouchListener listener) {
		_control.setOnTouchListener(listener);
		((ListViewControl) _control).scrollView.setOnTouchListener(listener);
	}

	/**
	 * Creates a new instance of ListViewBinder class
	 */
	public ListViewBinder(final Handler handler, Context context,
			ControlState metadata) {
		// The control is created before the superclass stores it, and the table is built right
		// away so the view is not empty when first shown.
		super(handler, new ListViewControl(context, metadata), metadata, false,
				false);
		refresh();
	}

	
	@Override
	public void handlePropertyChanged(final PropertyChangedEvent e) {

		// Without a handler there is no thread to post to, so the change is dropped.
		if (_handler == null)
			return;

		try {
			// The rebuild touches views, so it runs inside the handler's posted Runnable rather
			// than on the thread that raised the event.
			_handler.post(new Runnable() {
				public void run() {
					handlePropertyChangedInternal(e);
				}
			});
		} catch (Exception ex) {
			ex.printStackTrace();

		}

	}

	protected void handlePropertyChangedInternal(PropertyChangedEvent event) {

		// Changes whose data is "Revision" are ignored before the property name is even checked.
		if (event.getData().toString().equals("Revision"))
			return;

		// Only a change to the "Controls" property rebuilds the table; every other property change
		// is ignored here.
		if ("Controls".equals(event.getProperty())) {

			refresh();
		}
	}

	@Override
	public void refresh() 	{

		ListViewControl lv = (ListViewControl) getControl();
		

		// While the app is loading, the table is left exactly as it was.
		if (App.isLoading)
			return;
		
		try {

			// prepare columns
			Vector xcolumns = getMetadata().getColumns();

			Vector columns = new Vector();
			for (Enumeration en = xcolumns.elements(); en.hasMoreElements();) {
				ComponentState col = (ComponentState) en.nextElement();
				columns.addElement(new Column(col));
			}
	
			// prepare items
			Vector xitems = getMetadata().getRows();

			// Each Item builds fresh control binders for its cells, so every refresh creates new
			// binders for every row.
			Vector items = new Vector();
			for (Enumeration en = xitems.elements(); en.hasMoreElements();) {
				ComponentState row = (ComponentState) en.nextElement();
				items.addElement(new Item(row, 
						getControl().getContext()
						));
			}
			
			
			// Since images processing is heavy, we are to ensure, that each image is fetched once
			// per refresh(). 
			// The code below checks if item has image, and if it is not available in cache, it is 
			// put there.
			
			// Flatten list of all images. 
			Vector imageLinks = new Vector();

			for (Enumeration en = items.elements(); en.hasMoreElements();) {
				Item item = (Item) en.nextElement();
				
				if ( item.isImageDefined() && ResourceCache.get( item.getImagePath() )  == null )
					imageLinks.addElement( item );				
			}
			
			if ( imageLinks.size() > 0 ) {
				for (Enumeration en = imageLinks.elements(); en.hasMoreElements();) {
					Item item = (Item) en.nextElement();
					
					Bitmap img = item.getImage();
					// A null bitmap is not cached, so that path is tried again on the next
					// refresh.
					if ( img != null )
						ResourceCache.put(item.getImagePath(), img ); 
				}
				
			}

			// The control discards its old views and rebuilds them from these wrapped columns and
			// items.
			lv.refresh(getMetadata(), columns, items);

		} catch (Exception e) {
			// Any failure is only printed, so the table keeps whatever it had before the failing
			// step.
			e.printStackTrace();
		}

	}

	/**
	 * Light-weight class that stores a row item
	 */
	static class Item {

		/**
		 * associated metadata
		 */
		protected ComponentState _metadata = null;

		/**
		 * mapping between control id and its binder
		 */
		protected Hashtable _controlId2controlBinder = null;

		/**
		 * Creates a new instance of Item class
		 * 
		 * @param metadata
		 * @param context
		 */
		public Item(ComponentState metadata, Context context) {

			_metadata = metadata;

			// Each cell component is looked up by id in BindingManager. Only cells whose full
			// state is a ControlState get a binder, and the map is created lazily, so it stays
			// null when no cell is a control.
			Vector tmp = metadata.getComponents();
			for (int i = 0; i < tmp.size(); i++) {
				ComponentState cellMetadata = (ComponentState) tmp.elementAt(i);

				ComponentState innerMetadata = BindingManager
						.getStateById(cellMetadata.getId());
				if (innerMetadata != null
						&& innerMetadata instanceof ControlState) {
					ControlBinder iCntrl = BindingManager.createControl(context,
							(ControlState) innerMetadata);

					if (_controlId2controlBinder == null) {
						_controlId2controlBinder = new Hashtable();
					}
					_controlId2controlBinder.put(iCntrl.getMetadata().getId(),
							iCntrl);
				}
			}

		}

		/**
		 * Gets attribute value, or the binder of the control it refers to
		 */
		public Object getValue(String attrName) {

			// The attribute's value is returned unless it matches a control id in this row's map.
			// In that case the binder is returned instead. For example, if attribute "c1" holds
			// "btn7" and the map has key "btn7", the result is that binder.
			Object obj = getMetadata().getAttribute(attrName);

			if (_controlId2controlBinder != null
					&& _controlId2controlBinder.containsKey(obj)) {
				obj = (ControlBinder) _controlId2controlBinder.get(obj);
			}

			return obj;
		}

		/**
		 * Return a value dedicating to use item style to subItems
		 * 
		 * @return
		 */
		public boolean getUseItemStyleForSubItems() {

			// True only when the "UIS" attribute is exactly "1". When it is true, every column
			// reads the shared style attribute "s0".
			return getMetadata().getAttribute("UIS").equals("1");

		}

		/**
		 * Return a value dedicating that the item is selected
		 * 
		 * @return
		 */
		public boolean isSelected() {

			return getMetadata().getAttribute("SE").equals("1");

		}

		/**
		 * set the item selected
		 */
		public void setSelected(boolean b) {

			// Selection is stored as the text "1" or "0", which is what isSelected compares
			// against.
			getMetadata().setAttribute("SE", b ? "1" : "0");

		}

		/**
		 * Return background color for a sub item
		 * 
		 * @return
		 */
		public int getBackgroundColor(String attrName) {

			// The column name must start with "c", and its style attribute is "s" plus the rest of
			// the name, so "c2" reads "s2". The style is split on ";" and the first entry starting
			// with "calendar_background-color" is split on ":". Its second part is parsed with
			// Util.getColorFromHtmlStyle. The result is -1 when nothing is found, and callers
			// treat -1 as "no color".
			try {
				String colorStr = null;
				int color = -1;

				try {
					if (attrName.startsWith("c")) {

						if (getUseItemStyleForSubItems()) {
							colorStr = getMetadata().getAttribute("s0");

						} else {

							colorStr = getMetadata().getAttribute(
									"s" + attrName.substring(1));
						}

						if (!Util.isNullOrEmpty(colorStr)) {

							String styles[];
							// parse the style strings
							styles = Util.split(colorStr, ";");

							for (int i = 0; i < styles.length; i++) {
								if (styles[i]
										.startsWith("calendar_background-color")) {

									String rgbStr[] = Util.split(styles[i], ":");
									if (rgbStr.length >= 2
											&& !Util.isNullOrEmpty(rgbStr[1])) {

										color = Util.getColorFromHtmlStyle(
												rgbStr[1], -1);

									} else
										throw new Exception(
												"No color defined ("
														+ styles[i] + ")");

									// The first matching entry wins; later entries with the same
									// prefix are ignored.
									break;
								}
							}

						} else
							throw new Exception("No style defined");
					} else
						throw new Exception("Invalid column name (" + attrName
								+ ")");

				} catch (Exception ex) {
					// A bad name, a missing style or an entry without a value is printed here, and
					// the method still returns the color, which stays -1 unless it was already
					// parsed.
					ex.printStackTrace();

				}
				return color;
			} catch (Throwable ex) {
				// The outer catch also turns errors raised outside the inner block, such as a null
				// attribute name, into -1.
				return -1;

			}
		}

		/**
		 * Return foreground (text) color for a sub item
		 * 
		 * @return
		 */
		public int getForegroundColor(String attrName) {

			try {

				String colorStr = null;
				int color = -1;

				try {

					if (attrName.startsWith("c")) {

						if (getUseItemStyleForSubItems()) {
							colorStr = getMetadata().getAttribute("s0");

						} else {

							colorStr = getMetadata().getAttribute(
									"s" + attrName.substring(1));
						}

						if (!Util.isNullOrEmpty(colorStr)) {
							String styles[];

							styles = Util.split(colorStr, ";");

							for (int i = 0; i < styles.length; i++) {

								// The entry must start with "color", so
								// "calendar_background-color" is not picked up here. For
								// "color:#FF0000;font:x" the parsed part is "#FF0000".
								if (styles[i].startsWith("color")) {

									String rgbStr[] = Util.split(styles[i], ":");
									if (rgbStr.length >= 2
											&& !Util.isNullOrEmpty(rgbStr[1])) {

										color = Util.getColorFromHtmlStyle(
												rgbStr[1], -1);
									} else
										throw new Exception(
												"No color defined ("
														+ styles[i] + ")");
									break;
								}
							}

						} else
							throw new Exception("No style defined");
					} else
						throw new Exception("Invalid column name (" + attrName
								+ ")");

				} catch (Exception ex) {
					ex.printStackTrace();
				}
				return color;
			} catch (Throwable ex) {
				return -1;
			}
		}

		/**
		 * Return font for a sub item
		 * 
		 * @return
		 */
		public Font getFont(String attrName) {
			try {

				Font font = null;

				try {

					String fontStr = null;

					if (attrName.startsWith("c")) {
						if (getUseItemStyleForSubItems()) {
							fontStr = getMetadata().getAttribute("s0");
						} else {
							fontStr = getMetadata().getAttribute(
									"s" + attrName.substring(1));

						}

						if (!Util.isNullOrEmpty(fontStr)) {

							String styles[];

							styles = Util.split(fontStr, ";");

							for (int i = 0; i < styles.length; i++) {
								if (styles[i].startsWith("font")) {

									String fontArr[] = Util.split(styles[i],
											":");

									// An entry without ":" makes fontArr[1] throw. That is caught
									// below, and the font stays null so callers fall back to the
									// list's font.
									font = ElementState.getFont(fontArr[1]);

									break;
								}
							}

						} else
							throw new Exception("No style defined");
					} else
						throw new Exception("Invalid column name (" + attrName
								+ ")");

				} catch (Exception ex) {
					ex.printStackTrace();
				}
				return font;
			} catch (Throwable ex) {
				return null;
			}
		}

		/**
		 * Return image path for the item
		 * 
		 * @return
		 */
		public String getImagePath() {

			return getMetadata().getAttribute("IM");

		}

		/**
		 * Checks whether the item has an image
		 * 
		 * @return
		 */
		public boolean isImageDefined() {

			return !Util.isNullOrEmpty(getMetadata().getAttribute(
					"IM"));
		}

		/**
		 * Return image for the item
		 * 
		 * @return
		 */
		public Bitmap getImage() {

			if (Util.isNullOrEmpty(getMetadata().getAttribute(
					"IM")))
				return null;

			// The image is loaded from the "IM" attribute, with the item's own metadata passed as
			// the ControlState argument.
			Bitmap image = getMetadata().getAttributeAsImage(
					"IM",
					(ControlState) (((ControlState) _metadata) != null ? _metadata
							: null));

			return image;
		}

		/**
		 * Gets item's metadata
		 * 
		 * @return
		 */
		public ComponentState getMetadata() {
			return _metadata;
		}

		/**
		 * Converts item to the string
		 */
		public String toString() {
			return String.valueOf(getMetadata());
		}
	}

	/**
	 * Light-weight class that stores a column
	 */
	static class Column {

		/**
		 * associated metadata
		 */
		protected ComponentState _metadata = null;

		/**
		 * Creates a new instance of Column class
		 */
		public Column(ComponentState metadata) {
			_metadata = metadata;
		}

		/**
		 * Gets column's name
		 * 
		 * @return
		 */
		public String getName() {
			return getMetadata().getAttribute("N");
		}

		/**
		 * Gets column's title
		 * 
		 * @return
		 */
		public String getText() {
			return getMetadata().getText();
		}

		/**
		 * Gets column's width
		 * 
		 * @return
		 */
		public int getWidth() {
			// The "W" attribute is read as a double (default 0) and truncated, so 120.7 becomes
			// 120 pixels. The same number also sets the column's share of the row weight.
			return (int) getMetadata().getAttribute("W", 0.0d);
		}

		/**
		 * Gets column's text alignment
		 * 
		 * @return
		 */
		public int getAlignment() {
			return getMetadata().getTextAlignment();
		}

		/**
		 * Gets column's metadata
		 * 
		 * @return
		 */
		public ComponentState getMetadata() {
			return _metadata;
		}

		/**
		 * Converts column to the string
		 */
		public String toString() {
			return String.valueOf(getMetadata());
		}
	}

	/**
	 * builds a bi-dimensional table
	 * 
	 */
	static class ListViewControl extends LinearLayout {

		/**
		 * Recreated on every refresh; public so the binder can attach a touch listener to it.
		 */
		public ScrollView scrollView;

		/**
		 * The table inside the scroll view, replaced on every refresh. Click listeners read this
		 * field, so they always act on the current table.
		 */
		private TableLayout content;

		private ControlState _metadata;
		/**
		 * The default of 40 is replaced by the metadata's row height in the constructor. It is the
		 * minimum height of data rows and full-width cells.
		 */
		int prefferedHeight = 40;

		/**
		 * Creates the control for the given list view metadata
		 */
		public ListViewControl(Context context, ControlState metadata) {
			super(context);

			_metadata = metadata;

			prefferedHeight = metadata.getPrefferedRowHeght();
		}

		/**
		 * returns a new text view which is set
		 * up as a caption for a table column
		 */
		private View createCaptionControl(ComponentState meta, Column column) {

			// Captions use the list's font; the size is applied in dip only when it is positive.
			Font f = meta.getFont();

			TextView vw = new IdeoTextView(getContext());
			vw.setFocusable(false);
			vw.setClickable(false);
			vw.setTypeface(f.getTypeface());
			if (f.getSize() > 0)
				vw.setTextSize(TypedValue.COMPLEX_UNIT_DIP, f.getSize());
			vw.setText(column.getText());

			
			try{
			// Horizontal gravity comes from the column alignment and caption text, combined with
			// vertical centering. If it is rejected, the view keeps its default gravity.
			vw.setGravity(HebrewSupporter.getComponentAlignment(column
					.getAlignment(), column.getText())
					| Gravity.CENTER_VERTICAL);
			}catch( IllegalArgumentException ex ){
				ex.printStackTrace();
			}
			vw.setBackgroundColor( Color.DKGRAY );

			vw.setPadding(2, 2, 2, 2);
			// The zero width is a placeholder; refresh then fixes the caption to its column width.
			vw.setWidth(0);

			return vw;
		}

		/**
		 * Creates new table cell
		 * 
		 * @param lvMeta
		 * @param item
		 * @param column
		 * @param image
		 * @return
		 */
		private View createCellControl(ComponentState lvMeta, Item item,
				Column column, Bitmap image) {

			Object rowValue = item.getValue(column.getName());

			if (rowValue instanceof ControlBinder) {

				// A panel holding exactly one control is unwrapped. The inner control's own view,
				// reached through the binder in its tag, is shown instead of the panel.
				if (rowValue instanceof PanelBinder) {
					Vector innerCntrlList = ((PanelBinder) rowValue)
							.getMetadata().getControls();
					// if panel contains single control, return it
					if (innerCntrlList.size() == 1) {
						ComponentState innerCntrlMeta = (ComponentState) innerCntrlList
								.elementAt(0);
						View v = ((ControlBinder) innerCntrlMeta.getTag())
								.getControl();
						if (v instanceof TextView) {
							TextView vw = (TextView) v;
							vw.setWidth(0);
							vw.setSingleLine();
							vw.setEllipsize(TextUtils.TruncateAt.END);
						}
						return v;
					}
				}
				// return control found
				 View v = ((ControlBinder) rowValue).getControl();
				 if (v instanceof TextView) {
					 TextView vw = (TextView) v;
					 vw.setWidth(0);
					 vw.setSingleLine();
					 vw.setEllipsize(TextUtils.TruncateAt.END);
				 }
				 return v;

			} else {
				// String.valueOf turns a null attribute into the text "null".
				String value = String.valueOf(rowValue);
				
				/* If image */
				if (image != null) {

					ImageView imgView = new ImageView( getContext() );
					imgView.setImageBitmap(image);
				
					return imgView;
				}

				/* If text */
				
				Font itemFont = item
						.getFont(column.getName());
				TextView vw = new IdeoTextView(getContext());
				
				 vw.setTypeface(((itemFont == null) ? lvMeta.getFont() : itemFont)
				 .getTypeface());
		        if (((itemFont == null) ? lvMeta.getFont() : itemFont).getSize() > 0)
		        	vw.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ((itemFont == null) ? lvMeta.getFont() : itemFont).getSize() );	

				
				// Every " and " in the text is shown as "&", so "Salt and Pepper" becomes
				// "Salt&Pepper".
				if (value != null && value.indexOf(" and ") > -1)
					value = Util.replace(value, " and ", "&");

				vw.setText(value);

				// -1 from the style lookup means no text color was found, so the default color is
				// kept.
				int fcolor = item.getForegroundColor(column.getName());
				if (fcolor != -1) {
					vw.setTextColor(fcolor);
				}

				int bcolor = item.getBackgroundColor(column.getName());
				if (bcolor != -1) {
					vw.setBackgroundColor(bcolor);
				}

				try{
					vw.setGravity(HebrewSupporter.getComponentAlignment(column
							.getAlignment(), value)
							| Gravity.CENTER_VERTICAL);
				}catch(IllegalArgumentException ex ) {
					ex.printStackTrace();
				}
				vw.setBackgroundColor( Color.WHITE );
				vw.setPadding(2, 2, 2, 2);
				vw.setWidth(0);
				vw.setSingleLine();
				vw.setEllipsize(TextUtils.TruncateAt.END);

				return vw;
			}
		}

		/**
		 * highlights the selected row
		 */
		private void setRowColor(TableRow row, int color) {
			// Each cell in the row is painted, not the row itself, because the cells' own
			// backgrounds would cover a row background.
			for (int i = 0; i < row.getChildCount(); i++) {
				row.getChildAt(i).setBackgroundColor(color);
			}
		}

		/**
		 * reset entire table color
		 * 
		 * @param color
		 */
		private void resetTableColors(TableLayout content, int color) {
			// Index 0 is skipped because it holds the header row when the header is shown.
			// Children that are not TableRows, such as separators and full-width cells, are also
			// left alone.
			for (int i = 1; i < content.getChildCount(); i++) {
				if (content.getChildAt(i) instanceof TableRow) {
					setRowColor((TableRow) content.getChildAt(i), color);
				}
			}
		}

		public void refresh(final ControlState metadata, Vector columns,
				Vector items) {

			// Each refresh throws away the whole previous table and builds a new one.
			Logger.log("ListViewBinder.refresh()->");

			this.removeAllViews();

			int w = metadata.getWidth();
			int h = metadata.getHeight();
			int l = metadata.getRight();
			int t = metadata.getBottom();

			// Put the newly created control in a scroll-able view..
			scrollView = new ScrollView(getContext());
			scrollView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
			content = new TableLayout(scrollView.getContext());
			
			content.setLayoutParams(new FrameLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1));
			
			content.setGravity(Gravity.RIGHT );

			scrollView.addView(content, new FrameLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1));

			this.addView(scrollView, new FrameLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1));
			
			// start building the table
			TableRow headerRow = new TableRow(getContext());
			headerRow.setFocusable(false);
			
			
			// Calculate total weight
			float totalWidth = 0;
			TableRow.LayoutParams cellParams = new TableRow.LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT, 0);
			cellParams.setMargins(1, 1, 0, 0 );
			
			for(int i = 0; i< columns.size() ; i++) {
				totalWidth +=  ((Column) columns.elementAt(i)).getWidth();
			}
			
			for (int i = 0; i < columns.size(); i++) {
				float width = (float)((Column) columns.elementAt(i)).getWidth();
				// A new params object is made for each header cell so each cell gets its own
				// weight.
				cellParams = new TableRow.LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, width / totalWidth );
				cellParams.weight = width / totalWidth;
				
				
				View headerCell = createCaptionControl(metadata, (Column) columns.elementAt(i));
				if ( headerCell instanceof TextView ) {
					TextView headerCellVw = (TextView)headerCell;
					// The caption is fixed to the column width minus 2, so a 100-pixel column
					// gives a 98-pixel caption.
					headerCellVw.setWidth( (int)(width - 2) );
					headerCellVw.setMaxWidth((int) (width - 2));
					headerCellVw.setMinWidth((int) (width - 2));
				}
				headerRow.addView( headerCell, cellParams);
				
				
				// Columns neither shrink nor stretch, so the fixed cell widths and weights decide
				// the layout.
				content.setColumnShrinkable(i, false);
				content.setColumnStretchable(i, false);
			}

			
			headerRow.setMinimumHeight(metadata.getPrefferedRowHeght());
			headerRow.setBackgroundColor( Color.GRAY );

			// The header is always built but is only added when the metadata does not hide it.
			if (!metadata.isListViewHeaderHidden())
				content.addView(headerRow);

			// This is the list of all the "disabled rows" in the grid.
			Vector disabledRows = new Vector();

			// Unclickable rows are listed as comma-separated zero-based indexes, so "0,3" disables
			// rows 0 and 3. Entries are compared as exact strings, so " 3" with a space does not
			// match.
			String disabledRowsStr = metadata.getUnClickableListRows();

			// Check if data is available..
			if (disabledRowsStr != null && !disabledRowsStr.equals("")) {

				try {

					String[] strarr = disabledRowsStr.split(",");

					// Ensure array's capacity..
					disabledRows.ensureCapacity(strarr.length);
					Collections.addAll(disabledRows, strarr);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// add items
			for (int i = 0; i < items.size(); i++) {

				final Item item = (Item) items.elementAt(i);
				final TableRow row = new TableRow(getContext());
				row.setFocusable(true);
				row.setMinimumHeight(prefferedHeight);
				row.setClickable(false);

				// A final copy of the loop index lets the click listener report this row's
				// position.
				final int index = i;

				//add listener to table
				if (!disabledRows.contains(Integer.toString(index))) {
					row.setClickable(true);
					row.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// A click creates a SelectionChange event carrying the row index and
							// TRG true. If event 1 is critical, it also creates a Click event with
							// the VLB attribute and calls BindingManager.raiseEvents.
							Event event = BindingManager.createEvent(metadata,
									"SelectionChange", true);
							event.setProperty("Indexes", String
									.valueOf(index));

							event.setProperty("TRG", "true");
							// / notify component of event

							if (metadata
									.isCriticalEvent(1)) {
								event = BindingManager.createEvent(metadata,
										"Click", true);
								event.setProperty("VLB", metadata.getAttribute("VLB"));
								BindingManager.raiseEvents();
							}

							// let's remove the old color
							resetTableColors(content, Color.WHITE);

							// ///let's set the new color
							setRowColor(row, Color.parseColor( Util.getColorFromKnown("LightBlue") ) );

						}
					});
				} else {
					// Deactivate the tableRow..
					row.setClickable(false);
					row.setOnClickListener(null);

				}

				// Set when the first cell was added alone across the full width, so the partial
				// row is not added as well.
				boolean isEmptyRow = false;

				Bitmap image = null;

				for (int j = 0; j < columns.size(); j++) {
					Column column = (Column) columns.elementAt(j);

					// images were cached once per refresh(), only the first column shows one
					if (j == 0 && item.isImageDefined()) {
						image = ResourceCache.get(item.getImagePath());
					}

					View control = createCellControl(metadata, item, column,
							image);

					float width = (float) ((Column) columns.elementAt(j))
							.getWidth();
					cellParams.weight = width / totalWidth;

						if(control instanceof TextView){
							TextView tc = (TextView) control;
							
							tc.setWidth((int) (width-2));
							
							tc.setSingleLine();
							tc
									.setEllipsize(TextUtils.TruncateAt.END);
							tc.setMaxWidth((int) (width-2));
							tc.setMinWidth((int) (width-2));
							
						}

					// Only the first column can trigger a full-width cell. Its value must be a
					// ControlBinder and every later column must be null or "". For example, c0
					// pointing to a control with c1 and c2 empty is added straight to the table,
					// outside any TableRow, and the rest of the row is dropped.
					if (j == 0) {

						// Check if all other cells are empty, or the cell
						// contains a
						// controlbinder..
						boolean allNulls = true;
						for (int k = j; k < columns.size(); k++) {

							Column currentCol = (Column) columns
									.elementAt(k);

							Object currentColVal = item
									.getValue(currentCol.getName());

							if (k == j) {
								/* ControlBinder - special control */
								allNulls = currentColVal instanceof ControlBinder;
							} else {
								allNulls = (currentColVal == null || (currentColVal instanceof String && "".equals(currentColVal)));
							}

							// The check stops at the first cell that breaks the rule, so one
							// non-empty later column keeps the normal row.
							if (!allNulls)
								break;
						}

						/*
						 * Make the row span the entire width, and set the
						 * alignment..
						 */
						if (allNulls) {

							// The width passed is the first column's width minus 2, matching how
							// the other cells are sized.
							View v = reconstructCell(control,
									(float) ((Column) columns.elementAt(j))
											.getWidth() - 2);

							v.setMinimumHeight(prefferedHeight);
							content.addView(v,
									cellParams.width, prefferedHeight);
							isEmptyRow = true;
							break;
						}
					}

					row.addView(reconstructCell(control,
							(float) ((Column) columns.elementAt(j)).getWidth() - 2),
							cellParams);

					image = null;
				}

				// A normal row is right-aligned and centered vertically before being added.
				if (!isEmptyRow) {

					row.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
					
					content.addView(row, cellParams );
				}

				// Unless the separator color is "nan" (any case), a one-pixel line in that color
				// is added between rows, but not after the last row.
				String value = metadata.getRowSeparatorColor();
				// if color is not NaN, draw a thin line as a separator
				if (!value.equalsIgnoreCase("nan")) {

					if (i <(items.size()-1)) {
					View vw = new View(getContext());
					vw.setBackgroundColor(Color.parseColor(metadata.getRowSeparatorColor()));

					content.addView(vw, cellParams.width ,1);
					}
				}

			}

			// Every data row is painted white so the new table starts with no highlighted row.
			resetTableColors(content, Color.WHITE);

			// postInvalidate only requests a redraw, so it can be called from any thread.
			scrollView.postInvalidate();

		}

		/**
		 * Replaces a cell bound to a control with a styled label of the given width
		 * 
		 * @param control
		 * @param width
		 * @return
		 */
		private View reconstructCell(View control, float width) {

			// Only TextViews tagged with their ControlBinder are replaced; any other view is
			// returned unchanged.
			if (!(control instanceof TextView)) 
				return control;

			if (control.getTag() == null)
				return control;

			ControlState cellMetadata = ((ControlBinder) control.getTag()).getMetadata();

			// The replacement label shows the control metadata's text, styled by LabelBinder, and
			// is fixed to the given width on a single ellipsized line.
			TextView re = new IdeoTextView(getContext());
			re.setText(cellMetadata.getText());
		
			LabelBinder.applyStyle(cellMetadata, re );
			re.setWidth( (int)width );
			re.setSingleLine();
			re.setEllipsize(TextUtils.TruncateAt.END);
			re.setMaxWidth( (int)width );
			re.setMinWidth( (int)width );

			cellMetadata.getHTMLStyleBackgroundColor();
			re.setBackgroundColor(cellMetadata.getBackgroundColor() );

			return re;
		}

	}

}
