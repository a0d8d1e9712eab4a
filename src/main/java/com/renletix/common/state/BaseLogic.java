/*
 * Abstract base for logic handlers. A subclass exposes the keys it depends on and an id, and
 * overrides doLogic to react to an event code. The defaults return false, meaning the event was
 * not handled.
 */
package com.renletix.common.state;

public abstract class BaseLogic {
    /**
     * Package-private codes naming kinds of logic. They are plain distinct values, not bit flags,
     * and the sequence jumps from 11 to 17.
     */
    final int ModifyButtonStateOnTextChange = 1;
    final int FocusChange = 2;
    final int ExplicitGroupBox = 3;
    final int ModifyButtonStateOnRadioButton = 4;
    final int ImplicitGroupBox = 5;
    final int SetControlsVisibleOnKeyboardOn = 6;
    final int DiscountLogin = 7;
    final int ModifyVisibilityOnRadioButton = 8;    
    final int UpdateVisibility = 9;
    final int ClearControls = 10;
    final int SlideDownMainContainer = 11;
    final int AsyncControlsUpdate = 17;

    
    /**
     * Event codes passed as the event argument of doLogic. EVENT_DEFAULT is -1 so it never
     * collides with the 0-5 codes.
     */
    public  static final int EVENT_DEFAULT       = -1;
    public  static final int EVENT_VALUE_CHANGE = 0;
    public  static final int EVENT_FOCUS_LOST = 1;
    public  static final int EVENT_BUTTON_CLICK = 2;
    public  static final int EVENT_FOCUS_GOT = 3;
    public  static final int EVENT_SCROLL_ON_TOP = 4;
    public  static final int EVENT_DELETE_ROW = 5;
    
    
    

    protected String dependency[];
    protected ComponentState components[] = null;

    public String[] getDependency() {
        return dependency;
    }

    public String getId() {
        return "_";
    }

    public static boolean testPrefix(String String) {
        return false;
    }

    /**
     * Both overloads return false here, so a subclass that overrides neither handles no event.
     */
    public boolean doLogic(int event, ComponentState component) {
        return false;
    }

    public boolean doLogic(int event, Object o) {
        return false;
    }
}
