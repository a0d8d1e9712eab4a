/*
 * Builds an image button from ControlState metadata and paints its bitmap, caption and optional
 * shadow itself in onDraw. The binder uses one of two controls. The main constructor wraps an
 * ImageButtonControl, whose init loads the normal, pressed and disabled bitmaps through
 * ResourceCache, falling back to metadata attributes or a download. The row constructor wraps a
 * plain ImageView showing a shared drill-down bitmap or the configured image. Touches swap the
 * current bitmap, onDraw picks the bitmap and text colour from the pressed and enabled state, and
 * metadata property events re-run init, visibility or positioning. Clicks go to a ButtonListener
 * built from the button command, and that command also decides whether the button starts disabled.
 */
package com.renletix.common.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.renletix.app.App;
import com.renletix.common.cache.ResourceCache;
import com.renletix.common.log.Logger;
import com.renletix.common.state.ControlState;
import com.renletix.common.state.ElementState;
import com.renletix.common.state.PropertyChangedEvent;
import com.renletix.common.state.Session;
import com.renletix.common.util.Font;
import com.renletix.common.util.HebrewSupporter;
import com.renletix.common.util.Util;
import com.renletix.doctorportal.R;

/**
 * Binder side: holds the command string, caption and listener, and reacts to metadata property
 * changes; all custom drawing lives in the nested ImageButtonControl.
 */
public class ImageButtonBinder extends ControlBinder implements IClickListener
{
	/**
	 * Latest binder built with a command starting with "preLogin"; each such binder replaces the
	 * previous one here, and the button it holds starts disabled.
	 */
	public static ImageButtonBinder loginButton;
	/**
	 * set new listener & bind to the internal control
	 * 
	 * @param taskHandler
	 * @param context
	 * @param metadata
	 */
	public ImageButtonBinder(Handler taskHandler, Context context, ControlState metadata)
	{
		// The control is built before any binder field is set, so its constructor's init runs with
		// ImageButton's default FIT_CENTER scale type; setImageLayout changes the scale type only
		// afterwards, which affects later init calls from property changes.
		super(taskHandler, new ImageButtonControl(context, metadata, metadata.getText()), metadata, false, false);
		_controlText = metadata.getText();	
		paddingRight = metadata.getPaddingRight();
		listener = null;
		btnCommand = metadata.getButtonCommand();		
		// init button control
		ImageButtonControl ib = (ImageButtonControl) this.getControl();
		// Assigned after the control's constructor has run, so it only affects text placement in
		// onDraw.
		ib.TEXT_PADDING = paddingRight;
		setImageLayout(ib);
		
		// Row buttons get no listener from this constructor.
		if (!metadata.isRowButton())
		{
			listener = new ButtonListener(context, metadata, btnCommand);
			ib.setOnClickListener(listener);
		}
		
		// Both login-style prefixes start the button disabled; only "preLogin" is also published
		// through loginButton. This match is case-sensitive, unlike the check below.
		if (btnCommand != null && btnCommand.length() > 0 &&
				(btnCommand.startsWith("preLogin") || btnCommand.startsWith("WeakLogin")))
		{
			ib.setEnabled(false);
			if (btnCommand.startsWith("preLogin"))
			{
				loginButton = this;
			}
		}
		
		// Lower-casing lets e.g. "EnableButton=False" match too. Control and metadata are both
		// disabled, so later Enabled or Visible events keep it disabled, yet it stays clickable.
		if ( btnCommand != null && btnCommand.toLowerCase().startsWith("enablebutton=false"))
		{
			ib.setEnabled(false);
			ib.setClickable(true);
			_metadata.setEnabled(false);
		}
		// Has an effect only if the control already has a parent at this point.
		if(ib.getParent()!=null)
			ib.getParent().bringChildToFront(ib);
	}
	
