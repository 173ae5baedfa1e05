package com.brilador.app.home;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.app.Activity;

import com.brilador.app.MainActivity;
import com.brilador.app.R;
import com.brilador.app.TestServer;
import com.brilador.app.home.activity.DiscountCalculatorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeShotTmpTest {
    static void shot(Activity a, String f) throws Exception {
        View d = a.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(d.getWidth(), d.getHeight(), Bitmap.Config.ARGB_8888);
        d.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream(f)) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
    }
    @Test
    public void shots() throws Exception {
        TestServer.start();
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        final View page = m.findViewById(R.id.refresh_view);
        TestServer.await(() -> page.getVisibility() == View.VISIBLE);
        TestServer.await(() -> false == true || System.nanoTime() < 0);
        shot(m, "/tmp/home_shot_main.png");
        m.findViewById(R.id.scroll_content).getParent();
        ((View) m.findViewById(R.id.scroll_content).getParent()).scrollTo(0, 1200);
        TestServer.await(() -> true);
        shot(m, "/tmp/home_shot_main2.png");
        DiscountCalculatorActivity c = Robolectric.buildActivity(DiscountCalculatorActivity.class).setup().get();
        shot(c, "/tmp/home_shot_calc.png");
        c.findViewById(R.id.rv_due_date).performClick();
        TestServer.await(() -> true);
        View dv = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(dv.getWidth(), dv.getHeight(), Bitmap.Config.ARGB_8888);
        dv.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream("/tmp/home_shot_picker.png")) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
    }
}
