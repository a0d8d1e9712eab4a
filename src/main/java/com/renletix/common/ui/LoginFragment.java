/*
 * Shows the login form: username and password fields, a tappable forgot-password text that opens
 * the phone dialer, and a fingerprint row. The host activity creates the fragment through
 * newInstance, passes itself in as a ListenFromActivity, and reads or fills the two fields through
 * the getters and setters. In return, the fragment tells the activity when the login button should
 * be enabled, and asks it to log in when the keyboard's done action fires on the password field.
 */
package com.renletix.common.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renletix.doctorportal.R;

public class LoginFragment extends Fragment {

    /**
     * Argument key for the regular-login flag; when it is true, onViewCreated hides the
     * fingerprint row.
     */
    private static final String REGULAR_LOGIN = "REGULAR_LOGIN";
    private static final String TAG = "LoginFragment";

    private EditText userNameEditText;
    private EditText userPasswordEditText;
    private LinearLayout addFingerprint;
    private TextView forgotPasswordTextView;

    /**
     * Must be set through setActivityListener before the user types or presses done, because the
     * watchers and the editor action call it without a null check.
     */
    public ListenFromActivity activityListener;

    /**
     * Stores the flag in the arguments Bundle, where onViewCreated reads it, so the fragment
     * should be built here; with the bare constructor getArguments() would be null.
     */
    public static LoginFragment newInstance(boolean isRegularLogin) {
        Bundle b = new Bundle();
        b.putBoolean(REGULAR_LOGIN, isRegularLogin);

        LoginFragment f = new LoginFragment();
        f.setArguments(b);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle b){
        return inflater.inflate(R.layout.fragment_login,container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        userNameEditText = (EditText) view.findViewById(R.id.editTextUserName);
        userPasswordEditText = (EditText) view.findViewById(R.id.editTextPassword);
        addFingerprint = (LinearLayout) view.findViewById(R.id.lines_for_finger_print);
        forgotPasswordTextView = (TextView) view.findViewById(R.id.textViewforgotPassword);

        userNameEditText.setImeOptions(EditorInfo.IME_FLAG_FORCE_ASCII);
        userNameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty field always disables the button. Enabling needs characters inserted
                // (count > 0) and the other field non-empty, while a deletion that leaves text
                // changes nothing. Example: username "ab" and password "x"; deleting "b" keeps the
                // state, and typing "c" enables.
                if (s.length() == 0) {
                    activityListener.setEnableButton(false);
                }else if(count > 0 && !TextUtils.isEmpty(userPasswordEditText.getText())){
                    activityListener.setEnableButton(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });

        userPasswordEditText.setImeOptions(EditorInfo.IME_FLAG_FORCE_ASCII);
        userPasswordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 0) {
                    activityListener.setEnableButton(false);
                }else if(count > 0 && !TextUtils.isEmpty(userNameEditText.getText())){
                    activityListener.setEnableButton(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        forgotPasswordTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                // ACTION_DIAL only fills in the fixed number in the dialer; the user still has to
                // place the call.
                callIntent.setData(Uri.parse("tel:035550100,%239"));
                startActivity(callIntent);
            }
        });

        userPasswordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Returning false leaves the action unconsumed, so the system's default handling
                // of done still runs after clickLogin.
                if(i == EditorInfo.IME_ACTION_DONE){
                    activityListener.clickLogin();
                }
                return false;
            }
        });

        // INVISIBLE keeps the row's space in the layout; if the flag is missing, the default false
        // leaves the row shown.
        if(getArguments().getBoolean(REGULAR_LOGIN,false)){
            addFingerprint.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Never returns null; it returns "" before onViewCreated has bound the field or while the
     * field is empty.
     */
    public String getUserName() {
        if (userNameEditText == null || TextUtils.isEmpty(userNameEditText.getText())) {
            return "";
        } else {
            return userNameEditText.getText().toString();
        }
    }


    public String getPassword() {
        if (userPasswordEditText == null || TextUtils.isEmpty(userPasswordEditText.getText())) {
            return "";
        } else {
            return userPasswordEditText.getText().toString();
        }
    }


    /**
     * Null becomes "". Before the view exists, the value is dropped rather than kept for later.
     * setText also fires the watcher, so the button state follows the new text.
     */
    public void setUsername(String s) {
        if (TextUtils.isEmpty(s)) {
            s = "";
        }
        if (userNameEditText != null) {
            userNameEditText.setText(s);
        }
    }

    public void setPassword(String s) {
        if (TextUtils.isEmpty(s)) {
            s = "";
        }

        if (userPasswordEditText != null) {
            userPasswordEditText.setText(s);
        }
    }

    public void setActivityListener(ListenFromActivity activityListener) {
        this.activityListener = activityListener;
    }

    /**
     * Implemented by the host; this fragment calls setEnableButton and clickLogin on it.
     */
    public interface ListenFromActivity {
        public void setEnableButton(Boolean bool);
        public Boolean getEnableButton();
        public void clickLogin();
    }
}
