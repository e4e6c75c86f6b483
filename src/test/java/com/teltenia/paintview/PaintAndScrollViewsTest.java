/*
 * Exercises the paint view and the scroll views through the React Native UI manager of a fully
 * started MainActivity, with views created, updated and commanded by tag just as the JS side
 * would. The helpers size views with exact measure specs, build pen records as JSON text, and run
 * the band's drawing thread through one surface lifecycle so the paints it used can be read back
 * from the canvas. Assertions check the band's height and top, the paints of the drawn paths, and
 * scroll offsets. The activity, UI manager and density are rebuilt before each test.
 */
package com.teltenia.paintview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.BlendMode;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.braravik.LearningTeacherPhone.MainActivity;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.uimanager.UIManagerModule;
import com.teltenia.paintview.views.RCTPaintView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.util.ReflectionHelpers;

/** Paint and scroll views made by the host as JS makes them. */
@RunWith(RobolectricTestRunner.class)
public class PaintAndScrollViewsTest {
    private MainActivity activity;
    private UIManagerModule ui;
    /**
     * Screen density; assertions turn dp values such as paintHeight and lineWidth into pixels by
     * multiplying by it.
     */
    private float d;

    @Before
    public void start() {
        // setup() runs the activity through create, start and resume, so the React instance and
        // its UI manager exist before they are read.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ui = activity.getReactInstanceManager().getUIManager();
        d = activity.getResources().getDisplayMetrics().density;
    }

    private static int exactly(int size) {
        // An EXACTLY spec makes the view take exactly size pixels, whatever size it would ask for
        // itself.
        return MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
    }

    /** Sizes and places a view as React Native's UI manager does. */
    private static void layout(View view, int w, int h) {
        view.measure(exactly(w), exactly(h));
        view.layout(0, 0, w, h);
    }

    private RCTPaintView paint(int tag, Object... props) {
        // props alternate key and value, as JavaOnlyMap.of takes them; the tag is the id that
        // later updateView and command calls address.
        return (RCTPaintView) ui.createView(tag, "RCTPaint", JavaOnlyMap.of(props));
    }

    /** A pen record as JS sends it. */
    private static String pen(String s, String o, String more) {
        // Single quotes keep the Java literal free of escapes and are swapped for double quotes at
        // the end; pen("b", "L", ",'x':5,'y':6") gives {"s":"b","pi":{"o":"L","x":5,"y":6}}, so a
        // non-empty more must start with a comma.
        return ("{'s':'" + s + "','pi':{'o':'" + o + "'" + more + "}}").replace('\'', '"');
    }

    private static String stroke(String s, String init) {
        return pen(s, "I", init) + "," + pen(s, "M", ",'x':1,'y':2") + "," + pen(s, "L", ",'x':3,'y':4") + "," + pen(s, "X", "");
    }

    @Test
    public void paintHeightSizesTheBandAndSetTopMovesItWhileShorterThanTheView() {
        RCTPaintView paint = paint(21, "paintHeight", 100.0);
        layout(paint, 400, 1000);
        View band = paint.getChildAt(0);
        // 100 dp of paintHeight becomes round(100 * d) pixels of band inside the 1000 pixel tall
        // view.
        assertEquals(Math.round(100 * d), band.getHeight());

        ui.dispatchViewManagerCommand(21, "setTop", JavaOnlyArray.of(250.0));
        assertEquals(250, band.getTop());
        // requestLayout forces a fresh pass, showing that layout does not reset the band's top to
        // 0.
        paint.requestLayout(); // the next layout pass keeps the band where setTop put it
        layout(paint, 400, 1000);
        assertEquals(250, band.getTop());
        // 1000 / d dp is 1000 pixels, the full view height, so the band is no longer shorter than
        // the view and setTop(50) leaves it at 250.
        ui.updateView(21, JavaOnlyMap.of("paintHeight", 1000 / d));
        ui.dispatchViewManagerCommand(21, "setTop", JavaOnlyArray.of(50.0));
        assertEquals(250, band.getTop());
    }

    /** Hands the band a surface as the system does, waits for the draw thread's frames, stops it. */
    private static ShadowCanvas frames(RCTPaintView paint, int paths) throws Exception {
        SurfaceTexture texture = new SurfaceTexture(0);
        // The listener is taken from the band's TextureView so the test can call it with a texture
        // as the system would.
        TextureView.SurfaceTextureListener listener = ((TextureView) paint.getChildAt(0)).getSurfaceTextureListener();
        listener.onSurfaceTextureAvailable(texture, 400, 100);
        // The thread is read after onSurfaceTextureAvailable, so it is the one joined once the
        // surface is destroyed.
        Thread thread = ReflectionHelpers.getField(paint, "thread");
        Object surface = Shadow.extract(ReflectionHelpers.getField(paint, "holder"));
        Canvas canvas = null;
        // Polls every 10 ms, at most 500 times (about 5 seconds), and stops early once the
        // surface's canvas has at least `paths` drawn paths.
        for (int i = 0; i < 500 && (canvas == null || shadowOf(canvas).getPathPaintHistoryCount() < paths); i++) {
            Thread.sleep(10);
            canvas = ReflectionHelpers.getField(surface, "canvas");
        }
        // Destroying the surface ends the drawing thread; join waits up to 5 seconds so the next
        // frames call starts from a stopped thread.
        listener.onSurfaceTextureDestroyed(texture);
        thread.join(5000);
        return shadowOf(canvas);
    }

