/*
 * Binds one ControlState to a TextView label. The constructors build the view and call refresh to
 * apply position, text and style. Next, the prefix of the metadata's button command decides the
 * click action: raise a critical Click event, open a balloon, open or close a popup, show a
 * message, click another bound control, open a link, toggle checkboxes, or count taps toward a
 * version-info dialog. Single-line labels are trimmed to their laid-out width once, after the
 * first layout pass. The static helpers take a TextView and metadata directly, so they also work
 * without a binder instance.
 */
package com.renletix.common.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import com.renletix.app.App;
import com.renletix.common.cache.Cache;
import com.renletix.common.log.Logger;
import com.renletix.common.state.ComponentState;
import com.renletix.common.state.ControlState;
import com.renletix.common.state.ElementState;
import com.renletix.common.state.PropertyChangedEvent;
import com.renletix.common.state.Session;
import com.renletix.common.ui.custom.DatePickerBinder;
import com.renletix.common.ui.custom.IdeoTextView;
import com.renletix.common.ui.custom.ListPickerBinder;
import com.renletix.common.ui.custom.QuickActionPopup;
import com.renletix.common.ui.custom.TimePickerBinder;
import com.renletix.common.util.Base64;
import com.renletix.common.util.Font;
import com.renletix.common.util.HebrewSupporter;
import com.renletix.common.util.Util;
import com.renletix.doctorportal.ActivityBase;
import com.renletix.doctorportal.R;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class LabelBinder extends ControlBinder{

	/**
	 * Ids parsed from a "Check_" command and read on every click of that command's listener; stays
	 * null for every other command.
	 */
	private String[] bindIdListToCheck = null;
	/**
	 * Assigned only by the Context constructor after the chained constructor returns, so it is
	 * still null while that first refresh runs.
	 */
	ControlState _metadata;
	/**
	 * Number of quick taps in a row needed to open the version-info dialog.
	 */
	private static int NOTIFY_VERSION_COUNT = 6;
	/**
	 * Wall-clock time of the previous version tap; a gap over 1500 ms restarts the count.
	 */
	private long lastClickTime = 0;
	private int clicksCounter = 0;

	/**
	 * Used to build the message dialog; stays null when the binder is created through the View
	 * constructor.
	 */
	private Context _context;

	/**
	 * Turns off clicking and focus so the label is inert by default; only the Context
	 * constructor's command branches make it clickable again.
	 */
	public LabelBinder(Handler handler, View view, ControlState metadata)
    {
		super(handler,view, metadata, false);
		
		_control.setClickable(false);
		_control.setFocusable(false);
		_control.setFocusableInTouchMode(false);
		
		refresh();
    }	
	
	/**
	 * Wraps a new IdeoTextView, then configures line mode, ellipsizing and the click action from
	 * the metadata.
	 */
	public LabelBinder(Handler handler, Context context, ControlState metadata)
	{
		this(handler,new IdeoTextView(context),metadata);
		_metadata = metadata;
		_context = context;
		
		if (!metadata.isMultyLaneLabel())
        {
			
			((TextView)_control).setSingleLine();
			 
			 
			
			try{
				
				// The real width is only known after layout, so trimming waits for the first
				// global layout and then unregisters, so it runs exactly once.
				_control.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					
					@Override
					@SuppressWarnings("deprecation")
					public void onGlobalLayout() {
		    			if (_control != null)
		    			{
		    				ViewTreeObserver obsevationTree = _control.getViewTreeObserver();
		    				
		    				correctWidth((TextView) _control, _control.getWidth());
		    				
		    				// The non-deprecated remove method exists only from API 16; older
		    				// devices need the deprecated name.
		    				if(Build.VERSION.SDK_INT >= 16){
		    					obsevationTree.removeOnGlobalLayoutListener(this);
		    				}else{
		    					obsevationTree.removeGlobalOnLayoutListener(this);
		    				}
		    			}
		    			
					}
				});
		    			
			}catch (Exception e) {
				e.printStackTrace();
			}
			
        }
        else
        {
        	((TextView)_control).setLines(_metadata.getMaxLinesCount());
        	float spacing = 0;
        	float multiplier = 1;
        	spacing = ElementState.getScaleDpi();    
        				
			if (!ElementState.isScaleSet()){
				 DisplayMetrics metrics = new DisplayMetrics();
				 ActivityBase.getInstance().getWindowManager().getDefaultDisplay().getMetrics(metrics);
				 int densityDPI = metrics.densityDpi;
				 spacing = densityDPI / 240f;
			}
			if (spacing > 1) {
				((TextView)_control).setLineSpacing(-5f, multiplier);
			}
        }     
		
		// The metadata's own ellipsize is applied last, so it is the value that takes effect.
		if (getMetadata().isMultyLaneLabel() || getMetadata().isAutoFontSize())
        	((TextView)_control).setEllipsize(null);
        else
        	((TextView)_control).setEllipsize(TextUtils.TruncateAt.END);
		((TextView)_control).setEllipsize(_metadata.getEllipsize());

		
		// Commands are split on "_" with payload fields after the prefix; for example, "Click_abc"
		// targets the state with id "abc".
		final String cmd = _metadata.getButtonCommand();
		boolean ShouldDrawUnderLine = _metadata.ShouldDrawUnderLine();
		 
		// With no command, the label is clickable only when Click (event 1) is critical; each
		// click creates and immediately raises the event, then may save the scroll position.
		if (cmd.length() == 0 && _metadata.isCriticalEvent(1)){ 
			Logger.log("event is critical!");
			if(ShouldDrawUnderLine){
				DrawUnderline();
			}
			
			_control.setClickable(true);
			((TextView) _control).setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					BindingManager.createEvent(_metadata, "Click", true);
					BindingManager.raiseEvents();
					if (_metadata.storeScrollbarLocation()){
						Util.StoreScrollbarLocation(Util.GetCurrentScrollPositionY(getControl()));
					}
				}
			});
			
		}else if (cmd.length() > 0) {
			Logger.log("LabelBinder--> cmd = "+cmd);
			// Expected form is BALLOON_title_message with an optional fourth field; see
			// openBalloonFromAnchor.
			if (cmd.startsWith("BALLOON_")) {
				// Show balloon on press over text button
				if(ShouldDrawUnderLine){
					DrawUnderline();
				}
				
				_control.setClickable(true);
				((TextView) _control).setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						openBalloonFromAnchor(_control, cmd);							
					}
					
				
				});							
				
			} else if (cmd.startsWith("openPopUp_")){
				
				// Open the popup panel on press over text button
				
				if (ShouldDrawUnderLine){
					DrawUnderline();
				}
				_control.setClickable(true);
				((TextView) _control).setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						// Popup name parsing is left to ButtonListener, which receives the whole
						// command.
						ButtonListener.openPopUp(_metadata, cmd);				
					}
				});
				
			}else if (cmd.startsWith("closePopUp_")){
				// Close the popup panel on press over text button
				if(ShouldDrawUnderLine){
					DrawUnderline();
				}

				_control.setClickable(true);
				((TextView) _control).setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						ButtonListener.closePopupPanel(_metadata, cmd);							
					}
				});
				
			}else
				
			if (cmd.startsWith("Message_")){
				// Show message dialog on press over text button
				
				if(ShouldDrawUnderLine){
					DrawUnderline();
				}

				_control.setClickable(true);
				((TextView) _control).setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						// The message field is Base64-decoded; if decoding throws, the raw field
						// is shown instead. It is rendered as HTML, and the OK button only
						// dismisses.
						AlertDialog alertDialog = new AlertDialog.Builder(_context).create();
						 String [] cmdInfo = cmd.split("_");
						 String msg = cmdInfo[1];
						 try {
							msg = new String(Base64.decode(msg));
						} catch (Exception e) {
							e.printStackTrace();
							msg = cmdInfo[1];
						}
						 alertDialog.setMessage(Html.fromHtml(msg));
					     alertDialog.setButton(alertDialog.getContext().getText(R.string.ok),
									 new android.content.DialogInterface.OnClickListener() 
							         {
							            public void onClick(DialogInterface dialog, int which) 
							            {
							            }
							          }
									 );
					     alertDialog.show();										
					}
				});
				
			}else
			if (cmd.startsWith("Click_")) {
				
				
				if (ShouldDrawUnderLine){
					DrawUnderline();
				}
				_control.setClickable(true);
				
				// Target id is the second "_" field, read once at bind time rather than per click.
				final String idToClick = cmd.split("_")[1];
				
				((TextView) _control).setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View control) {
						
						ComponentState findState = null;
						findState = Session.getInstance().getStateById(idToClick);

						// Picker controls react to touches rather than performClick, so a
						// synthetic ACTION_DOWN at (0,0) is dispatched to them.
						if (findState != null && (findState.getTag() instanceof DatePickerBinder || findState.getTag() instanceof TimePickerBinder || findState.getTag() instanceof ListPickerBinder) ){
							//special processing for designer-data-pickers:
							long downTime = SystemClock.uptimeMillis();
							long eventTime = SystemClock.uptimeMillis() + 100;
					        float x = 0.0f;
					        float y = 0.0f;
					        int metaState = 0;
					        MotionEvent motionEvent = MotionEvent.obtain(
					            downTime, 
					            eventTime, 
					            MotionEvent.ACTION_DOWN,
					            x, 
					            y, 
					            metaState
					        );
					        if (findState.getTag() instanceof DatePickerBinder)
					        	((DatePickerBinder)findState.getTag()).getControl().dispatchTouchEvent(motionEvent);
					        if (findState.getTag() instanceof TimePickerBinder)
					        	((TimePickerBinder)findState.getTag()).getControl().dispatchTouchEvent(motionEvent);
					        if (findState.getTag() instanceof ListPickerBinder) {
					        	((ListPickerBinder)findState.getTag()).getControl().dispatchTouchEvent(motionEvent);
					        	
					        	// List pickers also get an ACTION_UP 150 ms after the down, which
					        	// makes a full tap; date and time pickers get only the down.
					        	MotionEvent motionEvent2 = MotionEvent.obtain(
	    			                downTime+150, 
	    			                eventTime+150, 
	    			                MotionEvent.ACTION_UP,
	    			                x, 
	    			                y, 
	    			                metaState
	    			            );					        	
					        	
					            ((ListPickerBinder)findState.getTag()).getControl().dispatchTouchEvent(motionEvent2);					        	
					        }
						}
						else
						if (findState != null && findState.toString().startsWith("<B ")) {
    						((IClickListener)findState.getTag()).onClick();
    					}
    					else
    					if (findState != null && findState.getTag() != null){
    						
    						// States whose string form starts with "<B " are handled above through
    						// IClickListener. Any other tagged state is treated as a
    						// ControlBinder: it is focused and clicked, and the soft keyboard is
    						// requested for it.
    						View targetBinder = ((ControlBinder)findState.getTag()).getControl();
    						if (targetBinder != null){
    							targetBinder.requestFocus();
    							targetBinder.performClick();
    							((InputMethodManager)targetBinder.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(targetBinder, 0);	
    						}
    					}	
						
					}
					
				
				});
				
			}else if (cmd.startsWith("NotifyVersion")) {
				
				// Proxy name is the second field, or "Unknown" when absent. setOnClickListener
				// itself makes the view clickable, so no explicit setClickable is needed.
				final String finalProxyString;
				
				String[] cmdDet = cmd.split("_");
    			if (cmdDet.length > 1){
    				finalProxyString = cmdDet[1];
    			}
    			else
    				finalProxyString = "Unknown";
    			 
				((TextView) _control).setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View control) {
						versionNotifyLabelClick(finalProxyString);
					}
				
				});				
				

			} else if (cmd.startsWith("Link_")) {
				// The URL is decoded as UTF-8. If decoding fails, the url is empty, no listener is
				// attached, and the label stays inert.
				String [] cmdInfo = cmd.split("_");
				String url;
				try {
					url = new String(Base64.decode(cmdInfo[1]), "UTF-8");
				} catch (Exception e) {
					e.printStackTrace();
					url = "";
				}
				
				if (url.length() > 0 ) {
					if (ShouldDrawUnderLine){
						DrawUnderline();
					}
					
					final String finalUrl = url;
					_control.setClickable(true);
					((TextView) _control).setOnClickListener(new View.OnClickListener() {
						
						public void onClick(View v) {
							//get top activity...
							ActivityBase activity = ActivityBase.getInstance();
							// The page opens first; the critical Click event is raised afterward,
							// and only when Click is flagged critical.
							activity.startWeb(finalUrl);
							
							//send click-critical event:
							if (_metadata.isCriticalEvent(1)) {
								BindingManager.createEvent(_metadata, "Click", true);
								BindingManager.raiseEvents();
							}						
						}
					});
				}
				
			}else if(cmd.startsWith("Check_")) {
				
				
				// Ids are "#"-separated in the second field. For example, "Check_a#b" performs a
				// click on checkboxes a and b on each label click, toggling them. Missing states
				// are skipped, and a tag that is not a CheckBoxBinder is logged without stopping
				// the loop.
				String delims = "#";
				String[] tokens = cmd.split("_");
				
				bindIdListToCheck = Util.split(tokens[1], delims);
				
				((TextView) _control).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						
						for (int i = 0; i < bindIdListToCheck.length; i++) {
					
							ComponentState state = Session.getInstance().getStateById(bindIdListToCheck[i]);
							
							if(state != null){
								try{
									Logger.log("LabelBinder--> label clicked...enabling CB: "+state);
									((CheckBoxBinder) state.getTag()).view.performClick();
								}catch (Exception e) {
									e.printStackTrace();
								}								
							}
						}
					}
				});
			}		
		}
		
		// The first label asking to store scroll position becomes the scroll target; later labels
		// never replace a non-empty id.
		if (_metadata.storeScrollbarLocation() && TextUtils.isEmpty(ActivityBase.getInstance().mViewIdToScroll))
			ActivityBase.getInstance().mViewIdToScroll = _metadata.getId();
	}
	
	/**
	 * ORs in the underline flag so existing paint flags such as anti-aliasing are kept.
	 */
	public void DrawUnderline() {
		((TextView) _control).setPaintFlags(((TextView) _control).getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
	}
	
	/**
	 * Fields are title (1), message (2) and an optional "1" at index 3 that forces the popup open
	 * downward. A command needs at least three fields. A failed decode keeps the raw text. The
	 * message is shown as HTML when it contains "<html" in any case.
	 */
	public void openBalloonFromAnchor(View anchor, String cmd) {
		 
        String [] cmdInfo = cmd.split("_");
        String title = cmdInfo[1];
        try {
			title = new String(Base64.decode(cmdInfo[1]));
		} catch (Exception e) {
			e.printStackTrace();
			title = cmdInfo[1];
		}
        
        String msg = cmdInfo[2];
        try {
			msg = new String(Base64.decode(cmdInfo[2]));
		} catch (Exception e) {
			e.printStackTrace();
		}
        
        // @BR@ becomes a newline and @TAB@ becomes the tab string resource.
        msg = msg.replace("@BR@", "\n");
        msg = msg.replace("@TAB@", ActivityBase.getInstance().getString(R.string.tab));
        boolean alwaysOpenBellow = false;
        if(cmdInfo.length > 3){
        	alwaysOpenBellow = (cmdInfo[3].equals("1") ? true : false);
        }
        Logger.log("Baloon create... alwaysOpenBellow="+alwaysOpenBellow);
        QuickActionPopup quickActionPopup = new QuickActionPopup(ActivityBase.getInstance());
        
        quickActionPopup.title = title;
        
        quickActionPopup.finalizeActions(msg, (msg.toLowerCase().contains("<html") ? true : false));
        
        quickActionPopup.alwaysOpenDown = alwaysOpenBellow;
        
        // The keyboard is closed first so the popup is positioned against the final layout.
        ActivityBase.closeKeyboard();
        
        quickActionPopup.show(anchor, null);
	}
		
	/**
	 * Measures with App.font at the label's text size; applyDimension with pixel units returns the
	 * size unchanged, so only the int cast alters it. While the text is wider than the metadata
	 * width minus padding, two characters are dropped and the text is remeasured with "..."
	 * attached. A width of zero or less returns the value untouched.
	 */
	public static String truncateString(TextView controView, ControlState metadata, String value) {
 		
 		float size = controView.getTextSize();
 		int dspwd = (int) (metadata.getWidth() - controView.getPaddingLeft() - controView.getPaddingRight());
		Rect bounds = new Rect();
		Paint textPaint = new Paint();
		
		String lbl = value;
		textPaint.setTypeface(App.font);
		// compute actual size in pixels,
		// returns truncated integer value
		textPaint
				.setTextSize((int) TypedValue
						.applyDimension(
								TypedValue.COMPLEX_UNIT_PX,
								size,
								ActivityBase
										.getInstance()
										.getResources()
										.getDisplayMetrics()));
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.getTextBounds(lbl, 0, lbl.length(), bounds);
		// Example: available width 100 and text measuring 130; pairs of characters are removed
		// until text plus "..." fits, then "..." is appended for real.
		if (dspwd > 0 && dspwd < bounds.width()) {
			while (dspwd > 0 && dspwd < bounds.width()) {
				final int k = lbl.length();
				lbl = lbl.substring(0, (k - 2));
				textPaint
						.setTextSize((int) TypedValue
								.applyDimension(
										TypedValue.COMPLEX_UNIT_PX,
										size,
										ActivityBase
												.getInstance()
												.getResources()
												.getDisplayMetrics()));
				textPaint.getTextBounds(lbl + "...", 0, (lbl
						+ "...").length(), bounds);
			}
			lbl += "...";
		}
		
 		return lbl;
	}
	
	/**
	 * Does nothing when the control is null; any exception from setText is logged and swallowed.
	 */
	public void setText(String text){
		try {
			if (_control != null)
				((TextView)_control).setText(text);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Shows the application info dialog after NOTIFY_VERSION_COUNT quick clicks.
	 * 
	 * @param proxyName
	 * 
	 */
	private void versionNotifyLabelClick(final String proxyName) {
		// A tap more than 1500 ms after the previous one restarts the count at 1; otherwise the
		// count increments. Taps one second apart count 1 through 6, and the sixth shows the
		// dialog and resets the count to 0.
		Logger.log("versionNotifyLabelClick: start!");
		long curTime = System.currentTimeMillis(); 
		
		if ((curTime - lastClickTime) > 1500){
			Logger.log("versionNotifyLabelClick: long time no click... clicksCounter = 1");
			lastClickTime = curTime;
			clicksCounter = 1;
			return;
		}
		else{
			lastClickTime = curTime;
			++clicksCounter;
			
			if (clicksCounter == NOTIFY_VERSION_COUNT){
				Logger.log("versionNotifyLabelClick: clicksCounter == NOTIFY_VERSION_COUNT.... Will show popup");
				final ActivityBase activity = (ActivityBase)ActivityBase.getInstance();
				final AlertDialog.Builder adb = new AlertDialog.Builder(activity);

				try {
					// Any exception while building the view, including a missing package, returns
					// without a dialog and without resetting the counter.
					ApplicationInfo app = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), 0);
					PackageInfo pinfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
					
					LayoutInflater factory = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					// A tablet layout is chosen when ActivityBase reports a tablet; both must hold
					// every view id looked up below.
					View entryView = factory.inflate(ActivityBase.isForTablet() ? R.layout.version_notifier_tablet : R.layout.version_notifier, null, false);

					TextView appNameTextView = (TextView)entryView.findViewById(R.id.application_name);
					appNameTextView.setText(activity.getText(R.string.app_name));
					
					TextView versionNameTextView = (TextView)entryView.findViewById(R.id.version_name);
					versionNameTextView.setText("Version Name: "+pinfo.versionName);

					TextView dateLabel = (TextView)entryView.findViewById(R.id.version_date);
					dateLabel.setText("Version Date: unknown");
					
					if (app != null){
						// The version date is the modification time of classes.dex inside the APK,
						// not a value stored in the package.
						String bt = getApplicationCompilationTime(app);
						Logger.log("dex update time: " + bt);						
						dateLabel.setText("Version Date: "+bt);
					}
					 
			    	TextView debugLabel = (TextView)entryView.findViewById(R.id.is_debug);
			    	debugLabel.setText("isDebug: "+Logger.isDebug);
			    	
			    	TextView urlLbl = (TextView)entryView.findViewById(R.id.iis_url);

			    	String currMobSvcEndpoint = "***************";
			    	currMobSvcEndpoint += ".example/portal/main.wgx";
			    	urlLbl.setText("IIS Url: "+currMobSvcEndpoint);

					TextView proxyLbl = (TextView)entryView.findViewById(R.id.proxy);
					proxyLbl.setText("Proxy URL: "+proxyName);
			    	
					adb.setView(entryView);				
					
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				 
				adb.setTitle("My Application Info:");
				adb.setIcon(android.R.drawable.ic_dialog_info);
				
				// The positive button only dismisses; the negative one clears the cache with the
				// true flag.
				adb.setPositiveButton("Thank you...", new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						
					}
				});
				
				adb.setNegativeButton("Clear Application Cache", new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						Cache.clearCache(true);
					}
				});

				adb.show();
 				clicksCounter = 0;
			}
			else{
				Logger.log("versionNotifyLabelClick: clicksCounter is less then NOTIFY_VERSION_COUNT. clicksCounter = "+clicksCounter);
			}
		}				
	}
	
	private String getApplicationCompilationTime(ApplicationInfo app) throws IOException 
	{
	    // Opens the installed APK at sourceDir and reads the classes.dex entry time. A missing
	    // entry or IO failure propagates to the caller's catch.
	    ZipFile zf = new ZipFile(app.sourceDir);
	    ZipEntry ze = zf.getEntry("classes.dex");
	    long time = ze.getTime();
	    // Formatted with the default locale's short date-time pattern.
	    return SimpleDateFormat.getInstance().format(new Date(time));
	}	

	
	/**
	 * Returns early when the metadata's text box field name equals "counterTextview", ignoring
	 * case; null metadata is allowed, but value must not be null.
	 */
	public static void SetTextToLabel(TextView label, String value, ControlState metadata) {
		boolean dynamicValueExist = false;
		if (metadata != null && metadata.getTextBoxFieldName() != null && metadata.getTextBoxFieldName().equalsIgnoreCase("counterTextview"))
			return;
		String longText = "";

		// check if contain "@BR@"
		longText = value.replaceAll("@BR@", "\n");
				
		String checkString = "@TICK@";
		// Each @TICK@ keeps its six characters in the text but is drawn as the tick drawable
		// through an ImageSpan covering them.
		if (longText.contains("@TICK@")){
			
			dynamicValueExist = true;
			
			int start = 0;
		    int index = longText.indexOf(checkString);
		    
			SpannableString str = new SpannableString(longText);
			
		    while (index >= 0) {
		        Drawable d = ActivityBase.getInstance().getResources().getDrawable(R.drawable.tick_mark);
				d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
				
				ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
				str.setSpan(span, index, index+checkString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		        
		        // Searching again from one past the match start finds the next occurrence; the
		        // six-character token cannot overlap itself.
		        start = index + 1;
		        index = longText.indexOf(checkString, start);
		        
		        
		    }
		    
			label.setText(str);
			
		}
		 		
		// Plain text is set only when no tick span was built, so a spanned string is never
		// overwritten.
		if (!dynamicValueExist){
			label.setText(longText);
		}
	}
	
	/**
	 * Measures with the label's typeface and size and removes one trailing character at a time
	 * until the text fits. The last three characters are then replaced with "..."; for example,
	 * "Hello world" fitting as "Hello wo" becomes "Hello...". If fewer than three characters
	 * remain, including the width-0 case where all are stripped, substring throws and the text is
	 * left unchanged.
	 */
	public static void correctWidth(TextView lbl, int width){
		try {
			Paint textPaint = new Paint();
			Rect bounds = new Rect();
			textPaint.setTypeface(lbl.getTypeface());
			textPaint.setTextSize(lbl.getTextSize());
			
			String origVal;
			origVal = lbl.getText().toString();
			textPaint.getTextBounds(origVal, 0, origVal.length(), bounds);
			boolean updated = false;
			while(bounds.width() > width){
				updated = true;
				origVal = origVal.substring(0, origVal.length() - 1);
				textPaint.getTextBounds(origVal, 0, origVal.length(), bounds);
			}
			if (updated){
				origVal = origVal.substring(0, (origVal.length() - 3)) + "...";
				lbl.setText(origVal);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Uses the bold app font only when the style is exactly BOLD, so bold-italic gets the regular
	 * font. Size is in dip and is halved on the "P01Y" model. Gravity depends on the label's
	 * current text, so the text must be set first.
	 */
	public static void applyStyle(ControlState lblState, TextView lbl) {
        Font font = lblState.getFont();
		Typeface tf = font.getTypeface();
        
        if (tf.getStyle() == Typeface.BOLD)
        	lbl.setTypeface(App.fontBold);
        else 
        	lbl.setTypeface(App.font);
        
        if (Build.MODEL.equals("P01Y")) {
        	lbl.setTextSize(TypedValue.COMPLEX_UNIT_DIP, font.getSize() / 2);
        } else {
        	lbl.setTextSize(TypedValue.COMPLEX_UNIT_DIP, font.getSize());
        }
        //HEB+ENG allignment and text direction:
        try {
        	lbl.setGravity(HebrewSupporter.getComponentAlignment(lblState.getTextAlignment(), lbl.getText().toString()));
		} catch (Exception e) {
			e.printStackTrace();
		}
        
        
        int labelForeColor = lblState.getForegroundColor();
        // -1 means no foreground color is set, so the theme's color is kept.
        if (labelForeColor != -1)
        	lbl.setTextColor(labelForeColor);
        lbl.setPadding(0, 0, 1, 0);
	}

	/**
	 * Lays the label out absolutely from metadata, then writes the text before applyStyle because
	 * applyStyle's gravity reads that text. That gravity replaces the CENTER set here unless it
	 * throws.
	 */
	@Override
	public void refresh() {
		TextView  tempView = (TextView)getControl();
		
		tempView.setGravity(Gravity.CENTER);					
		tempView.setLayoutParams(new AbsoluteLayout.LayoutParams(getMetadata().getWidth(), getMetadata().getHeight(), getMetadata().getLeft(), getMetadata().getTop()));
		
		// The suspended flag is set only for the text write and cleared right after.
		getMetadata().setSuspended(true);
		SetTextToLabel(tempView, getMetadata().getText(), _metadata);
		getMetadata().setSuspended(false);
		
		applyStyle(getMetadata(), tempView);
		
		if (getMetadata().isMultyLaneLabel() || getMetadata().isAutoFontSize())
	    	(tempView).setEllipsize(null);
	    else
	    	(tempView).setEllipsize(TextUtils.TruncateAt.END);
		tempView.setEllipsize(getMetadata().getEllipsize());
	}
	
	@Override
	protected void handlePropertyChangedInternal(PropertyChangedEvent event) {
		super.handlePropertyChangedInternal(event);
		// After base handling, Visible maps to VISIBLE or INVISIBLE, so a hidden label still takes
		// up its space rather than using GONE.
		if("Visible".equals(event.getProperty())){
	        _control.setVisibility(getMetadata().isVisible()? View.VISIBLE : View.INVISIBLE);
		}
	}	
}