	/**
	 * Row variant: wraps a plain ImageView and always attaches a ButtonListener. It never goes
	 * through ImageButtonControl, so caption drawing, pressed and disabled images do not apply.
	 */
	public ImageButtonBinder(Handler taskHandler, Context context, ControlState metadata, boolean asRowButton)
	{
		super(taskHandler, new ImageView(context), metadata, false, true);
		_controlText = metadata.getText();	
		listener = null;
		btnCommand = metadata.getButtonCommand();		
		// init button control
		ImageView ib = (ImageView) this.getControl();

		listener = new ButtonListener(context, metadata, btnCommand);
		ib.setOnClickListener(listener);
		
		if (!metadata.isBackgroundImageDefined())
		{
			// The drill-down bitmap is decoded once and shared through a static field that
			// ImageButtonControl.init also reads and fills.
			if(VerticalScrollPanelBinder.DRILL_DOWN_BUTTON_IMAGE == null)
			{
				VerticalScrollPanelBinder.DRILL_DOWN_BUTTON_IMAGE = BitmapFactory.decodeResource(context.getResources(), R.drawable.drill_down);
			}
			ib.setScaleType(ImageView.ScaleType.CENTER);
			ib.setImageDrawable(new BitmapDrawable(VerticalScrollPanelBinder.DRILL_DOWN_BUTTON_IMAGE));
			ib.setBackgroundDrawable(null);
		}
	
		else
		{	
			Bitmap bmp = null;
			String def = null;
			// The foreground image path wins over the background path and serves as the cache key,
			// while a cache miss always loads from the "BI" attribute.
			if (metadata.isImageDefined())
			{
				def = metadata.getImagePath();
			}
			else if (metadata.isBackgroundImageDefined())
			{
				def = metadata.getBackgroundImagePath();
			}
			if (def != null)
			{
				bmp = ResourceCache.get(def);
				if (bmp == null)
				{
					bmp = metadata.getAttributeAsImage("BI", metadata);
					// Only successful loads are cached, so a failed load is retried on the next
					// construction.
					if (bmp != null)
					{
						ResourceCache.put(def, bmp);
					}
				}
			}
			if (bmp != null)
			{
				ib.setImageDrawable(new BitmapDrawable(bmp));
				ib.setBackgroundDrawable(null);
			}
		}
		if(ib.getParent()!=null)
			ib.getParent().bringChildToFront(ib);
	}
	
	
	ButtonListener listener = null;

	/**
	 * Programmatic click path: hands the wrapped control to the same ButtonListener that handles
	 * taps.
	 */
	@Override
	public void onClick()
	{
		listener.onClick(this.getControl());
	}

	public String btnCommand = "";
	public String _controlText = "";
	public int paddingRight = 0;
	
	@Override
	protected void handlePropertyChangedInternal(PropertyChangedEvent event)
	{
		// The caption is refreshed from metadata on every event, whatever property changed, before
		// the property-specific handling.
		if (getControl() instanceof ImageButtonControl) { (
				(ImageButtonControl) getControl()).controlText =  this._metadata.getText(); }
		
		// Enabled and Image both rebuild the button: recolour, then init, which reloads bitmaps,
		// replaces the touch listener when a highlight exists and re-applies the enabled state,
		// then redraw.
		if ("Enabled".equals(event.getProperty()) || "Image".equals(event.getProperty()))
		{
			_control.setEnabled(_metadata.isEnabled());
			// The cast assumes the non-row constructor; a row-button binder holds an ImageView,
			// so the rest of this branch is skipped for it.
			if (!(getControl() instanceof ImageButtonControl))
				return;
			ImageButtonControl b = (ImageButtonControl)getControl();
			b.updateTextColor(_metadata);
			b.init(_metadata);					
			b.invalidate();
		}
		else if ("Visible".equals(event.getProperty()))
		{
			// INVISIBLE rather than GONE keeps the button's space in the layout; the enabled state
			// is re-applied along with it.
			_control.setVisibility(_metadata.isVisible() ? View.VISIBLE : View.INVISIBLE);
			_control.setEnabled(_metadata.isEnabled());			
		}
		else if ("Left".equals(event.getProperty()) || "Top".equals(event.getProperty()))
		{
			anchor2LinearLayout(_metadata);
		}
	}

