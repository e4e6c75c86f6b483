/*
 * Horizontal React scroll view that never scrolls itself to bring a focused or requested child
 * rectangle into view.
 */
package com.braravik.LearningTeacherPhone.ReactManage;

import android.annotation.SuppressLint;
import android.graphics.Rect;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.views.scroll.ReactHorizontalScrollView;

@SuppressLint("ViewConstructor")
public class RCTHorizontalScrollView extends ReactHorizontalScrollView {
    public RCTHorizontalScrollView(ReactContext reactContext){
        super(reactContext);
    }

    @Override
    protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
        // Returning zero gives a zero scroll delta, so the platform's automatic scroll toward that
        // child does nothing.
        return 0;
    }
}
