/*
 * Lets the user draw a lock pattern twice and stores it once both drawings match. The pattern
 * listener keeps a first drawing of at least four cells and compares the next drawing against it.
 * It hands each outcome to showStage, which sets the message, colour and view mode and, on a
 * match, saves the pattern and calls finishGestureSetup. The int extra "type" decides what that
 * step, the buttons and the back key start or broadcast.
 */
package com.brilador.app.account;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.brilador.app.MainActivity;
import com.brilador.app.R;
import com.brilador.app.dialog.DialogHelper;
import com.brilador.app.utils.AppPreferences;
import com.brilador.app.utils.CryptoUtils;
import com.star.lockpattern.widget.LockPatternIndicator;
import com.star.lockpattern.widget.LockPatternView;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置手势密码
 *
 */
public class CreateGestureActivity extends FingerprintMainActivity {

  private static final String TAG = "CreateGestureActivity";
  @Bind(R.id.img_back) ImageView img_back;
  @Bind(R.id.lockPatterIndicator) LockPatternIndicator lockPatternIndicator;
  @Bind(R.id.lockPatternView) LockPatternView lockPatternView;
  @Bind(R.id.resetBtn) TextView resetBtn;
  @Bind(R.id.tv_next) TextView tv_next;
  @Bind(R.id.messageTv) TextView messageTv;
  /**
   * 开关
   */
  private AppPreferences prefs;
  /**
   * 第一个图案密码
   */
  private List<LockPatternView.Cell> firstPattern = null;
  /**
   * 错误显示的时间
   */
  private static final long ERROR_DELAY_MS = 600;
  private AppPreferences gestureManager;
  private LockPatternView.OnPatternListener patternListener;

