/*
 * Lets a user type an identifier to impersonate, checks it in the background and reports the
 * outcome in popups. Clicking the impersonate button hides the keyboard and rejects empty input
 * with a failure popup. Otherwise it shows a progress dialog and runs checkInit on a background
 * task, whose callback then shows a no-objects, success or failure popup. The static dialog
 * listeners reach the activity through the static instance set in onCreate.
 */
package com.renletix.doctorportal;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;

import com.renletix.app.InitObject;
import com.renletix.common.init.CheckInit;
import com.renletix.common.init.InitPopups;
import com.renletix.common.init.interfaces.InitCallback;
import com.renletix.common.ui.custom.CustomDialog;
import com.renletix.common.util.ImpersonatingPopups;
import com.renletix.common.util.Util;

@SuppressWarnings( { "UnusedDeclaration", "HardCodedStringLiteral" } )

public class ActivityImpersonated extends Activity
{
	private static final String TAG = "Impersonated";
    private EditText mEditText;
    private Button mButtonImpersonate;
    private Button mButtonCancel;
    private ProgressDialog mLoader = null;

    // Set in onCreate and overwritten by each new instance; the static listeners and the checkInit
    // callbacks use it to reach the activity.
    public static ActivityImpersonated _this;

    public static ActivityImpersonated getInstance(){
        return _this;
    }

	@Override
	public void onCreate(Bundle b)
	{
		super.onCreate(b);
        setContentView(R.layout.activity_impersonated);

        _this = this;

		findViews();
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Runs on every resume before the listeners are attached again; each setOnClickListener
		// call replaces the listener set on an earlier resume.
		Util.CheckTimeout(this);
		initListeners();

    }

    private void findViews(){

        mButtonImpersonate = findViewById(R.id.btn_footer_impersonate_btn);
        mButtonCancel      = findViewById(R.id.btn_footer_cancel_btn);

        mEditText          = findViewById(R.id.et_impersonate);
    }

    private void initListeners() {

        mButtonCancel.setOnClickListener(v -> Util.FinishActivity(ActivityImpersonated.this));

        mButtonImpersonate.setOnClickListener(v -> {

            Util.HideKeyboard( ActivityImpersonated.this );

            String inputValue = mEditText.getText().toString();

            // An empty or missing entry goes straight to the failure popup without starting the
            // background check.
            if(Util.isNullOrEmpty(inputValue)){
                ImpersonatingPopups.ShowPopupImpersonatingFails(ActivityImpersonated.this, callbacksFailsImpersonating);
                return;
            }

            // Inside the lambda, this still refers to the activity; checkInit hides this dialog
            // again.
            Util.displayProgressDialog(this,getResources().getString(R.string.loading));

            (new RunInitAsyncTask()).execute(inputValue);

        });

    }

    // Called on the background thread from RunInitAsyncTask.doInBackground with the entered text
    // as id.
    private void checkInit(String id){

        CheckInit checkInit = new CheckInit(id);

        checkInit.setCallback(new InitCallback() {
            @Override
            public void onSuccess(InitObject initObject, String id) {

                // A successful check with nothing to display gets its own popup and raises no
                // event.
                if (Util.isObjectsToDisplayNullOrEmpty(initObject)) {
                    InitPopups.Companion.showPopupNoObjectsToDisplayOnImpersonate(_this);
                } else {
                    ImpersonatingPopups.ShowPopupImpersonatingSucceeds(_this, callbacksSuccessImpersonating, initObject.FullName);
                    // The event string is the fixed prefix, a semicolon and the entered id, for
                    // example impersonatedSuccessfully;1234.
                    Util.RaiseRunMethodEvent("impersonatedSuccessfully;" + id);
                }
            }

            @Override
            public void onError() {
                ImpersonatingPopups.ShowPopupImpersonatingFails(_this, callbacksFailsImpersonating);
            }
        });

        // The progress dialog is hidden before HandlesResponse is called.
        Util.hideProgress();
        checkInit.HandlesResponse();
    }

    // Static, so it reaches the activity through getInstance; the positive and back buttons finish
    // it, while the negative and X buttons do nothing.
    public static CustomDialog.CallbacksListener callbacksSuccessImpersonating = new CustomDialog.CallbacksListener() {
        @Override
        public void onPositiveButtonClicked() {
            Util.FinishActivity(getInstance());
        }

        @Override
        public void onNegativeButtonClicked() {
        }

        @Override
        public void onBackButtonClicked() {
            Util.FinishActivity(getInstance());
        }

        @Override
        public void onXButtonClicked() {
        }

    };

    // None of these handlers finish the activity, so after a failure the entry screen stays open
    // for another try.
    public static CustomDialog.CallbacksListener callbacksFailsImpersonating = new CustomDialog.CallbacksListener() {
        @Override
        public void onPositiveButtonClicked() {
            //Okay Option
        }

        @Override
        public void onNegativeButtonClicked() {
            //Cancel Option
        }

        @Override
        public void onBackButtonClicked() {
            // No implementation
        }

        @Override
        public void onXButtonClicked() {
            // No implementation
        }

    };

    /**
     * Check to init to get init information about the entered user
     *
     */
    private class RunInitAsyncTask extends AsyncTask< String, Void, Object >
    {

        @Override
        protected Object doInBackground( String... params )
        {

            String id = params[ 0 ];

            checkInit( id );

            // The result is not used; all feedback goes through the callbacks set in checkInit.
            return null;

        }

    }


    @Override
    public void onBackPressed() {

        // Focus leaves the text field and moves to the container before the default back handling
        // runs.
        mEditText.clearFocus();

        ConstraintLayout parentLayout = findViewById(R.id.cl_container);
        parentLayout.requestFocus();

        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key finishes the activity through Util and is still passed on to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Util.FinishActivity(ActivityImpersonated.this);
        }
        return super.onKeyDown(keyCode, event);
    }



}
