package com.facebook.react.views.scroll;

/*
 * Stand-in for React Native's Java side (the host program of this app's native modules), which
 * needs its native library and so cannot load here. Only the members this project calls.
 */

import android.widget.HorizontalScrollView;

import com.facebook.react.bridge.ReactContext;

public class ReactHorizontalScrollView extends HorizontalScrollView {
    public ReactHorizontalScrollView(ReactContext context) {
        super(context);
    }
}
