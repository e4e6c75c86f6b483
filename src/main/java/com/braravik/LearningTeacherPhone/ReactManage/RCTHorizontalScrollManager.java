/*
 * Registers the horizontal scroll view type with React Native but builds the app's subclass, so
 * every instance gets its altered focus-scroll behaviour.
 */
package com.braravik.LearningTeacherPhone.ReactManage;

import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.views.scroll.ReactHorizontalScrollView;
import com.facebook.react.views.scroll.ReactHorizontalScrollViewManager;

public class RCTHorizontalScrollManager extends ReactHorizontalScrollViewManager {
    @Override
    public ReactHorizontalScrollView createViewInstance(ThemedReactContext context) {
        return new RCTHorizontalScrollView(context);
    }
}