	/**
	 * Maps the background layout code to a scale type: 1 and 3 give FIT_XY, 2 and 4 give
	 * CENTER_INSIDE, and any other value leaves the current scale type. Row buttons are then
	 * forced to CENTER whatever the code.
	 */
	public void setImageLayout(ImageButtonControl b)
	{
		switch (_metadata.getBackgroundImageLayout())
		{
		case 1:
			b.setScaleType(ImageView.ScaleType.FIT_XY);
			break;
		case 2:
			b.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			break;
		case 3:
			b.setScaleType(ImageView.ScaleType.FIT_XY);
			break;
		case 4:
			b.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			break;
		}
		if(_metadata.isRowButton())
		{
			b.setScaleType(ImageView.ScaleType.CENTER);
		}
	}

	/** The internal button control. */
	public static class ImageButtonControl extends ImageButton
	{
		/**
		 * Text inset in pixels, used by edge alignments and as the fallback when a computed text
		 * position goes negative; the binder overwrites the default.
		 */
		public int TEXT_PADDING = 5;		
		Paint _textColorPaintShadow = null;		
		public Paint _textColorPaintText = null;
		/**
		 * True only when the shadow colour parsed fully; onDraw draws shadow text only then.
		 */
		private boolean drawShadow = false;		
		private ControlState _metadata;
		public Bitmap buttonImage;
		Bitmap pressedImage = null;		
		//the image displayed at the moment (so on touch we can change this, and update it with the "true" image again on ACTION_UP)
		Bitmap currentImage = null;		
		Bitmap disabledBmp = null;
		Font font = null;		
		int fontSize = 12;		
		/**
		 * Drawing rectangle built in init from metadata size; every bitmap and text position in
		 * onDraw is derived from it.
		 */
		private Rect dimensions;		
		public String controlText;
		
