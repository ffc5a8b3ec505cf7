/*
 * Draws a row of adapter-supplied strings on one baseline and scrolls them left by itself, pausing
 * at set points, and reports which string a tap lands on. setAdapter stores the strings and clears
 * the measured flag. onMeasure then measures their widths and the restart offset, and scroll()
 * keeps itself going through a main-thread handler, moving scrollOffset and asking for redraws.
 * draw, scroll and onTouchEvent all walk the same layout: each string's width followed by
 * textPadding, with no padding after the last.
 */
package com.baidu.platformsdk.pay.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.platformsdk.utils.ScreenUtils;

public class MarqueeTextView extends View {
    private Paint paint;
    private String[] texts;
    private float[] textWidths;
    private Handler handler;
    private float fontHeight;
    /**
     * Gap in pixels left after every string but the last; measureTexts, draw, scroll and
     * onTouchEvent all use it to place and hit-test strings.
     */
    private int textPadding = 100;
    private boolean measured = false;
    private int startOffset = 0;
    /**
     * Horizontal shift of the whole row. It starts at 0 and only decreases while scrolling. Once
     * the row has fully left, it is set to startOffset, a positive value, so the row comes back in
     * from the right.
     */
    private float scrollOffset = 0;
    /**
     * Sum of all string widths and the gaps between them; for example, widths 200 and 150 with
     * padding 100 give 450.
     */
    private float totalWidth = 0;
    private MarqueeAdapter adapter;
    private OnTextClickListener clickListener;
    private int backgroundColor = Color.WHITE;
    private long lastClickTime;

    public interface OnTextClickListener {
        public void onTextClicked(int position, String callUrl);
    }

    public MarqueeTextView(Context context) {
        super(context);
        init();
    }

    private boolean isClickable(int position) {

      return adapter.isClickable(position);
    }

    /**
     * setFlags replaces the whole flag set of pt with the underline flag rather than adding it to
     * the flags already set.
     */
    protected void setUnderLine(Paint pt) {
        pt.setFlags(Paint.UNDERLINE_TEXT_FLAG);
    }

    private void init() {
        // Bound to the main looper so the runnables that scroll() posts run on the UI thread.
        handler = new Handler(getContext().getMainLooper());
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setLinearText(true);
        setTextSize(ScreenUtils.dp2px(getContext(), 13.0f));
        setTextColor(0xffff9249);
        initScrollStep();
    }


    /**
     * 获取文字长度和宽度
     */
    private void measureTexts() {
        totalWidth = 0;
        for (int i = 0; i < textWidths.length; i++) {
            textWidths[i] = paint.measureText(texts[i]);
            totalWidth += textWidths[i];
            totalWidth += textPadding;
        }

        // The loop adds padding after every string, so one padding is taken back to leave none
        // after the last.
        totalWidth -= textPadding;
        fontHeight = getFontHeight();
        measured = true;
    }

    private void reset() {
        scrollOffset = 0;
        texts = null;
    }

    private float scrollStep;

    private void initScrollStep() {
        Resources re = getContext().getResources();
        DisplayMetrics dm = re.getDisplayMetrics();

        // Pixels moved per 8 ms tick, scaled by screen density; at density 2 this is 2 × 30 / 66 ≈
        // 0.91 px.
        scrollStep = dm.density * 30f / 66f;
    }

