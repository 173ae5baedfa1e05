/*
 * Robolectric tests of start-up, run against TestServer with a cleared session. Each test builds
 * activities, clicks views or sends broadcasts, advances the main looper, and then checks which
 * activity or fragment comes next. The looper has to be idled after these actions, because
 * fragment transactions and posted work only run then.
 */
package com.brilador.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brilador.app.account.GestureLoginActivity;
import com.brilador.app.account.LoginRouter;
import com.brilador.app.account.PJHLoginActivity;
import com.brilador.app.fragment.AccoutFragment;
import com.brilador.app.fragment.BuyFragment;
import com.brilador.app.fragment.HomeFragment;
import com.brilador.app.fragment.MoreFragment;
import com.brilador.app.fragment.SellFragment;
import com.brilador.app.utils.ApiConfig;
import com.brilador.app.utils.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.Properties;

/** Start-up: the splash, the five tabs and back. */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {

    /**
     * These are the test application's preferences; tests write start flags and session ids here
     * before they build activities.
     */
    private AppPreferences prefs;

    /**
     * Runs before each test with an inactive session and an empty session id, so a test starts
     * logged out unless it stores a session itself.
     */
    @Before
    public void setUp() {
        TestServer.start();
        LoginRouter.setSessionActive(false);
        prefs = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
        prefs.setSessionId("");
    }

    /**
     * Advances the clock 2.5 s, past the splash's delayed start. It checks that the splash is
     * finishing and returns the intent the splash started.
     */
    private static Intent afterSplash() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertTrue(start.isFinishing());
        return shadowOf(start).getNextStartedActivity();
    }

    /**
     * Idles first so pending fragment transactions commit, then returns the class of the first
     * visible fragment, or null if none is visible.
     */
    private static Class<?> shownFragment(MainActivity main) {
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) {
                return f.getClass();
            }
        }
        return null;
    }

    /**
     * performClick runs the button's click listeners and checks it, as a tap would.
     */
    private static void tap(MainActivity main, int id) {
        ((RadioButton) main.findViewById(id)).performClick();
    }

    @Test
    public void firstLaunchGoesFromTheSplashToTheFilledHomeTab() {
        // isFrist 0 marks a first launch; the splash must open MainActivity and leave
        // client/index.html in the files dir.
        prefs.putInt("isFrist", 0);
        Intent next = afterSplash();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "client/index.html").exists());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals(HomeFragment.class, shownFragment(main));
        TextView turnover = (TextView) main.findViewById(R.id.tv_turnover);
        // The turnover text is filled from TestServer asynchronously, so await polls until it ends
        // with 亿元.
        assertTrue(TestServer.await(() -> turnover.getText().toString().endsWith("亿元")));
    }

    @Test
    public void eachTabShowsItsPageAndTheAccountTabAsksForLoginFirst() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(main, R.id.home_bottom_home_sellticket_radio);
        assertEquals(SellFragment.class, shownFragment(main));
        tap(main, R.id.home_bottom_home_buyticket_radio);
        assertEquals(BuyFragment.class, shownFragment(main));
        tap(main, R.id.home_bottom_home_more_radio);
        assertEquals(MoreFragment.class, shownFragment(main));

        // Without a session, the account tab starts PJHLoginActivity for a result with type 1 and
        // keeps the home button checked.
        tap(main, R.id.home_bottom_home_account_radio);
        Intent login = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(PJHLoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(1, login.getIntExtra("type", 0));
        assertTrue(((RadioButton) main.findViewById(R.id.home_bottom_home_radio)).isChecked());

        // The login screen answers with a session: the account page is shown.
        prefs.setSessionId(TestServer.loggedIn("13800000009", "abc12345"));
        // Result code 1, sent after a session id is stored, makes MainActivity switch to the
        // account tab.
        shadowOf(main).receiveResult(login, 1, new Intent());
        assertTrue(((RadioButton) main.findViewById(R.id.home_bottom_home_account_radio)).isChecked());
        assertEquals(AccoutFragment.class, shownFragment(main));
    }

    @Test
    public void skipTakesTheStartRouteOnceAtOnce() {
        prefs.putInt("isFrist", 0);
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Clicking tx_second_num skips the wait. MainActivity starts at once and isFrist becomes
        // 1, and after the normal delay no second start is recorded.
        start.findViewById(R.id.tx_second_num).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "client/index.html").exists());
        assertEquals(1, prefs.getInt("isFrist", 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals(null, shadowOf(start).getNextStartedActivity());
    }

    @Test
    public void crashHandlerHandsAnErrorOnToThePreviousHandler() {
        Throwable[] handedOn = new Throwable[1];
        BaseAppication app = (BaseAppication) RuntimeEnvironment.getApplication();
        // The app's previousHandler is swapped by reflection for a lambda that records what it
        // receives.
        ReflectionHelpers.setField(app, "previousHandler", (Thread.UncaughtExceptionHandler) (t, e) -> handedOn[0] = e);
        // An Error rather than an Exception checks that errors are handed on too.
        StackOverflowError crash = new StackOverflowError();
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        assertEquals(crash, handedOn[0]);
    }

    @Test
    public void homeButtonsAndBroadcastsSwitchTabs() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Clicking rv_home_the_ticket on the home page must check the sell button and show
        // SellFragment.
        main.findViewById(R.id.rv_home_the_ticket).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((RadioButton) main.findViewById(R.id.home_bottom_home_sellticket_radio)).isChecked());
        assertEquals(SellFragment.class, shownFragment(main));
        main.sendBroadcast(new Intent(MainActivity.ACTION_SELECTED_BUY));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BuyFragment.class, shownFragment(main));
        // No idle is needed here, because shownFragment idles the looper before it reads the
        // fragments.
        main.sendBroadcast(new Intent(MainActivity.ACTION_HOME));
        assertEquals(HomeFragment.class, shownFragment(main));
    }

    @Test
    public void launchWithAStoredSessionAndAGestureOpensTheGestureScreen() {
        prefs.putInt("isFrist", 1);
        prefs.setSessionId(TestServer.loggedIn("13800000008", "abc12345"));
        // The gesture was switched on during the last session.
        LoginRouter.setSessionActive(true);
        prefs.setOpenStartGesture(1);
        LoginRouter.setSessionActive(false);

        Intent next = afterSplash();
        assertEquals(GestureLoginActivity.class.getName(), next.getComponent().getClassName());
        // The gesture screen gets type 2, while the login screen opened from the account tab gets
        // type 1.
        assertEquals(2, next.getIntExtra("type", 0));
    }

    @Test
    public void savedPropertiesAreReadBackTogether() {
        Context app = RuntimeEnvironment.getApplication();
        AppConfig.getInstance().saveProperty(app, "logFlag", "false");
        // A second saveProperty must keep the key the first one wrote, since both are read back
        // from one Properties.
        AppConfig.getInstance().saveProperty(app, "enable_adb_debug", "true");
        Properties saved = AppConfig.getInstance().readProperties(app);
        assertEquals("false", saved.getProperty("logFlag"));
        assertEquals("true", saved.getProperty("enable_adb_debug"));
    }

    @Test
    public void theLocalEnvironmentOpensTheDraftPageFromTheFiles() {
        Activity env = Robolectric.buildActivity(EnvironmentSettingActivity.class).setup().get();
        ((RadioButton) env.findViewById(R.id.radio_envirment_local)).performClick();
        assertTrue(ApiConfig.baseUrl.startsWith("file://"));
        assertEquals(ApiConfig.baseUrl + "/app/draft", ApiConfig.draftUrl);
    }

    @Test
    public void backFromTheBuyTabWithNoHistoryReturnsHome() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(main, R.id.home_bottom_home_buyticket_radio);
        shadowOf(Looper.getMainLooper()).idle();
        // With no page history on the buy tab, back returns to the home tab instead of leaving the
        // activity.
        main.onBackPressed();
        assertTrue(((RadioButton) main.findViewById(R.id.home_bottom_home_radio)).isChecked());
        assertEquals(HomeFragment.class, shownFragment(main));
    }
}
