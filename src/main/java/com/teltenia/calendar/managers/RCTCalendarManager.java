/*
 * Bridges a React Native view to RCTCalendar: createViewInstance builds the view, and the dates,
 * mode and defaultSelectedDate props are converted and forwarded to it. The manager also keeps the
 * most recently created view so that todayClick, called through RCTCalendarModule, can reach it.
 */
package com.teltenia.calendar.managers;

import com.alibaba.fastjson.JSONArray;
import com.teltenia.calendar.views.RCTCalendar;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

public class RCTCalendarManager extends SimpleViewManager<RCTCalendar> {

    /**
     * Replaced by each createViewInstance, so todayClick needs a view to have been created first.
     */
    private RCTCalendar calendar;

    public void todayClick() {
        calendar.todayClick();
    }

    @Override
    protected RCTCalendar createViewInstance(ThemedReactContext reactContext) {
        calendar = new RCTCalendar(reactContext);
        return calendar;
    }

    @ReactProp(name = "dates")
    public void setDates(RCTCalendar calendar, String data) {
        // The prop is a JSON array of strings, later matched against cell dates formatted as
        // yyyy-MM-dd.
        calendar.setDates(JSONArray.parseArray(data, String.class));
    }

    @ReactProp(name = "mode")
    public void setMode(RCTCalendar calendar, String mode) {
        calendar.setMode(mode);
    }

    @ReactProp(name = "defaultSelectedDate")
    public void setDefaultSelectedDate(RCTCalendar calendar, String date) {
        if (date != null) {
            // The prop carries epoch milliseconds as text, and a null prop leaves the selection
            // unchanged.
            long dateLong = Long.parseLong(date);
            calendar.setDefaultSelectDate(dateLong);
        }
    }

    @Override
    public String getName() {
        return "RCTCalendar";
    }
}
