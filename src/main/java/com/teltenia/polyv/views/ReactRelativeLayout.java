/*
 * Relative layout that, on every layout request, schedules a manual measure and layout that fills
 * its parent exactly, and also forwards the request to each direct child.
 */
package com.teltenia.polyv.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class ReactRelativeLayout extends RelativeLayout {

    public ReactRelativeLayout(Context context) {
        super(context);
    }

    public ReactRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReactRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void requestLayout() {

        post(new Runnable() {
            @Override
            public void run() {
                View parent = (View) getParent();
                // The posted runnable can run after the view has been detached, so when there is
                // no parent the manual pass is skipped.
                if(parent != null){
                    int width = parent.getWidth();
                    int height = parent.getHeight();
                    ReactRelativeLayout.this.measure(
                            MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
                    );
                    ReactRelativeLayout.this.layout(0, 0, width, height);

                }

            }
        });

        super.requestLayout();

        // Propagates the request so that children with their own requestLayout override schedule
        // their own parent-sized passes as well.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.requestLayout();
        }
    }

}
