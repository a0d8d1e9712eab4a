/*
 * Shows read-only multi-line text: a ScrollView positioned from metadata wraps a disabled,
 * non-focusable text view. The metadata value is decoded from Base64 as UTF-8, with CRLF turned
 * into LF. Alignment is worked out from the text, or from the hint when the text is empty, pinned
 * to the top, and worked out again on every text change. Text or Value events for a visible
 * control on the current activity are posted to the handler, which reloads the text through
 * rerefresh; refresh itself does nothing.
 */
package com.renletix.common.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.renletix.app.App;
import com.renletix.common.log.Logger;
import com.renletix.common.state.ControlState;
import com.renletix.common.state.PropertyChangedEvent;
import com.renletix.common.ui.custom.IdeoTextView;
import com.renletix.common.util.Base64;
import com.renletix.common.util.HebrewSupporter;
import com.renletix.common.util.Util;
import com.renletix.doctorportal.ActivityBase;

import java.io.UnsupportedEncodingException;

/**
 * Multi-line text control.
 */
public class TextAreaBinder extends ControlBinder 
{
	/**
	 * Occurrences of endLine in the decoded text are replaced with andEndLine, e.g. "a\r\nb"
	 * becomes "a\nb".
	 */
	public static final String endLine = "\r\n";
	public static final String andEndLine = "\n";
	TextView textView = null;
	public TextAreaBinder(Handler handler, Context context, ControlState metadata, boolean is) 
	{
		super(handler, new ScrollView(context),  metadata);
		try 
		{
			textView = new IdeoTextView(context);
			_metadata = metadata;
			getControl().setLayoutParams(
					new AbsoluteLayout.LayoutParams(getMetadata().getWidth(), getMetadata()
							.getHeight(), getMetadata().getLeft(), getMetadata().getTop()));
			getControl().setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
			((ScrollView)getControl()).addView(textView, new FrameLayout.LayoutParams(
			          FrameLayout.LayoutParams.FILL_PARENT,
			          FrameLayout.LayoutParams.FILL_PARENT));
			// The text view is made non-focusable and disabled so it only displays text; vertical
			// scrolling comes from the enclosing ScrollView.
			textView.setFocusable(false);
			textView.setHorizontallyScrolling(false);
			textView.setHorizontalScrollBarEnabled(false);
			textView.setEnabled(false);
			textView.setFocusableInTouchMode(false);
			textView.setTypeface(App.font);
			/**
			 * Load the text with server decoding
			 */
			// Base64 text decoded as UTF-8
			String s = _metadata.getValue();
			// If Base64 decoding throws, s keeps the raw value and that is shown undecoded.
			try {
				byte[] bytes = Base64.decode(s);
				try {
					s = new String(bytes, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} catch (Exception e) {		
				e.printStackTrace();
			}
			s = Util.replaceSubstring(s, endLine, andEndLine);
			textView.setText(s);
			// Alignment follows the text's content; with empty text the hint decides it, and
			// Gravity.TOP keeps the text at the top of a tall box.
			if (textView.getText().length() > 0) 
			{
				try 
				{
					textView.setGravity(HebrewSupporter.getComponentAlignment(_metadata
							.getTextAlignment(), textView.getText().toString()) | Gravity.TOP);
				} catch (Exception e) 
				{
					e.printStackTrace();
				}
			}
			else 
			{
				try 
				{
                    textView.setGravity(HebrewSupporter.getComponentAlignment(_metadata
							.getTextAlignment(), _metadata.getHint()) | Gravity.TOP);
				}
				catch (Exception e) 
				{
					e.printStackTrace();
				}
			}		
			// Reruns the alignment choice after each change so it tracks the content;
			// onTextChanged only logs the length.
			textView.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) 
				{
					Logger.log("letters counter----->"+textView.getText().length());
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
				        int after) {
				}

				@Override
				public void afterTextChanged(Editable s) 
				{
					if (textView.getText().length() > 0) 
					{
						try 
						{
							textView.setGravity(HebrewSupporter.getComponentAlignment(_metadata
									.getTextAlignment(), textView.getText().toString()) | Gravity.TOP);
						} catch (Exception e) 
						{
							e.printStackTrace();
						}
					}
					else 
					{
						try 
						{
		                    textView.setGravity(HebrewSupporter.getComponentAlignment(_metadata
									.getTextAlignment(), _metadata.getHint()) | Gravity.TOP);
						}
						catch (Exception e) 
						{
							e.printStackTrace();
						}
					}		
				}

				});
			textView.setTextColor(_metadata.getForegroundColor());
			// A background color is set only for values above -1; -1 and below give a transparent
			// background.
			if (_metadata.getBackgroundColor() > -1)
				textView.setBackgroundColor(_metadata.getBackgroundColor());
			else
				textView.setBackgroundColor(Color.TRANSPARENT);
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	/**
	 * Reloads the text the same way as the constructor and leaves alignment to the text watcher;
	 * postInvalidate can request the redraw from any thread.
	 */
	public void rerefresh()
	{
		String s;
		try 
		{
			s = _metadata.getValue();
			try {
				byte[] bytes = Base64.decode(s);
				try {
					s = new String(bytes, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} catch (Exception e) {		
				e.printStackTrace();
			}
			
			s = Util.replaceSubstring(s, endLine, andEndLine);
			textView.setText(s);
			// force screen to refresh
			textView.postInvalidate();
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	@Override
	public void handlePropertyChanged(final PropertyChangedEvent e) {
        // Events are ignored unless the parent is visible, this view belongs to the activity in
        // ActivityBase._this, and the property is Text or Value.
        if(isParentVisible(getMetadata().getParent()))  
        {
		
    	if((ActivityBase._this ==  _control.getContext()) && ("Text".equals(e.getProperty()) || "Value".equals(e.getProperty())))
    	{
    		try 
    		{
    			_handler.post(new Runnable() {

    				@Override
    				public void run() 
    				{
    					handlePropertyChangedInternal(e);
    				}
    			});
    		} 
    		catch (Exception e1) 
    		{
    			e1.printStackTrace();
    		}
    	}
        }
	}
	@Override
	protected void handlePropertyChangedInternal(PropertyChangedEvent e)
	{
		if("Text".equals(e.getProperty()) || "Value".equals(e.getProperty()))
		{
			rerefresh();
		}
	}
	  /**
	   * The text is cleared only for multi-line metadata, while the VLB attribute is emptied in
	   * every case, between the setSuspended(true) and setSuspended(false) calls.
	   */
	  public void clearTextBox()
	  {
	    // Reset the indicators 
	    if (_metadata.isMultiLine()) textView.setText("");
	    _metadata.setSuspended(true);
	    _metadata.setAttribute("VLB", "");
	    _metadata.setSuspended(false);
	  }
	/**
	 * Does nothing; text updates go through rerefresh instead.
	 */
	public void refresh() 
	{
	}

}
