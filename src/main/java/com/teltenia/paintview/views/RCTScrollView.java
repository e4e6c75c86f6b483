/*
 * Scroll view that reports each scroll change, with the new vertical offset, to one optional
 * listener after the base class has handled it.
 */
package com.teltenia.paintview.views;

import android.annotation.SuppressLint;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.views.scroll.ReactScrollView;

@SuppressLint("ViewConstructor")
public class RCTScrollView extends ReactScrollView {

    /**
     * Only one listener is kept; setting another replaces it, and null stops reporting.
     */
    private onScrollChangedListener listener;

    public RCTScrollView(ReactContext context) {
        super(context);
    }

    @Override
    protected void onScrollChanged(int left, int top, int oldLeft, int oldTop) {
        super.onScrollChanged(left, top, oldLeft, oldTop);
        if (listener!=null){
            listener.onScrollChanged(this,top);
        }
    }

    public void setOnScrollChangedListener(onScrollChangedListener listener) {
        this.listener = listener;
    }

    public interface onScrollChangedListener{
        void onScrollChanged(RCTScrollView reactScrollView, int top);
    }
}