		public ImageButtonControl(Context context, ControlState metadata, String controlText)
		{
			super(context);
			_metadata = metadata;
			this.controlText = controlText;
			this.btnCommand = metadata.getButtonCommand();
			// The font is resolved with the new size calculation forced on, then the global flag
			// is restored so other controls see its previous value.
			boolean oldFlag = ElementState.includeNewFontSizeCalculation;
			ElementState.includeNewFontSizeCalculation = true;
			font =  metadata.getFont(true);
			ElementState.includeNewFontSizeCalculation = oldFlag;
			
			fontSize = font.getSize();
			// Uses the restored flag: halving happens only when the global flag is off and
			// screenResolution is 1 or 2, e.g. a size-24 font gives fontSize 12.
			if ((App.screenResolution ==2 || App.screenResolution ==1) && !ElementState.includeNewFontSizeCalculation)
			{
				fontSize = font.getSize() / 2;
			}
			// The shadow colour is read as space-separated decimal red, green and blue, e.g. "0 0
			// 0" gives black; a short or non-numeric string throws, is printed, and leaves
			// drawShadow false.
			if (_textColorPaintShadow == null && _metadata.getShadowColorString() != null)
			{
				try
				{
					_textColorPaintShadow = new Paint();
					_textColorPaintShadow.setTypeface(App.fontBold);
					_textColorPaintShadow.setTextSize(fontSize);
					
					String styleString = _metadata.getShadowColorString();					
					if(styleString != null && styleString.length() > 0)
					{
						String rgbVal[] = styleString.split(" ");
						int r = Integer.parseInt(rgbVal[0]);
						int g = Integer.parseInt(rgbVal[1]);
						int b = Integer.parseInt(rgbVal[2]);
						_textColorPaintShadow.setColor(Color.rgb(r, g, b));
						_textColorPaintShadow.setStyle(Paint.Style.FILL);
						_textColorPaintShadow.setAntiAlias(true);
						drawShadow = true;
					}					
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
			
			if (_textColorPaintText == null)
			{
				_textColorPaintText = new Paint();
				_textColorPaintText.setTypeface(App.fontBold);
				_textColorPaintText.setTextSize(fontSize);
				_textColorPaintText.setColor(_metadata.getForegroundColor());	
				_textColorPaintText.setStyle(Paint.Style.FILL);				
				_textColorPaintText.setAntiAlias(true);
			}
			// Loads the bitmaps and builds dimensions once here, while the scale type is still the
			// default FIT_CENTER.
			init(metadata);
			
			int width = metadata.getWidth();
			int height = metadata.getHeight();
			int left = metadata.getRight();
			int top = metadata.getBottom();
			
			_textAlignmentVertical = metadata.getImageButtonTextVerticalAlign();
			_textAlignmentHorizontal = metadata.getImageButtonTextHorizontalAlign();
			
			// The absolute-layout x is getRight() plus width and y is getBottom(); e.g. right 10,
			// width 80, bottom 20 gives x 90, y 20.
			setLayoutParams(new AbsoluteLayout.LayoutParams(width, height, (left+width), top));			
		}
				
		/**
		 * Rebinds the metadata and recolours the caption paint; onDraw sets the colour again from
		 * getForeColor before each caption draw.
		 */
		public void updateTextColor(ControlState metadata)
		{
			_metadata = metadata;
			if (_textColorPaintText == null)
			{
				_textColorPaintText = new Paint();
				_textColorPaintText.setTypeface(App.fontBold);
				_textColorPaintText.setTextSize(font.getSize());	
				_textColorPaintText.setStyle(Paint.Style.FILL);				
				_textColorPaintText.setAntiAlias(true);
			}
			_textColorPaintText.setColor(_metadata.getForegroundColor());
		}
		
		/**
		 * Set by the touch listener and cleared by the onDraw that paints currentImage, so only
		 * the redraw caused by a touch shows the swapped bitmap.
		 */
		public boolean invalidatedFromTouch = false;		
		/**
		 * When false, init skips the highlight image and touch listener, and onDraw never paints
		 * currentImage.
		 */
		public boolean usePressedImage = true;
		
		public String btnCommand;
		
		/**
		 * Reloads bitmaps from metadata and recomputes the drawing rectangle; runs from the
		 * constructor and again on Enabled or Image property changes.
		 */
		public void init(ControlState metadata)
		{
			int width = metadata.getWidth();
			int height = metadata.getHeight();
			int left = metadata.getRight();
			int top = metadata.getBottom();
			
			// Row buttons with no image of their own show the shared drill-down bitmap as the
			// normal ImageView drawable, which super.onDraw paints.
			if (metadata.isRowButton() && !metadata.isImageDefined() && !metadata.isBackgroundImageDefined())
			{
				if (VerticalScrollPanelBinder.DRILL_DOWN_BUTTON_IMAGE == null)
				{
				   VerticalScrollPanelBinder.DRILL_DOWN_BUTTON_IMAGE =
							BitmapFactory.decodeResource(this.getResources(), R.drawable.drill_down);
				}
				buttonImage = VerticalScrollPanelBinder.DRILL_DOWN_BUTTON_IMAGE;
				setScaleType(ScaleType.CENTER);
				setImageDrawable(new BitmapDrawable(buttonImage));
				setBackgroundDrawable(null);
			}
			else
			{
				String def = null;
				if (metadata.isImageDefined())
				{
					def = metadata.getImagePath();
				}
				else if (metadata.isBackgroundImageDefined())
				{
					def = metadata.getBackgroundImagePath();
				}

				if (def != null)
				{
					buttonImage = ResourceCache.get(def);

					// Under FIT_CENTER the cache is bypassed, the bitmap is reloaded from the "BI"
					// attribute and written back, which happens on the constructor's init.
					if (buttonImage == null || getScaleType() == ScaleType.FIT_CENTER)
					{
						// fit center is a special case
					
						buttonImage = metadata.getAttributeAsImage("BI", metadata);
						if (buttonImage != null)
						{
							ResourceCache.put(def, buttonImage);
						}
					}
					
					if (usePressedImage)
					{
						String pressName = _metadata.GetHighlightImage();
						if (pressName != null && !pressName.isEmpty())
						{
							// The highlight is looked up by its name with metadata passed to the
							// cache, and on a miss it is read from the "IMHLIGHTBI" attribute and
							// cached if found.
							pressedImage = ResourceCache.get(pressName, _metadata);
							if (pressedImage == null)
							{
								pressedImage = _metadata.getAttributeAsImage("IMHLIGHTBI");									
								if (pressedImage != null)
								{
									ResourceCache.put(pressName, pressedImage);
								}								
							}
						}						
						if (pressedImage != null)
						{
							// Returning false leaves the event unconsumed, so ImageButton still
							// tracks press state and fires clicks. Down shows the pressed bitmap,
							// up or cancel restores the normal one, and each triggers a redraw.
							this.setOnTouchListener(new OnTouchListener()
							{
								@Override
								public boolean onTouch(View v, MotionEvent event)
								{
									if (pressedImage != null && buttonImage != null)
									{
										if (event.getAction() == MotionEvent.ACTION_DOWN)
										{
											try
											{
												currentImage = pressedImage;
											}
											catch (Exception e)
											{
												e.printStackTrace();
											}
										}
										else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
										{
											try
											{
												currentImage = buttonImage;
											}
											catch (Exception e)
											{
												e.printStackTrace();
											}
										}
										invalidatedFromTouch = true;
										v.invalidate();
									}
									return false;
								}
							});
						}
					}
				}
				// The disabled bitmap is cached under its name; on a miss it is downloaded from
				// the session's resource URI with half the connection timeout, and cached only if
				// the download succeeds.
				if(_metadata.isDisabledButtonImageDefined())
				{
					disabledBmp =  ResourceCache.get(_metadata.getDisabledButtonImageName());
					if(disabledBmp == null)
					{
						String uri = Session.getInstance().getResourceUri(_metadata.getDisabledButtonImageName());
						disabledBmp = Util.downloadImage(uri, Session._connTimeout / 2,_metadata);								
						if(disabledBmp != null)
							ResourceCache.put(_metadata.getDisabledButtonImageName(), disabledBmp);
					}
				}
				// Clearing the stock drawable and background leaves onDraw as the only painter of
				// these bitmaps, so super.onDraw does not paint them again.
				if(buttonImage != null || disabledBmp != null)
				{
					setBackgroundDrawable(null);
					setImageDrawable(null);
				}
		
			}
			// Example: width 120, height 40, right 10, bottom 5 gives Rect(10, 5, 130, 45).
			dimensions = new Rect(left, top, left + width, top + height);
			if (_textColorPaintText == null)
			{
				_textColorPaintText = new Paint();
				_textColorPaintText.setTypeface(App.fontBold);
				_textColorPaintText.setTextSize(fontSize);
				_textColorPaintText.setColor(_metadata.getForegroundColor());	
				_textColorPaintText.setStyle(Paint.Style.FILL);				
				_textColorPaintText.setAntiAlias(true);
			}
			// Enabled state follows metadata, so every re-init re-applies it.
			setEnabled(metadata.isEnabled());
		}
		
		/**
		 * Derives a pressed bitmap from orig and caches it under def plus "CLIENTPRESSED"; later
		 * calls with the same def return the cached bitmap. Pixels with alpha above 50 get a new
		 * alpha computed from a fixed offset, floored at min, and keep their RGB; other pixels are
		 * left as copied. Any exception returns orig, uncached.
		 */
		public Bitmap getPressedImage(Bitmap orig, String def)
		{
			try
			{
				Bitmap result = ResourceCache.get(def + "CLIENTPRESSED");
				if (result != null)
				{
					return result;
				}
				int min = 0;
				// A mutable ARGB_8888 copy is needed because setPixel throws on an immutable
				// bitmap.
				result = orig.copy(Bitmap.Config.ARGB_8888, true);

				for (int y = 0; y < result.getWidth(); y++)
				{
					for (int x = 0; x < result.getHeight(); x++)
					{
						int color = result.getPixel(y, x);
						if (Color.alpha(color) > 50)
						{
							int a = Math.max(min, Color.alpha(color - -2013265920));
							int r = Color.red(color);
							int g = Color.green(color);
							int b = Color.blue(color);
							int newColor = Color.argb(a, r, g, b);
							result.setPixel(y, x, newColor);
						}
					}
				}
				ResourceCache.put(def + "CLIENTPRESSED", result);                
				return result;
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				return orig;				
			}
		}		
		
		/**
		 * Alignment codes: horizontal 1 pads from the left, 4 pads from the right, anything else
		 * centres; vertical 8 puts the baseline at the padding, 32 near the bottom, anything else
		 * uses the centred baseline. The constructor replaces these initial values.
		 */
		private int _textAlignmentVertical = 16;
		private int _textAlignmentHorizontal = 2;
		
		/**
		 * Custom painting happens before super.onDraw, so a stock drawable, set only for
		 * drill-down row buttons, lands on top. Any exception is printed and super.onDraw still
		 * runs.
		 */
		@Override
		protected void onDraw(Canvas canvas)
		{			
			// Hidden controls paint nothing, not even through super.onDraw.
			if (!_metadata.isVisible())
				return;
			try
			{							
				// Three cases: drill-down row buttons, where only the background is cleared;
				// pressed with a bitmap, or disabled, because && binds tighter than || so a
				// disabled button lands there even without buttonImage; and the normal state.
				if (_metadata.isRowButton() && !_metadata.isBackgroundImageDefined() && !_metadata.isImageDefined())
				{
					setBackgroundDrawable(null);
				}
				else
				if (buttonImage != null && isPressed() || !isEnabled())
				{
					// A touch-driven redraw paints currentImage; layout code 3 stretches it to
					// dimensions, any other code centres it at natural size. Example: a 100x40
					// area and a 60x20 bitmap give dX 20, dY 10 and target (20,10)-(80,30).
					if (usePressedImage && invalidatedFromTouch && currentImage != null && isEnabled())
					{
						if (_metadata.getBackgroundImageLayout() == 3)
						{
							canvas.drawBitmap(currentImage, null, dimensions, null);
						}
						else
						{
							int dX = ((dimensions.right - dimensions.left) / 2) - (currentImage.getWidth() / 2);
							int dY = ((dimensions.bottom - dimensions.top) / 2) - (currentImage.getHeight() / 2);
							Rect to = new Rect(dX, dY, dX + currentImage.getWidth(), dY + currentImage.getHeight());
							canvas.drawBitmap(currentImage, null, to, null);
						}
						// Clearing the flag makes the next redraw not caused by a touch fall back
						// to buttonImage or the disabled bitmap.
						invalidatedFromTouch = false;
					}
					else
					{
						// Without a disabled image, the normal bitmap is drawn even when disabled;
						// the disabled bitmap is drawn only if it is defined, loaded and the
						// button is actually disabled.
						if (!_metadata.isDisabledButtonImageDefined() && buttonImage != null)
						{
							if (_metadata.getBackgroundImageLayout() == 3)
							{
								canvas.drawBitmap(buttonImage, null, dimensions, null);
							}
							else
							{
								int dX = ((dimensions.right - dimensions.left) / 2) - (buttonImage.getWidth() / 2);
								int dY = ((dimensions.bottom - dimensions.top) / 2) - (buttonImage.getHeight() / 2);
								Rect to = new Rect(dX, dY, dX + buttonImage.getWidth(), dY + buttonImage.getHeight());
								canvas.drawBitmap(buttonImage, null, to, null);
							}
						}
						else if(dimensions != null && _metadata.isDisabledButtonImageDefined() && disabledBmp != null && !this.isEnabled())
						{
							if (_metadata.getBackgroundImageLayout() == 3)
							{
								canvas.drawBitmap(disabledBmp, null, dimensions, null);
							}
							else
							{
								int dX = ((dimensions.right - dimensions.left) / 2) - (disabledBmp.getWidth() / 2);
								int dY = ((dimensions.bottom - dimensions.top) / 2) - (disabledBmp.getHeight() / 2);
								Rect to = new Rect(dX, dY, dX + disabledBmp.getWidth(), dY + disabledBmp.getHeight());
								canvas.drawBitmap(disabledBmp, null, to, null);
							}
						}
					}
					// Placement example: dimensions width 100 and text 40 wide give xPos 30; code
					// 1 gives TEXT_PADDING, code 4 gives 100 - (40 + padding). The right text
					// shift is then subtracted, and a negative result snaps to TEXT_PADDING.
					if (!Util.isNullOrEmpty(controlText))
					{
						String temp = controlText;
						if (HebrewSupporter.shouldReverseStringsInDraw)
							temp = HebrewSupporter.Normalize(temp);
						Rect bounds = new Rect();
						_textColorPaintText.getTextBounds(temp, 0, temp.length(), bounds);
						int xPos = (dimensions.width() / 2) - (bounds.width() / 2);
						if(_textAlignmentHorizontal == 1)
							xPos = this.TEXT_PADDING;
						else if(_textAlignmentHorizontal == 4)
							xPos = dimensions.width() - (bounds.width() + this.TEXT_PADDING);
						xPos -= _metadata.getImageButtonRightTextShift();	
						if(xPos < 0)
						{
							xPos = this.TEXT_PADDING;
						}
						Rect aBounds = new Rect();
						_textColorPaintText.getTextBounds("0", 0, 1, aBounds);				
						_textColorPaintText.getTextBounds(temp, 0, temp.length(), aBounds);
						// yPos is a text baseline: with height 40 and text 12 high, 40 - (20 - 6)
						// = 26. A negative result snaps to TEXT_PADDING.
						int yPos = dimensions.height() - ((_metadata.getHeight() / 2) - (aBounds.height() /2));						
						if(_textAlignmentVertical == 8)
							yPos = this.TEXT_PADDING;
						else if(_textAlignmentVertical == 32)
							yPos = dimensions.height() - (bounds.height() + this.TEXT_PADDING);
						if(yPos < 0)
						{
							yPos = this.TEXT_PADDING;
						}
						
						// Colour follows the enabled state on every draw. In this branch the text
						// goes at the -1 offset and the shadow at the exact position over it.
						_textColorPaintText.setColor(getForeColor(_metadata, this.isEnabled()));
						canvas.drawText(temp, dimensions.left + xPos - 1, yPos - 1, _textColorPaintText);
						if (drawShadow)
						{
							canvas.drawText(temp, dimensions.left + xPos, yPos, _textColorPaintShadow);
						}
					}
				}
				else
				{
					// Normal state: same stretch-or-centre rules as the pressed branch, with no
					// disabled-bitmap case.
					if (usePressedImage && invalidatedFromTouch && currentImage != null && isEnabled())
					{
						if (_metadata.getBackgroundImageLayout() == 3)
						{
							canvas.drawBitmap(currentImage, null, dimensions, null);
						}
						else
						{
							int dX = ((dimensions.right - dimensions.left) / 2) - (currentImage.getWidth() / 2);
							int dY = ((dimensions.bottom - dimensions.top) / 2) - (currentImage.getHeight() / 2);
							Rect to = new Rect(dX, dY, dX + currentImage.getWidth(), dY + currentImage.getHeight());
							canvas.drawBitmap(currentImage, null, to, null);
						}
						invalidatedFromTouch = false;
					}
					else if (buttonImage != null)
					{
						if (_metadata.getBackgroundImageLayout() == 3)
						{
							canvas.drawBitmap(buttonImage, null, dimensions, null);
						}
						else
						{
							int dX = ((dimensions.right - dimensions.left) / 2) - (buttonImage.getWidth() / 2);
							int dY = ((dimensions.bottom - dimensions.top) / 2) - (buttonImage.getHeight() / 2);
							Rect to = new Rect(dX, dY, dX + buttonImage.getWidth(), dY + buttonImage.getHeight());
							canvas.drawBitmap(buttonImage, null, to, null);
						}
					}				
					// Unlike the other branch, only null skips the caption; an empty string is
					// still measured and drawn.
					if (this.controlText != null)
					{
						String temp =this.controlText;
						if (HebrewSupporter.shouldReverseStringsInDraw) { temp =
								HebrewSupporter.Normalize(temp); }
						Rect bounds = new Rect();
						_textColorPaintText.getTextBounds(temp, 0, temp.length(), bounds);
						int xPos = (dimensions.width() / 2) - (bounds.width() / 2);
						if(_textAlignmentHorizontal == 1)
							xPos = this.TEXT_PADDING;
						else if(_textAlignmentHorizontal == 4)
							xPos = dimensions.width() - (bounds.width() + this.TEXT_PADDING);
						xPos -= _metadata.getImageButtonRightTextShift();
						if(xPos < 0)
						{
							xPos = this.TEXT_PADDING;
						}
						Rect aBounds = new Rect();
						_textColorPaintText.getTextBounds("0", 0, 1, aBounds);				
						_textColorPaintText.getTextBounds(temp, 0, temp.length(), aBounds);
						int yPos = dimensions.height() - ((_metadata.getHeight() / 2) - (aBounds.height() /2));						
						if(_textAlignmentVertical == 8)
							yPos = this.TEXT_PADDING;
						else if(_textAlignmentVertical == 32)
							yPos = dimensions.height() - (bounds.height() + this.TEXT_PADDING);
						
						
						if(yPos < 0)
						{
							yPos = this.TEXT_PADDING;
						}
						
						// Here the shadow is drawn first at the -1 offset and the text over it at
						// the exact position.
						if(drawShadow)
							canvas.drawText(temp, dimensions.left + xPos - 1, yPos - 1, _textColorPaintShadow);	
						_textColorPaintText.setColor(getForeColor(_metadata, this.isEnabled()));
						canvas.drawText(temp, dimensions.left + xPos, yPos , _textColorPaintText);
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			super.onDraw(canvas);
		}
	}
	
	/**
	 * Picks the metadata's normal or disabled foreground colour; onDraw calls it before each
	 * caption draw.
	 */
	public static int getForeColor(ControlState metadata, boolean isEnabled)
    {
    	if(isEnabled)
    		return metadata.getForegroundColor();
    	else
    		return metadata.getForegroundColorDisabled();
    }

	@Override
	public void refresh()
	{
	}

	/**
	 * Sets control and metadata together, so later Enabled or Visible events keep the same state.
	 * The cast requires a binder from the non-row constructor.
	 */
	public void setMeEnabled(boolean enable)
	{
		Logger.log("TextBoxBinder iAmEnabler-----> setMeEnabled Called enable: "+enable);		
		ImageButtonControl imControl = (ImageButtonControl) getControl();
		imControl.setEnabled(enable);
		_metadata.setEnabled(enable);
		imControl.invalidate();
	}
}
