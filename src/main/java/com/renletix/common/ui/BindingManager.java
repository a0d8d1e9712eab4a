/*
 * Builds the view binder for each control state and routes view requests back to the session. The
 * handler stored by setHandler is passed to every binder that createControl builds, so it should
 * be set before any binders are created. createControl picks a binder class from the state's short
 * name code, its IdeoClass and its flags. Modal windows are not returned to the caller; they are
 * kept in the shared static modalForm, which getMessageBox and createControl set and which
 * clearMessages and resetModalForm act on. The remaining methods pass calls through to the Session
 * singleton, and clearUiControls detaches binders from their states.
 */
package com.renletix.common.ui;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.renletix.common.log.Logger;
import com.renletix.common.state.ComponentState;
import com.renletix.common.state.ControlState;
import com.renletix.common.state.ElementState;
import com.renletix.common.state.Event;
import com.renletix.common.state.FormState;
import com.renletix.common.state.Session;
import com.renletix.common.ui.custom.AnimationBinder;
import com.renletix.common.ui.custom.CountingEditTextBottom;
import com.renletix.common.ui.custom.DatePickerBinder;
import com.renletix.common.ui.custom.HTMLTextAreaBinder;
import com.renletix.common.ui.custom.HtmlBox;
import com.renletix.common.ui.custom.ImagesSlider.ViewPagerBinder;
import com.renletix.common.ui.custom.ListPickerBinder;
import com.renletix.common.ui.custom.PeriodBindedTimePicker;
import com.renletix.common.ui.custom.SeekBarBinder;
import com.renletix.common.ui.custom.TimePickerBinder;
import com.renletix.common.ui.custom.newexpandable.NewExpandableListBinder;
import com.renletix.common.util.Environment;
import com.renletix.doctorportal.ActivityBase;
import com.renletix.doctorportal.RenleTixService;
import com.renletix.lib.ui.repeater.RepeatedRowPanelBinder;
import com.renletix.lib.ui.repeater.RepeaterListViewBinder;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This static class is responsible for building control binders from component states.
 * It also forwards commands from the controls to the Session.
 */
public class BindingManager {
    /**
     * Handler shared by all binders; each binder receives whatever value is stored here at the
     * moment it is built.
     */
    private static Handler _handler;

    public static void setHandler(Handler handler) {
        _handler = handler;
    }

    public static Handler getHandler() {
        return _handler;
    }

    /**
     * A binder yields its metadata and an element state yields itself. Null or any other object
     * gives null.
     */
    public static ElementState getElementState(Object ctl) {
        if (ctl instanceof ControlBinder) {
            return ((ControlBinder)ctl).getMetadata();
        }
        else if ((ctl != null) && (ctl instanceof ElementState)) {
            return (ElementState) ctl;
        }
        else {
            return null;
        }
    }

    /**
     * Current modal window binder. It is set by the ModalWindow branch of createControl or by
     * getMessageBox, dismissed by clearMessages and cleared only by resetModalForm.
     */
    public static ModalFormBinder modalForm;
    private static Hashtable<String, Integer> messagesShown = new Hashtable<String, Integer>();

    public static void resetModalForm() {
        modalForm = null;
    }

