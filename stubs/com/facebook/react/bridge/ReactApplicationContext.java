package com.facebook.react.bridge;

/*
 * Stand-in for React Native's Java side (the host program of this app's native modules), which
 * needs its native library and so cannot load here. Only the members this project calls.
 */

import android.content.Context;

import java.util.Map;

public class ReactApplicationContext extends ReactContext {
    public ReactApplicationContext(Context base, Map<String, NativeModule> modules) {
        super(base, modules);
    }
}
