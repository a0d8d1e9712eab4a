/*
 * Shows a non-cancelable dialog that waits for a fingerprint match through FingerprintUiHelper,
 * then uses the cipher passed to init. For a save it encrypts and stores the credentials; for a
 * verify it decrypts the stored ones. The caller must call init and setCredentials before showing
 * it, because onResume starts listening with that crypto object and encrypt reads those
 * credentials. On a match, onAuthenticated reports the outcome to the hosting ActivityLogin
 * through its success or cancel methods and then dismisses; on an error the dialog only dismisses.
 * Stored data lives in default shared preferences as the Base64 IV, a "]" separator and the Base64
 * ciphertext, which decrypt and FingerprintHelper read back.
 */
package com.renletix.fingerprint;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.hardware.fingerprint.FingerprintManager;
import android.hardware.fingerprint.FingerprintManager.CryptoObject;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renletix.app.App;
import com.renletix.common.state.Session;
import com.renletix.common.util.LoginPopups;
import com.renletix.doctorportal.ActivityBase;
import com.renletix.doctorportal.ActivityLogin;
import com.renletix.doctorportal.R;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

public class FingerprintDialog extends DialogFragment implements FingerprintUiHelper.Callback {

    public static FingerprintDialog newInstance() { return new FingerprintDialog();}

    private Button mCancelButton;
    private View mFingerprintContent;
    private InputMethodManager mInputMethodManager;
    private FingerprintUiHelper mFingerprintUiHelper;

    private SharedPreferences mSharedPreferences;
    private ActivityLogin mActivity;
    private CryptoObject mCryptoObject;

