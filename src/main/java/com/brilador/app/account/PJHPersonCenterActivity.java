/*
 * Shows the signed-in user's profile and lets them change the password, turn the start-up gesture
 * and fingerprint locks on or off, and log out. onCreate binds the views from stored preferences,
 * then registers a receiver for the gesture screens' results and the close action. After that it
 * asks the server for the name and verification state. A tap on either switch does not commit the
 * change: the gesture switch waits for the gesture screen's broadcast, and the fingerprint switch
 * waits for onAuthResult. The receiver registered in onCreate is unregistered in onDestroy.
 */
package com.brilador.app.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.brilador.app.R;
import com.brilador.app.View.RoundedImageView;
import com.brilador.app.account.bean.PersonCenterVO;
import com.brilador.app.api.ApiClient;
import com.brilador.app.api.ResponseHandler;
import com.brilador.app.dialog.DialogHelper;
import com.brilador.app.utils.ApiConfig;
import com.brilador.app.utils.AppPreferences;
import com.brilador.app.utils.HeaderImageLoader;
import com.brilador.app.utils.NetworkUtils;
import com.brilador.app.webview.Fragment.PJHWebViewFragment;
import com.google.gson.Gson;

import java.util.HashMap;

/**
 * 个人中心: the user's data, change password, the gesture and fingerprint switches, and logout.
 * The gesture screens report back through the action_gesture_check broadcasts.
 */
public class PJHPersonCenterActivity extends FingerprintMainActivity implements View.OnClickListener {

    /**
     * Stored settings shared with the gesture screens and with login; for the gesture and
     * fingerprint locks, 1 means on and 0 means off.
     */
    private AppPreferences prefs;
    private RoundedImageView img_person_head;
    private TextView tv_person_name;
    private TextView tv_person_phone;
    private TextView tv_person_real;
    private CheckBox cb_person_gesture;
    private TextView tv_person_change_gesture;
    private CheckBox cb_person_fingerprint;

