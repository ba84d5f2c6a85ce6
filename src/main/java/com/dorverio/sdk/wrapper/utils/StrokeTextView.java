/*
 * Draws outlined text by pairing this TextView with a second TextView whose paint strokes the
 * glyphs in black. The second view copies this view's text in onMeasure, its layout params in
 * setLayoutParams and its bounds in onLayout. onDraw paints it first so the normal fill lands on
 * top of the stroke.
 */
package com.dorverio.sdk.wrapper.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 功  能：描边文本
 */
public class StrokeTextView extends TextView {
    private TextView borderText = null;

    /**
     *
     * @param context 上下文
     */
    public StrokeTextView(Context context) {
        super(context);
        // The twin must exist before init, which configures its paint.
        borderText = new TextView(context);
        init();
    }

    /**
     *
     * @param context 上下文
     * @param attrs 属性
     */
    public StrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderText = new TextView(context, attrs);
        init();
    }

    /**
     *
     * @param context 上下文
     * @param attrs 属性
     * @param defStyle 风格
     */
    public StrokeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        borderText = new TextView(context, attrs, defStyle);
        init();
    }

    public void init() {
        TextPaint tp = borderText.getPaint();
        // The stroke is centred on the glyph edges, so once the fill covers the inner half about 4
        // px of black shows outside.
        tp.setStrokeWidth(8);
        tp.setStyle(Paint.Style.STROKE);
        borderText.setTextColor(Color.BLACK);
        // Gravity is copied once here, so later setGravity calls on this view do not reach the
        // outline.
        borderText.setGravity(getGravity());
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        borderText.setLayoutParams(params);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        CharSequence tt = borderText.getText();
        // Re-syncs the outline text when it differs from the visible text and asks for a redraw so
        // both match.
        if (tt == null || !tt.equals(this.getText())) {
            borderText.setText(getText());
            postInvalidate();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        borderText.measure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        borderText.layout(left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Order matters: drawing the outline second would cover the fill.
        borderText.draw(canvas);
        super.onDraw(canvas);
    }
}
