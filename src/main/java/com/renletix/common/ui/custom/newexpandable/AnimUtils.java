package com.renletix.common.ui.custom.newexpandable;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class AnimUtils {
	 
	  /**
	   * Shared and mutable, so changing it affects every later expand and collapse.
	   */
	  public static int ANIMATION_DURATION = 300;
	 
	  /**
	   * Animates a view's height from 0 to its measured content height, then leaves it as
	   * WRAP_CONTENT.
	   */
	  public static void expand(final View v) {
	    // Calling measure on the view with MATCH_PARENT means the available width
	    // will be used for the view. The height is set to WRAP_CONTENT so that it
	    // will be large enough to fit all the child views.
	    v.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	 
	    // Store the calculated height for later when animating
	    final int targtetHeight = v.getMeasuredHeight();
	 
	    // Set the original height to 0 and then set it to visible. This ensures that
	    // no content is initially visible.
	    ViewGroup.LayoutParams params = v.getLayoutParams();
	    // The change is made through the LayoutParams object; no layout pass is requested until
	    // the animation's first frame.
	    params.height = 0;
	    v.setVisibility(View.VISIBLE);
	 
	    Animation anim = new Animation() {
	      @Override
	      protected void applyTransformation(float interpolatedTime, Transformation transformation) {
	        if (interpolatedTime == 1) {
	          // The height was set to WRAP_CONTENT so at the end make sure that the
	          // height is -2 so that it will resize if needed.
	          v.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
	        } else {
	          // Increase the view's height on each step of the animation.
	          v.getLayoutParams().height = (int) (targtetHeight * interpolatedTime);
	        }
	        // Animated layout changes require calling requestLayout on the view.
	        v.requestLayout();
	      }
	 
	      @Override
	      public boolean willChangeBounds() {
	        return true;
	      }
	    };
	 
	    anim.setDuration(ANIMATION_DURATION);
	    v.startAnimation(anim);
	    
	  }
	 
	  /**
	   * Shrinks a view from its last measured height to 0 and then hides it. The height stays 0
	   * afterwards, and expand sets it again.
	   */
	  public static void collapse(final View v) {
	    // Store the initial height so that it can be used to collapse to the original
	    // size at the end of the animation.
	    final int initialHeight = v.getMeasuredHeight();
	 
	    Animation anim = new Animation() {
	      @Override
	      protected void applyTransformation(float interpolatedTime, Transformation transformation) {
	        if (interpolatedTime == 1) {
	          // At the end the height is not changed, only the visibility, so a view that is GONE
	          // takes no space.
	          v.setVisibility(View.GONE);
	        } else {
	          // Decrease the view's height on each step of the animation based
	          // on the height of the items inside.
	          v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
	          v.requestLayout();
	        }
	      }
	 
	      @Override
	      public boolean willChangeBounds() {
	        return true;
	      }
	    };
	 
	    anim.setDuration(ANIMATION_DURATION);
	    v.startAnimation(anim);
	  }
	 
	}