    /**
     * action_gesture_check and action_gesture_check_modify carry "open", the gesture setting the
     * gesture screens leave behind; action_close_personCenter closes this screen.
     */
    private BroadcastReceiver gestureReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("action_close_personCenter".equals(intent.getAction())) {
                finish();
                return;
            }
            // A broadcast without the "open" extra counts as 0, so it stores the gesture lock as
            // off and unchecks the switch.
            int open = intent.getIntExtra("open", 0);
            prefs.setOpenStartGesture(open);
            showGestureSwitch(open == 1);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pjhperson_center_layout);
        // prefs must be set before initViews, which reads the head image, the phone and both
        // switch states from it.
        prefs = AppPreferences.getInstance(this);
        initViews();
        IntentFilter filter = new IntentFilter("action_gesture_check");
        filter.addAction("action_gesture_check_modify");
        filter.addAction("action_close_personCenter");
        // The receiver is registered before any gesture screen can be opened from here, so their
        // results reach this screen.
        registerReceiver(gestureReceiver, filter);
        loadPersonInfo();
    }

    /**
     * Left empty, so this screen keeps the plain status bar instead of the translucent one that
     * BaseActivity sets.
     */
    @Override
    public void applyStatusBarStyle() {
    }

    @Override
    public void initViews() {
        img_person_head = (RoundedImageView) findViewById(R.id.img_person_head);
        tv_person_name = (TextView) findViewById(R.id.tv_person_name);
        tv_person_phone = (TextView) findViewById(R.id.tv_person_phone);
        tv_person_real = (TextView) findViewById(R.id.tv_person_real);
        cb_person_gesture = (CheckBox) findViewById(R.id.cb_person_gesture);
        tv_person_change_gesture = (TextView) findViewById(R.id.tv_person_change_gesture);
        cb_person_fingerprint = (CheckBox) findViewById(R.id.cb_person_fingerprint);
        findViewById(R.id.person_center_back).setOnClickListener(this);
        findViewById(R.id.tv_person_change_password).setOnClickListener(this);
        findViewById(R.id.btn_person_logout).setOnClickListener(this);
        cb_person_gesture.setOnClickListener(this);
        tv_person_change_gesture.setOnClickListener(this);
        cb_person_fingerprint.setOnClickListener(this);

        // These lines are filled from preferences at once; the name and verification text wait for
        // loadPersonInfo's response.
        HeaderImageLoader.loadHeaderImage(this, prefs.getHeadImage(), img_person_head);
        tv_person_phone.setText(NetworkUtils.formatPhone(prefs.getPhone()));
        showGestureSwitch(prefs.getOpenStartGesture() == 1);
        cb_person_fingerprint.setChecked(prefs.getOpenStartFingerPrint() == 1);
    }

    /**
     * The change-gesture entry is visible only while the gesture lock is shown as on.
     */
    private void showGestureSwitch(boolean open) {
        cb_person_gesture.setChecked(open);
        tv_person_change_gesture.setVisibility(open ? View.VISIBLE : View.GONE);
    }

    private void loadPersonInfo() {
        // Sends an empty parameter map, so the request adds no arguments of its own.
        ApiClient.getUserInfo(this, ApiConfig.apiBaseUrl, new HashMap<String, String>(), new ResponseHandler() {
            @Override
            public void onResponse(String content) {
                // When the response has no data object, the name and verification lines keep
                // whatever the layout gives them.
                PersonCenterVO person = new Gson().fromJson(content, PersonCenterVO.class);
                PersonCenterVO.DataBean data = person.getData();
                if (data != null) {
                    // The enterprise name wins when present. A personal account, whose
                    // enterpriseName is null, shows userName instead.
                    tv_person_name.setText(data.getEnterpriseName() != null ? data.getEnterpriseName() : data.getUserName());
                    // isReal 2 shows the verified text. Any other value, including a missing field
                    // read as 0, shows the not-verified text.
                    tv_person_real.setText(data.getIsReal() == 2 ? R.string.person_center_real : R.string.person_center_not_real);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.person_center_back:
                finish();
                break;
            case R.id.tv_person_change_password:
                startActivity(new Intent(this, PJHChangePassWordValidateCodeActivity.class));
                break;
            case R.id.cb_person_gesture: {
                // The switch keeps the stored setting until the gesture screen reports back.
                boolean turnOn = cb_person_gesture.isChecked();
                // By the time onClick runs, the CheckBox has already toggled, so turnOn holds the
                // wanted state and this line puts the box back to the stored value.
                showGestureSwitch(prefs.getOpenStartGesture() == 1);
                // Turning the lock on opens CreateGestureActivity with type 3. Turning it off
                // opens ModifyGesturesActivity with type 1. Either screen reports back through a
                // broadcast.
                Intent intent = new Intent(this, turnOn ? CreateGestureActivity.class : ModifyGesturesActivity.class);
                intent.putExtra("type", turnOn ? 3 : 1);
                startActivity(intent);
                break;
            }
            case R.id.tv_person_change_gesture:
                startActivity(new Intent(this, ModifyGesturesActivity.class));
                break;
            case R.id.cb_person_fingerprint:
                if (cb_person_fingerprint.isChecked()) {
                    // Switched on only once a finger is recognised, in onAuthResult.
                    cb_person_fingerprint.setChecked(false);
                    // The dialog's button cancels the pending recognition. onAuthResult or
                    // onAuthError dismisses the dialog.
                    DialogHelper.showTouchDialog(this, "“示例应用”的 Touch ID", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cancelFingerprintAuth();
                        }
                    }, null);
                    // Recognition starts once the dialog is up, and its results arrive in
                    // onAuthResult and onAuthError.
                    startFingerprintAuth(this);
                } else {
                    // Turning the lock off needs no check and is stored at once.
                    prefs.setOpenStartFingerPrint(0);
                }
                break;
            case R.id.btn_person_logout:
                // The local logout runs from the response callback, so it follows the server's
                // answer.
                ApiClient.logout(this, ApiConfig.apiBaseUrl, new ResponseHandler() {
                    @Override
                    public void onResponse(String content) {
                        logoutLocal();
                    }
                });
                break;
        }
    }

    @Override
    public void onAuthResult(int result) {
        // Only result 1 stores the lock as on and checks the box; other results change nothing
        // here.
        if (result == 1) {
            DialogHelper.currentDialog.dismiss();
            prefs.setOpenStartFingerPrint(1);
            cb_person_fingerprint.setChecked(true);
        }
    }

    @Override
    public void onAuthError(int error) {
        // A lockout gets its own message and every other error gets the general one. In both cases
        // the dialog closes and recognition is cancelled, which leaves the switch off.
        showToast(error == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT ? R.string.fingerprint_recognition_error_1 : R.string.fingerprint_recognition_error);
        DialogHelper.currentDialog.dismiss();
        cancelFingerprintAuth();
    }

    /**
     * The same local logout as the gesture screens; the token, the H5 pages' local storage and
     * the router's session go too, then home is told to reload.
     */
    private void logoutLocal() {
        // Every stored login flag goes back to its logged-out value, including both locks, so the
        // next sign-in starts with the gesture and fingerprint locks off.
        prefs.setIsLogin(0);
        prefs.setSessionId("");
        prefs.setOpenStartGesture(0);
        prefs.setOpenStartFingerPrint(0);
        prefs.setIsFirstLogin(0);
        // WebView cookies are cleared together with the session id, so the H5 pages lose the login
        // as well.
        clearAllCookies(this);
        prefs.putString("action", "");
        ApiConfig.token = "";
        sendBroadcast(new Intent(PJHWebViewFragment.CLEAR_STORAGE_ACTION));
        LoginRouter.setSessionActive(false);
        // Home reloads when it gets this broadcast; finish() then closes this screen last.
        sendBroadcast(new Intent("com.pjh.app.home"));
        finish();
    }

    @Override
    protected void onDestroy() {
        // Matches the registerReceiver call in onCreate, so the receiver does not outlive the
        // activity.
        unregisterReceiver(gestureReceiver);
        super.onDestroy();
    }
}
