/*
 * Uses a CheckBox as an image-based radio button: the button glyph is replaced by a transparent
 * drawable, and the background switches between checked and unchecked bitmaps loaded on a
 * background task. A user toggle goes through setChecked, which writes C to the metadata and
 * queues a ValueChange event. Updates driven by the metadata detach the change listener around
 * updateState, so they raise no event.
 */
package com.renletix.common.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.renletix.app.App;
import com.renletix.common.cache.ResourceCache;
import com.renletix.common.state.ControlState;
import com.renletix.common.state.PropertyChangedEvent;
import com.renletix.common.state.Session;
import com.renletix.common.util.ConcurrentAsyncTask;
import com.renletix.common.util.Font;
import com.renletix.doctorportal.R;

public class RadioButtonBinder extends ControlBinder implements
		CompoundButton.OnCheckedChangeListener {

	
	/**
	 * Read later by the posted background update, so it reflects the most recent state applied.
	 */
	public boolean _isChecked;
	/**
	 * Null until the background task loads it; onPostExecute then reapplies the state so the
	 * bitmaps appear.
	 */
	public Bitmap Check_image = null;
	public Bitmap Uncheck_image = null;

	ControlState _metadata = null;
	/**
	 * In an explicit group, the checked button is disabled, so tapping it again cannot uncheck it.
	 */
	boolean isExplicitGroup = false; 

	public RadioButtonBinder(Handler h, Context context, ControlState state) {
		super(h, new CheckBox(context), state);
		_metadata = state;
		_isChecked = _metadata.isChecked();
		CheckBox cb = (CheckBox) _control;

		ConcurrentAsyncTask.execute(new BackgroundImageDownloadTask());
		// Passes false so that building the view does not write C back to the metadata.
		updateState(_isChecked, false) ;

		cb.setOnCheckedChangeListener(this);
		doNewLogic(0);
	}

	public void setExplicitGroup(boolean explict) {		
		isExplicitGroup = explict ;
		CheckBox cb = (CheckBox) _control;
		if(isExplicitGroup){
		    cb.setEnabled(!_isChecked);
		}
	}

	public void setChecked(boolean isChecked) {
		_isChecked = isChecked;
		updateState(isChecked, true);

		// Each toggle queues a ValueChange event with C set to "1" or "0". The events are raised
		// at once only when critical event 64 is set, after the progress-bar flag is copied to the
		// session.
		BindingManager.createEvent(_metadata, "ValueChange", true).setProperty("C", isChecked ? "1" : "0");

		if (getMetadata().isCriticalEvent(64)) {
			Session.isShowProgress = getMetadata().isShowProgressBar();
			BindingManager.raiseEvents();
		}
	}
	
	public void updateState(boolean isChecked, boolean updateMetadataState) {
		_isChecked = isChecked;
		
		final CheckBox rb = (CheckBox) _control;		

		rb.setButtonDrawable(R.drawable.trans);

		rb.setChecked(isChecked);
		// Only toggles and metadata updates pass true; the constructor and the download callback
		// leave the stored attribute untouched.
		if(updateMetadataState) {
		  _metadata.setSuspended(true);
		  _metadata.setAttribute("C", isChecked);
		  _metadata.setSuspended(false);
		}
		
        if(isExplicitGroup) {		
    		rb.setEnabled(!_isChecked);
        }
		

		// Background and text are applied later through the view's message queue, after the check
		// change above.
		rb.post(new Runnable() {
			public void run() {
				if (_isChecked)
					rb.setBackgroundDrawable(new BitmapDrawable(Check_image));
				else
					rb.setBackgroundDrawable(new BitmapDrawable(Uncheck_image));
				
				updateTextAndStyle(rb);							 				  				
				rb.bringToFront();
			}
		});
	}

	@Override
	protected void handlePropertyChangedInternal(PropertyChangedEvent e) {
		super.handlePropertyChangedInternal(e);
		CheckBox cb = (CheckBox) _control;	
		// With the listener removed, setting the box here does not re-enter setChecked, so a
		// change that came from the metadata raises no ValueChange event.
		cb.setOnCheckedChangeListener(null);
		updateState(_metadata.isChecked(), true);
		cb.setOnCheckedChangeListener(this);
		doNewLogic(0);
	}
	
    public void onCheckedChanged(CompoundButton buttonView,
            boolean isChecked) {
	    setChecked(isChecked);		
		doNewLogic(0);
	}

	@Override
	public void updateIt(ControlState metadata) {
		super.updateIt(metadata);
		CheckBox cb = (CheckBox) _control;	
		// Uses the same listener detach as property changes, applied to the state object passed
		// in.
		cb.setOnCheckedChangeListener(null);
		updateState(metadata.isChecked(), true);
		cb.setOnCheckedChangeListener(this);
		doNewLogic(0);
	}

	public void updateTextAndStyle(CheckBox rb) {
		Font f = _metadata.getFont();
		if (f.getTypeface().getStyle() == Typeface.BOLD)
			rb.setTypeface(App.fontBold);
		else
			rb.setTypeface(App.font);
		
		if (f.getSize() > 0) {
			rb.setTextSize(f.getSize());
		}
		// Entities other than &gt; are left as written.
		if (_metadata.getText() != null)
			rb.setText(_metadata.getText().replaceAll("@BR@", "\n").replace("&gt;", ">"));//@BR@ marks a line break

		rb.setPadding(0, 0, 0, 0);
		rb.setEllipsize(TextUtils.TruncateAt.END);
		rb.setGravity(Gravity.CENTER);
		rb.setSingleLine();

		        
		// Checked buttons always use white text; unchecked ones use the foreground color.
		if (_isChecked) {
			rb.setTextColor(Color.WHITE);
		} else
			rb.setTextColor(_metadata.getForegroundColor());
	}

	private class BackgroundImageDownloadTask extends AsyncTask<Object, Object, Object> {

		@Override
		protected Object doInBackground(Object... params) {
			// The highlight image is read only when a background path exists. Each bitmap comes
			// from the cache first, otherwise from attribute BI or IMHLIGHTBI, and is then cached
			// under its path.
			if (_metadata.getBackgroundImagePath() != null) {


				
				String path = _metadata.getBackgroundImagePath();
                if(path != null) {
					Uncheck_image = ResourceCache.get(path, _metadata);// Get bitmap from cache
					if (Uncheck_image == null) {
						Uncheck_image = _metadata.getAttributeAsImage("BI");
						if (Uncheck_image != null) {
							ResourceCache.put(path, Uncheck_image);
						}
					}
                }

				if (_metadata.GetHighlightImage() != null) {

					String hpath = _metadata.GetHighlightImage();
	                if(hpath != null) {
						Check_image = ResourceCache.get(hpath, _metadata);// Get bitmap from cache
						if (Check_image == null) {
							Check_image = _metadata.getAttributeAsImage("IMHLIGHTBI");
							if (Check_image != null) {
								ResourceCache.put(hpath, Check_image);
							}
						}
	                }
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			// Runs on the UI thread after loading and reapplies the current state without writing
			// metadata, so the loaded bitmaps take effect.
			updateState(_isChecked, false);
		}
	}

}
