/*
 * Robolectric tests that drive the More tab, the announcement list and detail screens, the contact
 * screen and the custom environment screen against the local test server that setUp starts before
 * each test. Loads finish off the main thread, so the tests poll with TestServer.await, and they
 * run the main looper with idle or idleFor so that posted UI work completes before any assertion.
 * The paging test builds a second ApiServer that holds three announcements and points ApiConfig at
 * it. Its finally block stops that server and starts the shared one again, so later tests find the
 * usual hosts.
 */
package com.brilador.app.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brilador.app.EnvironmentSettingActivity;
import com.brilador.app.MainActivity;
import com.brilador.app.R;
import com.brilador.app.TestServer;
import com.brilador.app.update.UpdateFileUtils;
import com.brilador.app.utils.ApiConfig;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ContentHandler;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import server.ApiServer;

/** The More tab, the announcements, contact us and the custom environment. */
@RunWith(RobolectricTestRunner.class)
public class MoreScreensTest {

    /**
     * The Robolectric application for the running test, used to resolve the cache path and to
     * reach system services.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Runs before every test, so each screen built below has a server to load its
        // announcements and images from.
        TestServer.start();
    }

    /**
     * Builds the expected label without hard-coding it: Files.walk visits the cache directory
     * recursively, only regular files are counted, and their lengths are summed and passed to the
     * same formatter the label is checked against.
     */
    private String cacheSize() throws Exception {
        File dir = new File(UpdateFileUtils.getCachePath(app));
        return UpdateFileUtils.formatFileSize(Files.walk(dir.toPath()).filter(Files::isRegularFile)
                .mapToLong(p -> p.toFile().length()).sum());
    }

