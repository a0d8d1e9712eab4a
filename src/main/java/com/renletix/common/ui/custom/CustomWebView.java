/*
 * A WebView subclass that makes the protected computeVerticalScrollRange public as getContentH, so
 * callers can read the full content height; its constructors and key handling only delegate to
 * WebView.
 */
package com.renletix.common.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.webkit.WebView;

public class CustomWebView extends WebView
{

	public CustomWebView(Context context)
	{
		super(context);
	}
	public CustomWebView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public CustomWebView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}
	
	// Full vertical extent of the scrollable content
	public int getContentH(){
        return computeVerticalScrollRange();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return super.onKeyDown(keyCode, event);
	}

}
