/*
 * Runs the login screen: a tab pager with a password tab and, only when the device reports
 * fingerprint support, a fingerprint tab, each a LoginFragment. The activity observes the shared
 * Session and is driven by SessionEvent codes. doLogin and onFingerprintSuccess post 203, which
 * shows a progress dialog and runs PreloginHelper. Negative codes close the dialog and show
 * failure popups, and code 13 either opens the fingerprint save dialog or posts 208. Selecting the
 * fingerprint tab, by the user or through selectTab, is what starts the fingerprint flow in
 * SetFingerprint. State is shared with popups and callbacks through the static _this and static
 * App fields.
 */
package com.renletix.doctorportal;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renletix.app.App;
import com.renletix.app.PreloginHelper;
import com.renletix.common.log.Logger;
import com.renletix.common.state.Session;
import com.renletix.common.state.SessionEvent;
import com.renletix.common.state.SessionObserver;
import com.renletix.common.ui.BindingManager;
import com.renletix.common.ui.LoginFragment;
import com.renletix.common.ui.TabLoginPagerAdapter;
import com.renletix.common.ui.custom.CustomDialog;
import com.renletix.common.util.AndroidImageAssets;
import com.renletix.common.util.LoginPopups;
import com.renletix.common.util.Util;
import com.renletix.fingerprint.FingerprintDialog;
import com.renletix.fingerprint.FingerprintHelper;

/**
 * Only the most recent instance, the one stored in _this, acts on session events; handleEvent
 * drops events delivered to any other instance.
 */
public class ActivityLogin extends FragmentActivity implements SessionObserver, FingerprintDialog.FingerprintDialogCallbacks {
    public static final int TAB_NORMAL_LOGIN = 0;
    public static final int TAB_FINGERPRINT_LOGIN = 1;
    public static final int MY_PERMISSIONS_Label_Binder = 13;
    /**
     * Assigned in onCreate; getInstance and the static popup listener reach the live activity only
     * through this field, so they see null before the first onCreate.
     */
    public static ActivityLogin _this;
    /**
     * Static, so it is created once per process and handed to BindingManager; handleEvent posts
     * every event onto it, so handling runs on the thread that created it in onCreate and after
     * the current message finishes.
     */
    private static Handler _handler;

    private static final String TAG = "Fingerprint:";
    public FingerprintHelper mFingerprintHelper;
    private TabLayout mTabLayoutLogin;
    private ViewPager mViewPager;
    boolean isLoaded;
    public ProgressDialog _progress = null;
    /**
     * The dialog is opened only while isShowProgress is true and isProgressDialogRunning is false,
     * and is closed only while both are true, so repeated hide calls dismiss it once.
     */
    public boolean isProgressDialogRunning = false;
    public boolean isShowProgress = false;
    private Button mLoginButton;
    /**
     * Carries the typed username and password between tabs: onTabUnselected copies them from the
     * tab being left and onTabSelected pastes them into the new tab; both are null until the first
     * tab change.
     */
    private String mTempUsername;
    private String mTempPassword;
    public boolean mSwitchTabByCode = false;

    /**
     * Given to every LoginFragment so a fragment can enable, query or press the activity's login
     * button; clickLogin uses performClick, so it runs the same listener as a tap (hide keyboard,
     * then doLogin). mLoginButton is assigned in setOnClickEvents, after TabInit has created the
     * fragments, so these calls need init to have finished.
     */
    LoginFragment.ListenFromActivity listenerFromActivity = new LoginFragment.ListenFromActivity() {

        @Override
        public void setEnableButton(Boolean enable) {
            mLoginButton.setEnabled(enable);
            if (enable)
                mLoginButton.setBackgroundResource(R.color.login_button_enable);
            else
                mLoginButton.setBackgroundResource(R.color.login_button_disable);
        }

        @Override
        public void clickLogin() {
            mLoginButton.performClick();
        }

        @Override
        public Boolean getEnableButton() {
            return mLoginButton.isEnabled();
        }
    };

