/*
 * Asks RCTRobotPenModule.getInstance for the module, passing the host's React context, rather than
 * calling a constructor. Which instance comes back is decided there. No views are registered.
 */
package com.teltenia.robot;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/**
 * Registers the shared robot pen module; this package provides no view managers.
 */
public class RCTRobotPenPackage implements ReactPackage {
	@Override
	public List<NativeModule> createNativeModules(ReactApplicationContext reactApplicationContext) {
		return Collections.singletonList(RCTRobotPenModule.getInstance(reactApplicationContext));
	}

	@Override
	public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
		return Collections.emptyList();
	}
}
