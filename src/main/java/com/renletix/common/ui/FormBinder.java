/*
 * Binds the top-level form state to an AbsoluteLayout and places a shared, initially invisible
 * freeze panel, kept in App._freezePanel, over the form's bounds. Back-button queries find the
 * active tab by a depth-first search through nested container binders and read that tab page's
 * right soft key text and command. With no tab found, the text and command are null and the back
 * button is not hooked. removeModalForm only drops a state from the form's control list.
 */
package com.renletix.common.ui;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

import com.renletix.app.App;
import com.renletix.common.state.ControlState;
import com.renletix.common.state.Event;
import com.renletix.doctorportal.R;

public class FormBinder extends ContainerBinder {

	public FormBinder(Handler handler, Context context, ControlState state) {
		super(handler, new AbsoluteLayout(context), state);
		try {
			// Replaces any panel held in the static App._freezePanel, so only the most recently
			// built form's panel is reachable there.
			App._freezePanel = new View(context);
			App._freezePanel.setVisibility(View.INVISIBLE);
			App._freezePanel.setLayoutParams(new AbsoluteLayout.LayoutParams(state.getWidth(), state.getHeight(),
					state.getLeft(), state.getTop()));
			App._freezePanel.setBackgroundResource(R.drawable.semi_trans_rect);
			this.getContainer().addView(App._freezePanel);
			// Moves the panel above the children present at this point, so showing it covers the
			// form.
			App._freezePanel.bringToFront();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void removeModalForm(ControlState state) {
		try {
			// Only the state list changes; the views of the removed state are not touched here.
			this.getMetadata().getControls().removeElement(state);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getBackButtonText() {
		TabPageBinder tab = getActiveTab(this);
		if (tab == null) {
			return null;
		}
		return tab.getMetadata().getRighrSoftKeyText();
	}

	public String getBackButtonCommand() {
		try {
			TabPageBinder tab = getActiveTab(this);
			if (tab == null) {
				return null;
			}
			return tab.getMetadata().getRightSoftKeyCommand();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public boolean isBackButtonHooked() {
		TabPageBinder tab = getActiveTab(this);
		if (tab == null) {
			return false;
		}
		// The back button counts as hooked only when the right soft key command equals
		// EVENT_ON_CLICK_BACK.
		if (Event.EVENT_ON_CLICK_BACK.equals(tab.getMetadata().getRightSoftKeyCommand())) {
			return true;
		}

		return false;
	}

	/**
	 * Returns the active tab found in the specified container.
	 */
	private TabPageBinder getActiveTab(ContainerBinder container) {
		if (container == null) {
			return null;
		}

		// Searches children in order and depth first; in a TabControlBinder the tag of child 0 is
		// taken as the active page, and an empty tab control yields null.
		ViewGroup containerControl = (ViewGroup) container.getControl();
		int itemsCount = containerControl.getChildCount();

		if (container instanceof TabControlBinder) {
			return (itemsCount > 0 ? ((TabPageBinder) containerControl.getChildAt(0).getTag()) : null);
		} else {
			for (int i = 0; i < itemsCount; i++) {
				if (containerControl.getChildAt(i).getTag() instanceof ContainerBinder) {
					TabPageBinder tab = getActiveTab((ContainerBinder) containerControl.getChildAt(i).getTag());
					if (tab != null) {
						return tab;
					}
				}
			}
		}
		return null;
	}

}
