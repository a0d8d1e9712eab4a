/*
 * Drives fingerprint login for the login activity. It checks OS, hardware and permission support,
 * creates an AES/CBC/PKCS7 key in the Android Keystore that needs fingerprint authentication for
 * each use, prepares a cipher for encryption or decryption, and hands it to a FingerprintDialog.
 * startSaveDialog and startVerifyDialog set isVerifyStage first, which picks the permission
 * request code if permission is missing, then startFingerprintDialog builds the keystore, key
 * generator and cipher before initializing the cipher. The constructor publishes itself through a
 * static field, so getInstance returns the most recently constructed helper. The user's choice,
 * saved credentials and settings-navigation flags live in default shared preferences, and
 * resetSharedPreferences clears them together when the stored key is unusable.
 */
package com.renletix.fingerprint;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.hardware.fingerprint.FingerprintManager;
import android.hardware.fingerprint.FingerprintManager.CryptoObject;
import android.os.Build;
import android.preference.PreferenceManager;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.support.v4.app.ActivityCompat;
import android.util.Base64;
import android.util.Log;
import android.view.ContextThemeWrapper;

import com.renletix.common.util.LoginPopups;
import com.renletix.doctorportal.ActivityBase;
import com.renletix.doctorportal.ActivityLogin;
import com.renletix.doctorportal.R;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

public class FingerprintHelper {
    /**
     * Null until a helper is constructed; each new constructor call overwrites it.
     */
    public static FingerprintHelper instance;

    public static FingerprintHelper getInstance() {return instance;}

    public FingerprintHelper(Activity activity) {
        instance = this;
        mActivity = activity;
        mFingerprintManager = (FingerprintManager) activity.getSystemService(Context.FINGERPRINT_SERVICE);
        mKeyguardManager = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(ActivityBase.getInstance());
    }

    public void startSaveDialog(String credentials) {
        // Unlike startVerifyDialog, saving does not check support or existing selection before
        // building the cipher.
        isVerifyStage = false;
        this.credentials = credentials;
        startFingerprintDialog(FingerprintDialog.Purpose.FINGERPRINT_SAVE);
    }

    public boolean isVerify() {
        return isVerifyStage;
    }

    public void startVerifyDialog() {
        // Set before isFingerprintSupported runs, so a permission request made there carries the
        // verify request code.
        isVerifyStage = true;

        if (isFingerprintSupported() &&           // Determine if fingerprint is supported on this device and OS version.
                hasUserMadeSelectionFingerprint() && // Determine if user made a selection to use fingerprint
                hasSavedCredentials())                // Availability of saved credentials to use for login
        {
            startFingerprintDialog(FingerprintDialog.Purpose.FINGERPRINT_VERIFY);
        }
    }

    public boolean isFingerprintSupported() {

        // FingerprintManager and the keystore features used here exist only from Android M (API
        // 23).
        if (!ActivityBase.isSdkAtLeastM()) {
            return false;
        }

        if (!isDeviceSupported()) {
            return false;
        }

        if (!hasPermission()) {
            // The request code tells the permission result handler whether to resume verify or
            // save. Both values are positive constants.
            int req_code = isVerifyStage ? REQ_FINGERPRINT_PERMISSION_VERIFY : REQ_FINGERPRINT_PERMISSION_SAVE;
            ActivityCompat.requestPermissions(mActivity, new String[] { Manifest.permission.USE_FINGERPRINT }, req_code);
            // The dialog is not opened now; the permission result arrives later in the activity's
            // result callback with the request code chosen above.
            return false;
        }

        return true;
    }

    private boolean hasPermission() {
        return ActivityBase.getInstance().hasPermission();
    }

    // Compares the last user saved for fingerprint login with the current credentials.
    private boolean hasDifferentCredentials()
    {
        // Trimmed because Base64.DEFAULT output ends with a line break, which would otherwise make
        // equal ids compare unequal.
        String lastUser = mSharedPreferences.getString(mActivity.getString(R.string.fingerprint_last_user), "").trim();
        String currentID = "";
        try {
            // Any exception while splitting or indexing leaves currentID as "", so the result then
            // depends only on whether lastUser is empty.
            String[] splitCredentials = credentials.split("#");
            String id = splitCredentials[1];
            currentID =  Base64.encodeToString(id.getBytes(), Base64.DEFAULT).trim();
        }
        catch (Exception error)
        {
        }

        return !lastUser.equals(currentID);
    }

