// Replacement for the lock-screen helper that FingerprintMainActivity uses (not served): over the platform
// KeyguardManager.
package fingerprintrecognition;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;

public class KeyguardLockScreenManager {

    public static final int REQUEST_CODE_CONFIRM_DEVICE_CREDENTIALS = 0x10;

    private KeyguardManager keyguardManager;

    public KeyguardLockScreenManager(Context context) {
        keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
    }

    public boolean isScreenLockSet() {
        return keyguardManager != null && keyguardManager.isKeyguardSecure();
    }

    public void showConfirmScreenLock(Activity activity) {
        if (keyguardManager == null) {
            return;
        }
        Intent intent = keyguardManager.createConfirmDeviceCredentialIntent(null, null);
        if (intent != null) {
            activity.startActivityForResult(intent, REQUEST_CODE_CONFIRM_DEVICE_CREDENTIALS);
        }
    }

    public void release() {
        keyguardManager = null;
    }
}
