/*
 * A panel that applies its metadata's size and position as absolute layout params to the view of
 * the binder held in the metadata's tag, then clears the container's padding. The tag must already
 * hold a ControlBinder at this point.
 */
package com.renletix.common.ui;

import android.content.Context;
import android.os.Handler;
import android.widget.AbsoluteLayout;

import com.renletix.common.state.ControlState;

class UserControlBinder extends PanelBinder
{
  public UserControlBinder(Handler handler, Context context, ControlState metadata)
  {
    super(handler, context, metadata);
    
    int width = metadata.getWidth();
    int height = metadata.getHeight();
    int left = metadata.getLeft();
    int top = metadata.getTop();
    ((ControlBinder)metadata.getTag()).getControl().setLayoutParams(new AbsoluteLayout.LayoutParams(width, height, left, top));
    
  ((AbsoluteLayout)getContainer()).setPadding(0, 0, 0, 0);
  }
}
