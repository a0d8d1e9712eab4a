/*
 * Handles clicks on buttons and image buttons by the command string each listener was built with.
 * onClick matches the command by prefix: popup commands show or hide a panel found through the
 * Session by id, PDF commands start a download with a progress dialog, "tel" commands dial, and
 * anything else is queued as a Click event and raised at once. The popup paths also send the
 * Click, but only when the control marks it critical. The last clicked view is kept in a static
 * field shared across all listeners.
 */
package com.renletix.common.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.renletix.common.cache.Cache;
import com.renletix.common.log.Logger;
import com.renletix.common.state.ComponentState;
import com.renletix.common.state.ControlState;
import com.renletix.common.state.Session;
import com.renletix.common.ui.custom.PDFHandler;
import com.renletix.common.util.Util;
import com.renletix.doctorportal.ActivityBase;
import com.renletix.doctorportal.R;
import com.renletix.doctorportal.RenleTixService;

/**
 * Click handler of buttons and image buttons. Commands served on the device are handled here; any
 * other click is sent to the server as the control's Click event.
 */
public class ButtonListener implements View.OnClickListener {

	/** The view clicked last; the calendar chooser clicks it again once a calendar is picked. */
	public static View _currentView = null;

	/**
	 * Used only to read the loading text for the PDF commands.
	 */
	private Context _context;
	private ControlState _metadata;
	private String _command;

	/**
	 * One listener per control; the command is fixed here and read on every click, so it must not
	 * be null.
	 */
	public ButtonListener(Context context, ControlState metadata, String command) {
		_context = context;
		_metadata = metadata;
		_command = command;
	}

	public void onClick(View v) {
		// Stored before any command runs, so code reached from the command can already find the
		// view that was clicked.
		_currentView = v;
		Logger.log("ButtonListener--> cmd = " + _command);
		// Commands are matched by prefix and split on "_", as the label commands are.
		if (_command.startsWith("openPopUp_")) {
			openPopUp(_metadata, _command);
		} else if (_command.startsWith("closePopUp_")) {
			closePopupPanel(_metadata, _command);
		} else if (_command.startsWith("GetPDFDoc") || _command.startsWith("GetObligationsPDF")) {
			// Both PDF prefixes take this path; the flag tells the PDF handler which kind it got,
			// and the whole command is passed on as the url.
			DisplayPdfFromService(_context, _command, _command.startsWith("GetObligationsPDF"),
					_context.getResources().getString(R.string.loading));
		} else if (_command.startsWith("tel")) {
			// the number follows the last "_"
			invokeCall(_command.substring(_command.lastIndexOf('_') + 1));
		} else {
			// Any command not matched above, including an empty one, ends here as a plain server
			// Click.
			BindingManager.createEvent(_metadata, "Click", true);
			BindingManager.raiseEvents();
		}
	}

	/**
	 * Dials the number: a call on phones, the dialer on tablets.
	 */
	public static void invokeCall(String tel) {
		try {
			// Any exception here, for example when no app takes the intent, is printed and logged.
			// The click then does nothing more.
			Intent intent = new Intent(ActivityBase.isForTablet() ? Intent.ACTION_DIAL : Intent.ACTION_CALL, Uri.parse("tel:" + tel));
			ActivityBase.getInstance().startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.log("ButtonListener--> invokeCall failed: " + e.getMessage());
		}
	}

	/**
	 * "openPopUp_<panelId>": shows the popup panel. A critical click is also sent to the server.
	 */
	public static void openPopUp(ControlState metadata, String cmd) {
		// The panel id is the text between the first and second "_", so "openPopUp_P1" gives "P1".
		// A command with no "_" throws here.
		String panelId = cmd.split("_")[1];
		ComponentState panelState = Session.getInstance().getStateById(panelId);
		// A panel that is unknown or has no binder attached as its tag is skipped, but the
		// critical click below is still sent.
		if (panelState != null && panelState.getTag() != null) {
			((PanelBinder) panelState.getTag()).getControl().setVisibility(View.VISIBLE);
			if (panelState.isPopUpPanelFade()) {
				ActivityBase.addFadeAnimationToPopUp(panelState, false);
			}
		}
		// The panel is shown on the device first. The server hears of the click only when the
		// control asks for it.
		if (metadata.isCriticalEvent(1)) {
			BindingManager.createEvent(metadata, "Click", true);
			BindingManager.raiseEvents();
		}
	}

	/**
	 * "closePopUp_<panelId>": hides the popup panel, as the back key does. A critical click is also
	 * sent to the server.
	 */
	public static void closePopupPanel(ControlState metadata, String cmd) {
		String panelId = cmd.split("_")[1];
		ComponentState panelState = Session.getInstance().getStateById(panelId);
		// The fade is started before the panel is hidden, the reverse of openPopUp, which shows
		// the panel and then fades it.
		if (panelState != null && panelState.getTag() != null) {
			if (panelState.isPopUpPanelFade()) {
				ActivityBase.addFadeAnimationToPopUp(panelState, true);
			}
			((PanelBinder) panelState.getTag()).getControl().setVisibility(View.INVISIBLE);
		}
		if (metadata.isCriticalEvent(1)) {
			BindingManager.createEvent(metadata, "Click", true);
			BindingManager.raiseEvents();
		}
	}

	/**
	 * Downloads the PDF the url names from the PDF service and shows it. Obligations refresh the
	 * screen after the viewer.
	 */
	public static void DisplayPdfFromService(Context context, String url, boolean isObligations, String loadingText) {
		// The dialog is shown before the handler starts, so it covers the whole download.
		Util.displayProgressDialog(ActivityBase.getInstance(), loadingText);
		PDFHandler.init(context, isObligations, url);
	}

	/**
	 * The key ("RemoveFromCalendar_<id>") names the private preference holding the calendar event
	 * id; the event and the preference are removed.
	 */
	public static void removeEventFromCalendar(String key) {
		// Nothing happens when the stored value is empty. A stored value that is not a number
		// makes parseLong throw before the preference is removed.
		String eventId = Cache.getStringFromPrivatePreferences(key);
		if (eventId.length() > 0) {
			RenleTixService.removeAppointmentsFromCalender(Long.parseLong(eventId));
			Cache.RemoveFromPrivatePreferences(key);
		}
	}
}
