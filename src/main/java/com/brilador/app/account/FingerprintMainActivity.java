/*
 * Base screen that owns a FingerprintCore and a KeyguardLockScreenManager for its subclasses,
 * creating both in onCreate and releasing them in onDestroy. Authentication success and error from
 * the core are forwarded to the overridable hooks onAuthResult(1) and onAuthError.
 * startFingerprintAuth calls onAuthStart once authentication has begun. Toasts go through one
 * reused Toast shown from a main-looper handler.
 */
package com.brilador.app.account;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.brilador.app.R;
import com.brilador.app.common.BaseActivity;

import fingerprintrecognition.FingerprintUtil;
import fingerprintrecognition.KeyguardLockScreenManager;
import fingerprintrecognition.core.FingerprintCore;

/**
 * 指纹识别相关操作
 *
 */
public class FingerprintMainActivity extends BaseActivity {

    private Toast toast;
    /**
    * 指纹核心
    */
    protected FingerprintCore fingerprintCore;

    private KeyguardLockScreenManager keyguardManager;
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Failed attempts and the support check are ignored; only success and error reach subclasses.
     */
    private FingerprintCore.AuthCallback authListener = new FingerprintCore.AuthCallback() {

      @Override
      public void onAuthenticateSuccess() {
        onAuthResult(1);
      }

      @Override
      public void onAuthenticateFailed(int failedCount) {
      }

      @Override
      public void onAuthenticateError(int errMsgId) {
        onAuthError(errMsgId);
      }

      @Override public void onSupportChecked(boolean isSupportFingerprint) {

      }
    };
    private Runnable showToastTask = new Runnable() {

      @Override
      public void run() {

        toast.show();
      }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initFingerprint(this);
    }

    @Override public void initViews() {

    }

    protected void initFingerprint(Activity activity){
        setupFingerprintCore(activity);
    }

    /**
   * 初始化指纹识别和锁屏管理
   */
  private void setupFingerprintCore(Activity activity) {

    fingerprintCore = new FingerprintCore(activity);
    fingerprintCore.setAuthCallback(authListener);

    keyguardManager = new KeyguardLockScreenManager(activity);
  }

  private void openSecuritySettings(Activity activity) {
    FingerprintUtil.openFingerprintSettings(activity);
  }
    /**
     * 取消指纹识别来结束验证
     */
    protected void cancelFingerprintAuth(){
        // Must be called between onCreate and onDestroy, since fingerprintCore is null outside
        // that span.
        if (fingerprintCore.isAuthenticating()) {
            fingerprintCore.cancelAuthenticate();
        }
    }
    /**
     * 验证锁屏密码
     */
    private void verifyKeyguardLock(Activity activity) {
        if (keyguardManager != null) {
            if (!keyguardManager.isScreenLockSet()) {
                showToast(R.string.fingerprint_not_set_unlock_screen_pws);
                openSecuritySettings(activity);
            }else{
                keyguardManager.showConfirmScreenLock(activity);
            }
        }
    }

  /**
   * 开始指纹识别流程
   */
  protected void startFingerprintAuth(Activity activity) {
    // The checks run in order: support, then enrollment, then whether an authentication is already
    // running; only the last branch starts one and calls onAuthStart.
    if (fingerprintCore.isSupported()) {
      if (!fingerprintCore.hasEnrolledFingerprints()) {
        showToast(R.string.fingerprint_recognition_not_enrolled);
        openSecuritySettings(activity);
      } else {
        showToast(R.string.fingerprint_recognition_tip);
        // If authentication is already running, the tip toast is replaced at once: the second
        // showToast cancels the pending show and posts only the new text.
        if (fingerprintCore.isAuthenticating()) {
          showToast(R.string.fingerprint_recognition_authenticating);
        } else {
          fingerprintCore.startAuthenticate();
          onAuthStart();
        }
      }
    } else {
      showToast(R.string.fingerprint_recognition_not_support);
    }
  }

  public void onAuthResult(int resultId) {
  }

  public void onAuthError(int errMsgId) {
  }

  public void onAuthStart() {
  }


    /**
     * 快速连续 toast
     */
    protected void showToast(int msgId) {
        // The first call creates the single Toast; later calls only change its text, so its
        // duration stays whatever the creating call chose.
        if (toast == null) {
            toast = Toast.makeText(this, msgId, Toast.LENGTH_SHORT);
        }
        toast.setText(msgId);
        // Cancelling the visible toast and removing any pending show means rapid calls display
        // only the latest text, posted for the next turn of the main looper.
        toast.cancel();
        handler.removeCallbacks(showToastTask);
        handler.postDelayed(showToastTask, 0);
    }

    private void showToastText(String textString) {
        if (toast == null) {
            toast = Toast.makeText(this, textString, Toast.LENGTH_LONG);
        }
        toast.setText(textString);
        toast.cancel();
        handler.removeCallbacks(showToastTask);
        handler.postDelayed(showToastTask, 200);
    }

    @Override
    protected void onDestroy() {
        if (fingerprintCore != null) {
            fingerprintCore.release();
            fingerprintCore = null;
        }
        if (keyguardManager != null) {
            keyguardManager.release();
            keyguardManager = null;
        }
        // The fields are cleared after release so the activity no longer references the core, the
        // manager or the pending toast task.
        authListener = null;
        handler.removeCallbacks(showToastTask);
        showToastTask = null;
        toast = null;
        super.onDestroy();
    }
}
