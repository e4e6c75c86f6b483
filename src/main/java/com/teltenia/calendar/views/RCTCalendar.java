/*
 * Hosts a scrollable month calendar for React Native: a header with previous and next buttons and
 * a month title, a week-day row, and a ViewPager of 49 CalendarView pages covering 24 months on
 * either side of the current one. A page change updates the title, re-applies marks and mode to
 * that page and emits onCurrentSelectedPage. Day taps and todayClick emit onDateChecked with the
 * selected day in epoch milliseconds. The marked dates and the mode are kept here so that each
 * newly selected page can be brought up to date.
 */
package com.teltenia.calendar.views;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltenia.calendar.R;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.PointerEvents;
import com.facebook.react.uimanager.ReactPointerEventsView;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class RCTCalendar extends LinearLayout implements ViewPager.OnPageChangeListener, View.OnClickListener, CalendarView.OnDateCheckedListener, ReactPointerEventsView {

    private ViewPager viewPager;
    private TextView tvDate;
    private SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy年MM月", Locale.getDefault());
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    private CalendarAdapter adapter;
    private List<String> dates;
    private String mode = "NORMAL";
    /**
     * The yyyy-MM-dd date of the shown page, set in onPageSelected and read by
     * sendCurrentPageEvent.
     */
    private String currentPageDate;

    public RCTCalendar(Context context) {
        super(context);
        initView();
    }

    public RCTCalendar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public RCTCalendar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // clickDate is static, so building a new calendar resets the selection to today for every
        // CalendarView.
        CalendarView.clickDate = CalendarView.getTodayDate();
        LayoutInflater.from(getContext()).inflate(R.layout.layout_calendar, this);
        findViewById(R.id.btn_left).setOnClickListener(this);
        findViewById(R.id.btn_right).setOnClickListener(this);
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        int w_screen = dm.widthPixels;
        LinearLayout llWeek = (LinearLayout) findViewById(R.id.ll_week);
        // Integer arithmetic makes the week row three quarters of a seventh of the screen width,
        // which is the same height as a grid row when the pager spans the screen; a 1080-pixel
        // screen gives 115.
        LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, w_screen / 4 * 3 / 7);
        llWeek.setLayoutParams(params);
        for (int i = 0; i < llWeek.getChildCount(); i++) {
            TextView tvWeek = (TextView) llWeek.getChildAt(i);
            // Sets the label size to a quarter of a column in density-independent units, which
            // matches the grid text size on a full-width calendar.
            tvWeek.setTextSize(w_screen / 7 / 4 / dm.density);
        }
        tvDate = (TextView) findViewById(R.id.tv_date);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.addOnPageChangeListener(this);
        CalendarView[] views = new CalendarView[7 * 7];
        for (int i = 0; i < views.length; i++) {
            CalendarView calendarView = new CalendarView(getContext());
            // Offsets run from -24 at index 0 to 24 at index 48, so index 24 is the current month.
            calendarView.setOffset(i - views.length / 2);
            calendarView.setOnDateCheckedListener(this);
            views[i] = calendarView;
        }
        adapter = new CalendarAdapter(views);
        viewPager.setAdapter(adapter);
        // With the limit equal to the page count, all 49 pages stay attached; destroyItem leaves
        // views in place in any case.
        viewPager.setOffscreenPageLimit(adapter.getCount());
        viewPager.setCurrentItem(adapter.getCount() / 2);
    }

    /**
     * 设置标记日期
     */
    public void setDates(List<String> dates) {
        this.dates = dates;
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            // Updates every page, not only the visible ones, and the stored list reaches pages
            // when they are selected later.
            adapter.getView(i).checkMark(dates);
        }
    }

    /**
     * 设置默认选中日期
     */
    public void setDefaultSelectDate(long time) {
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            adapter.getView(i).setDefaultSelectDate(time);
        }
    }

    /**
     * 设置模式
     */
    public void setMode(String mode) {
        this.mode = mode;
        // Only the current page is updated now; other pages receive the stored mode when
        // onPageSelected runs for them.
        adapter.getView(viewPager.getCurrentItem()).setMode(mode);
    }

    /**
     * 滑动到今天
     */
    public void todayClick() {
        // post runs the block on the UI thread, where the ViewPager is changed.
        this.post(new Runnable() {
            @Override
            public void run() {
                CalendarView.clickDate = CalendarView.getTodayDate();
                int center = adapter.getCount() / 2;
                int current = viewPager.getCurrentItem();
                // setCurrentItem on the page already shown fires no page change, so onPageSelected
                // is called directly to refresh the title and the marks.
                if (current == center) {
                    onPageSelected(current);
                } else {
                    viewPager.setCurrentItem(adapter.getCount() / 2);
                }
                sendEvent();
            }
        });
    }

    /**
     * 发送事件给RN
     */
    private void sendEvent() {
        Context context = getContext();
        if (context instanceof ReactContext) {
            ReactContext reactContext = (ReactContext) context;
            reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("onDateChecked", String.valueOf(CalendarView.clickDate.getTime()));
        }
    }

    /**
     * 发送当前页日期事件给RN
     */
    private void sendCurrentPageEvent() {
        Context context = getContext();
        if (context instanceof ReactContext) {
            ReactContext reactContext = (ReactContext) context;
            reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("onCurrentSelectedPage", currentPageDate);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        final CalendarView view = adapter.getView(position);
        // Page index 23, for example, shows the previous month.
        tvDate.setText(monthFormat.format(view.getDate()));
        currentPageDate = dateFormat.format(view.getDate());
        OnCurrentPageSelected(currentPageDate);
        // checkMark and setMode only change fields and call postInvalidate, which can be used from
        // this background thread.
        new Thread() {
            @Override
            public void run() {
                super.run();
                view.checkMark(dates);
                view.setMode(mode);
            }
        }.start();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void OnDateChecked(CalendarView.Cell date) {
        // 通知RN处理日期点击事件
        sendEvent();
    }

    /**
     * 日期切换
     *
     * @param currentPageDate
     */
    public void OnCurrentPageSelected(String currentPageDate) {
        // Emits the field that onPageSelected has just set; the parameter itself is not read.
        sendCurrentPageEvent();
    }

    private class CalendarAdapter extends PagerAdapter {
        private CalendarView[] views;

        CalendarAdapter(CalendarView[] views) {
            this.views = views;
        }

        @Override
        public int getCount() {
            return views.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            CalendarView view = views[position];
            // Removing the view first keeps a view that is already attached from being added
            // twice.
            container.removeView(view);
            container.addView(view, 0);
            return view;
        }

        CalendarView getView(int position) {
            return views[position];
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_left) {
            // Each button moves the pager by one page, which is one month.
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
        } else if (id == R.id.btn_right) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
        }
    }

    @Override
    public PointerEvents getPointerEvents() {
        // BOX_ONLY lets React Native treat this view, not its native children, as the touch
        // target.
        return PointerEvents.BOX_ONLY;
    }
}
