package com.teltenia.calendar;

import com.teltenia.calendar.managers.RCTCalendarManager;
import com.teltenia.calendar.modules.RCTCalendarModule;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/**
 * Registers the calendar module and view manager. Both hold the one RCTCalendarManager, so the
 * module's todayClick reaches the view the manager created last.
 */
public class RCTCalendarPackage implements ReactPackage {
	private final RCTCalendarManager manager = new RCTCalendarManager();

	@Override
	public List<NativeModule> createNativeModules(ReactApplicationContext reactApplicationContext) {
		return Collections.singletonList(new RCTCalendarModule(reactApplicationContext, manager));
	}

	@Override
	public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
		return Collections.singletonList(manager);
	}
}
