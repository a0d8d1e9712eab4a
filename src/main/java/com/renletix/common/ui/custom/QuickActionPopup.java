/*
 * Builds and shows a popup anchored to a view, whose scrollable track holds rows of action items,
 * rows of map-service entries, or a single text or HTML block. Callers fill the track with
 * addActionItem plus finalizeActions(), with finalizeMapsService, or with finalizeActions(html,
 * isHtml), and then call show. show measures the content, opens it above or below the anchor,
 * places the arrow, picks the entry animation and displays the window. Most row clicks run the
 * item's command and then dismiss the popup. onDismiss closes any attached AlertDialog, tells the
 * dismiss listener only when no row action ran, and hides the shared App._freezePanel that show
 * made visible.
 */
package com.renletix.common.ui.custom;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.renletix.app.App;
import com.renletix.common.log.Logger;
import com.renletix.common.util.Base64;
import com.renletix.common.util.HebrewSupporter;
import com.renletix.doctorportal.ActivityBase;
import com.renletix.doctorportal.R;

import java.util.ArrayList;
import java.util.List;

/**
 *
 *         Popup window, shows action list as icon and text.
 */
public class QuickActionPopup extends PopupWindows implements
		PopupWindow.OnDismissListener {
	public TextView scrollViewTitle;
	public LinearLayout titleLayout;
	private ImageView mArrowDown;
	private ImageView mArrowUp;
	private Animation mTrackAnim;
	private LayoutInflater inflater;
	private ViewGroup mTrack;
	private ScrollView mScroll;
	private OnActionItemClickListener mItemClickListener;
	private OnDismissListener mDismissListener;

	private List<ActionItem> mActionItemList = new ArrayList<ActionItem>();

	/**
	 * Set when a non-sticky row is clicked and reset by each show, so onDismiss can tell a row
	 * action apart from a plain cancel.
	 */
	private boolean mDidAction;

	private int mAnimStyle;
	/**
	 * Running count of rows bound by setActionInLayout; each row captures it as the index that
	 * RowClickEvent looks up in mActionItemList.
	 */
	private int mChildPos;
	private boolean mAnimateTrack;

	public final static int ANIM_GROW_FROM_LEFT = 1;
	public final static int ANIM_GROW_FROM_RIGHT = 2;
	public final static int ANIM_GROW_FROM_CENTER = 3;
	public final static int ANIM_AUTO = 4;
	/**
	 * The value "NaN" hides the title bar in show; any other value is shown as the title.
	 */
	public String title = "";
	public boolean alwaysOpenDown = false;
	AlertDialog _alert;
	public Rect openRect;
	/**
	 * Last x and y passed to showAtLocation.
	 */
	int xPos;
	int yPos;

	/**
	 * Constructor.
	 * 
	 * @param context
	 *            Context.
	 */
	public QuickActionPopup(Context context) {
		super(context);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mTrackAnim = AnimationUtils.loadAnimation(context, R.anim.rail);
		mTrackAnim.setInterpolator(new Interpolator() {
			// Overshoot curve: t=0 gives 1.2-1.21=-0.01, the peak of 1.2 comes at t=1.1/1.55≈0.71,
			// and t=1 gives 1.2-0.2025=0.9975.
			public float getInterpolation(float t) {
				// Pushes past the target area, then snaps back into place.
				// Equation for graphing: 1.2-((x*1.55)-1.1)^2
				final float inner = (t * 1.55f) - 1.1f;
				return 1.2f - inner * inner;
			}
		});
		setRootViewId(ActivityBase.isForTablet() ? R.layout.quickaction_popup_tablet
				: R.layout.quickaction_popup);
		mAnimStyle = ANIM_AUTO;
		mAnimateTrack = false;
		mChildPos = 0;
	}

	public ActionItem getActionItem(int index) {
		return mActionItemList.get(index);
	}

	/**
	 * Set root view.
	 * 
	 * @param id
	 *            Layout resource id.
	 */
	public void setRootViewId(int id) {

		// Rows are added to the mTrack found in this root, so switching layouts must happen before
		// any finalize method runs, or the earlier rows stay in the discarded root.
		mRootView = (ViewGroup) inflater.inflate(id, null);
		mTrack = (ViewGroup) mRootView.findViewById(R.id.tracks);

		final ImageButton btn = (ImageButton) mRootView
				.findViewById(R.id.dismiss_btn);
		btn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// The background is cleared right away and the dismiss is posted, so the click
				// finishes its own handling before the window goes away.
				btn.setBackgroundResource(R.color.transparent);

				v.post(new Runnable() {
					public void run() {
						dismiss();

					}
				});

			}
		});

		mScroll = (ScrollView) mRootView.findViewById(R.id.scroll);
		scrollViewTitle = (TextView) mRootView.findViewById(R.id.scroll_title);
		titleLayout = (LinearLayout) mRootView
				.findViewById(R.id.title_layout);
		mArrowDown = (ImageView) mRootView.findViewById(R.id.arrow_down);
		mArrowUp = (ImageView) mRootView.findViewById(R.id.arrow_up);
		mRootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// These paddings are the bounds that showArrow clamps the arrow's left margin to.
		paddingL = mRootView.getPaddingLeft();
		paddingR = mRootView.getPaddingRight();
		// A new wrapper is made for each root; show uses it as the window content, so its
		// measure-spec caching applies to the whole popup.
		sl = new QuickActionWrapperLayout(mContext);
		sl.addView(mRootView);

	}

	/**
	 * Set to true if the tracks roll out every time. False by default.
	 * 
	 * @param enabled
	 */
	public void mAnimateTrack(boolean enabled) {
		mAnimateTrack = enabled;
	}

	/**
	 * Set animation style.
	 * 
	 * @param mAnimStyle
	 *            Animation style.
	 */
	public void setAnimStyle(int mAnimStyle) {
		this.mAnimStyle = mAnimStyle;
	}

	/**
	 * Get action item count.
	 * 
	 * @return Action Item Count.
	 */
	public int getActionsCount() {
		return mActionItemList == null ? 0 : mActionItemList.size();
	}

	/**
	 * Add action item.
	 * 
	 * @param action
	 *            {@link ActionItem}
	 */
	public void addActionItem(ActionItem action) {
		mActionItemList.add(action);
	}

	QuickActionWrapperLayout sl;

	/**
	 * titles, icons and listenersArray are read by the same index, so icons and listenersArray
	 * need at least as many entries as titles.
	 */
	public void finalizeMapsService(String[] titles, int[] icons,
			final View.OnClickListener[] listenersArray) {
		for (int i = 0; i < titles.length; i++) {

			View container = inflater
					.inflate(ActivityBase.isForTablet() ? R.layout.map_services_row_tablet
							: R.layout.map_services_row, null);

			LinearLayout divider = (LinearLayout) container
					.findViewById(R.id.action_item_ll);
			LinearLayout seperatorLayout = (LinearLayout) container
					.findViewById(R.id.seperator);

			final LinearLayout clickableLayout = (LinearLayout) container
					.findViewById(R.id.action_item_ll);
			ImageView imi = (ImageView) container.findViewById(R.id.iv_icon1);
			TextView textView3 = (TextView) container.findViewById(R.id.tv_title1);

			textView3.setText(titles[i]);
			imi.setImageDrawable(ActivityBase.getInstance().getResources()
					.getDrawable(icons[i]));
			clickableLayout.setBackgroundResource(R.drawable.im_list_selector);
			final int temp = i;
			clickableLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					listenersArray[temp].onClick(v);
					// The caller's listener runs first, and the popup closes 1.5 seconds later.
					v.postDelayed(new Runnable() {

						@Override
						public void run() {
							dismiss();
						}

					}, 1500);

				}
			});
			HebrewSupporter.fixTextViewAlignment(textView3);
			// The last row has no separator below it.
			if (i == titles.length - 1) {
				seperatorLayout.setVisibility(View.GONE);
			}
			mTrack.addView(container);
		}
	}

	public void finalizeActions(String html, boolean isHtml) {

		View container = inflater.inflate(
				ActivityBase.isForTablet() ? R.layout.balloon_text_view_tablet
						: R.layout.balloon_text_view, null);

		final TextView textView = (TextView) container
				.findViewById(R.id.my_text_view);
		final WebView webV = (WebView) container.findViewById(R.id.my_web_view);

		// Exactly one of the two views is shown; in text mode a null string hides the text view
		// too, leaving an empty row.
		textView.setVisibility(isHtml ? View.GONE : View.VISIBLE);
		webV.setVisibility(isHtml ? View.VISIBLE : View.GONE);

		if (!isHtml) {
			textView.setTypeface(App.font);
			if (html != null) {
				textView.setText(html);
				textView.setGravity(HebrewSupporter.getComponentAlignment(
						4, textView.getText().toString()) | Gravity.CENTER_VERTICAL);

			} else {
				textView.setVisibility(View.GONE);
			}
		} else {
			webV.getSettings().setJavaScriptEnabled(true);
			webV.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			webV.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
			webV.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
			webV.setBackgroundColor(Color.TRANSPARENT);

			// Software layer is only available from Android 3.0
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				webV.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}
			webV.setVerticalScrollBarEnabled(true);
			webV.setScrollbarFadingEnabled(false);
			webV.setVerticalFadingEdgeEnabled(false);


			webV.getSettings().setJavaScriptEnabled(true); // enable javascript
			if(ActivityBase.isForTablet()){
				// On tablets, HTML that sets its own font size also gets the WebView's LARGER text
				// size.
				if(html.toLowerCase().contains("<font size=")){
					webV.getSettings().setTextSize(WebSettings.TextSize.LARGER);
				}
			}
			Logger.log("QuickActionPopup==>html before Scaling:"+html);
			html = HTMLTextAreaBinder.scaleFontInHtml(HTMLTextAreaBinder.AddCutomFontHtml(html));
			Logger.log("QuickActionPopup==>html:"+html);

			webV.loadDataWithBaseURL(null, html, "text/html", "utf-8",
					null);

			// HTML content turns off the track roll-out animation.
			mAnimateTrack(false);

		}

		container.setFocusable(true);
		container.setClickable(true);

		mTrack.addView(container);
	}

	/**
	 * Adds the action
	 * 
	 */
	public void finalizeActions() {

		for (int i = 0; i < mActionItemList.size(); i++) {

			View container = inflater
					.inflate(ActivityBase.isForTablet() ? R.layout.actions_row_tablet
							: R.layout.actions_row, null);

			ViewGroup divider = (ViewGroup) container
					.findViewById(R.id.action_item_ll);
			LinearLayout seperatorLayout = (LinearLayout) container
					.findViewById(R.id.seperator);

			final ViewGroup clickableLayout = (ViewGroup) container
					.findViewById(R.id.action_item_ll);
			ImageView imi = (ImageView) container.findViewById(R.id.iv_icon1);
			TextView textView3 = (TextView) container.findViewById(R.id.tv_title1);
			TextView textView = (TextView) container.findViewById(R.id.tv_title2);

			setActionInLayout(mActionItemList.get(i), divider, imi,
					textView3, textView, clickableLayout);

			HebrewSupporter.fixTextViewAlignment(textView);
			HebrewSupporter.fixTextViewAlignment(textView3);

			if (i == mActionItemList.size() - 1) {
				seperatorLayout.setVisibility(View.GONE);
			}
			mTrack.addView(container);
		}
	}

	/**
	 * The first line of the title goes to tv1 and the second to tv2. "Call\nMobile" gives tv1
	 * "Call" and tv2 "Mobile". A title of only "\n" splits into no chunks and hides tv1.
	 */
	public void setActionInLayout(final ActionItem action,
			ViewGroup rowLayout, ImageView imi, TextView tv1,
			TextView tv2, ViewGroup clickableLayout) {

		String title = action.getTitle();

		Drawable icon = action.getIcon();

		if (icon != null) {
			imi.setImageDrawable(icon);
		} else {
			imi.setVisibility(View.GONE);
		}


		String[] chunks = title.split("\n");

		String email = "";
		// For email commands, the text after the last '#' is Base64-decoded for display. If
		// decoding throws, the undecoded substring is kept.
		if (action.getActionCommand().toLowerCase().contains("email")) {
			email = action.getActionCommand().substring(action.getActionCommand().lastIndexOf('#')+1); // Extract email from email actionCommand
			try {
				email = new String(Base64.decode(email));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// This row is not a email row
		}

		if (chunks.length >= 1) {
			tv1.setText(chunks[0]);
		} else {
			tv1.setVisibility(View.GONE);
		}
		if (chunks.length >= 2) {
			tv2.setText(chunks[1]);
		} else {
			// A single-line title can still fill the second line with the decoded email; otherwise
			// the second line is hidden.
			if (email.length() > 0) {
				tv2.setText(email);
			} else {
				tv2.setVisibility(View.GONE);
			}
		}
		tv2.setMaxLines(2);

		final int position = mChildPos;
		final int actionId = action.getActionId();
		final String actionCommand = action.getActionCommand();

		// Non-clickable items are greyed out and get neither a listener nor the selector
		// background.
		if (!action.clickable) {
			tv1.setTextColor(Color.GRAY);
			tv2.setTextColor(Color.GRAY);
		} else {
			clickableLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					RowClickEvent(v, actionCommand, position);
				}
			});

			clickableLayout.setBackgroundResource(R.drawable.im_list_selector);

		}

		rowLayout.setFocusable(true);
		// This runs after setOnClickListener, which marks the view clickable, so a null or empty
		// command leaves the row unclickable. In finalizeActions this row and the clickable layout
		// are the same view.
		rowLayout.setClickable((actionCommand != null && actionCommand
				.length() != 0));

		// Incrementing here keeps the captured position equal to the list index only while rows
		// are bound once and in list order, as finalizeActions does.
		mChildPos++;
	}

	private void RowClickEvent(View v, String actionCommand, int position) {
		ActionItem.handleClick(actionCommand);
		// Sticky items keep the popup open. For others, mDidAction stops onDismiss from calling
		// the dismiss listener, and the dismiss is posted so the click handling finishes first.
		if (!getActionItem(position).isSticky()) {

			mDidAction = true;

			v.post(new Runnable() {
				public void run() {
					dismiss();
				}
			});
		}
	}

	/**
	 * Set listener for action item clicks.
	 * 
	 */
	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		mItemClickListener = listener;
	}

	/**
	 * Show quickaction popup. Popup is automatically positioned, on top or
	 * bottom of anchor view.
	 * 
	 */
	public void show(View anchor, AlertDialog alert) {

		App._freezePanel.setVisibility(View.VISIBLE);
		// this is a PopupWindow.OnDismissListener, not this class's own listener type, so the call
		// matches the inherited overload and not the method below.
		setOnDismissListener(this); // Setting the QuickActionPopup OnDimiss to
									// handle the cancel event
		preShow();
		_alert = alert;
		mWindow.setOutsideTouchable(true);
		if (title.equals("NaN")) {
			titleLayout.setVisibility(View.GONE);
		} else {
			scrollViewTitle.setText(title);
			HebrewSupporter.fixTextViewAlignment(scrollViewTitle);
			// The interceptor consumes any touch whose coordinates fall outside the view's bounds,
			// so those touches are not passed on.
			mWindow.setTouchInterceptor(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getX() < 0 || event.getY() < 0
							|| event.getY() > v.getHeight()
							|| event.getX() > v.getWidth()) {
						return true;
					}
					return false;
				}
			});
		}
		int[] location = new int[2];
		// Cleared for every showing, so a row action from an earlier showing cannot suppress the
		// dismiss callback.
		mDidAction = false;
		anchor.getLocationOnScreen(location);
		Rect anchorRect = new Rect(location[0], location[1], location[0]
				+ anchor.getWidth(), location[1] + anchor.getHeight());

		int rootWidth = mWindowManager.getDefaultDisplay().getWidth();
		int rootHeight = mWindowManager.getDefaultDisplay().getHeight();

		// Width is forced to the full display width; height uses WRAP_CONTENT to get the content's
		// natural height for the placement test below.
		int widthSpec = View.MeasureSpec.makeMeasureSpec(rootWidth, View.MeasureSpec.EXACTLY);
		
		mRootView.measure(widthSpec, ViewGroup.LayoutParams.WRAP_CONTENT);

		int rootW = mRootView.getMeasuredWidth();
		int rootH = mRootView.getMeasuredHeight();

		// Centres the popup horizontally, and the arrow alone points at the anchor.
		int x = (rootWidth - rootW) / 2;
		int y = 0;

		boolean onTop = true;

		View v = sl;
		
		setContentView(v);
		// Room above the anchor, leaving 25 px. With top=400 and rootH=300: height=375 and
		// y=400-300=100.
		int height = anchorRect.top - 25;
		y = anchorRect.top - Math.min(rootH, height);
		int spec = View.MeasureSpec.makeMeasureSpec(height,
				View.MeasureSpec.AT_MOST);
		
		// Open below the anchor when there is not enough room above it
		if ((alwaysOpenDown || (rootH * 1.15 > location[1] || location[1]
				+ anchor.getHeight() + rootH + 25 <= rootHeight))) {
			spec = View.MeasureSpec.makeMeasureSpec(rootHeight
					- (y = anchorRect.bottom) - 25, View.MeasureSpec.AT_MOST);
			onTop = false;
		}
		
		// On the wrapper's first measure, these specs are the ones it keeps for later passes.
		v.measure(widthSpec, spec);		
		this.xPos = x;
		this.yPos = y;

		showArrow(((onTop) ? R.id.arrow_down : R.id.arrow_up),
				anchorRect.centerX());

		setAnimationStyle(rootWidth, anchorRect.centerX(), onTop);

		mWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, x,y);
		
		

		if (mAnimateTrack && mTrackAnim != null)
			mTrack.startAnimation(mTrackAnim);
	}
	
	int paddingL;
	int paddingR;
	/**
	 * Set animation style.
	 * 
	 */
	private void setAnimationStyle(int screenWidth, int requestedX,
			boolean onTop) {
		// ANIM_AUTO splits the screen into quarters by arrow position. On a 1080-wide screen the
		// quarter is 270, so arrowPos 200 grows from the left, 500 from the center and 900 from
		// the right (the right side starts at 810).
		int arrowPos = requestedX - mArrowUp.getMeasuredWidth() / 2;

		switch (mAnimStyle) {
		case ANIM_GROW_FROM_LEFT:
			mWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Left
					: R.style.Animations_PopDownMenu_Left);
			break;

		case ANIM_GROW_FROM_RIGHT:
			mWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Right
					: R.style.Animations_PopDownMenu_Right);
			break;

		case ANIM_GROW_FROM_CENTER:
			mWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Center
					: R.style.Animations_PopDownMenu_Center);
			break;

		case ANIM_AUTO:
			if (arrowPos <= screenWidth / 4) {
				mWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Left
						: R.style.Animations_PopDownMenu_Left);
			} else if (arrowPos > screenWidth / 4
					&& arrowPos < 3 * (screenWidth / 4)) {
				mWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Center
						: R.style.Animations_PopDownMenu_Center);
			} else {
				mWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Right
						: R.style.Animations_PopDownMenu_Right);
			}

			break;
		}
	}

	/**
	 * Show arrow
	 * 
	 * @param whichArrow
	 *            arrow type resource id
	 * @param requestedX
	 *            distance from left screen
	 */
	private void showArrow(int whichArrow, int requestedX) {
		// Any id other than R.id.arrow_up selects the down arrow.
		final View showArrow = (whichArrow == R.id.arrow_up) ? mArrowUp : mArrowDown;
		final View hideArrow = (whichArrow == R.id.arrow_up) ? mArrowDown
				: mArrowUp;

		final int arrowWidth = mArrowUp.getMeasuredWidth();

		showArrow.setVisibility(View.VISIBLE);

		ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) showArrow
				.getLayoutParams();

		int rootWidth = mWindowManager.getDefaultDisplay().getWidth();
		int screenW = (int) (rootWidth - paddingR);
		int requestedLeft = requestedX - arrowWidth / 2;
		// The margin is clamped between paddingL and the display width minus paddingR. With
		// paddingL 20, arrow width 40 and requestedX 540: 540-20-20=500. A requestedX of 10 gives
		// -30, which is raised to 20.
		param.leftMargin =  Math
				.min(Math.max(paddingL, requestedLeft- paddingL), screenW);
		// The other arrow is made INVISIBLE rather than GONE, so it keeps taking up space in the
		// layout.
		hideArrow.setVisibility(View.INVISIBLE);
		showArrow.bringToFront();

	}

	/**
	 * Set listener on window dismissed.
	 * 
	 */
	public void setOnDismissListener(
			QuickActionPopup.OnDismissListener listener) {
		// As in show, this resolves to the inherited PopupWindow.OnDismissListener overload, which
		// keeps the popup's own onDismiss registered while the caller's listener is stored.
		setOnDismissListener(this);
		mDismissListener = listener;
	}

	@Override
	public void onDismiss() {
		if (_alert != null) {
			_alert.dismiss();
			_alert = null;
		}
		// The caller hears about the dismissal only when it was not caused by a non-sticky row
		// click.
		if (!mDidAction && mDismissListener != null) {
			mDismissListener.onDismiss();
		}
		App._freezePanel.setVisibility(View.INVISIBLE);

	}

	/**
	 * Listener for item click.
	 * 
	 */
	public interface OnActionItemClickListener {
		public abstract void onItemClick(QuickActionPopup source, int pos,
				int actionId);
	}

	/**
	 * Listener for window dismiss.
	 * 
	 */
	public interface OnDismissListener {
		public abstract void onDismiss();
	}

	@Override
	protected void onShow() {
		super.onShow();
	}
}