    /**
     * Searches the children depth-first for the first "ModalWindow" and stores its binder in
     * modalForm. Only children with an empty type are descended into, and the search goes on to
     * later siblings when such a child holds no modal window.
     */
    public static boolean getMessageBox(Context context, ControlState _state) {
        for (Enumeration e = _state.getControls().elements(); e.hasMoreElements();) {
            ControlState state = (ControlState)e.nextElement();
            if ("ModalWindow".equalsIgnoreCase(state.getType())) {
                Logger.log("BindingManager --> inner Modalwindow Found!");
                modalForm = new ModalFormBinder(_handler, context, state);
                return true;
            }
            // The && means only typeless children are searched recursively, and a true result ends
            // the whole search at the first match.
            if ("".equalsIgnoreCase(state.getType()) && getMessageBox(context, state)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Creates the control binder matching the given control state, or null if none applies.
     */
    public static ControlBinder createControl(Context context, ControlState state, String command) {
        ControlBinder _control = null;
        try
        {
            if (state.getTag() != null && state.getTag() instanceof ControlBinder) {
                // It will disconnect the old control binder from the control state
                state.setTag(null);
            }
            // A state named F is bound only when it is a FormState. A name-F state that is not a
            // FormState falls through to the IdeoClass checks below. MainWindow and a Menu-styled
            // PopupWindow return a binder; ModalWindow and typeless forms return null and work
            // through modalForm instead.
            if ("F".equalsIgnoreCase(state.getName()) && state instanceof FormState) {
                if ("MainWindow".equalsIgnoreCase(state.getType())) {
                    _control = new FormBinder(_handler, context, (FormState)state);
                    // Lets the form view take focus, including in touch mode.
                    _control.getControl().setFocusableInTouchMode(true);
                    _control.getControl().setFocusable(true);
                }
            else if ("PopupWindow".equalsIgnoreCase(state.getType())) {
                    if ("Menu".equalsIgnoreCase(state.getCustomStyle())) {
                        _control = new ContextMenuBinder(_handler, context, state);
                    }
                }
                else if ("ModalWindow".equalsIgnoreCase(state.getType())) {
                    // The parent's tag must be null or a FormBinder. Any other binder type throws
                    // ClassCastException, which the outer catch turns into a null result.
                    ModalFormBinder.ModalFormFormBinder = (FormBinder)state.getParent().getTag();
                    ModalFormBinder.ModalFormWrapper = state;
                    modalForm = new ModalFormBinder(_handler, context, state);
                }
                else if ("".equalsIgnoreCase(state.getType())) {
                    // a typeless form may wrap an inner modal window
                    ModalFormBinder.ModalFormFormBinder = (FormBinder)state.getParent().getTag();
                    ModalFormBinder.ModalFormWrapper = state;
                    // The boolean result is ignored. modalForm changes only if an inner
                    // ModalWindow is found, and this call returns null either way.
                    getMessageBox(context, state);
                }
            }
            else if ("L".equalsIgnoreCase(state.getName())) {
                _control = new LabelBinder(_handler, context, state);
            }
            else if ("B".equalsIgnoreCase(state.getName())) {
                // see if we need to create ImageButton control
                if (state.isRowButton()) {
                    // Row buttons are checked before the background image, so a row button with an
                    // image still takes this constructor.
                    _control = new ImageButtonBinder(_handler, context, state, false);
                }
                else if (state.isBackgroundImageDefined()) {
                    _control = new ImageButtonBinder(_handler, context, state);
                }
                else {
                    _control = new ButtonBinder(_handler, context, state);
                }
            }else if (state.getIdeoClass().equalsIgnoreCase("RepeaterListViewBinder")) {
            	_control = new RepeaterListViewBinder(_handler, context, state);
            }else if (state.getIdeoClass().equalsIgnoreCase("RepeatedRowPanelBinder")) {
            	_control = new RepeatedRowPanelBinder(_handler, context, state);
            }
            else if ("P".equalsIgnoreCase(state.getName())) {
            	
            	// Unlike the name checks, the field name comparison is case-sensitive. It is also
            	// tested before the pop-up and other panel flags.
            	if(state.getTextBoxFieldName().equals("CountingEditTextBottom") ){
            		_control = new CountingEditTextBottom(_handler,context,state) ;
            	}
            	else if(state.getTextBoxFieldName().equals("PeriodBindedTimePicker") ){
            		_control = new PeriodBindedTimePicker(_handler ,context,state) ;
            	}else if (state.isPopUpPanel()) {
                    _control = new PanelBinder(_handler, context, state);
                    boolean visible = false;
                    // Only the value 1 shows the panel. Any other value makes it INVISIBLE, which
                    // still keeps its layout space.
                    if (state.getPopUpPanelInitialVisibility() == 1) {	//visible
                    	visible = true;
                    }
                    _control.getControl().setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
                    // The fade is attached only when the state itself is visible, whatever the
                    // initial visibility chosen above.
                    if (state.isPopUpPanelFade() && state.isVisible()) {
                    	ActivityBase.addFadeAnimationToPopUp(_control._control, false);
                    }
                    // Being clickable makes the pop-up panel consume taps instead of leaving them
                    // to views behind it.
                    _control.getControl().setClickable(true);
                }
            	else if (state.isPagerView()){
            		_control = new ViewPagerBinder(_handler, context, state);
            	}
            	else if (state.isExpandableListPanel()){
            		_control = new NewExpandableListBinder(_handler, context, state);
            	}
            	else if (state.isVerticalScrolPanel()){
            		// Styles 0, 1 and 2 map to three binders. Any other style leaves _control
            		// null, so null is returned.
            		if (state.getVerticalScrolPanelStyle() == 0 ){
            			_control = new VerticalTablePanelBinder(_handler, context, state);
            		}else if (state.getVerticalScrolPanelStyle() == 1 ){
                		_control = new VerticalScrollPanelBinder(_handler, context, state);
                	}else if (state.getVerticalScrolPanelStyle() == 2 ){
                		_control = new RepeaterBinder(_handler, context, state);
                	}
            	}
            	else if (state.isMultiPanel()){
                	_control = new HorizontalPagerBinder(_handler, context, state);	                		
            	}else if (state.isRowPanel()) {
                    _control = new RowPanelBinder(_handler, context, state);
            	}
            	else {
                    _control = new PanelBinder(_handler, context, state);
                }
            }
            else if ("GB".equalsIgnoreCase(state.getName())) {
                // A group box is an ordinary panel binder with the isGroupBox flag set after it is
                // built.
                _control = new PanelBinder(_handler, context, state);
                ((PanelBinder)_control).isGroupBox = true;
            }
            else if ("RB".equalsIgnoreCase(state.getName())) {
                _control = new RadioButtonBinder(_handler, context, state);
            }
            else if ("T".equalsIgnoreCase(state.getName()) && state.isAutoCompleteTextBox()) {
                // The T flags are tested in this order: auto-complete, date, time, then list
                // picker. The first true flag wins, and only a T with none of them reaches the
                // text branches.
                _control = new AutoCompleteTextBoxBinder(_handler, context, state);
            }
            else if ("T".equalsIgnoreCase(state.getName()) && state.isDatePicker()) {
                _control = new DatePickerBinder(_handler, context, state);
            }
            else if ("T".equalsIgnoreCase(state.getName()) && state.isTimePicker()) {
                _control = new TimePickerBinder(_handler, context, state);
            }
            else if ("T".equalsIgnoreCase(state.getName()) && state.isListPicker()) {
                _control = new ListPickerBinder(_handler, context, state);
            }
            else if ("T".equalsIgnoreCase(state.getName())) {
                // Multi-line and editable gives EditableTextAreaBinder, and multi-line read-only
                // gives TextAreaBinder. A single-line box always gets TextBoxBinder, whatever its
                // read-only flag.
                if (state.isMultiLine()) {
                    // check if enabled or only read only
                    if (!state.isReadOnly()) {
                        _control = new EditableTextAreaBinder(_handler, context, state, true);
                    }
                    else {
                        _control = new TextAreaBinder(_handler, context, state, true);
                    }
                }
                else {
                    _control = new TextBoxBinder(_handler, context, state);
                }
            }
            else if ("PB".equalsIgnoreCase(state.getName())) {
                _control = new ProgressBarBinder(_handler, context, state);
            }
            else if ("FC".equalsIgnoreCase(state.getName()) && state.getSource() != null) {
            	// The prefix test ignores case, so a value starting "URL" or "url" selects HtmlBox
            	// and anything else selects HTMLTextAreaBinder.
            	if (state.getencodedHtml().toLowerCase().startsWith("url")){
            		_control = new HtmlBox(_handler, context, state, true);
            	} else 
            		_control = new HTMLTextAreaBinder(_handler, context, state, true);
            }
            else if ("CB".equalsIgnoreCase(state.getName())) {
                // An invisible combo box gets no binder, so null is returned for it.
                if (state.isVisible()) _control = new ComboBoxBinder(_handler, context, state);
            }
            else if ("LV".equalsIgnoreCase(state.getName())) {
                // One-shot switch: the first LV state is bound and clears the flag. Later LV
                // states return null until the service sets the flag again.
                if (RenleTixService.needCreateListView) {
                    _control = new ListViewBinder(_handler, context, state);
                    RenleTixService.needCreateListView = false;
                }
            }
            else if ("TC".equalsIgnoreCase(state.getName())) {
                _control = new TabControlBinder(_handler, context, state);
            }
            else if ("TP".equalsIgnoreCase(state.getName())) {
                _control = new TabPageBinder(_handler, context, state);
            }
            else if ("PBX".equalsIgnoreCase(state.getName())) {
                _control = new PictureBoxBinder(_handler, context, state);
            }
            else if ("TLP".equalsIgnoreCase(state.getName())) {
                _control = new TableLayoutPanelBinder(_handler, context, state);
            }
            else if ("UC".equalsIgnoreCase(state.getName())) {
                _control = new UserControlBinder(_handler, context, state);
            }
            else if ("FL".equalsIgnoreCase(state.getName())) {
                _control = new FlowLayoutPanelBinder(_handler, context, state);
            }
            else if ("CH".equalsIgnoreCase(state.getName())) {
                _control = new CheckBoxBinder(_handler, context, state);
            }else if ("TRB".equalsIgnoreCase(state.getName())) {
                _control = new SeekBarBinder(_handler, context, state);
            }
            // Names matched by no branch, and branches that create nothing, return null.
            return _control;
        }
        catch (Exception e) {
            // Any exception while building a binder is printed and turned into null, the same
            // result as an unsupported state.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * An empty animation string does nothing. Otherwise the animation set is built from the given
     * bounds and started on the view at once. Any exception, including from a null string, is
     * printed and swallowed.
     */
    public static void setAndStartControlAnimation(ControlState state,View control, int left,int top,int right,int bottom){
    	try{
            String animationString = state.getAnimationString();
            if (animationString.length()>0){
            	Logger.log("AnimationBinder:full animationString:"+animationString);
            	AnimationBinder animation = new AnimationBinder();
            	animation.buildAnimationSet(left, top, right, bottom, animationString);
                control.startAnimation(animation.getMyAnimation());
            }
    	}catch (Exception e) {
			e.printStackTrace();
		}
    	
    }
    
    public static ControlBinder createControl(Context context, ControlState state) {
        // Same as the three-argument form with no command.
        ControlBinder resultControlBinder = BindingManager.createControl(context, state, null);
        return resultControlBinder;
    }

    public static Event createEvent(ElementState requester, String value, boolean isAsynch) {
        return Session.getInstance().createEvent(requester, value, isAsynch);
    }

    public static ComponentState getStateById(int id) {
        return Session.getInstance().getStateById(id);
    }

    public static ComponentState getStateById(String id) {
        return Session.getInstance().getStateById(id);
    }

    public static ComponentState getStateByTabIndex(ComponentState container, int index) {
        return Session.getInstance().getStateByTabIndex(container, index);
    }

    public static void raiseEvents(long delay) {
    	((ActivityBase) Environment.getValue("activity")).setDoLogout(false);
        Session.getInstance().raiseEvents(delay);
    }

    public static void raiseEvents() {
   	
    	try {
			// The keyboard is closed only while the session shows progress. The 200 ms sleep then
			// blocks the calling thread before events are raised, and an interruption is printed
			// and ignored.
			if (Session.isShowProgress) {
				ActivityBase.closeKeyboard();
			}
			Thread.sleep(200);
        } catch (InterruptedException e) {
			e.printStackTrace();
		}
        
    	((ActivityBase) Environment.getValue("activity")).setDoLogout(false);
        Session.getInstance().raiseEvents();
    }
    
    public static void unregisterComponent(ComponentState comp){
    	Session.getInstance().unregisterComponent(comp);
    }
    
    public static void clearUiControls() {
        Logger.log("clearUiControls(begin)-------------->");
        for(Enumeration e = Session.getInstance().getComponents();e.hasMoreElements();) {
            ComponentState viewState = (ComponentState)e.nextElement();
            // Only states whose text starts with one of these prefixes lose their observers and
            // binder. The trailing space makes the match exact: "<P " matches a panel but not "<PB
            // ", and "<T " does not match "<TC ". Every enumerated state has its tag nulled either
            // way.
            if (viewState.toString().startsWith("<P ") ||
                viewState.toString().startsWith("<T ") ||
                viewState.toString().startsWith("<B ") ||
                viewState.toString().startsWith("<L ") ||
                viewState.toString().startsWith("<LV ") ||
                viewState.toString().startsWith("<PBX ") ||
                viewState.toString().startsWith("<R ") )
            {
                viewState.removeAllObservers();
                if (viewState.getTag() != null) {
                    ((ControlBinder)viewState.getTag()).clearIt();
                }
            }
            viewState.setTag(null);
        }
        // The session's form state has its tag cleared as well, when one exists.
        if (Session.getInstance().getFormState() != null) {
            Session.getInstance().getFormState().setTag(null);
        }
    }
    public static void clearMessages() {
		// Dismissal leaves modalForm set; resetModalForm is what clears it.
		if (modalForm!=null) {
			modalForm.dismiss();
		}
	}
}
