/*
 * Renders an HSV color picker made of a saturation/value square, a vertical hue bar and an
 * optional horizontal alpha bar. All geometry, paints and the current hue, sat, val and alpha live
 * in a shared PickerEngine. On a size change the engine recomputes its rectangles, and onDraw
 * reads them to draw the gradients and place each marker. Touch and trackball events go to the
 * engine first and fall back to default View handling when it does not consume them.
 */
package com.QuanoTra.MNStd;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class MNColorPickerView extends View {

    /**
     * Created in the constructor with this view and holds every piece of drawing state the view
     * uses.
     */
    public PickerEngine engine;

    public MNColorPickerView(final Context context) {
        this(context, null);
    }

    public MNColorPickerView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MNColorPickerView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        engine = new PickerEngine(context, this);
    }

    public PickerEngine getEngine() {
        return engine;
    }

    @Override
    public void onDraw(final Canvas canvas) {

        PickerEngine e = engine;

        // Nothing is drawn while the engine's drawing area has zero or negative width or height.
        if (e.drawingRect.width() <= 0 || e.drawingRect.height() <= 0) {
            return;
        }

        final RectF rect = e.satValRect;
        // draw color rect...

        e.borderPaint.setColor(e.borderColor);

        // The border runs from the drawing area's corner to one pixel past the square's far
        // corner, so the square covers all of it except its edges.
        canvas.drawRect(e.drawingRect.left, e.drawingRect.top, rect.right+1, rect.bottom+1, e.borderPaint);


        // The value gradient depends only on the square's top and bottom, so it is built once and
        // kept on the engine.
        if (e.valShader == null) {
            e.valShader = new LinearGradient(rect.left, rect.top, rect.left, rect.bottom,
                Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
        }

        // The saturation gradient is rebuilt on every draw because it runs from white to the
        // current pure hue. Multiplying it by the white-to-black value gradient makes x the
        // saturation and y the inverted value, e.g. hue 120 gives pure green at the top right and
        // black along the bottom.
        final int rgb = Color.HSVToColor(new float[] { e.hue, 1f, 1f });
        e.satShader = new LinearGradient(rect.left, rect.top, rect.right, rect.top,
            Color.WHITE, rgb, Shader.TileMode.CLAMP);
        final Shader shader = new ComposeShader(e.satShader, e.valShader, PorterDuff.Mode.MULTIPLY);
        e.satValPaint.setShader(shader);
        canvas.drawRect(rect, e.satValPaint);
        // colorPointer is the ring indicator on the color palette
        final Point colorPointer = new Point();
        // Saturation maps left to right and value top to bottom, inverted. For example, sat 0.5
        // and val 0.25 in a 200 by 200 square at left 10, top 10 land at x 110, y 160.
        colorPointer.x = (int) (e.sat * rect.width() + rect.left);
        colorPointer.y = (int) ((1f - e.val) * rect.height() + rect.top);
        e.satValTrackerPaint.setColor(0xFF000000);
        canvas.drawCircle(colorPointer.x, colorPointer.y, e.trackerRadius - PickerEngine.density * 1,
            e.satValTrackerPaint);
        e.satValTrackerPaint.setColor(0xFFDDDDDD);
        canvas.drawCircle(colorPointer.x, colorPointer.y, e.trackerRadius, e.satValTrackerPaint);

        final RectF hRect = e.hueRect;

        e.borderPaint.setColor(e.borderColor);

        canvas.drawRect(hRect.left-1, hRect.top-1, hRect.right+1, hRect.bottom+1, e.borderPaint);

        // draw hue bar...
        if (e.hueShader == null) {
            // Built once from 361 colors, running top to bottom from hue 360 down to hue 0.
            e.hueShader = new LinearGradient(hRect.left, hRect.top, hRect.left,
                hRect.bottom,
                buildHueColorArray() , null, Shader.TileMode.CLAMP);
            e.huePaint.setShader(e.hueShader);
        }
        canvas.drawRect(hRect, e.huePaint);
        final float extraHsvThumbHeight = PickerEngine.density * 4;
        final float extraHsvThumbHeightDiv2 = extraHsvThumbHeight / 2;
        final float hue = e.hue;
        // hsvPointer is the slider that shows the selected hue
        final float hHeight = hRect.height();
        final Point hsvPointer = new Point();
        // Hue 0 sits at the bottom and 360 at the top, e.g. hue 90 on a 400-high bar with top 0
        // gives y 300.
        hsvPointer.y = (int) (hHeight - (hue * hHeight / 360f) + hRect.top);
        hsvPointer.x = (int) hRect.left;
        final RectF hsvSliderRect = new RectF();
        // The slider sticks out trackerOffset past both sides of the bar and is 4 density units
        // tall, centered on the hue position.
        hsvSliderRect.left = hRect.left - e.trackerOffset;
        hsvSliderRect.right = hRect.right + e.trackerOffset;
        hsvSliderRect.top = hsvPointer.y - extraHsvThumbHeightDiv2;
        hsvSliderRect.bottom = hsvPointer.y + extraHsvThumbHeightDiv2;
        canvas.drawRoundRect(hsvSliderRect, 2, 2, e.trackerPaint);

        // if alpha bar is visible...
        if (e.showAlphaPanel) {
            final RectF aRect = e.alphaRect;
            // Skips the whole alpha bar until the engine has supplied both its rectangle and its
            // thumb drawable.
            if (aRect == null || e.alphaDrawable == null) {
                return;
            }

            e.borderPaint.setColor(e.borderColor);
            canvas.drawRect(aRect.left-1, aRect.top-1, aRect.right+1, aRect.bottom+1, e.borderPaint);

            final ThumbDrawable alphaPointerDrawable = e.alphaDrawable;
            // The thumb bitmap goes under the gradient, so it shows through toward the transparent
            // end.
            canvas.drawBitmap(alphaPointerDrawable.bitmap, null, alphaPointerDrawable.getBounds(), alphaPointerDrawable.paint);
            final float[] hsv = new float[] { e.hue, e.sat, e.val };

            //draw transparency alpha bar...
            final int startOpaque = Color.HSVToColor(hsv);
            // The same color at alpha 0, so the bar fades from opaque on the left to transparent
            // on the right.
            final int endTransparent = Color.HSVToColor(0x00, hsv);

            e.alphaShader = new LinearGradient(aRect.left, aRect.top, aRect.right, aRect.top, startOpaque,
                    endTransparent, Shader.TileMode.CLAMP);

            e.alphaPaint.setShader(e.alphaShader);
            canvas.drawRect(aRect, e.alphaPaint);

            final String dialogLabel = e.alphaSliderText;
            if(dialogLabel != null && dialogLabel != "") {
                final float alphaBarX = aRect.centerX();
                // Moves the text baseline 4 density units below the bar's center.
                final float alphaBarY = aRect.centerY() + (PickerEngine.density * 4);
                canvas.drawText(dialogLabel, alphaBarX, alphaBarY, e.alphaTextPaint);
            }

            final float extraAlphaThumbHeight = PickerEngine.density * 4;
            final float extraAlphaThumbHeightDiv2 = extraAlphaThumbHeight / 2;
            final int alpha = e.alpha;
            final Point alphaPointer = new Point();
            final float aWidth = aRect.width();
            // Alpha 255 sits at the left edge and 0 at the right, e.g. alpha 51 on a 255-wide bar
            // at left 0 gives x 204.
            alphaPointer.x = (int) (aWidth - (alpha * aWidth / 255f) + aRect.left);
            alphaPointer.y = (int) aRect.top;
            final RectF alphaThumbRect = new RectF();
            alphaThumbRect.left = alphaPointer.x - extraAlphaThumbHeightDiv2;
            alphaThumbRect.right = alphaPointer.x + extraAlphaThumbHeightDiv2;

            alphaThumbRect.top = aRect.top - e.trackerOffset;
            alphaThumbRect.bottom = aRect.bottom + e.trackerOffset;

            canvas.drawRoundRect(alphaThumbRect, 2, 2, e.trackerPaint);

        }

    }

    @Override
    public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // The engine sizes each axis, then one axis is trimmed below so the square stays square.
        int width = engine.measureWidth(widthMode, widthSize);
        int height = engine.measureHeight(heightMode, heightSize);
        PickerEngine e = engine;
        // keep the color palette square
        if (!e.showAlphaPanel) {
            // Without the alpha bar, the square's side is the width minus the spacing and the hue
            // bar. For example, width 500, spacing 10 and hue bar 40 give 450; if the height is
            // only 300, the width shrinks to 350, otherwise the height becomes 450.
            final int squareHeight = (int) (width - e.panelSpacing - e.huePanelWidth);
            if (squareHeight > height) {
                width = (int) (height + e.panelSpacing + e.huePanelWidth);
            } else {
                height = squareHeight;
            }
        } else {
            // With the alpha bar, the width is the height minus the alpha panel plus the hue bar,
            // e.g. height 400, alpha panel 50 and hue bar 40 give 390. If that exceeds the offered
            // width, the height is derived from the width instead.
            final int squareWidth = (int) (height - e.alphaPanelHeight + e.huePanelWidth);
            if (squareWidth > width) {
                height = (int) (width - e.huePanelWidth + e.alphaPanelHeight);
            } else {
                width = squareWidth;
            }
        }

        setMeasuredDimension(width, height);
    }

    @Override
    public void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The engine rebuilds its rectangles from the new size before the next draw.
        engine.updateBounds(w, h);
    }

    private int[] buildHueColorArray() {
        // Holds 361 entries for hues 0 through 360. The loop fills them in reverse, so index 0
        // holds hue 360 and the last index holds hue 0, matching the bar's bottom-up hue mapping.
        final int[] hue = new int[361];
        int count = hue.length;
        for (int i = count - 1, j = 0; i >= 0; --i, ++j) {
            hue[j] = Color.HSVToColor(new float[] { i, 1f, 1f });
        }
        return hue;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        if (engine.handleTouchEvent(event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onTrackballEvent(final MotionEvent event) {
        if (engine.handleTrackballEvent(event)) {
            return true;
        }
        return super.onTrackballEvent(event);
    }
}
