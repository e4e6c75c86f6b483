package com.facebook.react.uimanager;

/*
 * Stand-in for React Native's Java side (the host program of this app's native modules), which
 * needs its native library and so cannot load here. Only the members this project calls.
 */

import android.view.View;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.Map;

public abstract class ViewManager<T extends View> implements NativeModule {

    protected abstract T createViewInstance(ThemedReactContext reactContext);

    public T createView(ThemedReactContext reactContext) {
        return createViewInstance(reactContext);
    }

    /** Command names JS may dispatch, with the ids receiveCommand gets; none by default. */
    public Map<String, Integer> getCommandsMap() {
        return null;
    }

    public void receiveCommand(T root, int commandId, ReadableArray args) {
    }

    @ReactProp(name = "testID")
    public void setTestId(T view, String testId) {
        view.setTag(testId);
    }
}
