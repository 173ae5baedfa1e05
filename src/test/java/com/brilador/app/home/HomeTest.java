/*
 * Robolectric tests of the home tab in MainActivity, its banner, list and tool views, and the
 * discount calculator, run against TestServer. setUp starts the server and stores an empty session
 * id, so every test starts signed out. openHome builds MainActivity and waits until the refresh
 * view is visible, which these tests treat as home data being loaded. It also fills controller and
 * main, which firstOptimalRow and the later steps read, so openHome has to run first. Expected
 * values come from stubs/server/home.json wherever they depend on the served data, and the
 * calculator figures are fixed numbers checked by hand.
 */
package com.brilador.app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilador.app.MainActivity;
import com.brilador.app.R;
import com.brilador.app.TestServer;
import com.brilador.app.View.SyLinearLayoutManager;
import com.brilador.app.account.PJHLoginActivity;
import com.brilador.app.account.authentication.EnterpriseOneActivity;
import com.brilador.app.account.authentication.address.widget.WheelView;
import com.brilador.app.home.activity.DiscountCalculatorActivity;
import com.brilador.app.home.activity.RecommandActivity;
import com.brilador.app.home.bean.HomeBean;
import com.brilador.app.home.bean.HomeBottomBean;
import com.brilador.app.home.bean.HomeInvestListVO;
import com.brilador.app.home.view.HomeBannerView;
import com.brilador.app.home.view.HomeBottomToolsView;
import com.brilador.app.home.view.HomeIndividualTicketView;
import com.brilador.app.utils.ApiConfig;
import com.brilador.app.utils.AppPreferences;
import com.brilador.app.utils.AssetReader;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileReader;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.LocalDate;

