package com.facebook.react.bridge;

/*
 * Stand-in for React Native's Java side (the host program of this app's native modules), which
 * needs its native library and so cannot load here. Only the members this project calls.
 */

import android.app.Activity;

import java.util.Map;

public abstract class ReactContextBaseJavaModule implements NativeModule {
    private final ReactApplicationContext reactContext;

    public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
        this.reactContext = reactContext;
    }

    protected final ReactApplicationContext getReactApplicationContext() {
        return reactContext;
    }

    protected final Activity getCurrentActivity() {
        return reactContext.getCurrentActivity();
    }

    /** Constants JS reads once; none unless a module gives them. */
    public Map<String, Object> getConstants() {
        return null;
    }
}
