/*
 * Builds a combo-box look from a table row holding left and right arrow images, sized 60 by 60 and
 * placed at the metadata's left and top.
 */
package com.renletix.common.ui;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TableRow;

import com.renletix.common.log.Logger;
import com.renletix.common.state.ControlState;
import com.renletix.doctorportal.R;

public class NewComboBoxBinder extends ControlBinder implements View.OnTouchListener{

    public NewComboBoxBinder(Handler handler, Context context, ControlState metadata) {
        super(handler, new TableRow(context), metadata);
        try {
            _control.setOnTouchListener(this);

            metadata.getWidth();
            int left = metadata.getLeft();
            int top = metadata.getTop();
                    
           ImageView ivR = new ImageView(context);
           ImageView ivL = new ImageView(context);

            ivR.setImageResource(R.drawable.combobox_right);
            ivL.setImageResource(R.drawable.combobox_left);
            
            // Only the left image gets a minimum height; both images have their padding removed.
            ivL.setMinimumHeight(60);
            ivL.setPadding(0,0,0,0);
            ivR.setPadding(0,0,0,0);
            
            _control = new TableRow(context);
            
            
            TableRow.LayoutParams tableRowParams = new TableRow.LayoutParams(60, 60);
            
            ((TableRow)_control).addView(ivL, tableRowParams);
            ((TableRow)_control).addView(ivR, tableRowParams);
            
            ((TableRow)_control).setGravity(Gravity.CENTER);
                    
            ((TableRow)_control).setLayoutParams(new AbsoluteLayout.LayoutParams(60, 60, left, top));
            
        } catch (Exception e) {
            e.printStackTrace();  
        }
        // This runs before any layout pass, so the height logged here is not the laid-out height.
        Logger.log("NewComboBoxBinder(getHeight)->" + this.getControl().getHeight());
    }

    /**
     * Returning false leaves every touch unconsumed, so it still reaches the row's normal
     * handling.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

}
