/*
 * Drives one fingerprint scan. startListening creates a CancellationSignal and registers this
 * object with FingerprintManager, which then calls the overridden methods. Every message goes
 * through showError, which shows the fail icon and queues mResetErrorTextRunnable to restore the
 * idle icon and clear the text after ERROR_TIMEOUT_MILLIS. stopListening ends the scan and marks
 * the cancel as this object's own, so onAuthenticationError stays silent.
 */
package com.renletix.fingerprint;

import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.widget.ImageView;
import android.widget.TextView;

import com.renletix.doctorportal.R;

/**
 * Listens for a fingerprint for the dialog and shows the progress in its icon and status text. A
 * match calls onAuthenticated; an error that ends the scan calls onError after the message has
 * been shown.
 */
public class FingerprintUiHelper extends FingerprintManager.AuthenticationCallback {

    /** How long a message stays before the dialog is reset or closed. */
    private static final long ERROR_TIMEOUT_MILLIS = 1600;

    private final FingerprintManager mFingerprintManager;
    private final ImageView mIcon;
    private final TextView mStatus;
    private final Callback mCallback;
    private CancellationSignal mCancellationSignal;
    // Set when stopListening cancels the scan, so the cancel error that follows is not reported.
    private boolean mSelfCancelled;

    public FingerprintUiHelper(FingerprintManager fingerprintManager, ImageView icon, TextView status, Callback callback) {
        mFingerprintManager = fingerprintManager;
        mIcon = icon;
        mStatus = status;
        mCallback = callback;
    }

    /**
     * True when the device has a sensor and at least one enrolled fingerprint.
     */
    public boolean isFingerprintAuthAvailable() {
        return mFingerprintManager.isHardwareDetected()
                && mFingerprintManager.hasEnrolledFingerprints();
    }

    public void startListening(FingerprintManager.CryptoObject cryptoObject) {
        // When there is no sensor or no enrolled fingerprint, nothing starts, and the callback
        // gets neither onAuthenticated nor onError.
        if (!isFingerprintAuthAvailable()) {
            return;
        }
        mCancellationSignal = new CancellationSignal();
        // Reset for every scan, so an earlier stopListening does not silence this scan's errors.
        mSelfCancelled = false;
        mFingerprintManager.authenticate(cryptoObject, mCancellationSignal, 0, this, null);
        mIcon.setImageResource(R.drawable.popup_fingerprint_fingerprint);
    }

    public void stopListening() {
        if (mCancellationSignal != null) {
            mSelfCancelled = true;
            mCancellationSignal.cancel();
            // Clearing the signal turns a second stopListening into a no-op.
            mCancellationSignal = null;
        }
    }

    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
        if (!mSelfCancelled) {
            showError(errString);
            // onError is delayed by the same timeout, so the message can be read before the
            // callback acts.
            mIcon.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mCallback.onError();
                }
            }, ERROR_TIMEOUT_MILLIS);
        }
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        // Help messages, such as a partial read, use the same display, but the scan goes on and no
        // callback is made.
        showError(helpString);
    }

    @Override
    public void onAuthenticationFailed() {
        // The finger was read but did not match; the scan goes on.
        showError(mIcon.getResources().getString(R.string.fingerprint_authentication_failed_title));
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        // Drops any pending reset, so it cannot change the icon or text after success has been
        // reported.
        mStatus.removeCallbacks(mResetErrorTextRunnable);
        mCallback.onAuthenticated();
    }

    private void showError(CharSequence error) {
        mIcon.setImageResource(R.drawable.popup_fingerprint_fail);
        mStatus.setText(error);
        // Removing the pending reset first makes each new message restart the full timeout,
        // instead of being cleared early by an older one.
        mStatus.removeCallbacks(mResetErrorTextRunnable);
        mStatus.postDelayed(mResetErrorTextRunnable, ERROR_TIMEOUT_MILLIS);
    }

    private Runnable mResetErrorTextRunnable = new Runnable() {
        @Override
        public void run() {
            mStatus.setText("");
            mIcon.setImageResource(R.drawable.popup_fingerprint_fingerprint);
        }
    };

    public interface Callback {

        void onAuthenticated();

        void onError();
    }
}
