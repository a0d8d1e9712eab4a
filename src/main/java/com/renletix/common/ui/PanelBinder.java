/*
 * Binds a panel container: it sets the background from the control state, offers radio-button
 * helpers over its CheckBox children, and applies property changes. For centered-image panels, the
 * constructor moves the background drawable into an ImageView placed under all children, and
 * refresh keeps the panel's own background cleared. Property changes are dropped while the parent
 * is hidden or the control belongs to another activity. Otherwise they update visibility, hand a
 * rebuild to a parent scroll panel, rebuild this panel, re-anchor it, or go to the base handling.
 */
package com.renletix.common.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.renletix.common.log.Logger;
import com.renletix.common.state.ControlState;
import com.renletix.common.state.PropertyChangedEvent;
import com.renletix.doctorportal.ActivityBase;

public class PanelBinder extends FlowLayoutPanelBinder  {
	 

	public boolean isGroupBox;
	/**
	 * Set through setVerticalScrollPanel; a Controls change reaches parentVsp only while this is
	 * true.
	 */
	boolean isVerticalScrollPanel = false;
	public VerticalScrollPanelBinder parentVsp = null;
	/**
	 * When non-null, a Controls change hands this panel to that parent's refreshContent instead of
	 * rebuilding it here.
	 */
	public VerticalTablePanelBinder parentVspNew = null;
	/**
	 * Becomes true once the centered background is drawn by a child ImageView; each refresh then
	 * clears the panel's background.
	 */
	boolean shouldOvverideImage = false;
	Context _context;
	

	/**
	 * Returns the metadata id of the first checked CheckBox child, read through the
	 * RadioButtonBinder in its tag. Returns "-1" when none is checked or any step throws, such as
	 * a tag of another type.
	 */
	public String getCheckedRadioButtonId() {
		try {
			for (int i = 0; i < getContainer().getChildCount(); i++) {
				if (this.getContainer().getChildAt(i) instanceof CheckBox) {
					if (((CheckBox) this.getContainer().getChildAt(i)).isChecked()) {		 
						RadioButtonBinder rbb = (RadioButtonBinder) this.getContainer().getChildAt(i).getTag();
						return rbb._metadata.getId() ;
					}					
				}

			}
		} catch (Exception e) {

			e.printStackTrace();
		}
		return "-1";
	}
	