  {
    patternListener = new LockPatternView.OnPatternListener() {

      @Override
      public void onPatternStart() {
        // Cancels a clear still pending from a CONFIRMERROR stage, so the 600 ms timer does not
        // wipe the pattern the user has just begun.
        lockPatternView.cancelClearPattern();
        lockPatternView.setPattern(LockPatternView.DisplayMode.DEFAULT);
      }

      @Override
      public void onPatternComplete(List<LockPatternView.Cell> pattern) {
        // With no first pattern, 4 or more cells are kept and 3 or fewer give LESSERROR with
        // nothing kept. Once a first pattern exists, any drawing is a confirmation attempt, and a
        // 3-cell one can never match the stored list of at least 4.
        if (firstPattern == null && pattern.size() >= 4) {
          firstPattern = new ArrayList<LockPatternView.Cell>(pattern);
          showStage(Stage.CORRECT, pattern);
          // Show reset button
          resetBtn.setVisibility(View.VISIBLE);
        } else if (firstPattern == null && pattern.size() < 4) {
          showStage(Stage.LESSERROR, pattern);
        } else if (firstPattern != null) {
          // List equality compares element by element in order, so the same cells drawn in another
          // order count as a mismatch.
          if (firstPattern.equals(pattern)) {
            showStage(Stage.CONFIRMCORRECT, pattern);
          } else {
            showStage(Stage.CONFIRMERROR, pattern);
          }
        }
      }
    };
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_create_gesture);
    // Binding must follow setContentView, since views are looked up in the inflated layout, and
    // precede initPatternView, which uses lockPatternView.
    ButterKnife.bind(this);
    initPatternView();
    adjustTitleBarHeight();
    prefs = AppPreferences.getInstance(this);
    // Type 1 shows the next button and hides back; types 3 and 4 do the reverse; any other value
    // keeps the visibility set in the layout.
    int type = getIntent().getIntExtra("type", 0);
    if(type == 1){
        tv_next.setVisibility(View.VISIBLE);
        img_back.setVisibility(View.INVISIBLE);
    }else if(type == 3||type == 4){
        tv_next.setVisibility(View.INVISIBLE);
        img_back.setVisibility(View.VISIBLE);
    }
  }

  @Override public void initViews() {

  }

  private void initPatternView() {

    gestureManager = AppPreferences.getInstance(this);
    this.lockPatternView.setOnPatternListener(patternListener);

  }

  private enum Stage {

    DEFAULT(R.string.create_gesture_default, R.color.list_color), CORRECT(
        R.string.create_gesture_correct, R.color.blues_eff5fe), LESSERROR(
        R.string.create_gesture_less_error, R.color.yellow_01aaee), CONFIRMERROR(
        R.string.create_gesture_confirm_error, R.color.yellow_01aaee), CONFIRMCORRECT(
        R.string.create_gesture_confirm_correct, R.color.blues_eff5fe);

    private Stage(int messageResId, int colorResId) {
      this.messageRes = messageResId;
      this.colorRes = colorResId;
    }

    private int messageRes;
    private int colorRes;
  }

  /**
   * pattern is read only by CONFIRMCORRECT, which is why resetLockPattern can pass null; saving
   * comes before finishGestureSetup.
   */
  private void showStage(Stage stage, List<LockPatternView.Cell> pattern) {
    this.messageTv.setTextColor(getResources().getColor(stage.colorRes));
    this.messageTv.setText(stage.messageRes);

    switch (stage) {
      case DEFAULT: {
        lockPatternView.setPattern(LockPatternView.DisplayMode.DEFAULT);
        break;
      }
      case CORRECT: {
        showPatternIndicator();
        lockPatternView.setPattern(LockPatternView.DisplayMode.DEFAULT);
        break;
      }
      case LESSERROR: {
        lockPatternView.setPattern(LockPatternView.DisplayMode.DEFAULT);
        break;
      }

      case CONFIRMERROR: {
        lockPatternView.setPattern(LockPatternView.DisplayMode.ERROR);
        // The error drawing stays visible for ERROR_DELAY_MS, 600 ms, before the view clears it,
        // unless onPatternStart cancels that first.
        lockPatternView.clearPatternDelayed(ERROR_DELAY_MS);
        break;
      }
      case CONFIRMCORRECT: {
        saveGesture(pattern);
        lockPatternView.setPattern(LockPatternView.DisplayMode.DEFAULT);
        finishGestureSetup();
        break;
      }
    }
  }

  private void showPatternIndicator() {
    if (firstPattern != null) {
      lockPatternIndicator.setIndicator(firstPattern);
    }
  }

  @OnClick(R.id.resetBtn) void resetLockPattern() {
    firstPattern = null;
    lockPatternIndicator.clearIndicator();
    showStage(Stage.DEFAULT, null);
    lockPatternView.setPattern(LockPatternView.DisplayMode.DEFAULT);
    resetBtn.setVisibility(View.INVISIBLE);
  }
    @OnClick(R.id.tv_next) void nextLockPattern(){
        // Type 1 moves on to MainActivity; type 3 broadcasts open=0 on action_gesture_check; every
        // type then finishes.
        int type = getIntent().getIntExtra("type", 0);
        if(type == 1){
            startActivity(new Intent(this, MainActivity.class));
        }else if(type == 3){
            Intent resultIntent = new Intent("action_gesture_check");
            resultIntent.putExtra("open",0);
            sendBroadcast(resultIntent);
        }
        finish();
    }
    @OnClick(R.id.img_back) void back(){
        int type = getIntent().getIntExtra("type", 0);
        if(type == 3){
            Intent resultIntent = new Intent("action_gesture_check_modify");
            resultIntent.putExtra("open",0);
            sendBroadcast(resultIntent);
        }
        finish();
    }

  /**
   * 手势密码设置完成后的处理
   */
  private void finishGestureSetup() {
      // Type 1 turns on gesture unlock and then settles fingerprint unlock; type 4 and every other
      // type broadcast open=1 on action_gesture_check and finish.
      int type = getIntent().getIntExtra("type", 0);
      if(type == 1){
          prefs.setOpenStartGesture(1);
          if(prefs.hasFingerprintApi()){
              // With the API present but no fingerprint enrolled, fingerprint unlock is turned off
              // and the app goes on to MainActivity without asking.
              if(!fingerprintCore.hasEnrolledFingerprints()){//添加到系统的指纹帐户为空
                  prefs.setOpenStartFingerPrint(0);
                  startActivity(new Intent(this, MainActivity.class));
                  finish();
              }else{
                  // The dialog takes two click listeners and a key listener: the first turns
                  // fingerprint unlock off and opens MainActivity without finishing this screen,
                  // the second tries to enable it, and the key listener handles the back key.
                  DialogHelper.showCustomDialog(this, "手势密码设置成功,\n是否需要开启指纹密码?", new View.OnClickListener() {
                      @Override public void onClick(View v) {
                          prefs.setOpenStartFingerPrint(0);
                          startActivity(new Intent(CreateGestureActivity.this, MainActivity.class));
                      }
                  }, new View.OnClickListener() {@Override public void onClick(View v) {
                      if(!fingerprintCore.hasEnrolledFingerprints()){
                          showToast(R.string.fingerprint_recognition_not_enrolled);
                          prefs.setOpenStartFingerPrint(0);
                      }else{
                          // The touch dialog's button cancels a running authentication and resets
                          // authenCount; success arrives later through onAuthResult.
                          DialogHelper.showTouchDialog(CreateGestureActivity.this, "“示例应用”的 Touch ID", new View.OnClickListener() {@Override public void onClick(View v) {
                              cancelFingerprintAuth();
                              AppPreferences.getInstance(getApplicationContext()).putInt("authenCount", 0);
                          }},
                                  new DialogInterface.OnKeyListener() {
                                      @Override
                                      public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                          // Back can reach this body on both press and release; it
                                          // only sets fixed values and cancelFingerprintAuth
                                          // checks isAuthenticating, so a repeat changes nothing.
                                          // Returning false keeps the dialog's own back handling.
                                          switch (event.getKeyCode()) {
                                              case KeyEvent.KEYCODE_BACK://点击返回按钮
                                                  System.out.println("dismiss  listener----------");
                                                  prefs.setOpenStartFingerPrint(0);
                                                  cancelFingerprintAuth();
                                                  AppPreferences.getInstance(
                                                          getApplicationContext()).putInt("authenCount", 0);
                                                  break;
                                              default:
                                                  break;
                                          }
                                          return false;
                                      }
                                  });
                          // Starts authentication right after showing the dialog;
                          // startFingerprintAuth may instead only show a toast if the device lacks
                          // support or is already authenticating.
                          startFingerprintAuth(CreateGestureActivity.this);
                      }

                  }}, new DialogInterface.OnKeyListener(){
                      @Override
                      public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                          switch(event.getKeyCode()){
                              case KeyEvent.KEYCODE_BACK://点击返回按钮
                                  System.out.println("dismiss  listener----------");
                                  prefs.setOpenStartFingerPrint(0);
                                  AppPreferences.getInstance(
                                          getApplicationContext()).putInt("authenCount",
                                          0);
                                  break;
                              default:
                                  break;
                          }
                          return false;
                      }
                  });

              }
          }else{
              // Without the fingerprint API no fingerprint is offered: MainActivity opens, as with
              // nothing enrolled.
              prefs.setOpenStartFingerPrint(0);
              startActivity(new Intent(this, MainActivity.class));
              finish();
          }
      }else if(type == 4){
          Intent resultIntent = new Intent("action_gesture_check");
          resultIntent.putExtra("open",1);
          sendBroadcast(resultIntent);
          finish();
      }else{
          Intent resultIntent = new Intent("action_gesture_check");
          resultIntent.putExtra("open",1);
          sendBroadcast(resultIntent);
          finish();
      }

  }

  @Override public void onAuthResult(int result) {
    // Result 1 is the only code handled; the base class sends it on authentication success.
    if(result == 1){
      DialogHelper.currentDialog.dismiss();
      prefs.setOpenStartFingerPrint(1);
        // The extra gotoActivityType picks the broadcast: 2 sends the market refresh action, any
        // other value, including a missing extra, sends the home action. Unlike the decline path,
        // success does not start MainActivity here.
        int gotoActivityType = getIntent().getIntExtra("gotoActivityType", 0);

        if(gotoActivityType == 2) {
            sendBroadcast(new Intent("com.pjh.app.refresh.market.reloader"));
        }else{
            sendBroadcast(new Intent("com.pjh.app.home"));
        }
        AppPreferences.getInstance(getApplicationContext()).putInt("authenCount", 0);
      finish();
    }


  }

  private void saveGesture(List<LockPatternView.Cell> pattern) {

    // A null pattern stores nothing and leaves any saved password unchanged.
    if (pattern == null) {
      return;
    }

    int patternSize = pattern.size();

    String password = "";
    // Each cell index is appended as decimal text, so cells with indices 0, 4, 8 and 5 give
    // "0485"; the bytes of that string are encoded and stored as the gesture password.
    for (int i = 0; i < patternSize; i++) {
      LockPatternView.Cell cell = pattern.get(i);
      password += cell.getIndex();
    }

    AppPreferences.getInstance(getApplicationContext())
        .setGesturePassword(CryptoUtils.encode(password.getBytes()));
  }


  /**
   * 调整标题栏的高度，加上状态栏的高度
   */
  public void adjustTitleBarHeight() {

    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) return;

    RelativeLayout titleBar = (RelativeLayout) findViewById(R.id.rl_title_bar);
    final int statusBarHeight = getStatusBarHeight();

    // Posted so it runs after layout, when getHeight returns the measured height. A 48 px bar with
    // a 24 px status bar becomes 72 px. The cast requires the title bar's parent to be a
    // LinearLayout.
    titleBar.post(new Runnable() {
      @Override
      public void run() {
        int titleHeight = titleBar.getHeight();
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) titleBar.getLayoutParams();
        params.height = titleHeight + statusBarHeight;
        titleBar.setLayoutParams(params);
      }
    });


  }

  @Override public void onBackPressed() {
    // super runs first, so the screen is already closing when the result is broadcast; type 4
    // reports open=1, every other type open=0.
    super.onBackPressed();
    int type = getIntent().getIntExtra("type", 0);
    if(type == 4){
      Intent resultIntent = new Intent("action_gesture_check");
      resultIntent.putExtra("open",1);
      sendBroadcast(resultIntent);
      finish();
    }else{
      Intent resultIntent = new Intent("action_gesture_check");
      resultIntent.putExtra("open",0);
      sendBroadcast(resultIntent);
    }
  }
}
