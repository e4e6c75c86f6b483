/*
 * Polyv video view in which each layout request also schedules a manual measure and layout. That
 * pass sizes the view exactly to its parent's current width and height and places it at the
 * parent's origin.
 */
package com.teltenia.polyv.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class PolyvVideoView extends com.easefun.polyvsdk.video.PolyvVideoView {

    public PolyvVideoView(Context context) {
        super(context,null);
    }

    public PolyvVideoView(Context context, AttributeSet attrs) {
        super(context,attrs,0);
    }

    public PolyvVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context,attrs,defStyleAttr);
    }

    @Override
    public void requestLayout() {

        // Deferred with post, so it runs after this call returns. EXACTLY specs make the view take
        // the parent's width and height as given instead of choosing its own size.
        post(new Runnable() {
            @Override
            public void run() {
                View parent = (View) getParent();
                int width = parent.getWidth();
                int height = parent.getHeight();
                PolyvVideoView.this.measure(
                        MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
                );
                PolyvVideoView.this.layout(0, 0, width, height);

            }
        });

        super.requestLayout();
    }
}
