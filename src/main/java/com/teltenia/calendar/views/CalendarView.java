/*
 * Draws one month as a six-by-seven grid of day cells and reports taps on them. setOffset picks
 * the month relative to the current one and builds the cells on a background thread. onSizeChanged
 * derives cell sizes from the width, onDraw asks each Cell to paint itself, and onTouchEvent maps
 * a tap to a cell index. The selected day lives in the static clickDate, which every instance
 * shares, so a selection made on one page also shows on the others. checkMark, setMode and
 * setDefaultSelectDate change what is drawn and request a redraw.
 */
package com.teltenia.calendar.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.teltenia.calendar.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CalendarView extends View {
    /**
     * This pattern must match the strings passed to checkMark, because marks are found by string
     * equality.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    private Cell[] cells;
    private Paint mTextPaint;
    private Paint mClickPaint, mMarkPaint;
    private float mDownX, mDownY;
    /**
     * Width of one column; it is 40 only until onSizeChanged sets it to a seventh of the view
     * width.
     */
    private float mCellWidth = 40;
    /**
     * Months added to the current month: 0 shows this month and -1 shows the previous one.
     */
    private int mOffset;
    private int touchSlop;
    /**
     * Midnight of the selected day. Cells compare their own midnight dates against it by exact
     * milliseconds, so a value that carries a time of day matches no cell.
     */
    public static Date clickDate = getTodayDate();
    /**
     * The row height is mCellWidth minus this quarter, that is, three quarters of the column
     * width.
     */
    private float mCellSpace = mCellWidth / 4;
    private OnDateCheckedListener listener; // 日期点击监听
    private Bitmap mRightMarkBitmap;
    /**
     * drawSelf checks only for SIGNIN; any other value draws like NORMAL.
     */
    private String mode = "NORMAL";

    interface OnDateCheckedListener {
        void OnDateChecked(Cell date);
    }

    /**
     * 状态
     */
    private enum State {
        CURRENT_MONTH_DAY, PAST_MONTH_DAY, NEXT_MONTH_DAY, TODAY
    }

    public CalendarView(Context context) {
        super(context);
        init(context);

    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CalendarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * 初始化画笔等
     *
     * @param context
     */
    private void init(Context context) {
        // 正常文字画笔
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // 选中文字画笔
        mClickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mClickPaint.setStyle(Paint.Style.FILL);
        mClickPaint.setColor(Color.parseColor("#23a7f5"));
        // 标记颜色画笔
        mMarkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mMarkPaint.setStyle(Paint.Style.FILL);
        mMarkPaint.setColor(Color.parseColor("#23a7f5"));
        // 系统滑动阈值
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        if (mRightMarkBitmap == null) {
            mRightMarkBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.rightmark);
        }
    }

    /**
     * 设置月份偏移量
     *
     * @param offset
     */
    public void setOffset(int offset) {
        this.mOffset = offset;
        // initData builds the cells off the UI thread, hence postInvalidate there; until it
        // finishes cells is null, which onDraw, checkMark and taps tolerate.
        new Thread() {
            @Override
            public void run() {
                super.run();
                initData();
            }
        }.start();
    }

    /**
     * 设置模式
     * @param mode
     */
    public void setMode(String mode) {
        if (mode != null) {
            this.mode = mode;
            postInvalidate();
        }
    }

    /**
     * 设置默认选中日期
     * @param time
     */
    public void setDefaultSelectDate(long time) {
        // Because clickDate is shared, this moves the selection for every page, but it redraws
        // only this one.
        clickDate = new Date(time);
        postInvalidate();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        Calendar calendar = getCurrentCalendar(true);
        // 开始日
        calendar.set(Calendar.DATE, 1);
        // DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so stepping back that many days lands on
        // the Saturday before the week of the 1st. The loop adds a day before each cell, which
        // makes cell 0 a Sunday. If the 1st is a Wednesday (4), cells 0 to 2 belong to the
        // previous month and the 1st lands in column 3.
        calendar.add(Calendar.DATE, -calendar.get(Calendar.DAY_OF_WEEK));
        // 当月开始
        Calendar startCalendar = getCurrentCalendar(true);
        startCalendar.set(Calendar.DATE, 1);
        // 当月结束
        Calendar endCalendar = getCurrentCalendar(true);
        // Both bounds sit at midnight, like the cell dates, so before and after classify by whole
        // days.
        endCalendar.set(Calendar.DATE, endCalendar.getActualMaximum(Calendar.DATE));

        // Six weeks always cover the month: the 1st is in the first row at index 6 or lower, so
        // day 31 lands at index 36 or lower.
        cells = new Cell[6 * 7];
        for (int i = 0; i < cells.length; i++) {
            calendar.add(Calendar.DATE, 1);
            Date date = calendar.getTime();
            State state;
            if (calendar.before(startCalendar)) {
                state = State.PAST_MONTH_DAY;
            } else if (calendar.after(endCalendar)) {
                state = State.NEXT_MONTH_DAY;
            } else {
                state = State.CURRENT_MONTH_DAY;
                // Only a day inside the shown month can become TODAY; today appearing as a
                // spillover day on a neighbouring page keeps its past or next state.
                if (calendar.compareTo(getCurrentCalendar(false)) == 0) {
                    state = State.TODAY;
                }
            }
            // Row and column come from the index, so cell 16 is row 2, column 2.
            cells[i] = new Cell(date, state, i / 7, i % 7, false);
        }
        postInvalidate();
    }

    /**
     * 标记日期
     */
    public void checkMark(List<String> dates) {
        if (cells != null) {
            for (Cell cell : cells) {
                // A null list leaves the existing marks untouched.
                if (dates != null && cell != null) {
                    if (cell.date == null) {
                        cell.isMark = false;
                        continue;
                    }
                    String dateStr = format.format(cell.date);
                    cell.isMark = dates.indexOf(dateStr) > -1;
                }
            }
        }
        postInvalidate();
    }

    /**
     * 获取当前Calendar
     *
     * @param offset
     * @return
     */
    private Calendar getCurrentCalendar(boolean offset) {
        // With offset true, Calendar.add moves by mOffset months and clamps the day to the target
        // month's length, so 31 March minus one month gives the last day of February. The time is
        // then cleared to midnight.
        Calendar calendar = Calendar.getInstance();
        if (offset)
            calendar.add(Calendar.MONTH, mOffset);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    public Date getDate() {
        // Today shifted by the offset months, at midnight; RCTCalendar uses it for the page title
        // and the current-page event.
        return getCurrentCalendar(true).getTime();
    }

    public static Date getTodayDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Without an exact size the view asks for 7 by 6 column widths, which is 280 by 240 with
        // the initial width of 40.
        int measureWidth = widthMode == MeasureSpec.EXACTLY ? widthSize : (int) (mCellWidth * 7);
        int measureHeight = heightMode == MeasureSpec.EXACTLY ? heightSize : (int) (mCellWidth * 6);
        // super.onMeasure runs first, but setMeasuredDimension then replaces its result.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(measureWidth, measureHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A view 700 pixels wide gives columns of 100, rows of 75 and text of 25.
        mCellWidth = w / 7f;
        mCellSpace = mCellWidth / 4;
        mTextPaint.setTextSize(mCellWidth / 4);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (cells != null) {
            for (Cell cell : cells) {
                if (cell == null) {
                    // initData assigns the array before filling it in order, so a null cell means
                    // none after it are built yet, and drawing stops there.
                    return;
                }
                cell.drawSelf(canvas);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                float mUpX = event.getX();
                float mUpY = event.getY();
                float absX = mUpX - mDownX;
                float absY = mUpY - mDownY;
                // 小于系统阈值的话视为点击事件
                if (Math.abs(absX) < touchSlop && Math.abs(absY) < touchSlop) {
                    // 先算列再算行
                    int col = (int) (mDownX / mCellWidth);
                    // Rows are divided by the row height, not the column width. At width 700, a
                    // tap at (250, 160) gives column 2, row 2 and index 16.
                    int row = (int) (mDownY / (mCellWidth - mCellSpace));
                    int index = row * 7 + col;
                    // Taps below the sixth row give an index of 42 or more and are ignored, as are
                    // taps before the cells are built.
                    if (cells != null && index < cells.length && cells[index] != null) {
                        Cell clickCell = cells[index];
                        clickDate = clickCell.date;
                        invalidate();
                        if (listener != null) {
                            listener.OnDateChecked(clickCell);
                        }
                    }
                }
                break;
        }
        // Returning true for every event, including ACTION_DOWN, keeps the later ACTION_UP coming
        // to this view.
        return true;
    }

    /**
     * 单元格
     */
    class Cell {
        // 日期
        Date date;
        // 状态
        State state;
        // 行
        int row;
        // 列
        int col;
        // 是否标记
        boolean isMark;

        Cell(Date date, State state, int row, int col, boolean isMark) {
            this.date = date;
            this.state = state;
            this.row = row;
            this.col = col;
            this.isMark = isMark;
        }

        void drawSelf(Canvas canvas) {
            // All cells share the three paints, so every case sets all three colors before
            // anything is drawn. If a case left one out, the previous cell's color would carry
            // over.
            switch (state) {
                case CURRENT_MONTH_DAY:
                    mTextPaint.setColor(Color.parseColor("#222222"));
                    mMarkPaint.setColor(Color.parseColor("#23a7f5"));
                    mClickPaint.setColor(Color.parseColor("#ebebeb"));
                    break;
                case PAST_MONTH_DAY:
                case NEXT_MONTH_DAY:
                    mTextPaint.setColor(Color.parseColor("#b2b2b2"));
                    mMarkPaint.setColor(Color.parseColor("#23a7f5"));
                    mClickPaint.setColor(Color.parseColor("#ebebeb"));
                    break;
                case TODAY:
                    // In SIGNIN mode a selected today looks like an ordinary day; otherwise it is
                    // white text on a blue circle.
                    if (date.compareTo(clickDate) == 0) {
                        if(mode.equals("SIGNIN")){
                            mTextPaint.setColor(Color.parseColor("#222222"));
                            mMarkPaint.setColor(Color.parseColor("#23a7f5"));
                            mClickPaint.setColor(Color.parseColor("#ebebeb"));
                        }else {
                            mTextPaint.setColor(Color.WHITE);
                            mMarkPaint.setColor(Color.WHITE);
                            mClickPaint.setColor(Color.parseColor("#23a7f5"));
                        }
                    } else {
                        // An unselected today gets blue text; mClickPaint is set here but is drawn
                        // only when the cell is selected.
                        mTextPaint.setColor(Color.parseColor("#23a7f5"));
                        mMarkPaint.setColor(Color.parseColor("#23a7f5"));
                        mClickPaint.setColor(Color.parseColor("#23a7f5"));
                    }
                    break;
            }
            if (date.compareTo(clickDate) == 0) {
                // The filled circle's diameter equals the row height, and it is centred in the
                // cell.
                canvas.drawCircle((float) ((col + 0.5) * mCellWidth), (float) ((row + 0.5) * (mCellWidth - mCellSpace)), (mCellWidth - mCellSpace)/2, mClickPaint);
            }
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            String text = String.valueOf(calendar.get(Calendar.DATE));
            // Text is centred horizontally. Vertically it sits at 0.45 of the row plus half the
            // first character's width, which places the glyphs around the middle of the row.
            canvas.drawText(text, (float) ((col + 0.5) * mCellWidth - mTextPaint.measureText(text) / 2), (float) ((row + 0.45) * (mCellWidth - mCellSpace) + mTextPaint.measureText(text, 0, 1) / 2), mTextPaint);
            if (isMark) {
                // SIGNIN draws the check bitmap with its corner at 0.3 of the cell. Other modes
                // draw a dot of radius mCellWidth/15 at 0.8 of the row height, under the number.
                if (mode.equals("SIGNIN")) {
                    if (mRightMarkBitmap != null && !mRightMarkBitmap.isRecycled()) {
                        float x = (float) ((col + 0.3) * mCellWidth);
                        float y = (float) ((row + 0.3) * (mCellWidth - mCellSpace));
                        canvas.drawBitmap(mRightMarkBitmap, x, y, mMarkPaint);
                    }
                } else {
                    canvas.drawCircle((float) ((col + 0.5) * mCellWidth), (float) ((row + 0.8) * (mCellWidth - mCellSpace)), mCellWidth / 15, mMarkPaint);
                }
            }
        }
    }

    public void setOnDateCheckedListener(OnDateCheckedListener listener) {
        this.listener = listener;
    }
}