    /**
     * Static, so it has no outer instance and goes through getInstance. Negative sets both flags
     * before opening security settings: returnsFromSettings makes onResume rerun InitFingerprint,
     * and gotoFingerprintManually makes that run select the fingerprint tab.
     */
    static CustomDialog.CallbacksListener callbacksListenerFingerprintDoesntConfigureOnDevice = new CustomDialog.CallbacksListener() {
        @Override
        public void onPositiveButtonClicked() {
            getInstance().selectTab(TAB_NORMAL_LOGIN);
        }

        @Override
        public void onNegativeButtonClicked() {
            getInstance().mFingerprintHelper.setGotoFingerprintManually(true);
            getInstance().mFingerprintHelper.setReturnsFromSettings(true);
            getInstance().startActivity(new Intent(Settings.ACTION_SECURITY_SETTINGS));
        }

        @Override
        public void onBackButtonClicked() {
            getInstance().selectTab(TAB_NORMAL_LOGIN);
        }

        @Override
        public void onXButtonClicked() {
        }
    };

    /**
     * All four callbacks are empty, so this popup returns the user to the screen as it was.
     */
    CustomDialog.CallbacksListener callbacksListenerAuthenticationFailed = new CustomDialog.CallbacksListener() {
        @Override
        public void onPositiveButtonClicked() {

        }

        @Override
        public void onNegativeButtonClicked() {

        }

        @Override
        public void onBackButtonClicked() {

        }

        @Override
        public void onXButtonClicked() {

        }

    };

    /**
     * Positive and back both end the login through RaiseEventLoginFinish, which clears the
     * fingerprint flags and posts 208.
     */
    public CustomDialog.CallbacksListener callbacksListenerFingerprintLocked = new CustomDialog.CallbacksListener() {
        @Override
        public void onPositiveButtonClicked() {
            RaiseEventLoginFinish();
        }

        @Override
        public void onNegativeButtonClicked() {

        }

        @Override
        public void onBackButtonClicked() {
            RaiseEventLoginFinish();
        }

        @Override
        public void onXButtonClicked() {

        }


    };
    /**
     * Positive and back both fall back to the password tab; the other buttons do nothing.
     */
    public CustomDialog.CallbacksListener callbacksOSObstractionFingerprint = new CustomDialog.CallbacksListener() {
        @Override
        public void onPositiveButtonClicked() {
            selectTab(TAB_NORMAL_LOGIN);
        }

        @Override
        public void onNegativeButtonClicked() {
        }

        @Override
        public void onBackButtonClicked() {
            selectTab(TAB_NORMAL_LOGIN);
        }

        @Override
        public void onXButtonClicked() {
        }
    };

    /**
     * Like the previous listener, but positive and back also send the logout request in the method
     * below after switching to the password tab.
     */
    public CustomDialog.CallbacksListener callbacksOSObstractionFingerprintAfterLoggedIn = new CustomDialog.CallbacksListener() {
        @Override
        public void onPositiveButtonClicked() {
            selectTab(TAB_NORMAL_LOGIN);
            LogoutFromJuniper();
        }

        @Override
        public void onNegativeButtonClicked() {
        }

        @Override
        public void onBackButtonClicked() {
            selectTab(TAB_NORMAL_LOGIN);
            LogoutFromJuniper();
        }

        @Override
        public void onXButtonClicked() {

        }
    };

    /**
     * Positive sets App.loginWithFingerprint, so the next event 13 that arrives while the
     * fingerprint tab is selected opens the save dialog with the newly entered credentials.
     */
    public CustomDialog.CallbacksListener callbacksPasswordChangedNotByUser = new CustomDialog.CallbacksListener() {
        @Override
        public void onPositiveButtonClicked() {
            resetFingerprint();
        }

        @Override
        public void onNegativeButtonClicked() {
            selectTab(TAB_NORMAL_LOGIN);
        }

        @Override
        public void onBackButtonClicked() {
            selectTab(TAB_NORMAL_LOGIN);
        }

        @Override
        public void onXButtonClicked() {

        }
    };

