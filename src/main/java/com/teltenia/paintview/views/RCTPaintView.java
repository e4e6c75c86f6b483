/*
 * Renders handwritten strokes, described by JSON pen events, onto a transparent TextureView band
 * paintHeight pixels tall inside this layout. processPaintData keeps strokes in progress in
 * pathMap by stroke id and moves each one to the finished paths list when it ends. Both
 * collections change only under the view's monitor. Once the surface exists, a DrawThread redraws
 * every stroke about 30 times a second, shifted by -top, so the band can slide with scrolling
 * while strokes keep their content coordinates.
 */
package com.teltenia.paintview.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.teltenia.paintview.utils.ScreenUtils;
import com.facebook.react.uimanager.PointerEvents;
import com.facebook.react.uimanager.ReactPointerEventsView;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentSkipListMap;

public class RCTPaintView extends LinearLayout implements TextureView.SurfaceTextureListener, ReactPointerEventsView {

    private Context mContext;
    private TextureView view;
    private Surface holder;
    private DrawThread thread;
    private Paint drawPaint = new Paint();

    /**
     * Strokes still being drawn, keyed by the stroke id "s"; an "I" event for an id already here
     * replaces the unfinished stroke.
     */
    private final ConcurrentSkipListMap<String, DrawPath> pathMap = new ConcurrentSkipListMap<>();
    /**
     * Finished strokes in completion order, drawn before the in-progress ones, so unfinished
     * strokes paint on top.
     */
    private final ArrayList<DrawPath> paths = new ArrayList<>();
    private int viewWidth;
    private int viewHeight;
    /**
     * Band height in pixels, rounded from dip in setPaintHeight; viewHeight is the full height
     * taken from onMeasure.
     */
    private int paintHeight;
    /**
     * Vertical offset in pixels; it both places the band and shifts drawing by -top.
     */
    private float top;

    public RCTPaintView(Context context) {
        super(context);
        mContext = context;
        initPaint();
        view = new TextureView(context);
        view.setOpaque(false);
        view.setSurfaceTextureListener(this);
    }

    private void resetTextureView() {
        if (view != null && viewWidth > 0 && paintHeight > 0) {
            if (indexOfChild(view) == -1) {
                // The first successful call adds the band at full width and band height; later
                // calls only move it.
                addView(view, viewWidth, paintHeight);
            } else {
                // Moving the band down by top keeps it in view; the draw thread translates by -top
                // so strokes stay at their content positions. The top margin keeps it there on the
                // next layout pass.
                ((LayoutParams) view.getLayoutParams()).topMargin = (int) top;
                view.layout(0, (int) top, viewWidth, (int) top + paintHeight);
            }
        }
    }


    private void initPaint() {
        drawPaint.setAntiAlias(true);
        //抖动处理
        drawPaint.setDither(true);
        //线段连接平滑
        drawPaint.setStrokeJoin(Paint.Join.ROUND);
        //线帽圆角
        drawPaint.setStrokeCap(Paint.Cap.ROUND);

        drawPaint.setStyle(Paint.Style.STROKE);
    }

    public void setPaintHeight(float height) {
        // Adding 0.5 before the int cast rounds to nearest; e.g. 150 dip at density 2.75 is 412.5,
        // plus 0.5 gives 413.
        paintHeight = (int) (ScreenUtils.dip2px(mContext, height) + 0.5f);
        resetTextureView();
    }


    public void addPaintData(JSONObject paintData) {
        processPaintData(paintData);
    }


    /**
     * Only finished strokes are replaced, so strokes still open in pathMap survive; a null array
     * just clears.
     */
    public synchronized void setPaintData(JSONArray paintData) {
        paths.clear();
        if (paintData != null) {
            drawPaintData(paintData);
        }
    }


    /**
     * Entries that are not objects are skipped. Events are applied in array order, so a stroke's
     * I, then M/L, then X events must appear in that sequence.
     */
    public void drawPaintData(JSONArray paintData) {
        for (Object item : paintData) {
            if (item instanceof JSONObject) {
                processPaintData((JSONObject) item);
            }
        }
    }


    public void setTop(float top) {
        // Offsets are ignored unless the band is shorter than the measured view. Until an exact
        // height has been measured, viewHeight is 0, so nothing moves.
        if (paintHeight < viewHeight) {
            this.top = top;
            resetTextureView();
        }
    }

    /**
     * s:签名的唯一标识
     * pi：签名点信息，依次读取数据
     * o:类型，M为Move的意思，将画笔移动到某点，L为Line的意思，将画笔划至某点，I为Init的意思，表示一条新的签名开始，X表示该签名结束
     * alpha：类型为Init时，附带笔迹的透明度
     * color：类型为Init时，附带笔迹的颜色
     * lineWidth：类型为Init时，附带笔迹的线宽
     * x：坐标的x值
     * y：坐标的y值
     **/
    private synchronized void processPaintData(JSONObject paintData) {
        // Events without "pi", or with null pen info, are ignored; M, L and X for an id with no
        // open stroke do nothing, so a stroke must start with I.
        if (paintData.containsKey("pi")) {
            JSONObject penInfo = paintData.getJSONObject("pi");
            if (penInfo != null) {
                String sn = paintData.getString("s");
                String op = penInfo.getString("o");
                switch (op) {
                    case "I":
                        float lineWidth = penInfo.getFloatValue("lineWidth");
                        double alpha = penInfo.getDoubleValue("alpha");
                        String color = penInfo.getString("color");
                        DrawPath drawPath = new DrawPath(lineWidth, alpha, color);
                        pathMap.put(sn, drawPath);
                        break;
                    case "M":
                        drawPath = pathMap.get(sn);
                        if (drawPath != null) {
                            float x = penInfo.getFloatValue("x");
                            float y = penInfo.getFloatValue("y");
                            // Coordinates arrive in dip and are converted to pixels, like the line
                            // width in DrawPath.
                            drawPath.moveTo(ScreenUtils.dip2px(mContext, x), ScreenUtils.dip2px(mContext, y));
                        }
                        break;
                    case "L":
                        drawPath = pathMap.get(sn);
                        if (drawPath != null) {
                            float x = penInfo.getFloatValue("x");
                            float y = penInfo.getFloatValue("y");
                            drawPath.lineTo(ScreenUtils.dip2px(mContext, x), ScreenUtils.dip2px(mContext, y));
                        }
                        break;
                    case "X":
                        drawPath = pathMap.get(sn);
                        if (drawPath != null) {
                            paths.add(drawPath);
                        }
                        pathMap.remove(sn);
                        break;
                    default:
                        break;
                }
            }
        }
    }


