/*
 * Shows an image, or a background image, on an ImageView, taking it from the resource cache or
 * downloading it through the session's resource URI. Loading runs at construction and again on
 * each Image change posted to the handler. It is skipped while the parent is hidden or the view's
 * context is not the current activity, and Image changes are dropped while App.isLoading is set.
 */
package com.renletix.common.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.widget.ImageView;

import com.renletix.app.App;
import com.renletix.common.cache.ResourceCache;
import com.renletix.common.state.ControlState;
import com.renletix.common.state.PropertyChangedEvent;
import com.renletix.common.state.Session;
import com.renletix.common.util.Util;
import com.renletix.doctorportal.ActivityBase;

public class PictureBoxBinder extends ControlBinder {

	public PictureBoxBinder(Handler h, Context context, ControlState metadata) {
		this(h, new ImageView(context), metadata);
	}

	public PictureBoxBinder(Handler h, ImageView imageViewControl, ControlState metadata) {
		super(h, imageViewControl, metadata, false, false);		
		init();
	}
	

	@Override
	public void handlePropertyChanged(final PropertyChangedEvent e) {
		// With no handler, nothing is handled; properties other than Image are ignored.
		if (_handler == null)
			return;
        if ("Image".equals(e.getProperty())) {
			try {
				_handler.post(new Runnable() {
					public void run() {
						handlePropertyChangedInternal(e);
					}
				});
			} catch (Exception e1) {				
				e1.printStackTrace();
			}
		}
	}

	@Override
	protected void handlePropertyChangedInternal(PropertyChangedEvent e) {
	    if ("Image".equals(e.getProperty())) {
			if (App.isLoading)
				return;
			init();
		}
	}

	private void init(){
	    ImageView control = (ImageView) getControl();
	    
	    //запрет загрузки на невидимых панелях	    	    	    
  		if(!isParentVisible(_metadata.getParent()))
  		    return;

  		//запрет загрузки элементов из background потока 	  		    
  		if(ActivityBase._this != control.getContext())
  		    return;
  		
	    Bitmap bm = null;
	    String photoResourceName = null;
	    
	    // The foreground image path is preferred over the background path; with neither defined,
	    // nothing is loaded.
	    if(_metadata.isImageDefined())
	        photoResourceName = _metadata.getImagePath();
	    else if(_metadata.isBackgroundImageDefined())
	        photoResourceName = _metadata.getBackgroundImagePath();
	    else
	        return;
	    
	    // A path containing nocache in any letter case skips both the cache read and the cache
	    // write after download, so each load downloads it again.
	    if(photoResourceName != null) {
	        //nocache is hint to not use cached image
            if(photoResourceName.toLowerCase().indexOf("nocache") < 0) {
                bm = ResourceCache.get(photoResourceName);
            }
            if(bm == null) {
                String resourceURL = Session.getInstance().getResourceUri(photoResourceName);  
                // A download that returns null leaves the view unchanged.
                bm = Util.downloadImage(resourceURL, Session._connTimeout, _metadata);
                if (bm != null && photoResourceName.toLowerCase().indexOf("nocache") < 0) {
                    ResourceCache.put(photoResourceName, bm);
                }
            }

            if (bm != null) {
                // Image paths set the view's content; background paths set a BitmapDrawable as its
                // background.
                if(_metadata.isImageDefined())
                    control.setImageBitmap(bm);
                else
                    control.setBackgroundDrawable(new BitmapDrawable(bm));
            }
	    }
	}
	
	/**
	 * Left empty, so the base refresh never runs for picture boxes.
	 */
	@Override
	public void refresh() {
	}
}
