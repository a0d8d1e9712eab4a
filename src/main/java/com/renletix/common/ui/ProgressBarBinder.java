/*
 * Shows a horizontal determinate progress bar, filled on each refresh from the control state's
 * percent.
 */
package com.renletix.common.ui;

import android.content.Context;
import android.os.Handler;
import android.widget.ProgressBar;

import com.renletix.common.state.ControlState;

class ProgressBarBinder extends ControlBinder {
    
    public ProgressBarBinder(Handler h, Context context, ControlState metadata) {
        super(h, new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal), metadata);
    }    
    
    @Override
    public void refresh() {
        super.refresh();
        ProgressBar pb = (ProgressBar)getControl();
        pb.setPadding(0, 5, 0, 5);
        pb.setIndeterminate(false);
        pb.setMax(100);
        // Percent maps onto a maximum of 100, so 42 gives 42*100/100 = 42.
        pb.setProgress(getMetadata().getPercent() * pb.getMax() / 100);
    }

}