    private void askUserToChangeSavedCredentials()
    {
        // OK restarts the save dialog with the credentials already held by this helper; Cancel
        // switches the login activity to its first tab.
        AlertDialog.Builder alert = new AlertDialog.Builder(new ContextThemeWrapper(mActivity, android.R.style.Theme_Material_Light_Dialog));
        alert.setTitle(R.string.fingerptint__register);
        alert.setMessage(mActivity.getString(R.string.fingerprint_message_three));
        alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                ActivityLogin.getInstance().selectTab(0);
                dialog.cancel();
            }
        });
        alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                startFingerprintDialog(FingerprintDialog.Purpose.FINGERPRINT_SAVE);
                dialog.cancel();
            }
        });

        AlertDialog dialog = alert.create();
        // Not cancelable, so the user must choose one of the two buttons.
        dialog.setCancelable(false);
        dialog.show();
    }

    private final static String TAG_FINGERPRINT_DIALOG = "FingerprintDialog";

    private void startFingerprintDialog(FingerprintDialog.Purpose purpose) {
        try {
            // Runs on every call, so each dialog gets a fresh keystore handle, key generator and
            // cipher.
            init();
            boolean canInit = false;
            if (purpose == FingerprintDialog.Purpose.FINGERPRINT_SAVE) {
                canInit = initCipherEncrypt(cipher);
            } else {
                canInit = initCipherDecrypt(cipher);
            }

            // The dialog is shown only if the cipher was initialized; a false result ends the flow
            // silently here, having already shown any popup in the init methods.
            if (canInit) {
                fingerprintDialog = FingerprintDialog.newInstance();
                Log.d("fingerprint", "fingerprintDialog.init");
                fingerprintDialog.init(purpose, new CryptoObject(cipher));
                fingerprintDialog.setCredentials(credentials);
                fingerprintDialog.show(mActivity.getFragmentManager(), TAG_FINGERPRINT_DIALOG);
            }
        }
        catch (Exception error)
        {
            // RuntimeExceptions thrown by init or initCipherEncrypt end up here as a general error
            // popup.
            LoginPopups.ShowPopupGeneralError(ActivityLogin.getInstance(), error.toString());
        }
    }

    private boolean isDeviceSupported() {
        // The system returns null for the fingerprint service when the device has no such feature.
        if (mFingerprintManager == null)
            return false;

        if (!mFingerprintManager.isHardwareDetected()) {
            return false;
        }

        return true;
    }

    public boolean isFingerprintUsed() {
        if (mFingerprintManager == null) {
            return false;
        }

        // Unlike isDeviceSupported, this requires at least one enrolled fingerprint, not just the
        // hardware.
        if (!mFingerprintManager.hasEnrolledFingerprints()) {   // device not configured with fingerprint in the OS
            return false;
        }
        return true;
    }

    /**
     * The only alias used here: createKey generates under the name it is given, which is always
     * this constant, and both createKey and initCipherDecrypt look the key up by it.
     */
    static final String DEFAULT_KEY_NAME = "maccabi_key";
    private KeyStore keyStore;
    private KeyguardManager mKeyguardManager;
    private FingerprintManager mFingerprintManager;
    private SharedPreferences mSharedPreferences;
    private Activity mActivity;
    private KeyGenerator keyGenerator;
    private Cipher cipher;

    private FingerprintDialog fingerprintDialog;

    private void init() {
        // Order matters: the keystore handle must exist before createKey or the cipher init
        // methods call keyStore.load.
        getKeyStore();
        createKey();
        createCipher();
    }

    private void getKeyStore() {
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
        } catch (KeyStoreException e) {
            throw new RuntimeException("Failed to get an instance of KeyStore", e);
        }
    }

    private void createKey() {
        try {
            keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Failed to get an instance of KeyGenerator", e);
        } catch (NoSuchProviderException e) {
            throw new RuntimeException("Failed to get an instance of KeyGenerator", e);
        }
    }

    private void createCipher() {
        try {
            // The transformation must match the block mode and padding the key spec in createKey
            // allows, or cipher init rejects the key.
            cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/" + KeyProperties.BLOCK_MODE_CBC + "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Failed to get an instance of Cipher", e);
        } catch (NoSuchPaddingException e) {
            throw new RuntimeException("Failed to get an instance of Cipher", e);
        }
    }

    /**
     * Initialize the {@link Cipher} instance for encryption with a newly created key.
     *
     * @return {@code true} if initialization is successful, {@code false} if no key
     * could be created or the key has been permanently invalidated.
     */
    private boolean initCipherEncrypt(Cipher cipher) {
        try {
            // An AndroidKeyStore instance must be loaded before any entry can be read or written;
            // null means no input stream or password.
            keyStore.load(null);
            // Each save generates a new key under the same alias, replacing the previous entry, so
            // earlier ciphertext can no longer be decrypted.
            SecretKey key = createKey(FingerprintHelper.DEFAULT_KEY_NAME, true);
            if (key != null) {
                // No IV is passed, so the cipher creates a random one that FingerprintDialog reads
                // back with getIV.
                cipher.init(Cipher.ENCRYPT_MODE, key);
                return true;
            }
            return false;
        } catch (KeyPermanentlyInvalidatedException e) {
            // Triggered when the key was invalidated, for example by a change in enrolled
            // fingerprints; the user sees the fingerprint-changed popup.
            LoginPopups.ShowPopupFingerprintChangedOnDevice(ActivityLogin.getInstance(), ActivityLogin.getInstance().callbacksFingerprintChangedOnDevice);
            return false;
        } catch (CertificateException | IOException
                | NoSuchAlgorithmException | InvalidKeyException e) {
            LoginPopups.ShowPopupGeneralError(ActivityLogin.getInstance(), e.toString());
            // After the popup, the rethrown exception reaches the catch in startFingerprintDialog.
            throw new RuntimeException("Failed to init Cipher", e);
        }
    }

    /**
     * Initialize the {@link Cipher} instance for decryption with the stored key
     * and the IV saved together with the encrypted credentials.
     *
     * @return {@code true} if initialization is successful, {@code false} if there
     * are no saved credentials or the key could not be used.
     */
    private boolean initCipherDecrypt(Cipher cipher) {
        try {
            keyStore.load(null);
            SecretKey key = (SecretKey) keyStore.getKey(FingerprintHelper.DEFAULT_KEY_NAME, null);
            // Holds the whole stored "IV]ciphertext" value, not only the IV; an empty value means
            // nothing was saved and the method returns false with no popup.
            String iv = mSharedPreferences.getString(this.mActivity.getString(R.string.fingerprint_credentials), "");
            if (!iv.equals("")) {
                // The field before "]" is Base64 text of the 16-byte IV that AES/CBC needs to
                // decrypt the ciphertext written on save.
                String ivString = iv.split("]")[0];
                byte[] ivBytes = Base64.decode(ivString, Base64.DEFAULT);
                cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(ivBytes));
                return true;
            }
            return false;
        } catch (KeyPermanentlyInvalidatedException e) {
            Log.d("FingerprintDialog", e.toString());
            LoginPopups.ShowPopupFingerprintChangedOnDevice(ActivityLogin.getInstance(), ActivityLogin.getInstance().callbacksFingerprintChangedOnDevice);
            return false;
        } catch (InvalidKeyException e) {
            // An unusable key clears every stored fingerprint preference and asks the login
            // activity to set fingerprint up again, without a popup.
            resetSharedPreferences();
            ActivityLogin.getInstance().InitFingerprint();
            Log.d("FingerprintDialog", e.toString());
            return false;
        }
        catch (KeyStoreException e) {
            LoginPopups.ShowPopupGeneralError(ActivityLogin.getInstance(), e.toString());
            Log.d("FingerprintDialog", e.toString());
            return false;
        } catch (CertificateException | IOException e) {
            LoginPopups.ShowPopupGeneralError(ActivityLogin.getInstance(), e.toString());
            Log.d("FingerprintDialog", e.toString());
            return false;
        } catch (NoSuchAlgorithmException e) {
            LoginPopups.ShowPopupGeneralError(ActivityLogin.getInstance(), e.toString());
            Log.d("FingerprintDialog", e.toString());
            Log.d("FingerprintDialog", e.toString());
            return false;
        } catch (UnrecoverableKeyException e) {
            Log.d("FingerprintDialog", e.toString());
            resetSharedPreferences();
            ActivityLogin.getInstance().InitFingerprint();
            return false;
        }
        catch (InvalidAlgorithmParameterException e) {
            LoginPopups.ShowPopupGeneralError(ActivityLogin.getInstance(), e.toString());
            Log.d("FingerprintDialog", e.toString());
            e.printStackTrace();
            return false;
        }
    }
    private void resetSharedPreferences() {
        // Clears the goto flag, empties the saved credentials so hasSavedCredentials is false,
        // clears the returns flag and removes the selection key, so startVerifyDialog stops
        // opening the dialog until the user chooses again.
        setGotoFingerprintManually(false);
        saveCredentials("");
        setReturnsFromSettings(false);
        removeUseFingerprint();
    }

    /**
     * Creates a symmetric key in the Android Key Store which can only be used
     * after the user has authenticated with fingerprint.
     *
     * @param keyName                          the name of the key to be created
     * @param invalidatedByBiometricEnrollment if {@code false} is passed, the created key will not
     *                                         be invalidated even if a new fingerprint is enrolled.
     *                                         Only applied on API level 24 and above.
     */
    private SecretKey createKey(String keyName, boolean invalidatedByBiometricEnrollment) {
        try {
            keyStore.load(null);
            // Set the alias of the entry in Android KeyStore where the key will appear
            // and the constrains (purposes) in the constructor of the Builder
            KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(keyName,
                    KeyProperties.PURPOSE_ENCRYPT |
                            KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    // Require the user to authenticate with a fingerprint to authorize
                    // every use of the key
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7);
            // KeyGenParameterSpec.Builder#setInvalidatedByBiometricEnrollment is only
            // available on API level 24 and above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                builder.setInvalidatedByBiometricEnrollment(invalidatedByBiometricEnrollment);
            }
            // The spec is bound to the generator and generateKey stores the key in the keystore
            // under the spec's alias.
            keyGenerator.init(builder.build());
            keyGenerator.generateKey();
            // The key is read back from the keystore by alias, not taken from generateKey's return
            // value.
            return (SecretKey) keyStore.getKey(DEFAULT_KEY_NAME, null);
        } catch (NoSuchAlgorithmException | InvalidAlgorithmParameterException | CertificateException | IOException | UnrecoverableKeyException | KeyStoreException e) {
            Log.d("FingerprintDialog", e.toString());
        }
        // Null on any listed failure; initCipherEncrypt turns it into false without a popup.
        return null;
    }


    public void removeSavedCredentials() {
        // Writes an empty string instead of removing the key; hasSavedCredentials treats both the
        // same.
        saveCredentials("");
    }

    /**
     * These request codes come from ActivityBase, where the permission result tells verify and
     * save apart.
     */
    private static final int REQ_FINGERPRINT_PERMISSION_VERIFY = ActivityBase.REQUEST_CODE_FINGERPRINT_VERIFY;
    private static final int REQ_FINGERPRINT_PERMISSION_SAVE = ActivityBase.REQUEST_CODE_FINGERPRINT_SAVE;

    private String credentials;
    private boolean isVerifyStage; //should we try to verify credentials or save them ?

    /**
     * Both flags below are read with a default of false when never written.
     */
    public void setGotoFingerprintManually(boolean gotoFingerprintManually) {
        Editor edit = mSharedPreferences.edit();
        edit.putBoolean(mActivity.getString(R.string.fingerprint_goto_fingerprint), gotoFingerprintManually);
        edit.apply();
    }

    public boolean getGotoFingerprintManually() {
        return mSharedPreferences.getBoolean(mActivity.getString(R.string.fingerprint_goto_fingerprint), false);
    }

    /**
     * Writes the returns-from-settings flag, despite the parameter name.
     */
    public void setReturnsFromSettings(boolean gotoFingerprintManually) {
        Editor edit = mSharedPreferences.edit();
        edit.putBoolean(mActivity.getString(R.string.fingerprint_returns_from_settings), gotoFingerprintManually);
        edit.apply();
    }

    public boolean getReturnsFromSettings() {
        return mSharedPreferences.getBoolean(mActivity.getString(R.string.fingerprint_returns_from_settings), false);
    }

    public void setUserFingerprintSelection(boolean selection) {
        Log.d("FingerprintDialog", "setUserFingerprintSelection("+selection+")");
        Editor edit = mSharedPreferences.edit();
        edit.putBoolean(mActivity.getString(R.string.use_fingerprint), selection);
        edit.apply();
    }

    public boolean hasUserMadeSelectionFingerprint() {
        // Checks only that the key exists, so a stored false still counts as a selection;
        // hasUserApprovedFingerprint reads the value.
        return mSharedPreferences.contains(mActivity.getString(R.string.use_fingerprint));
    }

    public boolean hasUserApprovedFingerprint() {
        return mSharedPreferences.getBoolean(mActivity.getString(R.string.use_fingerprint), false);
    }

    public void removeUseFingerprint() {
        Editor edit = mSharedPreferences.edit();
        edit.remove(mActivity.getString(R.string.use_fingerprint));
        edit.apply();
    }

    public boolean hasSavedCredentials() {
        String saved = mSharedPreferences.getString(mActivity.getString(R.string.fingerprint_credentials), "");
        // A missing key and an empty string both read as no saved credentials.
        return !"".equals(saved);
    }

    private void saveCredentials(String credentials)
    {
        Editor edit = mSharedPreferences.edit();
        edit.putString(mActivity.getString(R.string.fingerprint_credentials), credentials);
        edit.apply();
    }
}