    private void doDraw(Canvas canvas, DrawPath drawPath) {
        if (canvas != null && drawPath != null) {
            drawPaint.setStrokeWidth(drawPath.width);
            drawPaint.setColor(drawPath.color);
            drawPaint.setAlpha(drawPath.alpha);
            // Zero alpha acts as an eraser: CLEAR wipes pixels under the stroke, including those
            // of strokes drawn earlier in the same frame.
            if (drawPath.alpha > 0) {
                drawPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
            } else {
                drawPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            }
            // A stroke with only moveTo calls has no segments, so it is drawn as a dot at its last
            // point, sized by the round cap and stroke width.
            if (drawPath.isEmpty) {
                canvas.drawPoint(drawPath.x, drawPath.y, drawPaint);
            } else {
                canvas.drawPath(drawPath, drawPaint);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        // Only exact widths are taken; a change re-runs resetTextureView, which may add the band
        // for the first time.
        if (widthMode == MeasureSpec.EXACTLY && viewWidth != widthSize) {
            viewWidth = widthSize;
            resetTextureView();
        }

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        if (heightMode == MeasureSpec.EXACTLY) {
            viewHeight = heightSize;
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // The draw thread starts only after the surface exists, because it locks canvases on
        // holder.
        holder = new Surface(surfaceTexture);
        thread = new DrawThread();
        thread.start();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (thread != null) {
            // callStop only clears the loop flag, so the thread ends at its next check of isDraw.
            thread.callStop();
            thread = null;
        }
        holder.release();
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

    }

    @Override
    public PointerEvents getPointerEvents() {
        return PointerEvents.BOX_ONLY;
    }

    private class DrawThread extends Thread {
        private volatile boolean isDraw = true;

        void callStop() {
            isDraw = false;
        }

        @Override
        public void run() {
            while (isDraw) {
                try {
                    long start = System.currentTimeMillis();
                    Canvas canvas = holder.lockCanvas(new Rect(0, 0, viewWidth, paintHeight));
                    try {
                        // Wipes the previous frame to transparent, since each frame redraws every
                        // stroke from scratch.
                        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                        canvas.save();
                        canvas.translate(0, -top);
                        // Strokes change only under the view's lock, so a frame never sees one half
                        // updated.
                        synchronized (RCTPaintView.this) {
                            for (int i = 0; i < paths.size(); i++) {
                                DrawPath path = paths.get(i);
                                doDraw(canvas, path);
                            }
                            for (DrawPath path : pathMap.values()) {
                                doDraw(canvas, path);
                            }
                        }
                        canvas.restore();
                        // Sleeps for what is left of a 33 ms frame, about 30 frames a second; e.g.
                        // a 10 ms frame sleeps 23 ms, and a frame longer than 33 ms does not
                        // sleep.
                        Thread.sleep(Math.max(0L, 33 - (System.currentTimeMillis() - start)));
                    } catch (Exception e) {
                        Log.e("RCTPaintView", e.toString());
                    } finally {
                        // Posting in finally hands the canvas back even when drawing failed, so
                        // the next lock can succeed.
                        holder.unlockCanvasAndPost(canvas);
                    }
                } catch (Exception e) {
                    Log.e("RCTPaintView", e.toString());
                }
            }
        }
    }

    private class DrawPath extends Path {
        private float width;
        private int alpha;
        private float x;
        private float y;
        private boolean isEmpty = true;
        private int color;

        DrawPath(float lineWidth, double alpha, String color) {
            this.width = ScreenUtils.dip2px(mContext, lineWidth);
            // Alpha from 0 to 1 is scaled to 0 to 255 by truncation; e.g. 0.5 gives 127.
            this.alpha = (int) (alpha * 0xFF);
            if (!TextUtils.isEmpty(color)) {
                switch (color.length()) {
                    case 7:
                        this.color = Color.parseColor(color);
                        break;
                    case 9:
                        // Nine characters are cut to the last six after the first three; e.g.
                        // #80FF0000 becomes #FF0000, so stroke opacity comes only from the alpha
                        // field. Other lengths leave color 0.
                        this.color = Color.parseColor("#" + color.substring(3));
                        break;
                    default:
                        break;
                }
            }
        }

        @Override
        public void moveTo(float x, float y) {
            super.moveTo(x, y);
            this.x = x;
            this.y = y;
        }

        @Override
        public void lineTo(float x, float y) {
            super.lineTo(x, y);
            this.x = x;
            this.y = y;
            this.isEmpty = false;
        }

        @Override
        public boolean isEmpty() {
            // Reports whether any lineTo happened, not Path's own emptiness, so a lone moveTo
            // counts as empty and is drawn as a dot.
            return isEmpty;
        }
    }
}
