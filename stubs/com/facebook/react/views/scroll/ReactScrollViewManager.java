package com.facebook.react.views.scroll;

/*
 * Stand-in for React Native's Java side (the host program of this app's native modules), which
 * needs its native library and so cannot load here. Only the members this project calls.
 */

import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;

public class ReactScrollViewManager extends ViewManager<ReactScrollView> {
    @Override
    public String getName() {
        return "RCTScrollView";
    }

    @Override
    public ReactScrollView createViewInstance(ThemedReactContext context) {
        return new ReactScrollView(context);
    }
}
