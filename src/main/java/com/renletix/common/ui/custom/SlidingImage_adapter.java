/*
 * Pager adapter that shows one page per bitmap in the supplied list, each inflated from a layout
 * and stretched to fill its image view. instantiateItem creates pages on demand and destroyItem
 * removes them, with the page view itself serving as the pager's key object. No adapter state is
 * saved or restored.
 */
package com.renletix.common.ui.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renletix.doctorportal.R;

import java.util.List;

public class SlidingImage_adapter extends PagerAdapter {
    public static String TAG = "WhatsNew";
    /**
     * The list is held by reference, so the count and pages follow its current contents.
     */
    private List<Bitmap> mBitmapList;
    private Context mContext;

    public SlidingImage_adapter(Context context, List<Bitmap> bitmapList) {
        mContext = context;
        mBitmapList = bitmapList;
        Log.d(TAG, "SlidingImage_adapter");
    }

    @Override
    public int getCount() {
        Log.d(TAG, "getCount = " + mBitmapList.size());
        return mBitmapList.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Log.d(TAG, "destroyItem, position = " + position);
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        Log.d(TAG, "isViewFromObject");
        // instantiateItem returns the page view as its key, so an identity comparison is enough.
        return view == ((View) object);
    }

    @Override
    public void restoreState(Parcelable p, ClassLoader loader) {
        Log.d(TAG, "restoreState");
    }

    @Override
    public Parcelable saveState() {
        // Returning null means there is no state to restore, matching the empty restoreState.
        return null;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Log.d(TAG, "instantiateItem");
        View mView = LayoutInflater.from(mContext).inflate(R.layout.image_switcher_slidingimages, container, false);

        ImageView imagePost = (ImageView) mView.findViewById(android.support.design.R.id.image);
        imagePost.setScaleType(ImageView.ScaleType.FIT_XY);
        imagePost.setImageBitmap(mBitmapList.get(position));

        container.addView(mView, 0);
        return mView;
    }
}
