/*
 * Native module that gives JavaScript a topHeight constant of 50 and a todayClick method, which it
 * hands on to the view manager passed in at construction.
 */
package com.teltenia.calendar.modules;

import com.teltenia.calendar.managers.RCTCalendarManager;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.util.HashMap;
import java.util.Map;

public class RCTCalendarModule extends ReactContextBaseJavaModule {
    private RCTCalendarManager manager;

    public RCTCalendarModule(ReactApplicationContext reactContext, RCTCalendarManager manager) {
        super(reactContext);
        this.manager = manager;
    }

    @Override
    public Map<String, Object> getConstants() {
        Map<String, Object> constants = new HashMap<>();
        // Read in JavaScript as a constant of the module named below.
        constants.put("topHeight", 50);
        return constants;
    }


    @ReactMethod
    public void todayClick() {
        // Reaches only the view that this manager created most recently.
        manager.todayClick();
    }

    @Override
    public String getName() {
        return "RCTCalendarManager";
    }
}
