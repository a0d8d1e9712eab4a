/*
 * A flow-layout tab page that takes its background from the HTML style color and reports that it
 * is loaded when its "LO" attribute is "1". While the page is hidden it passes on only Visible
 * changes, so it can still be shown again.
 */
package com.renletix.common.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;

import com.renletix.common.log.Logger;
import com.renletix.common.state.ControlState;
import com.renletix.common.state.PropertyChangedEvent;

public class TabPageBinder extends FlowLayoutPanelBinder {
	public TabPageBinder(Handler handler, Context context,
			ControlState metadata) {
		super(handler, context, metadata);
		try 
		{
			// A null color keeps the default background; a color that parseColor rejects is logged
			// and ignored.
			String ss = metadata.getHTMLStyleBackgroundColor();
			if (ss != null)
				_control.setBackgroundColor(Color.parseColor(ss));
		} catch (Exception e) {
			e.printStackTrace();
			
			Logger.log("error setting calendar_background color in TabPageBinder:"+e.getMessage());
		}
	}

	public boolean isLoaded() {
		return _metadata.getAttribute("LO").equals("1");
	}

	@Override
    protected void handlePropertyChangedInternal(PropertyChangedEvent ev) {
    	// page in tab panel?
    	if(getMetadata().isVisible())
    	{
    		super.handlePropertyChangedInternal(ev);
    	}
    	else if("Visible".equals(ev.getProperty()))
    	{
    		super.handlePropertyChangedInternal(ev);
    	}
    }
}
