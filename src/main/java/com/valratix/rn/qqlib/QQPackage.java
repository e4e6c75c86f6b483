/*
 * Builds a new QQManagerModule on the host's React context at each call. With no view managers, JS
 * reaches QQ only through that module's methods.
 */
package com.valratix.rn.qqlib;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/**
 * Registers the QQ native module; this package provides no view managers.
 */
public class QQPackage implements ReactPackage {
	@Override
	public List<NativeModule> createNativeModules(ReactApplicationContext reactApplicationContext) {
		return Collections.singletonList(new QQManagerModule(reactApplicationContext));
	}

	@Override
	public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
		return Collections.emptyList();
	}
}