    /**
     * Stays VERIFY unless init sets another purpose, so a dialog shown without init tries to
     * decrypt.
     */
    private Purpose purpose = Purpose.FINGERPRINT_VERIFY;
    private String credentials;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance keeps purpose, crypto object and credentials across activity
        // recreation; nothing here writes them to the saved-state bundle.
        setRetainInstance(true);
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Material_Light_Dialog);
        setCancelable(false); //force user to click on button and not outside dialog
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The title depends on purpose, so init has to run before the view is created.
        if (purpose == Purpose.FINGERPRINT_SAVE) {
            getDialog().setTitle(getString(R.string.register));
        } else {
            getDialog().setTitle(getString(R.string.sign_in));
        }
        View v = inflater.inflate(R.layout.fingerprint_dialog_container, container, false);
        mCancelButton = (Button) v.findViewById(R.id.cancel_button);
        mCancelButton.setText(R.string.cancel);
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (purpose == Purpose.FINGERPRINT_SAVE) {
                    // Recording false still counts as a selection, because
                    // hasUserMadeSelectionFingerprint only checks that the key exists, while
                    // hasUserApprovedFingerprint then reads false.
                    ActivityLogin.getInstance().mFingerprintHelper.setUserFingerprintSelection(false);
                }
                if (!Session.isPostLogin) {
                    mActivity.selectTab(0);
                }
                ActivityLogin.getInstance().hideProgressDialog();
                dismiss();
            }
        });
        mFingerprintContent = v.findViewById(R.id.fingerprint_container);
        mFingerprintUiHelper = new FingerprintUiHelper(mActivity.getSystemService(FingerprintManager.class),(ImageView) v.findViewById(R.id.fingerprint_icon), (TextView) v.findViewById(R.id.fingerprint_status), this);
        // The view is still returned after dismiss, so onCreateView completes normally even when
        // fingerprint is unavailable.
        if (!mFingerprintUiHelper.isFingerprintAuthAvailable()) {
            dismiss();
        }
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listening is bound to the resumed state; stopListening in onPause is its counterpart, so
        // the two calls stay paired across pauses.
        mFingerprintUiHelper.startListening(mCryptoObject);
    }

    @Override
    public void onPause() {
        super.onPause();
        mFingerprintUiHelper.stopListening();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires the host to be an ActivityLogin; any other host throws
        // ClassCastException here.
        mActivity = (ActivityLogin)activity;
        mInputMethodManager = ActivityBase.getInstance().getSystemService(InputMethodManager.class);
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(ActivityBase.getInstance());
    }

    public void init(Purpose purpose, CryptoObject cryptoObject) {
        setCryptoObject(cryptoObject);
        this.purpose = purpose;
    }

    public void setCredentials(String credentials) {
        this.credentials = credentials;
    }

    private void setCryptoObject(CryptoObject cryptoObject) {
        mCryptoObject = cryptoObject;
    }

    @Override
    public void onAuthenticated() {
        try {
            if (purpose == Purpose.FINGERPRINT_SAVE) {
                // The cipher can run here because the key demands user authentication and the
                // fingerprint match has just authorized it.
                boolean encrypted = encrypt(mCryptoObject.getCipher());
                if (!encrypted)
                {
                    mActivity.onFingerprintCancel();
                }
                else {
                    mActivity.onFingerprintSavedSuccess();
                }
            }
            else if (purpose == Purpose.FINGERPRINT_VERIFY) {
                String decrypted = decrypt(mCryptoObject.getCipher());
                if (decrypted == "")
                {
                    mActivity.onFingerprintCancel();
                }
                else{
                    mActivity.onFingerprintSuccess(decrypted);
                }
            }

        }
        finally {
            // The finally block closes the dialog even if encrypt or decrypt throws.
            dismiss();
        }
    }

    @Override
    public void onError() {
        dismiss();
    }

    private boolean encrypt(Cipher cipher) {
        try {
            // With no IV supplied at init, the cipher generated one; getIV returns it so
            // decryption can rebuild the same CBC state. "]" is outside the Base64 alphabet, so
            // splitting on it later separates the two parts unambiguously.
            byte[] encrypted = cipher.doFinal(credentials.getBytes());
            String iv = Base64.encodeToString(cipher.getIV(), Base64.DEFAULT);
            String credentialsEncrypted = Base64.encodeToString(encrypted, Base64.DEFAULT);
            Editor edit = mSharedPreferences.edit();
            edit.putString(getString(R.string.fingerprint_credentials), iv + "]" + credentialsEncrypted);
            // The encoded user id is stored next to the ciphertext as the last registered user.
            edit.putString(getString(R.string.fingerprint_last_user), getUserId());
            edit.apply();
            return true;
        } catch (BadPaddingException e) {
        } catch (IllegalBlockSizeException e) {
            // Only IllegalBlockSizeException shows the fingerprint-changed popup; a
            // BadPaddingException falls through to return false without one.
            LoginPopups.ShowPopupFingerprintChangedOnDevice(ActivityLogin.getInstance(), ActivityLogin.getInstance().callbacksFingerprintChangedOnDevice);
        }
        return false;
    }

    private String getUserId() {
        try {
            // The credentials are split on the separator ActivityLogin joins them with, and field 0
            // is Base64-encoded and stored as the last user. An exception in this block yields "".
            String[] splitCredentials = credentials.split(App.CredentialsSeperation);
            String id = splitCredentials[0];
            return Base64.encodeToString(id.getBytes(), Base64.DEFAULT);
        }
        catch (Exception error)
        {
        }
        return "";
    }

    private String decrypt(Cipher cipher) {
        try {
            String combinedEncrypted = mSharedPreferences.getString(this.getString(R.string.fingerprint_credentials), "");
            // The part before "]" is the IV, which FingerprintHelper.initCipherDecrypt already
            // consumed; the part after it is the ciphertext.
            String encrypted = combinedEncrypted.split("]")[1];
            byte[] dataToBeDecrypted = Base64.decode(encrypted, Base64.DEFAULT);
            if (combinedEncrypted == "")
            {
                return "";
            }
            byte[] decrypted = cipher.doFinal(dataToBeDecrypted);
            return new String(decrypted);
        }
        catch (IllegalBlockSizeException e) {
                // Any other exception, such as a missing "]" that makes index 1 out of range, is
                // swallowed and yields "".
                LoginPopups.ShowPopupFingerprintChangedOnDevice(ActivityLogin.getInstance(), ActivityLogin.getInstance().callbacksFingerprintChangedOnDevice);
        }
        catch (Exception error)
        {
        }
        return "";
    }

    /**
     * SAVE encrypts and stores the credentials; VERIFY decrypts the stored ones.
     */
    public enum Purpose {
        FINGERPRINT_SAVE,
        FINGERPRINT_VERIFY,
    }

    /**
     * Names the three outcomes the dialog reports: decrypted credentials, a completed save, or a
     * cancel.
     */
    public interface FingerprintDialogCallbacks {
        void onFingerprintSuccess(String credentials);
        void onFingerprintSavedSuccess();
        void onFingerprintCancel();
    }
}
