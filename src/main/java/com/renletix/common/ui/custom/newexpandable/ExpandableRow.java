/*
 * A vertical row made of a title layout and an extended layout that starts hidden. setUpLayout
 * fills both parts, and setOpened expands or collapses the extended part through AnimUtils,
 * optionally restyling the title with colors and a background bitmap. listIndex and isOpened are
 * read by the list binder to find the clicked row and toggle it.
 */
package com.renletix.common.ui.custom.newexpandable;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renletix.doctorportal.ActivityBase;

@SuppressLint("ViewConstructor")
public class ExpandableRow extends LinearLayout {

	LinearLayout titleLayout;
	LinearLayout extendedLayout;
	public int listIndex;
	public boolean isOpened;
	
	public ExpandableRow(Context context) {
		super(context);
		
		setOrientation(LinearLayout.VERTICAL);
		
		titleLayout = new LinearLayout(context);
		extendedLayout = new LinearLayout(context);
		titleLayout.setDescendantFocusability(393216); //block  focus
		
		addView(titleLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(extendedLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		
		extendedLayout.setVisibility(View.GONE);
	}
	
	public View getTitleView() {
		return titleLayout;
	}
	
	public void setUpLayout(View titleView, View extendedView) {
		
		// The tag lets setOpened find this view again to swap its background bitmap.
		titleView.setTag("Title");
    	titleLayout.addView(titleView);
    	extendedLayout.addView(extendedView);
    	
	}

	/**
	 * Opening paints both layouts light grey, turns a view tagged "TitleLabel" red and puts
	 * imageOpen behind the title. Closing clears the backgrounds, makes the label near black and
	 * uses imageClose. The label is searched across the whole row, including the extended part.
	 */
	public void setOpened(boolean status, final Bitmap imageOpen, final Bitmap imageClose) {
		isOpened = status;
		if (isOpened) {
			
			final View titleView = titleLayout.findViewWithTag("Title");
			extendedLayout.setBackgroundColor(Color.rgb(237, 237, 237));
			titleLayout.setBackgroundColor(Color.rgb(237, 237, 237));
			
			TextView tv = (TextView)findViewWithTag("TitleLabel"); //change Text color
			if (tv!=null)
				tv.setTextColor(Color.argb(255, 205, 33, 46));
			
			if (titleView!=null)
			    titleView.post(new Runnable() {
					@SuppressWarnings("deprecation")
					@Override
					public void run() {
						// The background is set in a posted runnable, so it applies after the
						// current UI message. On Jelly Bean and later the resource-aware
						// BitmapDrawable constructor and setBackground are used.
						if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN)
							titleView.setBackground(new BitmapDrawable(ActivityBase.getInstance().getResources(), imageOpen));
						else
							titleView.setBackgroundDrawable(new BitmapDrawable(imageOpen));
					}
			    });
			
			AnimUtils.expand(extendedLayout);
			
		} else {
			
			final View titleView = titleLayout.findViewWithTag("Title");
			extendedLayout.setBackgroundColor(Color.TRANSPARENT);
			titleLayout.setBackgroundColor(Color.TRANSPARENT);
			
			TextView tv = (TextView)findViewWithTag("TitleLabel"); //change Text color
			if (tv!=null)
				tv.setTextColor(Color.argb(255, 17, 17, 17));
			if (titleView!=null )
			    titleView.post(new Runnable() {
					@SuppressWarnings("deprecation")
					@Override
					public void run() {
						if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN)
							titleView.setBackground(new BitmapDrawable(ActivityBase.getInstance().getResources(), imageClose));
						else
							titleView.setBackgroundDrawable(new BitmapDrawable(imageClose));
					}
			    });
			
			AnimUtils.collapse(extendedLayout);
		}
		
	}
	
	/**
	 * Only animates, leaving colors and backgrounds as they were.
	 */
	public void setOpened(boolean status) {
		isOpened = status;
		if (isOpened) {
						
			AnimUtils.expand(extendedLayout);
			
		} else {
			
			AnimUtils.collapse(extendedLayout);
		}
		
	}

}
