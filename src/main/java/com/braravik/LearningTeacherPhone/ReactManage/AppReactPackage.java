/*
 * On each host call, createNativeModules wraps a new UtilsManager around the React context the
 * host passes in, and createViewManagers returns a new RCTHorizontalScrollManager. No instance is
 * shared with another package.
 */
package com.braravik.LearningTeacherPhone.ReactManage;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/**
 * Registers the app's own utilities module and horizontal scroll view.
 */
public class AppReactPackage implements ReactPackage {
	@Override
	public List<NativeModule> createNativeModules(ReactApplicationContext reactApplicationContext) {
		return Collections.singletonList(new UtilsManager(reactApplicationContext));
	}

	@Override
	public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
		return Collections.singletonList(new RCTHorizontalScrollManager());
	}
}
