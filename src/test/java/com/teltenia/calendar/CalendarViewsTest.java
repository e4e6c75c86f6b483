/*
 * Robolectric tests that start MainActivity and create RCTCalendar views through the host's
 * UIManagerModule, as JS would. They check the month title, the emitted events and what a month
 * page draws. Expected values are computed from the current date: month formats a date some months
 * away, and cellDate rebuilds the 42-cell grid with Sunday first. page polls for up to about five
 * seconds until the shown month's CalendarView has built its cells. drawn records a page's drawing
 * through a Canvas that maps coordinates back to cell indexes.
 */
package com.teltenia.calendar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.braravik.LearningTeacherPhone.MainActivity;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.UIManagerModule;
import com.teltenia.calendar.modules.RCTCalendarModule;
import com.teltenia.calendar.views.CalendarView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** RCTCalendar made by the host as JS makes it, and the month grid it shows. */
@RunWith(RobolectricTestRunner.class)
public class CalendarViewsTest {
    private MainActivity activity;
    private UIManagerModule ui;
    private ReactApplicationContext ctx;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ui = activity.getReactInstanceManager().getUIManager();
        ctx = activity.getReactInstanceManager().getCurrentReactContext();
    }

    private View show(int tag, Object... props) {
        View view = ui.createView(tag, "RCTCalendar", JavaOnlyMap.of(props));
        activity.setContentView(view);
        // The view is attached to the window, and idling runs the pending layout and posted work.
        // The pager then has pages and a title before any assertion.
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    private static String month(int offset, String pattern) {
        Calendar c = Calendar.getInstance();
        // Calendar.add moves across years and clamps the day. Offset 1 from December gives January
        // of the next year, and the 31st moved into a 30-day month gives the 30th.
        c.add(Calendar.MONTH, offset);
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(c.getTime());
    }

    /** The calendar shows the month offset months away and has emitted that page. */
    private void assertMonth(View calendar, int offset) {
        assertEquals(month(offset, "yyyy年MM月"), ((TextView) calendar.findViewById(R.id.tv_date)).getText().toString());
        List<Object> pages = ctx.getEmitted("onCurrentSelectedPage");
        // The last emitted page is the one on screen.
        assertEquals(month(offset, "yyyy-MM-dd"), pages.get(pages.size() - 1));
    }

    /** Midnight of grid cell i of this month: cell 0 is the Sunday on or before the 1st. */
    private static long cellDate(int i) {
        Calendar c = Calendar.getInstance();
        // Starting from the view's own today value keeps the grid aligned with what CalendarView
        // treats as today.
        c.setTime(CalendarView.getTodayDate());
        c.set(Calendar.DATE, 1);
        // If the 1st is a Wednesday, DAY_OF_WEEK is 4, so cell 0 is 1 + 1 - 4 = three days before
        // the 1st, the Sunday. Cell i is i days after that Sunday.
        c.add(Calendar.DATE, 1 - c.get(Calendar.DAY_OF_WEEK) + i);
        return c.getTimeInMillis();
    }

    /** This month's page, once its cells are built. */
    private static CalendarView page(View calendar) throws Exception {
        ViewPager pager = calendar.findViewById(R.id.viewpager);
        CalendarView view = null;
        // Children are checked in order until the page whose date equals today is found.
        for (int i = 0; view == null || !view.getDate().equals(CalendarView.getTodayDate()); i++) {
            view = (CalendarView) pager.getChildAt(i);
        }
        Object[] cells = null;
        // Polls every 10 ms, up to 500 times (about five seconds), until the private cells array
        // exists and its last cell, index 41, is filled.
        for (int i = 0; i < 500 && (cells == null || cells[41] == null); i++) {
            Thread.sleep(10);
            cells = ReflectionHelpers.getField(view, "cells");
        }
        return view;
    }

    @Test
    public void titleFollowsTheButtonsAndEachPageIsEmitted() {
        View calendar = show(11, "testID", "cal");
        assertMonth(calendar, 0);
        calendar.findViewById(R.id.btn_right).performClick();
        assertMonth(calendar, 1);
        calendar.findViewById(R.id.btn_left).performClick();
        calendar.findViewById(R.id.btn_left).performClick();
        assertMonth(calendar, -1);
    }

    @Test
    public void tapOnADaySelectsItAndEmitsItsMidnightTapsBelowTheGridDoNothing() throws Exception {
        View calendar = show(12, "testID", "cal");
        // w is one cell's width and h three quarters of it. top is the pager's offset inside the
        // calendar, so y = top + h * row lands in grid row row.
        float w = page(calendar).getWidth() / 7f, h = w * 3 / 4, top = calendar.findViewById(R.id.viewpager).getTop();
        // 2.5 is the middle of row 2; 6.5 lies below the sixth and last row.
        for (float row : new float[]{2.5f, 6.5f}) {
            for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                // x = 3.5 w is the middle of column 3, so the first tap hits cell 2 * 7 + 3.
                calendar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, w * 3.5f, top + h * row, 0));
            }
            // row 2 col 3 is cell 17; the tap below the sixth row leaves selection and events as they were
            assertEquals(Collections.singletonList(String.valueOf(cellDate(17))), ctx.getEmitted("onDateChecked"));
            // clickDate is static, so the selection is read without a page instance.
            assertEquals(cellDate(17), CalendarView.clickDate.getTime());
        }
        CalendarView unbuilt = new CalendarView(activity); // a page tapped before its cells are built
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            unbuilt.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 5, 5, 0));
        }
        // A tap on an unbuilt page must not throw and must leave the selection at cell 17.
        assertEquals(cellDate(17), CalendarView.clickDate.getTime());
    }

    /** What the page draws, cell by cell: circles, day numbers in their colours, marks. */
    private static List<String> drawn(CalendarView page) {
        float w = page.getWidth() / 7f, h = w * 3 / 4;
        List<String> drawn = new ArrayList<>();
        page.draw(new Canvas() {
            String at(float x, float y) {
                // The cell index is row (y / h) times 7 plus column (x / w). For example, x = 3.5
                // w and y = 2.5 h give cell 17.
                return ((int) (y / h) * 7 + (int) (x / w)) + " ";
            }

            public void drawText(String text, float x, float y, Paint paint) {
                drawn.add("text " + at(x, y) + text + " " + Integer.toHexString(paint.getColor()));
            }

            public void drawCircle(float x, float y, float r, Paint paint) {
                // A radius under a tenth of a cell width counts as a small mark; anything larger
                // is the selection circle.
                drawn.add((r < w / 10 ? "mark " : "circle ") + at(x, y) + Integer.toHexString(paint.getColor()));
            }

            public void drawBitmap(Bitmap bitmap, float x, float y, Paint paint) {
                drawn.add("bitmap " + at(x, y));
            }
        });
        return drawn;
    }

    @Test
    public void gridStartsOnSundayShowsTodaySelectionAndExactMarks() throws Exception {
        // defaultSelectedDate is cell 41's midnight in milliseconds, passed as a string, so the
        // last grid cell starts selected.
        CalendarView page = page(show(13, "testID", "cal", "mode", "NORMAL", "defaultSelectedDate", String.valueOf(cellDate(41))));
        String cell0 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(cellDate(0));
        // the 5th without its zero and a date outside the grid mark nothing; cell 0's exact text marks it
        ui.updateView(13, JavaOnlyMap.of("dates", "[\"" + month(0, "yyyy-MM-") + "5\",\"2000-01-01\",\"" + cell0 + "\"]"));

        List<String> expected = new ArrayList<>();
        Calendar c = Calendar.getInstance();
        int thisMonth = c.get(Calendar.MONTH);
        // Per cell, the expected order is: selection circle, then day number, then mark.
        for (int i = 0; i < 42; i++) {
            c.setTimeInMillis(cellDate(i));
            // The colour is one value for days outside this month, another for today, and a third
            // for the remaining days.
            String colour = c.get(Calendar.MONTH) != thisMonth ? "ffb2b2b2"
                    : cellDate(i) == CalendarView.getTodayDate().getTime() ? "ff23a7f5" : "ff222222";
            if (i == 41) expected.add("circle 41 ffebebeb");
            expected.add("text " + i + " " + c.get(Calendar.DATE) + " " + colour);
            if (i == 0) expected.add("mark 0 ff23a7f5");
        }
        assertEquals(expected, drawn(page));

        ui.updateView(13, JavaOnlyMap.of("mode", "SIGNIN"));
        // In SIGNIN mode, cell 0's mark is drawn as a bitmap instead, still right after its
        // number, at index 1.
        assertEquals("bitmap 0 ", drawn(page).get(1));
    }

    @Test
    public void moduleGivesTopHeightAndTodayClickBringsTheLastCalendarBackToToday() {
        RCTCalendarModule module = (RCTCalendarModule) activity.getReactInstanceManager().getModules().get("RCTCalendarManager");
        // topHeight is exposed as a constant read straight from getConstants.
        assertEquals(50, module.getConstants().get("topHeight"));
        // View 14 is created but never shown; only the later view 15 is checked.
        ui.createView(14, "RCTCalendar", JavaOnlyMap.of("testID", "a"));
        View last = show(15, "testID", "b", "defaultSelectedDate", String.valueOf(cellDate(41)));
        // Moving one month ahead first makes the return to today visible.
        last.findViewById(R.id.btn_right).performClick();

        module.todayClick();
        // Idling applies whatever todayClick posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertMonth(last, 0);
        // Exactly one onDateChecked is expected, carrying today's midnight; the button click that
        // changed months emitted none.
        assertEquals(Collections.singletonList(String.valueOf(CalendarView.getTodayDate().getTime())), ctx.getEmitted("onDateChecked"));
    }
}
