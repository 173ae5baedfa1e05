/*
 * Exercises the app lock: creating a gesture after login, the gesture check on return to the app
 * or on restart, the five-try limit, the hand-over to the fingerprint lock, switching the gesture
 * off in the personal centre, logout, and back on lock screens. setUp resets the server and every
 * preference the lock reads; storedGesture puts a user into the state of an open session with a
 * saved, switched-on gesture. draw turns cell numbers into touch events across the LockPatternView
 * grid. Checks read AppPreferences, started intents, the messageTv text and the server's session
 * table.
 */
package com.brilador.app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.brilador.app.MainActivity;
import com.brilador.app.R;
import com.brilador.app.StartActivity;
import com.brilador.app.TestServer;
import com.brilador.app.dialog.DialogHelper;
import com.brilador.app.utils.ApiConfig;
import com.brilador.app.utils.AppPreferences;
import com.brilador.app.utils.CryptoUtils;
import com.brilador.app.webview.Fragment.PJHWebViewFragment;
import com.star.lockpattern.widget.LockPatternView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GestureTest {

    private static final String PHONE = "13900139000";
    /**
     * GESTURE matches the "0125" that storedGesture encodes, so drawn and stored gestures agree;
     * WRONG also has four cells, past the three-cell length error, so it fails as a mismatch
     * rather than as too short.
     */
    private static final int[] GESTURE = {0, 1, 2, 5};
    private static final int[] WRONG = {6, 7, 8, 5};

    private Application app;
    private AppPreferences prefs;

    @Before
    public void setUp() {
        TestServer.start();
        app = RuntimeEnvironment.getApplication();
        prefs = AppPreferences.getInstance(app);
        // currentDialog is static, and afterLoginDrawingTwiceCreatesTheGesture waits for it to
        // become non-null, so a dialog left from an earlier test must not count.
        DialogHelper.currentDialog = null;
        LoginRouter.setSessionActive(true);
        prefs.setOpenStartGesture(0);
        prefs.setOpenStartFingerPrint(0);
        prefs.setGesturePassword("");
        prefs.setIsFirstLogin(0);
        // errorCount holds the wrong tries so far; the restart test checks it is back at 0 after a
        // correct gesture.
        prefs.putInt("errorCount", 0);
        // Every test starts with the router flag off; storedGesture raises it where a test needs a
        // session.
        LoginRouter.setSessionActive(false);
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Like AccountTest's openNext but returns the intent only, for tests that check extras or just
     * the target.
     */
    private static Intent next(Activity from, Class<?> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Drags over the given cells (0-8, row by row) of the screen's pattern view. */
    private static void draw(Activity a, int... cells) {
        // Cells are laid out row by row in a 3x3 grid of equal squares sized from the width, and
        // each event lands on a cell's centre.
        LockPatternView view = a.findViewById(R.id.lockPatternView);
        float size = view.getWidth() / 3f;
        long t = SystemClock.uptimeMillis();
        // The loop runs one step more than there are cells: step 0 is DOWN, the last step is UP at
        // the clamped last cell. For {0, 1, 2, 5}: DOWN at 0, MOVE at 1, 2 and 5, UP at 5; cell 5
        // is column 2, row 1, at (2.5 * size, 1.5 * size).
        for (int i = 0; i <= cells.length; i++) {
            int cell = cells[Math.min(i, cells.length - 1)];
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == cells.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, (cell % 3 + 0.5f) * size, (cell / 3 + 0.5f) * size, 0));
        }
        // Idling runs what the pattern view posted, such as the message update or the next
        // screen's start, before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String message(Activity a) {
        return ((TextView) a.findViewById(R.id.messageTv)).getText().toString();
    }

    /** A logged-in user with GESTURE set and switched on, as after a session with the gesture created. */
    private String storedGesture() {
        // The session exists on the server, in the preferences and as ApiConfig.token, with the
        // router flag on, so each layer sees a logged-in user.
        String session = TestServer.loggedIn(PHONE, "abc123");
        prefs.setSessionId(session);
        prefs.setIsLogin(1);
        prefs.setPhone(PHONE);
        LoginRouter.setSessionActive(true);
        prefs.setGesturePassword(CryptoUtils.encode("0125".getBytes()));
        prefs.setOpenStartGesture(1);
        return session;
    }

    @Test
    public void returningToTheAppAsksForTheGesture() {
        storedGesture();
        // Clears the router's static instance so none from an earlier test is reused.
        LoginRouter.instance = null;
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Going to the background sets the home-key flag to 1; coming back starts the gesture lock
        // with type 2 and sets the flag back to 0.
        main.pause().stop();
        assertEquals(1, prefs.getHomekey());
        main.restart();
        Intent intent = next(main.get(), GestureLoginActivity.class);
        assertEquals(2, intent.getIntExtra("type", 0));
        assertEquals(0, prefs.getHomekey());
    }

    @Test
    public void afterLoginDrawingTwiceCreatesTheGesture() {
        TestServer.createUser(PHONE, "abc123");
        PJHLoginActivity login = open(PJHLoginActivity.class, new Intent(app, PJHLoginActivity.class)
                .putExtra("type", 1).putExtra("pageType", 1));
        ((EditText) login.findViewById(R.id.edit_phone_number)).setText(PHONE);
        ((EditText) login.findViewById(R.id.edit_password)).setText("abc123");
        login.findViewById(R.id.btn_login).performClick();
        // After a successful login the screen shows a dialog; confirming it starts gesture
        // creation with type 1.
        assertTrue(TestServer.await(() -> DialogHelper.currentDialog != null));
        DialogHelper.currentDialog.findViewById(R.id.btn_comfirm).performClick();
        Intent intent = next(login, CreateGestureActivity.class);
        assertEquals(1, intent.getIntExtra("type", 0));
        CreateGestureActivity create = open(CreateGestureActivity.class, intent);

        // Three cells give the too-short message; GESTURE is taken as the first draw; WRONG as the
        // confirmation gives the mismatch message and nothing is stored; GESTURE again stores the
        // encoded gesture, switches it on and goes on to MainActivity.
        draw(create, 0, 1, 2);
        assertEquals(create.getString(R.string.create_gesture_less_error), message(create));
        draw(create, GESTURE);
        assertEquals(create.getString(R.string.create_gesture_correct), message(create));
        draw(create, WRONG);
        assertEquals(create.getString(R.string.create_gesture_confirm_error), message(create));
        assertEquals("", prefs.getGesturePassword());
        draw(create, GESTURE);
        assertEquals(CryptoUtils.encode("0125".getBytes()), prefs.getGesturePassword());
        assertEquals(1, prefs.getOpenStartGesture());
        next(create, MainActivity.class);
        assertTrue(create.isFinishing());
    }

    @Test
    public void restartWithTheStoredSessionAsksForTheGesture() {
        storedGesture();
        LoginRouter.setSessionActive(false);
        ApiConfig.token = "";
        // The "isFrist" preference is set to 1, and the looper is idled for 2.6 s of its clock so
        // work the start screen posted with a delay up to then runs.
        prefs.putInt("isFrist", 1);
        StartActivity start = open(StartActivity.class, new Intent(app, StartActivity.class));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
        Intent intent = next(start, GestureLoginActivity.class);
        GestureLoginActivity gesture = open(GestureLoginActivity.class, intent);

        draw(gesture, WRONG);
        // One wrong try of five leaves four, as the message says.
        assertEquals("手势错误，还有4次机会", message(gesture));
        draw(gesture, GESTURE);
        next(gesture, MainActivity.class);
        assertTrue(gesture.isFinishing());
        assertEquals(0, prefs.getInt("errorCount", -1));
    }

    @Test
    public void fiveWrongGesturesLogOut() {
        storedGesture();
        GestureLoginActivity gesture = open(GestureLoginActivity.class,
                new Intent(app, GestureLoginActivity.class).putExtra("type", 2));
        for (int i = 0; i < 5; i++) {
            draw(gesture, WRONG);
        }
        assertTrue(gesture.isFinishing());
        assertEquals("", prefs.getSessionId());
        assertEquals(0, prefs.getIsLogin());
        assertEquals(0, prefs.getOpenStartGesture());
        assertEquals(1, next(gesture, PJHLoginActivity.class).getIntExtra("reset", 0));
    }

    @Test
    public void fiveWrongGesturesWithFingerprintOnLeaveTheLockOn() {
        String session = storedGesture();
        prefs.setOpenStartFingerPrint(1);
        // the lock over the app's screens hands over to the fingerprint lock
        GestureLoginActivity gesture = open(GestureLoginActivity.class,
                new Intent(app, GestureLoginActivity.class).putExtra("type", 2).putExtra("pageType", 1));
        for (int i = 0; i < 5; i++) {
            draw(gesture, WRONG);
        }
        Intent fingerprint = next(gesture, PJHLoginActivity.class);
        assertEquals(2, fingerprint.getIntExtra("type", 0));
        assertEquals(1, fingerprint.getIntExtra("pageType", 0));
        assertEquals(session, prefs.getSessionId());

        // failing the old gesture on the switch-off screen leaves the gesture on
        prefs.setOpenStartGesture(1);
        PJHPersonCenterActivity centre = open(PJHPersonCenterActivity.class, new Intent(app, PJHPersonCenterActivity.class));
        CheckBox gestureSwitch = centre.findViewById(R.id.cb_person_gesture);
        gestureSwitch.performClick();
        ModifyGesturesActivity modify = open(ModifyGesturesActivity.class, next(centre, ModifyGesturesActivity.class));
        // Five wrong tries on the switch-off screen only finish it: the gesture stays on and the
        // centre's switch stays checked.
        for (int i = 0; i < 5; i++) {
            draw(modify, WRONG);
        }
        assertTrue(modify.isFinishing());
        assertEquals(1, prefs.getOpenStartGesture());
        assertTrue(gestureSwitch.isChecked());
    }

    /**
     * These two record a call of finishAffinity (the app left with the screens below), which Robolectric
     * takes for a plain finish.
     */
    public static class WatchedGestureLogin extends GestureLoginActivity {
        boolean leftTheApp;

        /**
         * The flag is set before super runs, so the usual finishing still happens; only the call
         * itself is recorded.
         */
        @Override
        public void finishAffinity() {
            leftTheApp = true;
            super.finishAffinity();
        }
    }

    public static class WatchedLogin extends PJHLoginActivity {
        boolean leftTheApp;

        @Override
        public void finishAffinity() {
            leftTheApp = true;
            super.finishAffinity();
        }
    }

    @Test
    public void backOnALockScreenOverTheAppLeavesTheApp() {
        storedGesture();
        WatchedGestureLogin gesture = open(WatchedGestureLogin.class,
                new Intent(app, WatchedGestureLogin.class).putExtra("type", 2).putExtra("pageType", 1));
        // The first back on the gesture lock leaves the screen open; only the second leaves the
        // app, while the fingerprint lock leaves on the first.
        gesture.onBackPressed();
        assertFalse(gesture.isFinishing());
        gesture.onBackPressed();
        assertTrue(gesture.leftTheApp);

        WatchedLogin fingerprint = open(WatchedLogin.class,
                new Intent(app, WatchedLogin.class).putExtra("type", 2).putExtra("pageType", 1));
        fingerprint.onBackPressed();
        assertTrue(fingerprint.leftTheApp);
    }

    @Test
    public void withoutTheFingerprintApiTheNewGestureGoesOnToTheApp() {
        storedGesture();
        // commit writes synchronously, so the screen opened next already reads the fingerprint API
        // as absent; with it absent, the confirmed gesture goes straight on to MainActivity.
        app.getSharedPreferences("pjh", 0).edit().putBoolean(AppPreferences.FINGERPRINT_API_KEY, false).commit();
        CreateGestureActivity create = open(CreateGestureActivity.class,
                new Intent(app, CreateGestureActivity.class).putExtra("type", 1));
        draw(create, GESTURE);
        draw(create, GESTURE);
        next(create, MainActivity.class);
        assertTrue(create.isFinishing());
    }

    @Test
    public void aToastStillPendingWhenTheScreenGoesIsDropped() {
        // The screen is paused and stopped before the toast is requested, then destroyed with the
        // show still queued.
        ActivityController<PJHLoginActivity> login = Robolectric.buildActivity(PJHLoginActivity.class,
                new Intent(app, PJHLoginActivity.class)).setup().pause().stop();
        login.get().showToast(R.string.fingerprint_recognition_error);
        // the show it posted must not run on the destroyed screen's toast
        login.destroy();
        // The test has no assertion: it passes as long as running the queued show after the
        // destroy throws nothing.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void personalCentreSwitchesTheGestureOffAfterTheOldOne() {
        storedGesture();
        PJHPersonCenterActivity centre = open(PJHPersonCenterActivity.class, new Intent(app, PJHPersonCenterActivity.class));
        CheckBox gestureSwitch = centre.findViewById(R.id.cb_person_gesture);
        assertTrue(gestureSwitch.isChecked());
        // Clicking the checked switch does not turn the gesture off at once; it opens the
        // old-gesture check with type 1.
        gestureSwitch.performClick();
        Intent intent = next(centre, ModifyGesturesActivity.class);
        assertEquals(1, intent.getIntExtra("type", 0));
        ModifyGesturesActivity modify = open(ModifyGesturesActivity.class, intent);

        draw(modify, WRONG);
        assertEquals(1, prefs.getOpenStartGesture());
        // Only the correct old gesture switches it off, finishes the check and unchecks the switch
        // in the centre that is still open.
        draw(modify, GESTURE);
        assertTrue(modify.isFinishing());
        assertEquals(0, prefs.getOpenStartGesture());
        assertFalse(gestureSwitch.isChecked());
    }

    @Test
    public void fingerprintOnQuickLogin() {
        // The shadow reports hardware and one enrolled fingerprint, so the quick-login screen
        // starts authenticating.
        ShadowFingerprintManager fingerprints = Shadow.extract(app.getSystemService(FingerprintManager.class));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);
        Intent quick = new Intent(app, PJHLoginActivity.class).putExtra("type", 2);

        PJHLoginActivity locked = open(PJHLoginActivity.class, quick);
        FingerprintManager.AuthenticationCallback callback =
                ReflectionHelpers.getStaticField(ShadowFingerprintManager.class, "pendingCallback");
        callback.onAuthenticationError(7, "lockout");
        shadowOf(Looper.getMainLooper()).idle();
        // On lockout the screen shows its error toast, hides its dialog and starts nothing.
        assertEquals(locked.getString(R.string.fingerprint_recognition_error_1), ShadowToast.getTextOfLatestToast());
        assertFalse(DialogHelper.currentDialog.isShowing());
        assertNull(shadowOf(locked).getNextStartedActivity());

        PJHLoginActivity login = open(PJHLoginActivity.class, quick);
        // The second screen registers a new callback, and a successful match opens MainActivity
        // and finishes the login screen.
        fingerprints.authenticationSucceeds();
        shadowOf(Looper.getMainLooper()).idle();
        next(login, MainActivity.class);
        assertTrue(login.isFinishing());
    }

    @Test
    public void logoutEndsTheSessionOnTheServer() {
        String session = storedGesture();
        PJHPersonCenterActivity centre = open(PJHPersonCenterActivity.class, new Intent(app, PJHPersonCenterActivity.class));
        // Logout goes through the server, so the wait is on the screen finishing; after it, the
        // server's session is gone, local session, gesture switch, token and router flag are
        // reset, and the web view's clear-storage broadcast was sent.
        centre.findViewById(R.id.btn_person_logout).performClick();
        assertTrue(TestServer.await(centre::isFinishing));
        assertNull(TestServer.state().sessionUser(session));
        assertEquals("", prefs.getSessionId());
        assertEquals(0, prefs.getOpenStartGesture());
        assertEquals("", ApiConfig.token);
        assertFalse(LoginRouter.isSessionActive());
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> PJHWebViewFragment.CLEAR_STORAGE_ACTION.equals(i.getAction())));
    }

    @Test
    public void personalCentreShowsAPassedAuthenticationOnly() {
        storedGesture();
        // 1 is under review.
        TestServer.user(PHONE).isReal = 1;
        // Each open loads the profile again, so a new screen is needed after isReal changes; only
        // 2 shows as passed.
        TextView real = open(PJHPersonCenterActivity.class, new Intent()).findViewById(R.id.tv_person_real);
        assertTrue(TestServer.await(() -> "未认证".equals(real.getText().toString())));
        TestServer.user(PHONE).isReal = 2;
        TextView passed = open(PJHPersonCenterActivity.class, new Intent()).findViewById(R.id.tv_person_real);
        assertTrue(TestServer.await(() -> "已认证".equals(passed.getText().toString())));
    }

    @Test
    public void rotationDoesNotAskForTheGesture() {
        storedGesture();
        LoginRouter.instance = null;
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // A recreate, as on rotation, neither sets the home-key flag nor starts the gesture lock.
        main.recreate();
        assertEquals(0, prefs.getHomekey());
        assertNull(shadowOf(main.get()).getNextStartedActivity());
    }
}
