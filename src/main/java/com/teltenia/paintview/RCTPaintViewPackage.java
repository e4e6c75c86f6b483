/*
 * On each call, gives the host a new RCTPaintManager and a new RCTScrollManager, plus an empty
 * module list. JS reaches this feature only through the views it renders.
 */
package com.teltenia.paintview;

import com.teltenia.paintview.managers.RCTPaintManager;
import com.teltenia.paintview.managers.RCTScrollManager;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Registers the paint view and the scroll view that moves its band; no native modules.
 */
public class RCTPaintViewPackage implements ReactPackage {
	@Override
	public List<NativeModule> createNativeModules(ReactApplicationContext reactApplicationContext) {
		return Collections.emptyList();
	}

	@Override
	public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
		// The explicit <ViewManager> type argument fixes the list type. Otherwise asList would
		// infer the two managers' common supertype, which does not match List<ViewManager>.
		return Arrays.<ViewManager>asList(new RCTPaintManager(), new RCTScrollManager());
	}
}
