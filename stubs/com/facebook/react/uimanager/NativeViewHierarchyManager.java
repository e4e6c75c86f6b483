package com.facebook.react.uimanager;

/*
 * Stand-in for React Native's Java side (the host program of this app's native modules), which
 * needs its native library and so cannot load here. Only the members this project calls.
 */

import android.view.View;

/** Finds a view the host made by its tag. */
public interface NativeViewHierarchyManager {
    View resolveView(int tag);
}
