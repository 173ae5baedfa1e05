// Replacement for the fingerprint helper that FingerprintMainActivity uses (not served): runs one authentication at
// a time on the platform FingerprintManager and hands its outcome to the AuthCallback with the platform's ids.
package fingerprintrecognition.core;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

public class FingerprintCore {

    public interface AuthCallback {
        void onAuthenticateSuccess();

        void onAuthenticateFailed(int failedCount);

        void onAuthenticateError(int errMsgId);

        void onSupportChecked(boolean isSupportFingerprint);
    }

    private FingerprintManager manager;
    private AuthCallback callback;
    private CancellationSignal cancellationSignal;
    private int failedCount;

    public FingerprintCore(Context context) {
        try {
            manager = context.getSystemService(FingerprintManager.class);
        } catch (RuntimeException | NoClassDefFoundError e) {
            manager = null;
        }
    }

    public void setAuthCallback(AuthCallback callback) {
        this.callback = callback;
    }

    public boolean isSupported() {
        try {
            return manager != null && manager.isHardwareDetected();
        } catch (SecurityException e) {
            return false;
        }
    }

    public boolean hasEnrolledFingerprints() {
        try {
            return manager != null && manager.hasEnrolledFingerprints();
        } catch (SecurityException e) {
            return false;
        }
    }

    public boolean isAuthenticating() {
        return cancellationSignal != null;
    }

    public void startAuthenticate() {
        boolean supported = isSupported();
        if (callback != null) {
            callback.onSupportChecked(supported);
        }
        if (!supported || isAuthenticating()) {
            return;
        }
        failedCount = 0;
        final CancellationSignal signal = new CancellationSignal();
        cancellationSignal = signal;
        manager.authenticate(null, signal, 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                if (signal != cancellationSignal) return;
                cancellationSignal = null;
                if (callback != null) callback.onAuthenticateSuccess();
            }

            @Override
            public void onAuthenticationFailed() {
                if (signal != cancellationSignal) return;
                failedCount++;
                if (callback != null) callback.onAuthenticateFailed(failedCount);
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                if (signal != cancellationSignal) return;
                cancellationSignal = null;
                if (callback != null) callback.onAuthenticateError(errorCode);
            }
        }, null);
    }

    public void cancelAuthenticate() {
        CancellationSignal signal = cancellationSignal;
        cancellationSignal = null;
        if (signal != null) {
            signal.cancel();
        }
    }

    public void release() {
        cancelAuthenticate();
        callback = null;
        manager = null;
    }
}
