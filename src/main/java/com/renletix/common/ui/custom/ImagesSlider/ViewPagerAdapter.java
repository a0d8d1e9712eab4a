/*
 * Shows a set of bitmaps as ViewPager pages, inflating one item layout per page and tagging each
 * image with its position. Tapping an image reads that tag back, puts the matching base64 string
 * into the static ModelBase64.base64Image field and starts FullImageActivity. The description and
 * a "n/total" counter are sent along when a description exists. After each page update an optional
 * callback refreshes the description and counter. The bitmap, base64 and description arrays share
 * one position index, so the base64 and description arrays must be at least as long as the bitmap
 * array.
 */
package com.renletix.common.ui.custom.ImagesSlider;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renletix.doctorportal.FullImageActivity;
import com.renletix.doctorportal.R;
import com.renletix.model.ModelBase64;

public class ViewPagerAdapter extends PagerAdapter {

    private ImageView mImageView;
    private View mRootView;
    private String[] mDescriptions;

    // Context object
    private Context context;

    // Layout Inflater
    private LayoutInflater layoutInflater;

    // Images array
    private Bitmap[] mImages;
    private String[] mImagesBase64;
    private ViewPagerBinder.updateDesc mUpdateDesc;

    // Viewpager Constructor
    public ViewPagerAdapter(Context context,
                            Bitmap[] images, String[] imagesBase64, String[] descriptions) {
        this.context = context;
        mImages = images;
        mImagesBase64 = imagesBase64;
        mDescriptions = descriptions;

        // The inflater is looked up once here and reused for every page.
        layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setUpdateDesc(ViewPagerBinder.updateDesc updateDesc) {
        mUpdateDesc = updateDesc;
    }

    @Override
    public int getCount() {
        // Only the bitmap array sets the page count; a null bitmap still gives a page, which is
        // left without an image.
        return mImages.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the inflated root view itself as the page key, so an identity
        // check is enough.
        return view == object;
    }

    /**
     * After each update refresh the description and counter
     **/
    @Override
    public void finishUpdate(ViewGroup container) {
        super.finishUpdate(container);
        // Without setUpdateDesc nothing is refreshed.
        if (mUpdateDesc != null)
            mUpdateDesc.setDescriptionAndCounter();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        mRootView = layoutInflater.inflate(R.layout.view_pager_item, container, false);

        mImageView = (ImageView) mRootView.findViewById(R.id.imageView);

        // The page position is kept on the view so the shared click handler can find the matching
        // array entries.
        mImageView.setTag(position);
        if (mImages[position] != null)
            mImageView.setImageBitmap(mImages[position]);

        // Adds the view to the ViewPager
        container.addView(mRootView);

        // Click listener
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showImageInFullScreen(view);
            }
        });

        return mRootView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast requires the item layout's root to be a LinearLayout; any other root type
        // throws ClassCastException.
        container.removeView((LinearLayout) object);
    }

    /**
     * Shows full image in other activity
     **/
    private void showImageInFullScreen(View view) {
        // The tag is the Integer set in instantiateItem, read back through its string form.
        int position = Integer.parseInt(view.getTag().toString());
        Intent intent = new Intent(context, FullImageActivity.class);
        if (mDescriptions[position] != null) {
            intent.putExtra("description", mDescriptions[position]);
            // Position 2 of 5 images gives the counter "3/5".
            intent.putExtra("counter", position + 1 + "/" + mImagesBase64.length);
        }

        // With no base64 data for this page the tap does nothing.
        if (mImagesBase64[position] == null)
            return;

        // The image is handed over through a static field that is set just before the activity
        // starts.
        ModelBase64.base64Image = mImagesBase64[position];
        context.startActivity(intent);

    }

}