    @Test
    public void drawThreadDrawsFinishedStrokesUnderOpenOnesAndBadDataClearsTheFinished() throws Exception {
        // Two finished strokes arrive as initial data: "a" in red with width 2 and alpha 0.5, "e"
        // in white with width 4 and alpha 0; three paths are then expected: a, e, then the open
        // stroke b.
        RCTPaintView paint = paint(22, "paintHeight", 100.0, "paintData", "["
                + stroke("a", ",'lineWidth':2,'alpha':0.5,'color':'#FF0000'") + "," + stroke("e", ",'lineWidth':4,'alpha':0,'color':'#FFFFFF'") + "]");
        ui.dispatchViewManagerCommand(22, "addPaintData", JavaOnlyArray.of(pen("b", "I", ",'lineWidth':3,'alpha':1,'color':'#8000FF00'")));
        ui.dispatchViewManagerCommand(22, "addPaintData", JavaOnlyArray.of(pen("b", "L", ",'x':5,'y':6")));
        layout(paint, 400, 1000);

        ShadowCanvas canvas = frames(paint, 3);
        Paint red = canvas.getDrawnPathPaint(0);
        assertEquals(0xFFFF0000, red.getColor());
        // Alpha 0.5 gives 0.5 * 255 = 127.5, reported as 127.
        assertEquals(127, red.getAlpha());
        assertEquals(2 * d, red.getStrokeWidth(), 0.01);
        assertEquals(BlendMode.SRC_OVER, red.getBlendMode());
        // The alpha 0 stroke is drawn with BlendMode.CLEAR, so it erases what lies beneath it.
        assertEquals(BlendMode.CLEAR, canvas.getDrawnPathPaint(1).getBlendMode());
        Paint green = canvas.getDrawnPathPaint(2);
        // The color string carries an alpha byte of 0x80, yet the paint reports 0xFF00FF00 with
        // alpha 255: the alpha field of 1 wins over the color's own alpha.
        assertEquals(0xFF00FF00, green.getColor());
        assertEquals(255, green.getAlpha());
        assertEquals(3 * d, green.getStrokeWidth(), 0.01);

        // After paintData that is not JSON, every path drawn is green, so the finished strokes are
        // gone while the open stroke b is still drawn.
        ui.updateView(22, JavaOnlyMap.of("paintData", "not json"));
        canvas = frames(paint, 2);
        for (int i = 0; i < canvas.getPathPaintHistoryCount(); i++) {
            assertEquals(0xFF00FF00, canvas.getDrawnPathPaint(i).getColor());
        }
    }

    @Test
    public void onlyAScrollViewTaggedPaintMovesThePaintBand() {
        ScrollView scroll = (ScrollView) ui.createView(31, "RCTScrollView", JavaOnlyMap.of("testID", "other"));
        RCTPaintView paint = paint(32, "paintHeight", 100.0);
        LinearLayout content = new LinearLayout(activity);
        content.addView(paint);
        scroll.addView(content);
        // The scroll is 500 pixels tall but its content and the paint view are laid out 2000 tall,
        // which gives 1500 pixels of scroll range.
        scroll.measure(exactly(400), exactly(500));
        layout(content, 400, 2000);
        layout(paint, 400, 2000);
        scroll.layout(0, 0, 400, 500);
        View band = paint.getChildAt(0);

        scroll.scrollTo(0, 300);
        assertEquals(300, scroll.getScrollY());
        // With testID "other", scrolling leaves the band at the top of the paint view.
        assertEquals(0, band.getTop());
        ui.updateView(31, JavaOnlyMap.of("testID", "paint"));
        scroll.scrollTo(0, 600);
        // Once testID is "paint", the band's top follows the scroll offset of 600.
        assertEquals(600, band.getTop());
    }

    @Test
    public void horizontalScrollViewStaysPutWhenAnInputOffScreenTakesFocus() {
        HorizontalScrollView scroll = (HorizontalScrollView) ui.createView(41, "AndroidHorizontalScrollView", JavaOnlyMap.of());
        LinearLayout row = new LinearLayout(activity);
        EditText input = new EditText(activity);
        // A 2000 pixel wide spacer pushes the 200 pixel input past the visible width of the
        // scroll.
        row.addView(new View(activity), 2000, 50);
        row.addView(input, 200, 50);
        scroll.addView(row);
        activity.setContentView(scroll);
        // Idling the main looper runs the pending layout before focus is requested.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(input.requestFocus());
        shadowOf(Looper.getMainLooper()).idle();
        // The scroll offset stays 0 after the off-screen input takes focus.
        assertEquals(0, scroll.getScrollX());
    }
}
