package com.brilador.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brilador.app.account.PJHLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import server.ApiServer;

/**
 * The README's start command, kept out of the plain test run: the host's part of starting the app.
 * It starts the API server replacement on 127.0.0.1, then the app as Android starts it (BaseAppication,
 * then the manifest's launcher activity), points the app at the server on the environment settings
 * screen as a user would, leaves the app and opens it again, and writes a PNG of each screen it
 * reaches under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartCommand {

    private final File screens = new File("target/screens");
    private int shot;

    @Test
    public void start() throws Exception {
        ApiServer server = new ApiServer("1.0.0", "100", new File("stubs/server"));
        server.start(Integer.getInteger("port", 0));
        String url = server.baseUrl();
        System.out.println("API server replacement at " + url);
        screens.mkdirs();

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.brilador.app", StartActivity.class.getName());
        ActivityController<MainActivity> app = launch(launch, "splash");
        MainActivity main = app.get();

        // Home title bar: the environment settings, custom environment, the server's URLs.
        main.findViewById(R.id.tv_evinment_settings).performClick();
        Activity env = Robolectric.buildActivity(EnvironmentSettingActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ((RadioButton) env.findViewById(R.id.radio_envirment_custom)).performClick();
        ((EditText) env.findViewById(R.id.edit_server_url)).setText(url);
        ((EditText) env.findViewById(R.id.edit_h5_url)).setText(url + "/h5");
        idle(100);
        save(env, "environment");
        env.findViewById(R.id.img_back).performClick();
        idle(100);

        // Back from the home tab leaves the app; the launcher opens it again in the same process,
        // which keeps the hosts, so the home page loads from the server.
        main.onBackPressed();
        app.pause().stop().destroy();
        main = launch(launch, "splash-again").get();
        TextView turnover = (TextView) main.findViewById(R.id.tv_turnover);
        TestServer.await(() -> turnover.getText().toString().endsWith("亿元"));
        // Pull the home page down to load it again.
        pull(main.findViewById(R.id.refresh_view));
        idle(1000);
        TestServer.await(() -> turnover.getText().toString().endsWith("亿元"));
        save(main, "home");

        int[] tabs = {R.id.home_bottom_home_sellticket_radio, R.id.home_bottom_home_buyticket_radio,
                R.id.home_bottom_home_more_radio, R.id.home_bottom_home_account_radio};
        String[] names = {"sell", "buy", "more", "account"};
        for (int i = 0; i < tabs.length; i++) {
            ((RadioButton) main.findViewById(tabs[i])).performClick();
            idle(1000);
            save(main, names[i]);
        }
        // The account tab without a session opens the login screen.
        Intent login = shadowOf(main).getNextStartedActivityForResult().intent;
        save(Robolectric.buildActivity(PJHLoginActivity.class, login).setup().get(), "login");
        server.stop();
        System.out.println("Screens written to " + screens.getAbsolutePath());
    }

    /** Starts the launcher's screen, saves it, then lets it open the main screen. */
    private ActivityController<MainActivity> launch(Intent launch, String name) throws Exception {
        Activity splash = Robolectric.buildActivity(StartActivity.class, launch).setup().get();
        save(splash, name);
        idle(2500);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup();
        idle(500);
        return main;
    }

    private static boolean idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        return true;
    }

    private static void pull(View view) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float[] ys = {10, 300, 600, 900};
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, ys[0], 0));
        for (int i = 1; i < ys.length; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, x, ys[i], 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, ys[3], 0));
    }

    private void save(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(screens, String.format("%d-%s.png", ++shot, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file.getPath());
    }
}
