/*
 * Shows a list of bitmaps in a swipeable ViewPager inflated from image_switcher, with a
 * CirclePageIndicator bound to it. The four-argument constructor stores the list and the height,
 * then SetView sizes the pager, attaches a SlidingImage_adapter and the indicator, and opens on
 * the last image. The AttributeSet constructor only inflates the layout.
 */
package com.renletix.common.ui.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.constraint.ConstraintLayout;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.renletix.doctorportal.R;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.List;

public class ImageSwitcherView extends LinearLayout{
	private ViewPager mPager;
	private CirclePageIndicator mCirclePageIndicator;
	private Context mContext;
	private List<Bitmap> mBitmapList;
	private int mHeightImageSwitcher;
	private int mWidthImageSwitcher;

	public ImageSwitcherView(Context context, List<Bitmap> bitmapList, int heightImageSwitcher, int widthImageSwitcher) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.image_switcher, this, true);
		mContext = context;
		mBitmapList = bitmapList;
		mHeightImageSwitcher = heightImageSwitcher;
		mWidthImageSwitcher = widthImageSwitcher;
		SetView();
	}

	private void SetView() {
		// The pager keeps the width from the inflated layout and takes the requested height;
		// ConstraintLayout params are used, so the pager's parent in image_switcher must be a
		// ConstraintLayout.
		mPager = (ViewPager) findViewById(R.id.pager);
		// setting layout parameters of the viewpager
		ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(mPager.getLayoutParams().width, mHeightImageSwitcher);
		mPager.setLayoutParams(layoutParams);

		Log.d(SlidingImage_adapter.TAG, "ImageSwitcherView.SetView");
		SlidingImage_adapter slidingImage_adapter= new SlidingImage_adapter(mContext, mBitmapList);
		mPager.setAdapter(slidingImage_adapter);

		mCirclePageIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		mCirclePageIndicator.setViewPager(mPager);

		// Opens on the last bitmap: with 3 bitmaps the pager starts at index 2.
		mPager.setCurrentItem(mBitmapList.size()-1);
	}

	/**
	 * Used when inflated from XML: no bitmaps, height or adapter are set here, so the pager stays
	 * empty.
	 */
	public ImageSwitcherView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.image_switcher, this, true);

	}
}
