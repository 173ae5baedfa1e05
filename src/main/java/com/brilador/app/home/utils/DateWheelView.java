/*
 * Shows a bottom-animated dialog with year (1950–2050), month and day wheels and reports the
 * chosen date as unpadded year.month.day text followed by the weekday name. showDatePicker takes
 * the start date from the listener's SelectedDate or from today, sizes the day wheel to that month
 * with getDaysInMonth, and rebuilds the day wheel whenever the year or month wheel turns. A wheel
 * index and its value differ by a fixed offset: year index + 1950, month and day index + 1. The
 * remaining helpers parse and format the same dot-separated text, and parseTimeMillis turns it
 * into epoch milliseconds.
 */
package com.brilador.app.home.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.brilador.app.account.authentication.address.widget.OnWheelChangedListener;
import com.brilador.app.account.authentication.address.widget.adapters.NumericWheelAdapter;
import com.brilador.app.account.authentication.address.widget.WheelView;
import com.brilador.app.R;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateWheelView {

    private Context context;
    //滑轮
    private WheelView yearWheel;
    /**
     * Each wheel field is reassigned on every showDatePicker call and then read by the init
     * methods and the change listener, so those run only after the lookups.
     */
    private WheelView monthWheel;
    private WheelView dayWheel;

    public DateWheelView(Context context) {
        this.context = context;
    }

    /**
     * 根据年份和月份得到当月的天数
     */
    private int getDaysInMonth(int year, int month) {
        int n;
        // 每四年一闰
        boolean leapYear;
        // Any multiple of four counts as a leap year; within the 1950–2050 range this agrees with
        // the calendar because 2000 is a leap year. For example, 2024 gives February 29 days and
        // 2023 gives 28.
        switch (year % 4) {
            case 0:
                leapYear = true;
                break;
            default:
                leapYear = false;
                break;
        }
        // Month is 1-based; 4, 6, 9, 11 and any other value fall through to the default of 30.
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                n = 31;
                break;
            case 2:
                if (leapYear) {
                    n = 29;
                } else {
                    n = 28;
                }
                break;
            default:
                n = 30;
        }
        return n;
    }

    /**
     * 创建日期选择器
     */
    public void showDatePicker(final OnDateSelectListener listener) {
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        // show() runs before setContentView so that the custom layout replaces the content
        // AlertDialog installs when it is shown.
        dialog.show();
        Window window = dialog.getWindow();
        //使用自定义布局方式填充对话框布局
        window.setContentView(R.layout.datepicker_layout);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        //为对话框设置选中动画
        window.setWindowAnimations(R.style.AnimBottom);
        int selectedYear;
        int selectedMonth;
        int selectedDay;
        // A listener's SelectedDate supplies a 1-based month and day; otherwise today is used,
        // with Calendar's 0-based month shifted up by one.
        if (listener != null && listener.getSelectedDate() != null) {
            SelectedDate sd = listener.getSelectedDate();
            selectedYear = sd.getYear();
            selectedMonth = sd.getMonth();
            selectedDay = sd.getDay();
        } else {
            Calendar calendar = Calendar.getInstance();
            selectedYear = calendar.get(Calendar.YEAR);
            selectedMonth = calendar.get(Calendar.MONTH) + 1;
            selectedDay = calendar.get(Calendar.DATE);
        }
        // Each wheel is looked up before its init method runs, because that method reads the
        // field.
        yearWheel = (WheelView) window.findViewById(R.id.year);
        initYearWheel();
        monthWheel = (WheelView) window.findViewById(R.id.month);
        initMonthWheel();
        dayWheel = (WheelView) window.findViewById(R.id.day);
        // The day wheel is sized for the start month before its index is set, so a start day such
        // as the 31st has an item to land on.
        initDayWheel(selectedYear, selectedMonth);
        // Values become indexes here: year 2024 → 74, month 3 → 2, day 5 → 4. The year must lie in
        // 1950–2050 to have an index.
        yearWheel.setCurrentItem(selectedYear - 1950);
        monthWheel.setCurrentItem(selectedMonth - 1);
        dayWheel.setCurrentItem(selectedDay - 1);
        // Turning the year or month sizes the day wheel to that month, keeping the day or, past
        // the month's end, its last day.
        OnWheelChangedListener monthChangedListener = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                int year = yearWheel.getCurrentItem() + 1950;
                int month = monthWheel.getCurrentItem() + 1;
                // The day index is read before the rebuild. For example, index 30 (the 31st)
                // moving to February 2023 becomes min(30, 27) = 27, the 28th.
                int day = dayWheel.getCurrentItem();
                initDayWheel(year, month);
                dayWheel.setCurrentItem(Math.min(day, getDaysInMonth(year, month) - 1));
            }
        };
        // The listener is added only after the start positions are set, so setting them does not
        // trigger a rebuild.
        yearWheel.addChangingListener(monthChangedListener);
        monthWheel.addChangingListener(monthChangedListener);
        yearWheel.setVisibleItems(7);
        monthWheel.setVisibleItems(7);
        dayWheel.setVisibleItems(7);
        Button confirm = (Button) window.findViewById(R.id.set);
        Button cancel = (Button) window.findViewById(R.id.cancel);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds unpadded text from the indexes; indexes 74, 2 and 4 give "2024.3.5".
                String time = String.format(Locale.CHINA, "%s.%s.%s", yearWheel.getCurrentItem() + 1950 + "", (monthWheel.getCurrentItem() + 1) + "", (dayWheel.getCurrentItem() + 1) + "");
                // The weekday is worked out from that same text, so the listener receives
                // something like "2024.3.5 Tuesday" in the device's language.
                String date = time.trim() + " " + getWeekday(time.trim());
                if (listener != null) {
                    listener.onDateSelected(date);
                }
                // The dialog closes after the callback, whether or not a listener was given.
                dialog.cancel();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        LinearLayout outsideArea = (LinearLayout) window.findViewById(R.id.view_none);
        outsideArea.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on this area cancels the dialog; returning false leaves the event
                // unconsumed.
                dialog.cancel();
                return false;
            }
        });
    }

    /**
     * 年滑轮初始化
     */
    private void initYearWheel() {
        // The adapter covers 101 values, 1950 through 2050, which matches the +1950 offset used
        // when reading and setting the year index.
        NumericWheelAdapter yearAdapter = new NumericWheelAdapter(context, 1950, 2050);
        yearAdapter.setLabel("");
        yearWheel.setViewAdapter(yearAdapter);
        yearWheel.setCyclic(true);
    }

    /**
     * 月滑轮初始化
     */
    private void initMonthWheel() {
        NumericWheelAdapter monthAdapter = new NumericWheelAdapter(context, 1, 12, "%02d");
        monthAdapter.setLabel("");
        monthWheel.setViewAdapter(monthAdapter);
        monthWheel.setCyclic(true);
    }

    /**
     * 日滑轮初始化
     */
    private void initDayWheel(int year, int month) {
        // Day count comes from the given year and month; the wheel is built again when either
        // changes.
        int maxDays = getDaysInMonth(year, month);
        // Each call installs a fresh adapter running from 1 to maxDays; both callers set the day
        // index right after.
        NumericWheelAdapter dayAdapter = new NumericWheelAdapter(context, 1, maxDays, "%02d");
        dayAdapter.setLabel("");
        dayWheel.setViewAdapter(dayAdapter);
        dayWheel.setCyclic(true);

    }

    /**
     * 获取星期
     */
    public String getWeekday(String dateText) {
        // dateText must match what parseDate reads; unpadded months and days such as "2024.3.5"
        // still parse against yyyy.MM.dd.
        Date date = parseDate(dateText);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // EEEE gives the full weekday name in the device's default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE");
        return sdf.format(calendar.getTime());
    }

    public Date parseDate(String dateString) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd");
        // This parse overload returns null instead of throwing when the text does not match.
        Date date = format.parse(dateString, new ParsePosition(0));
        return date;
    }

    /**
     * 输出当前时间字符串，如：2015.10.12 星期一
     */
    public String getCurrentDateString() {
        Calendar calendar = Calendar.getInstance();
        int selectedYear = calendar.get(Calendar.YEAR);
        int selectedMonth = calendar.get(Calendar.MONTH) + 1;
        int selectedDay = calendar.get(Calendar.DATE);
        // Gives the same unpadded form as the confirm button, for example "2024.3.5", before the
        // weekday is appended.
        String time = String.format(Locale.CHINA, "%s.%s.%s", selectedYear + "", (selectedMonth - 1) + 1 + "", (selectedDay - 1) + 1 + "");
        time = time.trim() + " " + getWeekday(time.trim());
        return time;
    }

    /**
     * 根据"yyyy.MM.dd"字符串返回timestamp
     */
    public long parseTimeMillis(String time) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");
        // Stays 0 if parsing throws a ParseException, whose stack trace is printed.
        long timemillis = 0;
        try {
            // Parses to midnight at the start of that day in the default time zone, as epoch
            // milliseconds.
            timemillis = dateFormat.parse(time).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timemillis;
    }

    /**
     * showDatePicker calls getSelectedDate for the start date (null means today) and passes the
     * confirmed text to onDateSelected.
     */
    public interface OnDateSelectListener {
        void onDateSelected(String selectedDate);

        SelectedDate getSelectedDate();
    }

    /**
     * Holder for the start date. Month and day are 1-based, and the year must be within 1950–2050
     * to map to a wheel index.
     */
    public static class SelectedDate {
        int year;
        int month;
        int day;

        public int getYear() {
            return year;
        }

        public void setYear(int year) {
            this.year = year;
        }

        public int getMonth() {
            return month;
        }

        public void setMonth(int month) {
            this.month = month;
        }

        public int getDay() {
            return day;
        }

        public void setDay(int day) {
            this.day = day;
        }

    }

}