/** The home tab, its list taps and the discount calculator. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * The controller is kept so the banner test can pause, stop and destroy the screen.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() {
        TestServer.start();
        // An empty session id is what makes a list tap open the login page before the user signs
        // in.
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).setSessionId("");
    }

    private void openHome() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        final View page = main.findViewById(R.id.refresh_view);
        assertTrue(TestServer.await(() -> page.getVisibility() == View.VISIBLE));
    }

    /**
     * Returns the first laid-out row of today's selection list, or null when no rows are attached.
     */
    private View firstOptimalRow() {
        RecyclerView list = (RecyclerView) main.findViewById(R.id.recyclerView_today_selected_list);
        return list.getChildAt(0);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void homePageShowsTheServersData() throws Exception {
        JsonObject data;
        // Reading the stub file means the expected counts follow whatever data it holds.
        try (Reader r = new FileReader("stubs/server/home.json")) {
            data = new Gson().fromJson(r, JsonObject.class);
        }
        openHome();
        int banners = data.getAsJsonArray("banner").size();
        assertEquals(banners, ((LinearLayout) main.findViewById(R.id.linearPoint)).getChildCount());
        // The pager holds one extra page at each end beyond the banners, while there is one dot
        // per banner; 3 banners give 5 pages and 3 dots.
        assertEquals(banners + 2, ((ViewPager) main.findViewById(R.id.home_banner_viewPager)).getAdapter().getCount());
        // Turnover is shown in units of 1e8 yuan (亿元), rounded, so 2.46e9 shows as 25. The
        // enterprise count is shown in units of 1e4 households (万户).
        assertEquals(Math.round(data.get("turnover").getAsDouble() / 1e8) + "亿元", text(main, R.id.tv_turnover));
        assertEquals(Math.round(data.get("edsmtetpsNum").getAsDouble() / 1e4) + "万户", text(main, R.id.tv_edsmtetpsNum));
        assertEquals(data.getAsJsonArray("optimalSelectionTodayList").size(),
                ((RecyclerView) main.findViewById(R.id.recyclerView_today_selected_list)).getAdapter().getItemCount());
    }

    /**
     * The event time is 20 ms after downTime, with metaState 0.
     */
    private static MotionEvent touch(long downTime, int action, float x, float y) {
        return MotionEvent.obtain(downTime, downTime + 20, action, x, y, 0);
    }

    @Test
    public void bannerSwipesKeepsItsPagesOnARebindAndStopsOnceClosed() throws Exception {
        openHome();
        ViewPager pager = (ViewPager) main.findViewById(R.id.home_banner_viewPager);
        // Item 1 is the first real banner because item 0 is the extra page placed in front of it.
        assertEquals(1, pager.getCurrentItem());
        // A swipe to the left that starts on the banner image turns to the next banner.
        float y = pager.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        // The drag moves from 90% to 10% of the width in eight steps of 10%, 100 ms apart, and
        // lifts at 900 ms.
        pager.dispatchTouchEvent(touch(down, MotionEvent.ACTION_DOWN, pager.getWidth() * 0.9f, y));
        for (int i = 1; i <= 8; i++) {
            pager.dispatchTouchEvent(touch(down + i * 100, MotionEvent.ACTION_MOVE, pager.getWidth() * (0.9f - 0.1f * i), y));
        }
        pager.dispatchTouchEvent(touch(down + 900, MotionEvent.ACTION_UP, pager.getWidth() * 0.1f, y));
        assertEquals(2, pager.getCurrentItem());

        // The same home data bound twice gives the same pages and dots.
        HomeBean home = new Gson().fromJson("{\"data\":" + new String(Files.readAllBytes(Paths.get("stubs/server/home.json")), "UTF-8") + "}", HomeBean.class);
        int banners = home.getData().getBanner().size();
        HomeBannerView banner = new HomeBannerView(main);
        // getView is called before bindData, as in every bind these tests perform.
        banner.getView();
        banner.bindData(home);
        // A second bind with the same data must not add extra pages or dots.
        banner.bindData(home);
        assertEquals(banners + 2, ((ViewPager) banner.getView().findViewById(R.id.home_banner_viewPager)).getAdapter().getCount());
        assertEquals(banners, ((LinearLayout) banner.getView().findViewById(R.id.linearPoint)).getChildCount());

        // Once the screen is closed, the banner no longer turns.
        controller.pause().stop().destroy();
        int shown = pager.getCurrentItem();
        // After destroy, 11 seconds of looper time pass; an unchanged page shows the automatic
        // turning has stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(shown, pager.getCurrentItem());
    }

    @Test
    public void horizontalListIsAsWideAsItsItems() {
        // A horizontal SyLinearLayoutManager measured with no constraint should report the total
        // width of its items.
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        list.setLayoutManager(new SyLinearLayoutManager(list.getContext(), LinearLayoutManager.HORIZONTAL, false));
        final String[] texts = {"国股", "城商", "农商"};
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(new TextView(parent.getContext())) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText(texts[position]);
            }

            @Override
            public int getItemCount() {
                return texts.length;
            }
        });
        // UNSPECIFIED lets each TextView measure its natural width, and these widths are summed as
        // the expected list width.
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int width = 0;
        for (String t : texts) {
            TextView item = new TextView(list.getContext());
            item.setText(t);
            item.measure(unspecified, unspecified);
            width += item.getMeasuredWidth();
        }
        list.measure(unspecified, unspecified);
        // Checking for a positive width stops two zero widths from passing as equal.
        assertTrue(width > 0);
        assertEquals(width, list.getMeasuredWidth());
    }

    @Test
    public void sectionsHiddenForNoItemsShowAgainWithTheirItems() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Gson gson = new Gson();
        HomeBottomToolsView tools = new HomeBottomToolsView(activity);
        tools.getView();
        // An empty homebottoms list hides the tools view; binding the asset list shows it again.
        tools.bindData(gson.fromJson("{\"homebottoms\":[]}", HomeBottomBean.class));
        assertEquals(View.GONE, tools.getView().getVisibility());
        tools.bindData(gson.fromJson(AssetReader.readAsset(activity, "home_bottom_tools.json"), HomeBottomBean.class));
        assertEquals(View.VISIBLE, tools.getView().getVisibility());

        HomeIndividualTicketView tickets = new HomeIndividualTicketView(activity);
        tickets.getView();
        // Data with no list hides the ticket view.
        tickets.bindData(gson.fromJson("{\"data\":{}}", HomeInvestListVO.class));
        assertEquals(View.GONE, tickets.getView().getVisibility());
        tickets.bindData(gson.fromJson("{\"data\":{\"list\":[{\"rates\":\"8\",\"boundsInvest\":\"50000\"},"
                + "{\"rates\":\"0\",\"boundsInvest\":\"50000\"}]}}", HomeInvestListVO.class));
        assertEquals(View.VISIBLE, tickets.getView().getVisibility());
        // A row bound again for a product with rate 0 no longer shows the rate of the one before.
        RecyclerView list = (RecyclerView) tickets.getView().findViewById(R.id.recyclerView_recommander);
        // One holder is bound at position 0, with rate 8, and then at position 1, with rate 0. The
        // rate text must then be empty rather than still showing 8.
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(row, 0);
        list.getAdapter().bindViewHolder(row, 1);
        assertEquals("", ((TextView) row.itemView.findViewById(R.id.tv_rates)).getText().toString());
    }

    @Test
    @Config(qualifiers = "w360dp-h560dp")
    public void shortScreenShowsEveryRowOfTheHomeLists() {
        openHome();
        for (int id : new int[]{R.id.recyclerView_today_selected_list, R.id.recyclerView_today_price_list}) {
            RecyclerView list = (RecyclerView) main.findViewById(id);
            assertTrue(list.getAdapter().getItemCount() > 1);
            assertEquals(list.getAdapter().getItemCount(), list.getChildCount());
        }
    }

    @Test
    public void tilesAndToolsOpenTheirPages() {
        openHome();
        // The intent started by the credit tile is used to build RecommandActivity, whose WebView
        // must load ApiConfig.creditUrl.
        main.findViewById(R.id.lv_home_bank_credit).performClick();
        Intent credit = shadowOf(main).getNextStartedActivity();
        RecommandActivity page = Robolectric.buildActivity(RecommandActivity.class, credit).setup().get();
        assertEquals(ApiConfig.creditUrl, shadowOf((WebView) page.findViewById(R.id.content_view)).getLastLoadedUrl());

        RecyclerView tools = (RecyclerView) main.findViewById(R.id.recyclerView_tools_list);
        // The first tool has an icon, and tapping it opens the calculator.
        assertNotNull(((ImageView) tools.getChildAt(0).findViewById(R.id.img_icon)).getDrawable());
        tools.getChildAt(0).performClick();
        assertEquals(DiscountCalculatorActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void listTapAsksForLoginThenForEnterpriseAuthentication() {
        openHome();
        firstOptimalRow().performClick();
        assertEquals(PJHLoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // A signed-in user whose enterprise is not authenticated (isReal 0).
        String session = TestServer.loggedIn("13800000001", "abc12345");
        AppPreferences.getInstance(main).setSessionId(session);
        firstOptimalRow().performClick();
        // Each poll advances the main looper by 300 ms so delayed posts can run, until the next
        // started activity is the enterprise authentication page.
        assertTrue(TestServer.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            Intent next = shadowOf(main).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(EnterpriseOneActivity.class.getName());
        }));
    }

    @Test
    public void calculatorComputesAndRefusesARateOutOfBounds() {
        DiscountCalculatorActivity calc = Robolectric.buildActivity(DiscountCalculatorActivity.class).setup().get();
        LocalDate today = LocalDate.now();
        // Dates are shown as year.month.day with no leading zeros, followed by a space, so
        // matching on the prefix ignores the rest of the text.
        String todayText = today.getYear() + "." + today.getMonthValue() + "." + today.getDayOfMonth() + " ";
        assertTrue(text(calc, R.id.tv_discounted_date_value).startsWith(todayText));

        // The picker opens on today; confirming it sets the due date and asks the server for the days.
        calc.findViewById(R.id.rv_due_date).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        picker.getWindow().findViewById(R.id.set).performClick();
        assertTrue(text(calc, R.id.tv_due_date_value).startsWith(todayText));
        // The interest-days field fills in only when the server's answer arrives.
        assertTrue(TestServer.await(() -> !text(calc, R.id.edt_interest_days).isEmpty()));

        ((EditText) calc.findViewById(R.id.edt_facevalue)).setText("100");
        EditText annual = (EditText) calc.findViewById(R.id.edt_annual_interest_rate);
        annual.requestFocus();
        // An annual rate of 6% divided by 12 is 0.5% a month, shown as 5‰.
        annual.setText("6");
        assertEquals("5", text(calc, R.id.edt_monthly_interest_rate));
        ((EditText) calc.findViewById(R.id.edt_serviceChargee)).setText("10");
        ((EditText) calc.findViewById(R.id.edt_adjustmentdays)).setText("0");
        ((EditText) calc.findViewById(R.id.edt_interest_days)).setText("90");
        calc.findViewById(R.id.button_calculator).performClick();
        // 5‰ a month over 90 days on 100 000 yuan is 1500, plus the charge of 10.
        assertEquals("1510.00元", text(calc, R.id.tv_every_thousand_discount_value));
        assertEquals("15100.00元", text(calc, R.id.tv_discount_interest_value));
        assertEquals("984900.00元", text(calc, R.id.tv_discount_amount_value));
        // Interest of 15 100 on 1 000 000 is 1.51% over 90 days, which times 360/90 is 6.040% a
        // year; divided by 12, that gives 5.033‰ a month.
        assertEquals("6.040%", text(calc, R.id.tv_converted_annualinterest_rate_value));
        assertEquals("5.033‰", text(calc, R.id.tv_converted_monthly_rate_value));

        // 130 % a year is 108.33 ‰ a month: shown as an error, and Calculate leaves the figures.
        annual.requestFocus();
        annual.setText("130");
        assertEquals(View.VISIBLE, calc.findViewById(R.id.lv_home_error_layout).getVisibility());
        assertEquals(calc.getString(R.string.home_format_error), text(calc, R.id.tv_error_content_tips));
        // With the rate refused, Calculate leaves the earlier result in place.
        calc.findViewById(R.id.button_calculator).performClick();
        assertEquals("1510.00元", text(calc, R.id.tv_every_thousand_discount_value));
    }

    @Test
    public void dueDatePickedAfterAResetIsShownAndExists() {
        DiscountCalculatorActivity calc = Robolectric.buildActivity(DiscountCalculatorActivity.class).setup().get();
        ((EditText) calc.findViewById(R.id.edt_facevalue)).setText("100");
        // Reset clears the form before the due date is picked.
        calc.findViewById(R.id.img_calculators_icon_reset).performClick();

        // 31 January, then the month turned to February: the day becomes the 28th.
        calc.findViewById(R.id.rv_due_date).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((WheelView) picker.getWindow().findViewById(R.id.year)).setCurrentItem(2049 - 1950);
        WheelView month = (WheelView) picker.getWindow().findViewById(R.id.month);
        month.setCurrentItem(0);
        ((WheelView) picker.getWindow().findViewById(R.id.day)).setCurrentItem(30);
        month.setCurrentItem(1);
        picker.getWindow().findViewById(R.id.set).performClick();
        assertTrue(text(calc, R.id.tv_due_date_value).startsWith("2049.2.28 "));
        // The due date must stay visible after a reset.
        assertEquals(View.VISIBLE, calc.findViewById(R.id.tv_due_date_value).getVisibility());
    }
}
