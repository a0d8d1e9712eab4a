/*
 * Type codes and constructors for events raised with a Session as source, plus a readable toString
 * for some of the codes.
 */
package com.renletix.common.state;

/**
 * Event fired from the Session
 * 
 * 
 */
public class SessionEvent extends com.renletix.common.util.Event {

    /**
     * Codes are compared by value and are spread over unrelated ranges, including negatives. A new
     * code must not reuse an existing value, or listeners and toString cannot tell the two apart.
     */
    public final static int TYPE_QUEUE_SIZE_CHANGED = 0;

    public final static int TYPE_STATE_CHANGED = 1;

    public final static int TYPE_FINGERPRINT_COMPLETED = 14;

    public final static int TYPE_INIT_STARTED = 10;

    public final static int TYPE_INIT_COMPLETED = 11;

    public final static int TYPE_INIT_FAILED = 12;

    public final static int TYPE_PRELOGIN_COMPLETED = 13;

    public final static int TYPE_LOGIN_ACTIVITY = 120;

    public final static int TYPE_LOGIN_FINISHED = 208;

    public final static int TYPE_WRONG_DATE = -102;

    public final static int TYPE_USER_THROWN = 666;

    public final static int TYPE_IVR_CALL = -103;

    public final static int TYPE_SESSION_TIMEOUT = -100;

    public final static int TYPE_CREDENTIALS_CLEAR_TIMEOUT = -101;

    public final static int TYPE_PRELOGIN_ERROR = -200;

    public final static int TYPE_UPDATE_BANNER_WITH_DATA = 1003;

    public final static int TYPE_PRELOGIN_ERROR_GENERAL = -300;

    public final static int TYPE_PRELOGIN_ERROR_PASSWORD_CHANGED = -400;

    public final static int TYPE_WEAK_LOGIN_ERROR = -199;

    public final static int TYPE_PRELOGIN_START = 203;

    public static final int TYPE_TOAST = -123;

    public static final int TYPE_NO_GPS_DATA_DIALOG = 204;

    public static final int TYPE_POPUP = -124;

    public static final int TYPE_REQUEST_SCHEDULED = 20;

    public static final int TYPE_REQUEST_STARTED = 21;

    public static final int TYPE_REQUEST_COMPLETED = 22;

    public static final int TYPE_REQUEST_FAILED = 23;

    public static final int TYPE_FORM_CREATED = 30;

    public static final int TYPE_ERROR = 100;

    public static final int TYPE_SECURITY_EXCEPTION = 101;

    public static final int TYPE_OBSERVERS_COUNT_CHANGED = 200;

    public static final int TYPE_SHOW_WEBVIEW_FULL_SCREEN = 205;

    public static final int TYPE_CLOSE_WEBVIEW = 206;

    public static final int TYPE_AFTER_SAVE_FINGERPRINT = 207;

    public static final int TYPE_START_AR_AND_MAP_DIALOG = 202;

    public static final int TYPE_OPEN_IMPERSONATED_ACTIVITY = 209;

    /**
     * @param source
     * @param type
     */
    public SessionEvent(Session source, int type) {
	// Event with no data attached.
	super(source, type);
    }

    /**
     * @param source
     * @param type
     * @param data
     */
    public SessionEvent(Session source, int type, Object data) {
	// Event carrying data, which toString appends for the named types.
	super(source, type, data);
    }

    /**
     * A named type prints as its name, a space and, when data is present, a colon and the data.
     * REQUEST_FAILED with data 404 gives "REQUEST_FAILED :404", and without data gives
     * "REQUEST_FAILED ".
     */
    public String toString() {
	String name;
	switch (getType()) {
	case TYPE_QUEUE_SIZE_CHANGED:
	    name = "QUEUE_SIZE_CHANGED";
	    break;
	case TYPE_ERROR:
	    name = "ERROR";
	    break;
	case TYPE_SECURITY_EXCEPTION:
	    name = "SECURITY_EXCEPTION";
	    break;
	case TYPE_FORM_CREATED:
	    name = "FORM_CREATED";
	    break;
	case TYPE_INIT_FAILED:
	    name = "INIT_FAILED";
	    break;
	case TYPE_INIT_COMPLETED:
	    name = "INIT_COMPLETED";
	    break;
	case TYPE_INIT_STARTED:
	    name = "INIT_STARTED";
	    break;

	case TYPE_OBSERVERS_COUNT_CHANGED:
	    name = "OBSERVERS_COUNT_CHANGED";
	    break;

	case TYPE_REQUEST_COMPLETED:
	    name = "REQUEST_COMPLETED";
	    break;
	case TYPE_REQUEST_FAILED:
	    name = "REQUEST_FAILED";
	    break;
	case TYPE_REQUEST_SCHEDULED:
	    name = "REQUEST_SCHEDULED";
	    break;
	case TYPE_REQUEST_STARTED:
	    name = "REQUEST_STARTED";
	    break;

	case TYPE_LOGIN_ACTIVITY:
	    name = "LOGIN_ACTIVITY";
	    break;

	// Codes not listed here, such as TYPE_LOGIN_FINISHED, leave the name empty.
	default:
	    name = "";
	    break;
	}
	// unknown types fall back to the generic event description
	return name.length() > 0
		? name + " " + (_data != null ? (":" + _data.toString()) : "")
		: super.toString();
    }
}
