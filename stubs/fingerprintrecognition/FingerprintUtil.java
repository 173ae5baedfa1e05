// Replacement for the fingerprint settings helper that FingerprintMainActivity uses (not served): opens the
// system's security settings, where fingerprints and the screen lock are set.
package fingerprintrecognition;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

public class FingerprintUtil {

    public static void openFingerprintSettings(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_SECURITY_SETTINGS));
    }
}