    /**
     * Positive clears the stored credentials and reruns SetFingerprint. With nothing saved, that
     * path reaches askUserToSaveFingerprint whether or not a selection was recorded, unless
     * isFingerprintUsed is false. Negative and back record false as the user's fingerprint
     * selection.
     */
    public CustomDialog.CallbacksListener callbacksFingerprintChangedOnDevice = new CustomDialog.CallbacksListener() {
        @Override
        public void onPositiveButtonClicked() {
            App.loginWithFingerprint = true;
            getInstance().mFingerprintHelper.removeSavedCredentials();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getInstance().SetFingerprint();
            }
        }

        @Override
        public void onNegativeButtonClicked() {
            mFingerprintHelper.setUserFingerprintSelection(false);
            selectTab(TAB_NORMAL_LOGIN);
        }

        @Override
        public void onBackButtonClicked() {
            mFingerprintHelper.setUserFingerprintSelection(false);
            selectTab(TAB_NORMAL_LOGIN);
        }

        @Override
        public void onXButtonClicked() {

        }
    };

    /**
     * Positive and back both finish the login with 208 and with the fingerprint-login flag
     * cleared.
     */
    public CustomDialog.CallbacksListener callBackLoggedInRegisterFailedMultipleTimes = new CustomDialog.CallbacksListener() {
        @Override
        public void onPositiveButtonClicked() {
            RaiseEventLoginFinish();
        }

        @Override
        public void onNegativeButtonClicked() {

        }

        @Override
        public void onBackButtonClicked() {
            RaiseEventLoginFinish();
        }

        @Override
        public void onXButtonClicked() {

        }
    };

    /////Implement Activity func ///////////
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Must be set before the observer is added and before init, because handleEvent ignores
        // events unless this == _this, and callbacks reached from init use getInstance.
        _this = this;
        if (_handler == null) {
            _handler = new Handler();
            BindingManager.setHandler(_handler);
        }
        // App._service is used here without a null check, unlike in onDestroy, so it has to be set
        // before this activity is created.
        App._service.getSession().addObserver(_this);
        init();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // The tab choice is re-evaluated only after coming back from the security settings opened
        // by the "not configured" popup. The flag is then cleared, so later resumes keep the
        // current tab.
        if (mFingerprintHelper != null) {
            if (mFingerprintHelper.getReturnsFromSettings()) {
                InitFingerprint();
                mFingerprintHelper.setReturnsFromSettings(false);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (App._service != null)
            App._service.getSession().removeObserver(this);
    }

    private void setOnClickEvents() {
        mLoginButton = (Button) findViewById(R.id.buttonLogin);
        mLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(getInstance());
                doLogin();
            }
        });
    }

    /**
     * Reads the fields of the currently visible fragment into the static App credentials. An empty
     * id posts -200 and returns before the password is checked, and so does an empty password;
     * otherwise it posts 203, which starts the prelogin. The -200 handler shows the generic
     * failure popup, and the message string travels only in the event data.
     */
    private void doLogin() {
        LoginFragment currentFrag = getLoggedInFragment();

        App.userId = currentFrag.getUserName();
        App.userPassword = currentFrag.getPassword();

        if (Util.isNullOrEmpty(App.userId)) {
            Session.getInstance().notifyObserver(new SessionEvent(Session.getInstance(), -200, getString(R.string.error_msg_login1)));
            return;
        }
        if (Util.isNullOrEmpty(App.userPassword)) {
            Session.getInstance().notifyObserver(new SessionEvent(Session.getInstance(), -200, getString(R.string.error_msg_login2)));
            return;
        }

        Session.getInstance().notifyObserver(new SessionEvent(Session.getInstance(), 203));
    }

    private LoginFragment getLoggedInFragment() {
        // Pager position maps directly to the adapter's fragment list: 0 is the password fragment
        // and 1 the fingerprint one, in the order TabInit added them.
        return (LoginFragment) ((TabLoginPagerAdapter) mViewPager.getAdapter()).getItem(mViewPager.getCurrentItem());

    }

    /**
     * Order matters: support must be known before TabInit, which adds the fingerprint tab only
     * when App.supportFingerprint is true, and InitFingerprint must run after TabInit because
     * selectTab needs the tab layout. Below API 23 mFingerprintHelper stays null.
     */
    private void init() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mFingerprintHelper = new FingerprintHelper(this);
            App.supportFingerprint = mFingerprintHelper.isFingerprintSupported();
        } else {
            App.supportFingerprint = false;
        }

        TabInit();
        setOnClickEvents();
        InitFingerprint();

        isLoaded = true;
    }

    /**
     * Decision table: the manual flag forces the fingerprint tab; a recorded selection picks
     * fingerprint if approved and password if not; no selection yet picks fingerprint; no support,
     * API below 23 or no helper picks password. For example, on the first launch on a supported
     * device the fingerprint tab is chosen, which reaches askUserToSaveFingerprint through
     * SetFingerprint.
     */
    public void InitFingerprint() {
        Log.d(TAG, "InitFingerprint");

        if (isSdkAtLeastM() && mFingerprintHelper != null) {
            if (App.supportFingerprint) {

                if (mFingerprintHelper.getGotoFingerprintManually()) {
                    selectTab(TAB_FINGERPRINT_LOGIN);
                    return;
                }

                if (mFingerprintHelper.hasUserMadeSelectionFingerprint()) {
                    if (mFingerprintHelper.hasUserApprovedFingerprint()) {
                        selectTab(TAB_FINGERPRINT_LOGIN);
                    } else {
                        selectTab(TAB_NORMAL_LOGIN);
                    }
                } else {
                    //First time for fingerprint login
                    selectTab(TAB_FINGERPRINT_LOGIN);
                }
            } else {
                selectTab(TAB_NORMAL_LOGIN);
            }
        } else {
            selectTab(TAB_NORMAL_LOGIN);
        }
    }

    /**
     * Needs mFingerprintHelper, which exists only from API 23. If isFingerprintUsed is false, the
     * "not configured" popup is shown. Otherwise, no recorded selection or no saved credentials
     * leads to the save prompt, and saved credentials lead to the verify dialog.
     */
    public void SetFingerprint() {
        if (mFingerprintHelper.isFingerprintUsed()) {
            if (!mFingerprintHelper.hasUserMadeSelectionFingerprint()) {
                Log.d(TAG, "the first time");
                askUserToSaveFingerprint();
            } else if (mFingerprintHelper.hasSavedCredentials()) {
                Log.d(TAG, "not the first time");
                LoginAgainCheckFingerprint();
            } else {
                askUserToSaveFingerprint();
            }
        } else {
            LoginPopups.ShowPopupFingerprintDoesntConfigureOnDevice(this,
                    callbacksListenerFingerprintDoesntConfigureOnDevice);
        }
    }

    private void LoginAgainCheckFingerprint() {
        // This activity was passed to the helper's constructor in init and implements the
        // fingerprint dialog callbacks onFingerprintSuccess, onFingerprintSavedSuccess and
        // onFingerprintCancel.
        mFingerprintHelper.startVerifyDialog();
    }

    private void TabInit() {
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mTabLayoutLogin = (TabLayout) findViewById(R.id.sliding_tabs);

        TabLoginPagerAdapter adapter = new TabLoginPagerAdapter(getSupportFragmentManager(), this);

        /**************
         * Password Fragment tab
         **************/
        boolean isPasswordNotFingerprint = true;
        // The password fragment is always added first, so position 0 matches TAB_NORMAL_LOGIN; the
        // fingerprint fragment is added second, and only when supported, so TAB_FINGERPRINT_LOGIN
        // (1) exists only in that case.
        LoginFragment frgPassword = LoginFragment.newInstance(isPasswordNotFingerprint);
        frgPassword.setActivityListener(listenerFromActivity);
        adapter.addFragment(frgPassword, getString(R.string.fingerprint_tab_password_tittle));


        /**************
         * Fingerprint Fragment tab
         **************/
        if (App.supportFingerprint) {
            isPasswordNotFingerprint = false;
            LoginFragment frgFingerprint = LoginFragment.newInstance(isPasswordNotFingerprint);
            frgFingerprint.setActivityListener(listenerFromActivity);
            adapter.addFragment(frgFingerprint, getString(R.string.fingerprint_tab_fingerprint_tittle));
        }
        mTabLayoutLogin.setupWithViewPager(mViewPager);
        mViewPager.setAdapter(adapter);

        // With a single tab, the indicator is shrunk to the title with 250 px margins on both
        // sides.
        if (!App.supportFingerprint) {
            wrapTabIndicatorToTitle(mTabLayoutLogin, 250, 250);
        }

        // Index i also indexes AndroidImageAssets' label and icon arrays, so those arrays need at
        // least as many entries as there are tabs. Tab 0 starts with the active style because the
        // pager starts at position 0.
        for (int i = 0; i < mTabLayoutLogin.getTabCount(); i++) {
            LinearLayout tabLinearLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.navigation_tab_fingerprint, null);
            TextView textView = (TextView) tabLinearLayout.findViewById(R.id.nav_label);
            ImageView tabIcon = (ImageView) tabLinearLayout.findViewById(R.id.nav_icon);
            textView.setText(getResources().getString(AndroidImageAssets.tabFingerLabels[i]));
            if (i == 0) {
                textView.setTextColor(getResources().getColor(R.color.finger_print_blue));
                tabIcon.setImageResource(AndroidImageAssets.tabFingerIconsActive[i]);
            } else {
                tabIcon.setImageResource(AndroidImageAssets.tabFingerIconsNotActive[i]);
                textView.setTextColor(getResources().getColor(R.color.text_login_fields));
            }
            mTabLayoutLogin.getTabAt(i).setCustomView(tabLinearLayout);
        }

        // TabLayout reports the old tab as unselected before the new one as selected, so the
        // fields are copied out of the old tab and then pasted into the new one. For example, a
        // username typed on the password tab appears on the fingerprint tab.
        mTabLayoutLogin.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab == null) return;

                View tabView = tab.getCustomView();
                if (tabView == null) return;

                TextView textView = (TextView) tabView.findViewById(R.id.nav_label);

                ImageView tabIcon = (ImageView) tabView.findViewById(R.id.nav_icon);

                textView.setTextColor(getResources().getColor(R.color.finger_print_blue));
                tabIcon.setImageResource(AndroidImageAssets.tabFingerIconsActive[tab.getPosition()]);


                // Only position 1 on API 23+ starts the fingerprint flow; any other selection
                // clears the manual flag so a later InitFingerprint does not force the fingerprint
                // tab again.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && tab.getPosition() == 1) {
                    SetFingerprint();
                } else {
                    mFingerprintHelper.setGotoFingerprintManually(false);
                }

                pasteFieldsToCurrentTab(tab);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (tab == null) return;

                View tabView = tab.getCustomView();
                if (tabView == null) return;

                TextView textView = (TextView) tabView.findViewById(R.id.nav_label);

                ImageView tabIcon = (ImageView) tabView.findViewById(R.id.nav_icon);

                textView.setTextColor(getResources().getColor(R.color.text_login_fields));
                tabIcon.setImageResource(AndroidImageAssets.tabFingerIconsNotActive[tab.getPosition()]);

                copyFieldsFromCurrentTab(tab);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    private void pasteFieldsToCurrentTab(TabLayout.Tab tab) {
        TabLoginPagerAdapter adapter = (TabLoginPagerAdapter) mViewPager.getAdapter();
        LoginFragment fragment = (LoginFragment) adapter.getItem(tab.getPosition());
        fragment.setUsername(mTempUsername);
        fragment.setPassword(mTempPassword);
    }

    private void copyFieldsFromCurrentTab(TabLayout.Tab tab) {
        TabLoginPagerAdapter adapter = (TabLoginPagerAdapter) mViewPager.getAdapter();
        LoginFragment fragment = (LoginFragment) adapter.getItem(tab.getPosition());
        mTempUsername = fragment.getUserName();
        mTempPassword = fragment.getPassword();
    }

    /**
     * pos must be an existing tab, and tab 1 exists only if fingerprint support was detected
     * during TabInit. Selecting the current tab fires no onTabSelected, so for the fingerprint tab
     * SetFingerprint is called directly, as happens when returning from settings with that tab
     * already shown.
     */
    public void selectTab(int pos) {
        mSwitchTabByCode = true;
        int currentTab = mTabLayoutLogin.getSelectedTabPosition();
        if (pos != currentTab) {
            mTabLayoutLogin.getTabAt(pos).select();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && pos == TAB_FINGERPRINT_LOGIN) {
                SetFingerprint();
            }
        }
    }

    public int getTabIndex() {
        return mTabLayoutLogin.getSelectedTabPosition();
    }

    public int getSelectedTabIndex() {
        return mTabLayoutLogin.getSelectedTabPosition();
    }

    ////observer pattern////////////
    public static ActivityLogin getInstance() {
        return _this;
    }

    @Override


    public void handleEvent(final SessionEvent e) {
        if (this != _this) {
            return;
        }

        _handler.post(new Runnable() {
            @Override
            public void run() {
                handleEventInrternal(e);
            }
        });

    }

    /**
     * Any exception from a case is caught and printed, so a failing case leaves the screen as it
     * was instead of propagating out of the posted runnable.
     */
    private void handleEventInrternal(SessionEvent e) {
        if (Logger.isDebug) {
            System.out.println("ActivityLogin.handleEventInrternal(e)------------->" + e.toString());
        }

        try {
            switch (e.getType()) {
                case 203:
                    // isShowProgress must be set before displayProgressDialog, which opens the
                    // dialog only when it is true; the prelogin then uses the credentials already
                    // stored in App.
                    isShowProgress = true;
                    displayProgressDialog();
                    PreloginHelper preloginHelper = new PreloginHelper(App.userId, App.userPassword);
                    preloginHelper.doService();
                    break;


                case -200:
                    hideProgressDialog();
                    LoginPopups.ShowPopupAuthenticationFailed(this, callbacksListenerAuthenticationFailed);
                    break;

                case -300:
                    // Acts only while the progress dialog is showing, and shows e.getData() as the
                    // message. Null data throws inside the switch, and the catch below then leaves
                    // no popup.
                    if (isShowProgress && isProgressDialogRunning) {
                        isProgressDialogRunning = false;
                        _progress.dismiss();
                        LoginPopups.ShowPopupAuthenticationFailedGeneral(this, callbacksListenerAuthenticationFailed
                                , getString(R.string.error_msg_login_error_general_title), e.getData().toString());
                    }

                    break;

                case -400:
                    hideProgressDialog();
                    // The password-changed popup is shown only on the fingerprint tab when the
                    // credentials came from storage through onFingerprintSuccess; every other case
                    // gets the generic failure popup.
                    if (getTabIndex() == TAB_FINGERPRINT_LOGIN && App.credentialsLoadedFromSharePreferences) {
                        LoginPopups.ShowPopupPasswordChangedNotByUser(this, callbacksPasswordChangedNotByUser);
                    } else {
                        LoginPopups.ShowPopupAuthenticationFailed(this, callbacksListenerAuthenticationFailed);
                    }
                    break;

                case 13:

                    // The save dialog opens only on API 23+, on the fingerprint tab, with
                    // App.loginWithFingerprint set by the save prompt or reset paths; every other
                    // case continues with 208.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (getTabIndex() == TAB_FINGERPRINT_LOGIN && App.loginWithFingerprint) {
                            SetFingerPrintIfNeeded();
                        } else {
                            Session.getInstance().notifyObserver(new SessionEvent(
                                    Session.getInstance(), 208, ""));
                        }
                    } else {
                        Session.getInstance().notifyObserver(new SessionEvent(
                                Session.getInstance(), 208, ""));
                    }
                    break;

            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }

    }

    private void SetFingerPrintIfNeeded() {
        // Joins id and password with App.CredentialsSeperation. onFingerprintSuccess splits on the
        // same separator as a regular expression and expects exactly two parts, so "u", separator,
        // "p" gives ["u","p"], while a separator inside the id or password gives more parts and
        // the saved entry is removed.
        String credentials = String.format("%s%s%s", App.userId, App.CredentialsSeperation, App.userPassword);
        mFingerprintHelper.startSaveDialog(credentials);
    }

    public void hideProgressDialog() {
        if (isShowProgress && isProgressDialogRunning) {
            isProgressDialogRunning = false;
            _progress.dismiss();
        }
    }

    /**
     * Returns when no instance has been created. The dialog cannot be cancelled by the user, so
     * only hideProgressDialog or the -300 branch closes it.
     */
    private void displayProgressDialog() {
        if (_this == null)
            return;
        try {
            if (isShowProgress && !isProgressDialogRunning) {
                isProgressDialogRunning = true;

                if (isShowProgress) {
                    _progress = ProgressDialog.show(_this, getText(R.string.app_name), getString(R.string.loading), true);
                    _progress.setCancelable(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFingerprintSuccess(String userCredentials) {
        // Any split result other than two parts discards the stored credentials and posts nothing.
        // With two parts the login proceeds exactly like doLogin's 203, and
        // credentialsLoadedFromSharePreferences lets a later -400 show the password-changed popup.
        String[] userCredentialsArray = userCredentials.split(App.CredentialsSeperation);
        if (userCredentialsArray.length == 2) {
            App.userId = userCredentialsArray[0];
            App.userPassword = userCredentialsArray[1];
            App.duringLogin = true;
            mFingerprintHelper.setUserFingerprintSelection(true);
            App.loggedInWithFingerprint = true;
            App.credentialsLoadedFromSharePreferences = true;
            Session.getInstance().notifyObserver(new SessionEvent(Session.getInstance(), 203, ""));
        } else {
            mFingerprintHelper.removeSavedCredentials();
        }
    }

    @Override
    public void onFingerprintSavedSuccess() {
        // After saving, the manual flag is cleared and 207 is posted instead of the 208 that other
        // paths use.
        mFingerprintHelper.setGotoFingerprintManually(false);
        App.loggedInWithFingerprint = true;
        Session.getInstance().notifyObserver(new SessionEvent(Session.getInstance(), 207, ""));
    }

    @Override
    public void onFingerprintCancel() {
        hideProgressDialog();
    }

    public void wrapTabIndicatorToTitle(TabLayout tabLayout, int externalMargin, int internalMargin) {
        // Child 0 of the TabLayout is taken as the strip holding the tab views. Zero minimum width
        // and horizontal padding let each tab shrink to its title. The first tab gets the external
        // margin at its start, the last at its end, and the others get internal margins; with one
        // tab only the first branch runs, giving start 250 and end 250 from the single caller.
        // Margins are in pixels.
        View tabStrip = tabLayout.getChildAt(0);
        if (tabStrip instanceof ViewGroup) {
            ViewGroup tabStripGroup = (ViewGroup) tabStrip;
            int childCount = tabStripGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View tabView = tabStripGroup.getChildAt(i);
                // set minimum width to 0 so the indicator wraps small texts
                tabView.setMinimumWidth(0);
                // set padding to 0 for wrapping indicator as title
                tabView.setPadding(0, tabView.getPaddingTop(), 0, tabView.getPaddingBottom());
                // setting custom margin between tabs
                if (tabView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) tabView.getLayoutParams();
                    if (i == 0) {
                        // left
                        settingMargin(layoutParams, externalMargin, internalMargin);
                    } else if (i == childCount - 1) {
                        // right
                        settingMargin(layoutParams, internalMargin, externalMargin);
                    } else {
                        // internal
                        settingMargin(layoutParams, internalMargin, internalMargin);
                    }
                }
            }

            tabLayout.requestLayout();
        }
    }

    private void settingMargin(ViewGroup.MarginLayoutParams layoutParams, int start, int end) {
        // setMarginStart and setMarginEnd exist only from API 17; earlier versions get plain left
        // and right margins.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            layoutParams.setMarginStart(start);
            layoutParams.setMarginEnd(end);
        } else {
            layoutParams.leftMargin = start;
            layoutParams.rightMargin = end;
        }
    }

    public static boolean isSdkAtLeastM() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Positive only sets App.loginWithFingerprint; the actual save happens later, when event 13
     * arrives while the fingerprint tab is selected. Negative and back fall back to the password
     * tab.
     */
    public void askUserToSaveFingerprint() {
        CustomDialog.CallbacksListener callbacksListenerFinger = new CustomDialog.CallbacksListener() {
            @Override
            public void onPositiveButtonClicked() {
                App.loginWithFingerprint = true;
            }

            @Override
            public void onNegativeButtonClicked() {
                getInstance().selectTab(TAB_NORMAL_LOGIN);
            }

            @Override
            public void onBackButtonClicked() {
                getInstance().selectTab(TAB_NORMAL_LOGIN);
            }

            @Override
            public void onXButtonClicked() {

            }
        };

        LoginPopups.ShowPopupRegisterFingerprint(getInstance(), callbacksListenerFinger);
    }

    public void SetUserFingerprintSelection(Boolean b) {
        // Guarded because mFingerprintHelper is null below API 23.
        if (mFingerprintHelper != null)
            mFingerprintHelper.setUserFingerprintSelection(b);
    }

    private void resetFingerprint() {
        App.loginWithFingerprint = true;
    }

    /**
     * Clears the manual flag and the fingerprint-login flag before posting 208, so the next step
     * sees a password-style login.
     */
    private void RaiseEventLoginFinish() {
        mFingerprintHelper.setGotoFingerprintManually(false);
        App.loggedInWithFingerprint = false;
        Session.getInstance().notifyObserver(new SessionEvent(
                Session.getInstance(), 208, ""));
    }

    public void LogoutFromJuniper() {
        // Passes BuildConfig.IS_GET_REQUEST and this activity to Util.downloadFromURL.
        Util.downloadFromURL(
                "https://in.clinic-portal.example/dana-na/auth/url_27/logout.cgi", true,
                ActivityLogin.this, BuildConfig.IS_GET_REQUEST);
	}

    public static void hideKeyboard(Activity activity) {
        InputMethodManager inputManager = (InputMethodManager)
                activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        View currentView = activity.getCurrentFocus();
        // With nothing focused, a new detached View supplies the window token (null for a detached
        // view), so the call never receives a null view.
        if (currentView == null) {
            currentView = new View(activity);
        }
        inputManager.hideSoftInputFromWindow(currentView.getWindowToken(), 0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //replace back button press by minimize app
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back moves the whole task to the background instead of closing the screen;
            // onBackPressed is overridden empty, so back never finishes this activity through that
            // path.
            this.moveTaskToBack(true);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        //Disable back button
    }
}
