/*
 * Shows one tab page at a time: only the page whose id matches the "SE" attribute is created,
 * observed and placed as the sole child of an absolute layout. Each time a page is shown, its IM
 * menu string is parsed into a static list of options menu items that every instance shares and
 * each switch replaces. Selection changes arrive as property events and are posted to the handler.
 * They either rebuild the page or, when view switch animation is on, only set the restore-ui flag.
 */
package com.renletix.common.ui;

import android.content.Context;
import android.os.Handler;
import android.widget.AbsoluteLayout;

import com.renletix.common.state.ControlState;
import com.renletix.common.state.PropertyChangedEvent;
import com.renletix.common.util.Environment;

import java.util.StringTokenizer;
import java.util.Vector;

public class TabControlBinder extends ContainerBinder {

	/**
	 * Static, so the page most recently shown by any tab control decides the options; getOptions
	 * hands out this live vector itself.
	 */
	private static Vector<OptionsMenuItem> _options = new Vector<OptionsMenuItem>();

	public static Vector<OptionsMenuItem> getOptions() {
		return _options;
	}

	public TabControlBinder(Handler handler, Context context,
			ControlState metadata) {
		super(handler, new AbsoluteLayout(context), metadata);
	}

	protected void addControl(ControlState control) {
		// Children that are not tab pages, or not the selected one, are ignored and never created.
		if (control.toString().startsWith("<TP ")) {
			if (control.getId().equals(getMetadata().getAttribute("SE"))) {
				ControlBinder binder = BindingManager.createControl(
						getControl().getContext(), control);
				if (binder != null) {
					if (binder instanceof TabPageBinder) {
						if (control.getId().equals(
								getMetadata().getAttribute("SE"))) // an internal
																	// filter...
							// take only the selected one
							setTab((TabPageBinder) binder);
					}
				}
			}
		}
	}

	@Override
	public void handlePropertyChanged(final PropertyChangedEvent e) {
		// Without a handler, events are dropped.
		if (_handler == null) {
			return;
		}
		try {
			_handler.post(new Runnable() {
				@Override
				public void run() {
					handlePropertyChangedInternal(e);
				}
			});
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	@Override
	protected void handlePropertyChangedInternal(PropertyChangedEvent e) {
		super.handlePropertyChangedInternal(e);
		if (e.getProperty().equalsIgnoreCase("Selected")) // page changed
															// through panel
		{
			// With animation on, the page is not rebuilt here; only the restore-ui flag is set.
			if (Environment.getValue("view_switch_animation", false))
				Environment.setValue("restore-ui", true);
			else {

				ControlState cs = (ControlState) BindingManager
						.getStateById(getMetadata().getAttribute("SE"));
				// The cast expects the state named by "SE" to produce a TabPageBinder.
				setTab((TabPageBinder) BindingManager.createControl(
						getControl().getContext(), cs));
			}
		}
	}

	private void setTab(TabPageBinder binder) {
		String options = binder.getMetadata().getIMMenu();
		_options.clear();
		// Entries are split on ';' and each must read "action,text,resource", e.g.
		// "save,Save,ic_save;exit,Exit,ic_exit" gives two items; an entry with fewer than three
		// comma parts throws NoSuchElementException after the old options were already cleared.
		StringTokenizer st = new StringTokenizer(options, ";");
		while (st.hasMoreElements()) {
			String option = st.nextToken();
			StringTokenizer opt = new StringTokenizer(option, ",");
			String action = opt.nextToken();
			String text = opt.nextToken();
			String resource = opt.nextToken();
			OptionsMenuItem menuItem = new OptionsMenuItem(text, action,
					resource, _metadata);
			_options.add(menuItem);
		}
		binder.addObserver(this);
		// Old page views are removed before the new one is added, so only one page is shown.
		getContainer().removeAllViews();
		getContainer().addView(binder.getControl());
		binder.refresh();
	}

}
