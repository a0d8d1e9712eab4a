/*
 * Turns a control's animation string into one AnimationSet that runs all of its parts at once.
 * buildAnimationSet splits the string into parts and turns each known name into an Android
 * animation. Control-relative amounts are converted to pixels from the control's size and place.
 * Each part's duration and start offset are read from fixed positions after its own numbers.
 * getMyAnimation returns the set from the last build, or null before any build.
 */
package com.renletix.common.ui.custom;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.renletix.common.log.Logger;

/**
 * Builds the animation a control starts with from its "IMANIMATION" attribute. The string holds
 * one or more parts separated by ';', all run together; each part is a name and numbers
 * separated by ',', times in milliseconds:
 * <ul>
 * <li>fade,fromAlpha,toAlpha,duration,startOffset</li>
 * <li>scale,fromScale,toScale,duration,startOffset (about the control's centre)</li>
 * <li>move,fromX,fromY,duration,startOffset (from that offset, in control widths and heights,
 * to the control's place)</li>
 * <li>fromleft,duration,startOffset and fromtop,duration,startOffset (in from the form's left or
 * top edge)</li>
 * </ul>
 * For example "fade,0,1,500,0;move,0,1,500,0" fades in while rising one height into place. A part
 * with another name is skipped; a missing or bad number throws, and the caller starts nothing.
 */
public class AnimationBinder {

	/**
	 * Replaced on every build, so only the latest string's animations are kept.
	 */
	private AnimationSet myAnimation;

	/**
	 * The caller passes the control's size and place: width, height, left and top, in that order
	 * (BindingManager names them left, top, right and bottom).
	 */
	public void buildAnimationSet(int width, int height, int left, int top, String animationString) {
		// false gives each part its own interpolator instead of a shared one.
		myAnimation = new AnimationSet(false);
		// The control stays as the animations leave it, so a fade to 0 keeps it hidden.
		myAnimation.setFillAfter(true);
		String[] parts = animationString.split(";");
		for (int i = 0; i < parts.length; i++) {
			String[] values = parts[i].trim().split(",");
			String name = values[0].trim().toLowerCase();
			Animation animation;
			// Index of the duration in the part's fields. The start offset is always the next
			// field.
			int timesAt;
			if (name.equals("fade")) {
				animation = new AlphaAnimation(Float.parseFloat(values[1]), Float.parseFloat(values[2]));
				timesAt = 3;
			} else if (name.equals("scale")) {
				float from = Float.parseFloat(values[1]);
				float to = Float.parseFloat(values[2]);
				// The pivot is half the width and height in the control's own pixels, so it scales
				// about the centre. "scale,0.5,1,300,0" grows it from half size.
				animation = new ScaleAnimation(from, to, from, to, width / 2f, height / 2f);
				timesAt = 3;
			} else if (name.equals("move")) {
				// Fractions become pixels here. With width 200, "move,-0.5,0,400,0" starts 100 px
				// to the left and slides right into place.
				animation = new TranslateAnimation(Float.parseFloat(values[1]) * width, 0,
						Float.parseFloat(values[2]) * height, 0);
				timesAt = 3;
			} else if (name.equals("fromleft")) {
				// Starts just outside the form's left edge: its right edge at x = 0.
				animation = new TranslateAnimation(-(left + width), 0, 0, 0);
				// The durations come right after the name. With left 50 and width 200,
				// "fromleft,300,100" starts at -250 px, moves for 300 ms and begins 100 ms late.
				timesAt = 1;
			} else if (name.equals("fromtop")) {
				// Same as fromleft on the vertical axis: starts with the control's bottom edge at
				// the form's top.
				animation = new TranslateAnimation(0, 0, -(top + height), 0);
				timesAt = 1;
			} else {
				Logger.log("AnimationBinder:unknown animation:" + parts[i]);
				continue;
			}
			animation.setDuration(Long.parseLong(values[timesAt].trim()));
			animation.setStartOffset(Long.parseLong(values[timesAt + 1].trim()));
			myAnimation.addAnimation(animation);
		}
	}

	public Animation getMyAnimation() {
		return myAnimation;
	}
}