    /**
     * Looks the view up under root and reads its text; the id must name a TextView, or the cast
     * fails.
     */
    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void moreTabShowsTheCacheSizeEachTimeAndOpensBothScreens() throws Exception {
        // setup() takes the activity through create, start and resume, so its views and bottom bar
        // are live.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.home_bottom_home_more_radio).performClick();
        // Idling lets the work posted by showing the tab finish, including filling in
        // tv_cache_size.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(cacheSize(), text(main.getWindow().getDecorView(), R.id.tv_cache_size));

        // Leaving the tab and coming back makes the second reading a fresh show, which is how the
        // test checks that the size is computed on each show.
        main.findViewById(R.id.home_bottom_home_radio).performClick();
        // Adds 3000 bytes to the cache, so a label kept from the first show would fall behind the
        // recomputed expected value.
        try (FileOutputStream out = new FileOutputStream(new File(UpdateFileUtils.getCachePath(app), "more.bin"))) {
            out.write(new byte[3000]);
        }
        main.findViewById(R.id.home_bottom_home_more_radio).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(cacheSize(), text(main.getWindow().getDecorView(), R.id.tv_cache_size));

        // getNextStartedActivity removes the intent it returns, so each assertion checks only the
        // activity started by the click just before it.
        main.findViewById(R.id.tv_platform_announcement).performClick();
        assertEquals(PlatformAnnouncementActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.tv_contact_us).performClick();
        assertEquals(ContactUsActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** A finger drag of dy pixels over the view. */
    private static void drag(View view, int dy) {
        // Fakes a vertical swipe from the middle of the view: one DOWN, ten MOVEs 10 ms apart, and
        // one UP at 200 ms. A negative dy moves the finger up, which is a pull-up, and a positive
        // dy is a pull-down.
        long t = SystemClock.uptimeMillis();
        int x = view.getWidth() / 2, y = view.getHeight() / 2;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Each step moves dy*i/10 pixels from the start; with dy = -400 and i = 3 that is
            // -1200/10 = -120, and the last MOVE reaches the full dy.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    @Test
    public void listShowsTheFirstPagePullUpAppendsTheNextAndATapShowsTheDetail() {
        PlatformAnnouncementActivity list = Robolectric.buildActivity(PlatformAnnouncementActivity.class).setup().get();
        RecyclerView recycler = (RecyclerView) list.findViewById(R.id.recycler_platform_announcement);
        // The first page holds 20 rows.
        assertTrue(TestServer.await(() -> recycler.getAdapter().getItemCount() == 20));

        // Puts the last of the 20 rows on screen before the pull-up; idle lets the scroll be laid
        // out.
        recycler.scrollToPosition(19);
        shadowOf(Looper.getMainLooper()).idle();
        // The drag goes to the refresh view, which handles the pull gesture, not to the
        // RecyclerView.
        drag(list.findViewById(R.id.refresh_view), -400);
        // With the stub data, the next page adds three rows, giving 23.
        assertTrue(TestServer.await(() -> recycler.getAdapter().getItemCount() == 23));

        recycler.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping the first row starts the detail screen with that row's articleId, which is 300
        // in the stub data.
        recycler.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rv_recommander_item).performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals("300", open.getStringExtra("articleId"));

        // Building the detail screen from the captured intent gives it the same articleId extra.
        PlatformAnnouncementDetailActivity detail = Robolectric.buildActivity(PlatformAnnouncementDetailActivity.class, open).setup().get();
        // The content container is visible only once the detail has loaded, so the test waits on
        // it before reading any field.
        assertTrue(TestServer.await(() -> detail.findViewById(R.id.linear_content).getVisibility() == View.VISIBLE));
        View root = detail.getWindow().getDecorView();
        assertEquals("关于平台系统升级维护的公告", text(root, R.id.tv_title));
        assertEquals("2026-12-28 09:00:00", text(root, R.id.tv_date));
        // The second date field shows the date from tv_date as year, month and day, with no time.
        assertEquals("2026年12月28日", text(root, R.id.tv_date_1));
        assertTrue(text(root, R.id.tv_content).contains("平台系统升级维护，详情请留意平台后续通知。"));
    }

    @Test
    public void pullUpStopsAtTheLastPageARefreshStartsItAgainAndASinglePageIsNotLoadedTwice() throws Exception {
        PlatformAnnouncementActivity list = Robolectric.buildActivity(PlatformAnnouncementActivity.class).setup().get();
        RecyclerView recycler = (RecyclerView) list.findViewById(R.id.recycler_platform_announcement);
        View refresh = list.findViewById(R.id.refresh_view);
        assertTrue(TestServer.await(() -> recycler.getAdapter().getItemCount() == 20));
        recycler.scrollToPosition(19);
        shadowOf(Looper.getMainLooper()).idle();
        drag(refresh, -400);
        assertTrue(TestServer.await(() -> recycler.getAdapter().getItemCount() == 23));
        recycler.scrollToPosition(22);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // This pull-up comes after all 23 rows are loaded, so it has no page left to fetch; no
        // count is checked here.
        drag(refresh, -400);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        recycler.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        // Pull-down refresh starts over from page one: the list drops back to 20 rows, and the
        // pull-up after it reaches 23 again instead of stopping.
        drag(refresh, 400);
        assertTrue(TestServer.await(() -> recycler.getAdapter().getItemCount() == 20));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        recycler.scrollToPosition(19);
        shadowOf(Looper.getMainLooper()).idle();
        drag(refresh, -400);
        assertTrue(TestServer.await(() -> recycler.getAdapter().getItemCount() == 23));

        // A server with three announcements: one page.
        File dir = Files.createTempDirectory("articles").toFile();
        // Reads the stub announcement file relative to the working directory and keeps only the
        // first three entries of its "list" array. A server built on the copy then serves one page
        // that is shorter than 20 rows.
        JsonObject articles = new Gson().fromJson(new String(Files.readAllBytes(new File("stubs/server/articles.json").toPath()),
                StandardCharsets.UTF_8), JsonObject.class);
        JsonArray three = new JsonArray();
        for (int i = 0; i < 3; i++) {
            three.add(articles.getAsJsonArray("list").get(i));
        }
        articles.add("list", three);
        Files.write(new File(dir, "articles.json").toPath(), articles.toString().getBytes(StandardCharsets.UTF_8));
        ApiServer single = new ApiServer("1.0.0", "100", dir);
        single.start(0);
        try {
            // From here on, API and H5 requests go to the three-item server.
            ApiConfig.setHostUrls(single.baseUrl(), single.baseUrl() + "/h5");
            PlatformAnnouncementActivity one = Robolectric.buildActivity(PlatformAnnouncementActivity.class).setup().get();
            RecyclerView oneRecycler = (RecyclerView) one.findViewById(R.id.recycler_platform_announcement);
            assertTrue(TestServer.await(() -> oneRecycler.getAdapter().getItemCount() == 3));
            // A pull-up on a list that already holds its only page must not fetch that page a
            // second time.
            drag(one.findViewById(R.id.refresh_view), -400);
            shadowOf(Looper.getMainLooper()).idle();
            // Requests run one after another: once the detail has loaded, a request from the pull-up has too.
            oneRecycler.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rv_recommander_item).performClick();
            PlatformAnnouncementDetailActivity detail = Robolectric.buildActivity(PlatformAnnouncementDetailActivity.class,
                    shadowOf(one).getNextStartedActivity()).setup().get();
            assertTrue(TestServer.await(() -> detail.findViewById(R.id.linear_content).getVisibility() == View.VISIBLE));
            // Still 3, so the pull-up added no duplicate rows.
            assertEquals(3, oneRecycler.getAdapter().getItemCount());
        } finally {
            // Stopping the stub server and starting the shared one again puts the hosts back for
            // the tests that follow, even when an assertion above fails.
            single.stop();
            TestServer.start();
        }
    }

    /**
     * Sets a factory for the whole process, so every URLConnection in the test returns its raw
     * InputStream from getContent.
     */
    @Test
    public void anImageScaledToWidthTakesTheViewsWidth() {
        // As on Android, which has no image content handlers, URL.getContent() gives the stream.
        URLConnection.setContentHandlerFactory(type -> new ContentHandler() {
            @Override
            public Object getContent(URLConnection connection) throws IOException {
                return connection.getInputStream();
            }
        });
        TextView view = new TextView(app);
        // Gives the view a width of 375 pixels, the width the image is scaled to.
        view.layout(0, 0, 375, 100);
        // getDrawable returns a placeholder right away and sets its bounds once the image has
        // loaded, so the test waits until the bounds are no longer empty.
        Drawable placeholder = new HtmlImageGetter(view, TestServer.url() + "/h5/", true).getDrawable("img/banner1.png");
        assertTrue(TestServer.await(() -> !placeholder.getBounds().isEmpty()));
        // At width 375 the height is 150, so the height stays at 0.4 of the width (150 / 375), the
        // image's own aspect ratio.
        assertEquals(new Rect(0, 0, 375, 150), placeholder.getBounds());
    }

    @Test
    public void contactUsCopiesTheNumber() {
        ContactUsActivity contact = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
        // Tapping the row copies the number it shows; the clipboard must hold exactly the text of
        // tv_wx_subscript_number.
        contact.findViewById(R.id.rv_wx_subscript_number).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(text(contact.getWindow().getDecorView(), R.id.tv_wx_subscript_number), clipboard.getText().toString());
        // A toast confirms the copy.
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void customEnvironmentPointsTheNextRequestThereAndAnEmptyUrlChangesNothing() {
        EnvironmentSettingActivity env = Robolectric.buildActivity(EnvironmentSettingActivity.class).setup().get();
        String before = ApiConfig.apiBaseUrl;
        // Checks that the starting base URL is not already the test server's, so the loaded list
        // at the end proves that the new setting took effect.
        assertNotEquals(TestServer.url() + "/api", before);
        // With both URL fields empty, choosing the custom environment only shows a toast asking
        // for a server address and leaves apiBaseUrl as it was.
        env.findViewById(R.id.radio_envirment_custom).performClick();
        assertEquals("请输入服务器地址", ShadowToast.getTextOfLatestToast());
        assertEquals(before, ApiConfig.apiBaseUrl);

        ((EditText) env.findViewById(R.id.edit_server_url)).setText(TestServer.url());
        ((EditText) env.findViewById(R.id.edit_h5_url)).setText(TestServer.url() + "/h5");
        // Going back with both fields filled finishes the screen.
        env.findViewById(R.id.img_back).performClick();
        assertTrue(env.isFinishing());

        PlatformAnnouncementActivity list = Robolectric.buildActivity(PlatformAnnouncementActivity.class).setup().get();
        RecyclerView recycler = (RecyclerView) list.findViewById(R.id.recycler_platform_announcement);
        // A list built afterwards loads its first 20 rows from the entered server, so the next
        // request goes there.
        assertTrue(TestServer.await(() -> recycler.getAdapter().getItemCount() == 20));
    }
}
