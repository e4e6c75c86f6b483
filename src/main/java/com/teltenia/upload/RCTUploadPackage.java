/*
 * Registers the upload bridge with React Native: it supplies exactly one native module,
 * RCTUploadModule, built on the application context, and no view managers.
 */
package com.teltenia.upload;

import com.teltenia.upload.modules.RCTUploadModule;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

public class RCTUploadPackage implements ReactPackage {
	@Override
	public List<NativeModule> createNativeModules(ReactApplicationContext reactApplicationContext) {
		return Collections.singletonList(new RCTUploadModule(reactApplicationContext));
	}

	@Override
	public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
		return Collections.emptyList();
	}
}
