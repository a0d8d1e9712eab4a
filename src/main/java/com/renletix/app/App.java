/*
 * Holds process-wide mutable state as public static fields with no methods: screen metrics, fonts,
 * login credentials and flags, the current activity, request timing and the shared service and
 * progress dialog. Other classes read and assign these fields directly, so every value lives as
 * long as the process and is shared by all activities and threads. PreloginHelper, for example,
 * writes userId when it is built and reads DEFAULT_TIMEOUT for each connection.
 */
package com.renletix.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.View;

import com.renletix.common.checkversion.CheckVersion;
import com.renletix.common.ui.custom.ListPickerItem;
import com.renletix.doctorportal.RenleTixService;

import java.util.ArrayList;

/**
 * Holding application resources (That no one else got hold on)  
 */
public class App {	

	//flags for DPI settings
	public static int DPI = 1;
	/**
	 * Screen-size category codes from 1 to 9; DPI is meant to hold one of them and starts at 1,
	 * the QVGA value.
	 */
	public static final int QVGA = 1;
	public static final int HVGA = 2;
	public static final int WQVGA400 = 3;
	public static final int WQVGA432 = 4;
	public static final int WQVGA800 = 5;
	public static final int WQVGA854 = 6;
	public static final int QHD = 7;
	public static final int WQVGA1024 = 8;
	public static final int WXGA = 9;

	public static final String APPLICATION_NAME = "docportal";
	public static final String APPLICATION_pdf_folder = "pdf";
	public static final String APPLICATION_tmp_Cache_folder = "tmp_cache";
	/**
	 * In milliseconds; PreloginHelper passes it to setConnectTimeout, so each login connection
	 * waits up to 30 seconds to connect.
	 */
	public static final int DEFAULT_TIMEOUT = 30000;
	public static final String PERSIST_STRING = "PERSIST_";
	public static final boolean _onTimeoutExitWithoutMessage = false;
	public static int screenHeight;
	public static int screenWidth;
	public static int screenResolution;
	public static Bitmap currentWorkingImage;
	public static int densityDpi = 160;
	public static Typeface font;
	public  static Typeface fontBold;
	public  static Typeface maccabiFont;
	public  static Typeface maccabiFontBold;

	/**
	 * Set by the PreloginHelper constructor to the username it is given, before any request is
	 * sent and whatever the login outcome.
	 */
	public static String userId = "";
	public static String userPassword = "";
	/**
	 * Starts as an empty list, not null, so callers can add to it or iterate it without a null
	 * check.
	 */
	public static ArrayList<ListPickerItem> citiesVector= new ArrayList<ListPickerItem>();
	public static boolean isLoadingWhatsNewPopup = false;
	public static boolean isFirstTimeLoadingHomePage = true;
	public static boolean loginWithFingerprint = false;
	public static boolean loggedInWithFingerprint = false;
	public static boolean credentialsLoadedFromSharePreferences = false;
	public static boolean hasPopup = false;
	public static boolean supportFingerprint = false;
	public static String CredentialsSeperation = ":";

	public static long pausedTime =0;
	public static boolean _terminating = false;
	public static int counter = 0;
	public static int currentOrientation;
	public static int initialOrientation;

	public static boolean isLoading = false;
	public static boolean isLoginPage = true;
	public static ProgressDialog _progress = null;
	public static boolean isProgressDialogRunning = false;
	public static boolean isLaunched;

	public static  RenleTixService _service = null;
	public static Activity mCurrentActivity ; 
	public static boolean showTimeToast = false;
	public static long startRequestTime = 0;
	public static long endRequestTime= 0;
	public static boolean processEventTriggered = false;
	public static long endRenderingTime= 0;
	public static boolean duringLogin = false;
	/**
	 * Starts at NONE; any other value is an outcome of the version check.
	 */
	public static CheckVersion.EnumVerifyVersionStatus mGotoStore = CheckVersion.EnumVerifyVersionStatus.NONE;
	public static boolean mRestartApplication = false;
	public static View _freezePanel;
	public static int _openAppCounter = 0;
	public static String serverPingPongData;



}