	/**
	 * Unchecks each checked CheckBox child whose id differs from rbId, so rbId stays selected. A
	 * RadioButtonBinder listens to its own CheckBox, so each uncheck also runs its setChecked and
	 * queues a ValueChange event with C set to 0.
	 */
	public void clearCheck(String rbId) {
		try {
			for (int i = 0; i < getContainer().getChildCount(); i++) {
				if (this.getContainer().getChildAt(i) instanceof CheckBox) {
					if (((CheckBox) this.getContainer().getChildAt(i)).isChecked()) {		 
						RadioButtonBinder rbb = (RadioButtonBinder) this.getContainer().getChildAt(i).getTag();
						if(!rbb._metadata.getId().equals(rbId))
						((CheckBox) this.getContainer().getChildAt(i)).setChecked(false) ;
					}					
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	@SuppressWarnings("deprecation")
	public static void setBackgroundCompatible(View view, Drawable drawable) {
	      // View.setBackground exists only from API 16, so older devices use
	      // setBackgroundDrawable.
	      if(Build.VERSION.SDK_INT < 16) {
	            view.setBackgroundDrawable(drawable);
	      } else {
	            view.setBackground(drawable);
	      }
	}
	
	@Override
	public void refresh() {
		super.refresh();

		if(shouldOvverideImage) {
		    // Clears whatever background the base refresh leaves on the panel, since the child
		    // ImageView now draws the image.
		    _control.setBackgroundDrawable(null);
		}
	}

	public void setVerticalScrollPanel(boolean isVerticalScrollPanel) {
		this.isVerticalScrollPanel = isVerticalScrollPanel;
	}

	public PanelBinder(Handler handler, Context context, ControlState state) {
		super(handler, context, state);
		_context = context;
			
		String colorString = "";
		try {
			colorString = state.getHTMLStyleBackgroundColor();		
			// A null color leaves the background as it is, and "-1" means transparent. A string
			// that Color.parseColor rejects is logged and also gives a transparent background.
			if (colorString != null) {
			   try {
			      if(colorString.equals("-1")) {
			          _control.setBackgroundColor(Color.TRANSPARENT); 
			      } else {
			          int parsedColor = Color.parseColor(colorString);
			          _control.setBackgroundColor(parsedColor);
			      }
			   } catch(IllegalArgumentException e) {
			      Logger.log("PanelBinder==>failed to parse color: " + colorString);
			      e.printStackTrace();
			      _control.setBackgroundColor(Color.TRANSPARENT);
			   }
			}
		} catch (Exception e) {
			Logger.log("PanelBinder.parseColor()->" + colorString);
			e.printStackTrace();
		}

        // Only layouts 2 and 4 with an existing background get the child ImageView; any other case
        // leaves the panel alone and the flag false.
        if(_metadata.isPanelUseCenteredImage()) {
            try {
                shouldOvverideImage = false;
                Drawable bg = _control.getBackground();
                if(bg != null) {
                    if(_metadata.getBackgroundImageLayout() == 2 ||
                       _metadata.getBackgroundImageLayout() == 4) {
                        ImageView imageViewControl= new ImageView(_context);
                        // Starts as a full-panel view at the origin; case 2 replaces these params,
                        // case 4 keeps them.
                        imageViewControl.setLayoutParams(new AbsoluteLayout.LayoutParams(_metadata.getWidth(), _metadata.getHeight(), 0, 0));

                        PanelBinder.setBackgroundCompatible(imageViewControl, bg);

                        int layout = _metadata.getBackgroundImageLayout();
                        switch(layout) {
                            case 2:  //none
                                int imgWidth = bg.getIntrinsicWidth();
                                int imgHeight = bg.getIntrinsicHeight();
                                // Centers the image at its intrinsic size: a 50x40 image in a
                                // 200x100 panel gives locX (200-50)/2 = 75 and locY (100-40)/2 =
                                // 30. A larger image gets negative offsets and overhangs both
                                // edges equally.
                                int locY = (_metadata.getHeight() - imgHeight) / 2;
                                int locX = (_metadata.getWidth() - imgWidth) / 2;

                                Logger.log("imageViewControl for panel is with LayoutParams(w, h, x, y):" + imgWidth + "," + imgHeight + "," + locX + "," + locY);
                                imageViewControl.setLayoutParams(new AbsoluteLayout.LayoutParams(imgWidth, imgHeight, locX, locY));
                                break;
                            case 4: //Zoom
                                // The drawable becomes the image content, so CENTER_INSIDE shrinks
                                // it to fit the full-panel view, keeps its aspect ratio and never
                                // enlarges it.
                                PanelBinder.setBackgroundCompatible(imageViewControl, null);
                                imageViewControl.setImageDrawable(bg);
                                imageViewControl.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                                break;
                        }

                        shouldOvverideImage = true;
                        getContainer().addView(imageViewControl, 0); //add as the first child to have it under other controls
                        // Called after the flag is set, so this refresh already clears the panel's
                        // own background.
                        refresh();
                    }
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
	}

	@Override
	protected void handlePropertyChangedInternal(PropertyChangedEvent e) {
		if (!isParentVisible(_metadata.getParent())
				|| ActivityBase._this != _control.getContext())
			return;
		if ("PopUpPanelInitialVisibility".equals(e.getProperty())) {
			// Only the value 1 shows the panel; INVISIBLE still keeps its layout space.
			boolean visible = (_metadata.getPopUpPanelInitialVisibility() == 1);
			this._control
					.setVisibility(visible ? ImageView.VISIBLE : ImageView.INVISIBLE);
		}

		else if (_metadata.isPopUpPanel() != true
				&& "Visible".equals(e.getProperty())) {
			// Applies only to non-pop-up panels; for a pop-up panel, a Visible change falls
			// through to the branches below.
			this._control
					.setVisibility(_metadata.isVisible() ? ImageView.VISIBLE : ImageView.INVISIBLE);

			_control.setEnabled(_metadata.isEnabled()); // just in case - set
														// IsVisible true and
														// IsEnabled false
		} else {
			
			if ("Controls".equals(e.getProperty())
					&& parentVspNew != null) {
				this.parentVspNew.scrolledPanel = this;
				this.parentVspNew.refreshContent();
				return;
			}

			if ("Controls".equals(e.getProperty())
					&& isVerticalScrollPanel && parentVsp != null) {
				if (parentVsp != null) { // this is vertical scroll panel,
											// applying all ops

					super.handlePropertyChangedInternal(e);
					// After the base handling, the parent is emptied, its last scroll is set to 0,
					// it is rebuilt by reinit, and then its scroll position and background are
					// applied, in that order.
					parentVsp.getContainer().removeAllViews();
					parentVsp.setLastScroll(0);
					{
						parentVsp.reinit();
					}
					parentVsp.setScrollPosition();
					parentVsp.refreshBackground();
				} else { // this is regular panel
				    if(parentVspNew == null) {
	                    getContainer().removeAllViews();
	                    super.handlePropertyChangedInternal(e);
	                    refreshBackground();
	                }
				}
				return;
			}

			// Command 'cls': clear the panel and rebuild its content
			if((getMetadata().getPanelCommand() != null) && getMetadata().getPanelCommand().equalsIgnoreCase("cls")) {

				// The cls command empties the panel before the base handling rebuilds it, whatever
				// property arrived.
				getContainer().removeAllViews();
				super.handlePropertyChangedInternal(e);
				refreshBackground();
			} else {
				// A Left or Top change only re-anchors the panel and skips the base handling.
				if ("Left".equals(e.getProperty())
						|| "Top".equals(e.getProperty())) {
					
					//just anchor
					anchor2LinearLayout(_metadata); 
				} else {
					super.handlePropertyChangedInternal(e);
				}
			}
		}

	}

}
