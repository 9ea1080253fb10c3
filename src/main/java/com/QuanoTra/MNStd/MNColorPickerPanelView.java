/*
 * Draws a flat color swatch inside a gray border, with an optional thumb bitmap drawn between the
 * two. onSizeChanged builds the outer and inner rectangles and the thumb from the view size and
 * the screen density. onDraw paints the border, then the thumb, then the color, and both setters
 * repaint through invalidate. The view takes whatever size its parent offers.
 */
package com.QuanoTra.MNStd;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class MNColorPickerPanelView extends View {
    public Paint borderPaint = new Paint();
    public Paint colorPaint = new Paint();

    public RectF innerRect;
    public RectF outerRect;

    public ThumbDrawable thumb;

    /**
     * Static, so each new instance overwrites it with its own context's density, and the last
     * value is shared by every instance.
     */
    public static float density = 1f;
    public int borderColor = 0xFF6E6E6E;
    public int color = 0xFF000000;

    public MNColorPickerPanelView(Context context) {
        this(context, null);
    }

    public MNColorPickerPanelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MNColorPickerPanelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        final Resources res = getContext().getResources();
        density = res.getDisplayMetrics().density;
        setPadding(0, 0, 0, 0);
    }

    public int getBorderColor() {
        return this.borderColor;
    }

    public int getColor() {
        return this.color;
    }

    @Override
    public void onDraw(final Canvas canvas) {
        // Relies on onSizeChanged having run, since it creates both rectangles and the thumb.
        final RectF r = innerRect;
        borderPaint.setColor(borderColor);
        canvas.drawRect(outerRect, borderPaint);
        if (thumb != null) {
            canvas.drawBitmap(thumb.bitmap, null, thumb.getBounds(), thumb.paint);
        }
        // The color is filled over the thumb, which has the inner rectangle's bounds, so the thumb
        // shows only where the color is not fully opaque.
        colorPaint.setColor(color);

        canvas.drawRect(r, colorPaint);
    }

    @Override
    public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // Ignores the measure mode and takes both spec sizes as they are.
        setMeasuredDimension(
            MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        outerRect = new RectF();
        outerRect.left = getPaddingLeft();
        outerRect.right = w - getPaddingRight();
        outerRect.top = getPaddingTop();
        outerRect.bottom = h - getPaddingBottom();
        // the color area sits one pixel inside the border
        innerRect = new RectF(outerRect.left + 1, outerRect.top + 1,
            outerRect.right - 1, outerRect.bottom - 1);
        // Thumb size scales with density and is truncated, e.g. 5 * 2.0 gives 10 pixels and 5 *
        // 1.5 gives 7.
        thumb = new ThumbDrawable((int) (density * 5));
        thumb.setBounds(
            Math.round(innerRect.left),
            Math.round(innerRect.top),
            Math.round(innerRect.right),
            Math.round(innerRect.bottom)
        );
    }

    public void setBorderColor(final int borderColor) {
        this.borderColor = borderColor;
        invalidate();
    }

    public void setColor(final int color) {
        this.color = color;
        invalidate();
    }
}
