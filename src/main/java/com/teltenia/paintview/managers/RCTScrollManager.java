/*
 * Supplies scroll views that, when tagged "paint", push each new vertical scroll offset to a paint
 * view found among their descendants, so the paint band follows the scroll.
 */
package com.teltenia.paintview.managers;

import android.view.View;
import android.view.ViewGroup;

import com.teltenia.paintview.views.RCTPaintView;
import com.teltenia.paintview.views.RCTScrollView;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.views.scroll.ReactScrollView;
import com.facebook.react.views.scroll.ReactScrollViewManager;

public class RCTScrollManager extends ReactScrollViewManager {

    @Override
    public ReactScrollView createViewInstance(ThemedReactContext reactContext) {
        RCTScrollView reactScrollView=new RCTScrollView(reactContext);
        reactScrollView.setOnScrollChangedListener(new RCTScrollView.onScrollChangedListener() {
            @Override
            public void onScrollChanged(RCTScrollView reactScrollView, int top) {
                // Scroll views without this tag behave like plain React scroll views; the tag
                // object is compared with equals.
                if ("paint".equals(reactScrollView.getTag())){
                    findRCTPaintView(reactScrollView,top);
                }
            }
        });
        return reactScrollView;
    }

    /**
     * Depth-first search. The break ends only the loop at the current level, so after a match
     * inside a nested group the parent loop keeps scanning, and later siblings' subtrees can also
     * get setTop.
     */
    private void findRCTPaintView(ViewGroup viewGroup, float top){
        int childCount=viewGroup.getChildCount();
        if (childCount>0){
            for (int i = 0; i < childCount; i++) {
                View child=viewGroup.getChildAt(i);
                if (child instanceof RCTPaintView){
                    ((RCTPaintView) child).setTop(top);
                    break;
                }else if (child instanceof ViewGroup){
                    findRCTPaintView((ViewGroup) child,top);
                }
            }
        }
    }
}