    /**
     * 此方法用于控制滚动显示的节奏，效果详情如下：<br>
     * 1、文本完全显示一遍后，停留3秒<br>
     * 2、每次追上一个文本时，停留3秒<br>
     * 3、其他情况以scrollStep为步长，每隔8个毫秒后重绘滚动<br>
     */
    public void scroll() {
        // Needs a prior setAdapter with a non-empty adapter, since the code below reads
        // textWidths.
        if (handler == null) {
            return;
        }

        boolean atStopPoint = false;

        // Checks whether a stop point lies in the next step's range [-scrollOffset, -scrollOffset
        // + scrollStep): 0 for the first string, the start of each following string, and the end
        // of the last. With widths 200 and 150 and padding 100, the stop points are 0, 300 and
        // 450.
        if (!(0 < (-scrollOffset + scrollStep) && 0 >= -scrollOffset)) {
            float stopPoint = 0f;
            for (int i = 0; i < textWidths.length; i++) {
                stopPoint += textWidths[i];
                if (i != textWidths.length - 1) {
                    stopPoint += textPadding;
                }

                if (!(stopPoint < (-scrollOffset + scrollStep) && stopPoint >= -scrollOffset)) {
                    atStopPoint = false;
                } else {
                    atStopPoint = true;
                    break;
                }
            }
        } else {
            atStopPoint = true;
        }

        if (atStopPoint) {
            postInvalidate();

            // Stepping past the stop point before the 3-second wait keeps the next call from
            // pausing on the same point again.
            scrollOffset -= scrollStep;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scroll();
                }
            }, 3000L);
        } else {
            scrollOffset -= scrollStep;

            // Once the scrolled distance exceeds totalWidth the row has gone, so it restarts at
            // startOffset.
            if (-scrollOffset > totalWidth) {
                scrollOffset = startOffset;
            }

            postInvalidate();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scroll();
                }
            }, 8L);
        }
    }

    /**
     * 将当前滚动值清零并重绘
     */
    public void stop() {
        scrollOffset = 0;
        postInvalidate();
        handler.removeMessages(0);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        // White counts as no background, so only other colors are painted.
        if (backgroundColor != Color.WHITE) {
            canvas.drawColor(backgroundColor);
        }

        if (texts == null)
            return;

        for (int i = 0; i < texts.length; i++) {
            // Each string's x is the scroll shift plus the widths of the strings before it. The
            // gaps come from the translate below, which builds up on the canvas, so string i also
            // sits i × textPadding further right.
            float showX = scrollOffset;

            for (int k = 0; k < i; k++) {
                showX += textWidths[k];
            }
            Paint p = new Paint();
            p.set(paint);
            // The baseline is 1.1 × fontHeight, inside the 1.5 × fontHeight height set in
            // onMeasure.
            canvas.drawText(texts[i], showX, fontHeight * 1.1f, p);

            canvas.translate(textPadding, 0);
        }

    }

    /**
     * 获取文本高度
     *
     * @return 高度
     */
    public float getFontHeight() {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Height from ascent to descent, rounded up to whole pixels.
        return (float) Math.ceil(fm.descent - fm.ascent);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!measured && texts != null) {
            // Restart offset is the screen width minus a margin of 55 dp or 200 dp, chosen by the
            // reported orientation. Like the text widths, it is only recomputed while there are
            // texts and they are unmeasured.
            startOffset = ScreenUtils.getOrientation(getContext()) == 0 ?
                        ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dp2px(getContext(), 55f)
                        : ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dp2px(getContext(), 200f);

            measureTexts();
        }

        // Width is the larger of the restart offset and the row's total width.
        int w = startOffset > (int) totalWidth ? startOffset : (int) totalWidth;
        int h = (int) (fontHeight * 1.5f);
        setMeasuredDimension(w, h);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && texts != null) {
            // Taps less than 1000 ms after the last handled one are ignored; every event is
            // consumed either way.
            if (System.currentTimeMillis() - lastClickTime > 1000) {
                lastClickTime = System.currentTimeMillis();
                float lastX = 0;

                for (int i = 0; i < textWidths.length; i++) {
                    lastX += textWidths[i];
                    if (i != textWidths.length - 1) {
                        lastX += textPadding;
                    }

                    // Maps the tap into row coordinates (x - scrollOffset) and picks the first
                    // string whose end, padding included, lies past it. For example, scrollOffset
                    // -100 and a tap at 150 give 250; with widths 200 and padding 100 the first
                    // end is 300, so string 0 is chosen.
                    if (lastX > event.getX() - scrollOffset) {
                        if (clickListener != null) {
                            if (isClickable(i)) {
                                clickListener.onTextClicked(i, adapter.getUrl(i));
                            }
                        }

                        return true;
                    }
                }

                return true;
            }
            return true;
        }
        return true;
    }

    public void setAdapter(MarqueeAdapter adapter) {
        // A null or empty adapter clears the strings and the offset, and draw then paints only the
        // background.
        if (adapter == null || adapter.getCount() == 0) {
            reset();
            stop();
            return;
        }

        this.adapter = adapter;
        String[] temp = new String[adapter.getCount()];

        for (int i = 0; i < this.adapter.getCount(); i++) {
            temp[i] = this.adapter.getText(i);
        }

        texts = new String[temp.length];
        System.arraycopy(temp, 0, texts, 0, temp.length);

        textWidths = new float[texts.length];
        // Makes the next onMeasure measure the new strings.
        measured = false;
    }

    public void setDrawBackGround(int color) {
        backgroundColor = color;
    }

    public void setOnClickTextCallback(OnTextClickListener clickcallback) {
        this.clickListener = clickcallback;
    }

    public void setTextColor(int color) {
        paint.setColor(color);
    }

    public void setTextPadding(int padding) {
        this.textPadding = padding;
    }

    public void setTextSize(int px) {
        paint.setTextSize(px);
    }
}
