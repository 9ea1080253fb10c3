/*
 * Holds the colour picker's HSV and alpha state and does its layout and input; the view it is
 * given does the drawing. The view calls measureWidth and measureHeight, then updateBounds with
 * its size, and passes in touch and trackball events. ACTION_DOWN picks a panel by its rect, and
 * every later event until the lift changes only that panel, even outside it. Each change goes
 * through changed, which reports the packed colour and invalidates the view. Cached shaders are
 * set to null whenever the layout changes.
 */
package com.QuanoTra.MNStd;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

/**
 * The colour picker's state (hue, saturation/value, alpha), the rects of its three panels, its
 * paints and its touch handling: a touch that starts in a panel moves that panel's value until it
 * lifts, and each change is reported to the listener.
 */
public class PickerEngine {
    /**
     * Static, so the last engine built sets it for all of them. It scales every dp size below to
     * pixels.
     */
    public static float density = 1f;
    public final View view;
    public OnColorChangedListener listener;

    /**
     * With sat and val at 0 and alpha at 0xff, the picker starts at opaque black.
     */
    public float hue = 360f;
    public float sat = 0f;
    public float val = 0f;
    public int alpha = 0xff;
    public boolean showAlphaPanel = false;
    public String alphaSliderText = null;
    public int borderColor = 0xFF6E6E6E;

    public float huePanelWidth;
    public float alphaPanelHeight;
    public float panelSpacing;
    public float trackerRadius;
    public float trackerOffset;

    public RectF drawingRect = new RectF();
    public RectF satValRect = new RectF();
    public RectF hueRect = new RectF();
    /**
     * Null until updateBounds runs with the alpha panel shown, which is why handleTouchEvent
     * checks it before use.
     */
    public RectF alphaRect;
    public ThumbDrawable alphaDrawable;

    public final Paint satValPaint = new Paint();
    public final Paint satValTrackerPaint = new Paint();
    public final Paint huePaint = new Paint();
    public final Paint trackerPaint = new Paint();
    public final Paint alphaPaint = new Paint();
    public final Paint alphaTextPaint = new Paint();
    public final Paint borderPaint = new Paint();
    public Shader valShader;
    public Shader satShader;
    public Shader hueShader;
    public Shader alphaShader;

    /** The panel the current touch started in: 0 none, 1 saturation/value, 2 hue, 3 alpha. */
    public int activePanel;

    public PickerEngine(Context context, View view) {
        this.view = view;
        // At a density of 2, the hue bar is 60 px wide, the alpha bar 40 px high and the gap 20
        // px.
        density = context.getResources().getDisplayMetrics().density;
        huePanelWidth = 30f * density;
        alphaPanelHeight = 20f * density;
        panelSpacing = 10f * density;
        trackerRadius = 5f * density;
        trackerOffset = 2f * density;
        satValTrackerPaint.setStyle(Paint.Style.STROKE);
        satValTrackerPaint.setStrokeWidth(2f * density);
        satValTrackerPaint.setAntiAlias(true);
        trackerPaint.setColor(0xFF1C1C1C);
        trackerPaint.setStyle(Paint.Style.STROKE);
        trackerPaint.setStrokeWidth(2f * density);
        trackerPaint.setAntiAlias(true);
        alphaTextPaint.setColor(0xFF1C1C1C);
        alphaTextPaint.setTextSize(14f * density);
        alphaTextPaint.setAntiAlias(true);
        alphaTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Tells the listener each colour the picker moves to.
     */
    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    public int getColor() {
        return Color.HSVToColor(alpha, new float[] { hue, sat, val });
    }

    public void setColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Alpha is taken separately because colorToHSV fills only hue, saturation and value.
        // setColor redraws but does not notify the listener.
        alpha = Color.alpha(color);
        hue = hsv[0];
        sat = hsv[1];
        val = hsv[2];
        view.invalidate();
    }

    public void setAlphaSliderVisible(boolean visible) {
        showAlphaPanel = visible;
        // The panel sizes depend on whether the alpha bar is shown, so the cached shaders are
        // dropped and a new layout is requested.
        valShader = null;
        satShader = null;
        hueShader = null;
        alphaShader = null;
        view.requestLayout();
    }

    public int measureWidth(int mode, int size) {
        // With no size from the parent, it asks for a 200 dp palette plus the gap and the hue bar:
        // 240 px at density 1. Any other mode takes the given size.
        return mode == View.MeasureSpec.UNSPECIFIED ? (int) (200 * density + panelSpacing + huePanelWidth) : size;
    }

    public int measureHeight(int mode, int size) {
        // Adds the gap and the alpha bar only when the bar is shown: 230 px instead of 200 at
        // density 1.
        return mode == View.MeasureSpec.UNSPECIFIED ? (int) (200 * density + (showAlphaPanel ? panelSpacing + alphaPanelHeight : 0)) : size;
    }

    /**
     * Lays the panels out in a view of the given size: the square palette on the left, the hue
     * bar on the right and, when shown, the alpha bar below.
     */
    public void updateBounds(int w, int h) {
        // Insets every side, inside the view's padding, by the larger of trackerRadius and
        // trackerOffset plus one dp: 6 px at density 1.
        float pad = Math.max(trackerRadius, trackerOffset) + density;
        drawingRect = new RectF(pad + view.getPaddingLeft(), pad + view.getPaddingTop(),
                w - pad - view.getPaddingRight(), h - pad - view.getPaddingBottom());
        float bottom = drawingRect.bottom - (showAlphaPanel ? panelSpacing + alphaPanelHeight : 0);
        // The palette is square. Its side is the smaller of the height above the alpha bar and the
        // width beside the hue bar. For a 300 by 200 area at density 1 without the alpha bar,
        // min(200, 300 − 10 − 30) gives 200.
        float panelSide = Math.min(bottom - drawingRect.top, drawingRect.width() - panelSpacing - huePanelWidth);
        satValRect = new RectF(drawingRect.left, drawingRect.top, drawingRect.left + panelSide, drawingRect.top + panelSide);
        // The hue bar is as tall as the palette and sits against the right edge, so any extra
        // width falls between the two.
        hueRect = new RectF(drawingRect.right - huePanelWidth, drawingRect.top, drawingRect.right, drawingRect.top + panelSide);
        valShader = null;
        hueShader = null;
        if (showAlphaPanel) {
            alphaRect = new RectF(drawingRect.left, satValRect.bottom + panelSpacing, drawingRect.right,
                    satValRect.bottom + panelSpacing + alphaPanelHeight);
            alphaDrawable = new ThumbDrawable((int) (5 * density));
            alphaDrawable.setBounds(Math.round(alphaRect.left), Math.round(alphaRect.top), Math.round(alphaRect.right),
                    Math.round(alphaRect.bottom));
        }
    }

    public boolean handleTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Panels are tested in this order. A down outside all of them clears activePanel
                // and returns false without changing the colour.
                if (satValRect.contains(x, y)) {
                    activePanel = 1;
                } else if (hueRect.contains(x, y)) {
                    activePanel = 2;
                } else if (showAlphaPanel && alphaRect != null && alphaRect.contains(x, y)) {
                    activePanel = 3;
                } else {
                    activePanel = 0;
                    return false;
                }
                // The value jumps to the touch point on the down itself, not only once the finger
                // moves.
                move(x, y);
                return true;
            case MotionEvent.ACTION_MOVE:
                // Only the panel chosen on the down moves. move clamps points outside it to its
                // edge.
                return activePanel != 0 && move(x, y);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The lift point is applied before the panel is cleared, so the last position
                // counts.
                boolean handled = activePanel != 0 && move(x, y);
                activePanel = 0;
                return handled;
            default:
                return false;
        }
    }

    /** The trackball nudges the value of the panel last touched, or saturation/value. */
    public boolean handleTrackballEvent(MotionEvent event) {
        float dx = event.getX();
        float dy = event.getY();
        // activePanel is 0 after every lift, so outside a touch the trackball moves the palette.
        if (activePanel == 2) {
            // Trackball steps are small, so they are scaled: a dy of 0.5 lowers hue by 5.
            hue = clamp(hue - dy * 10f, 0f, 360f);
        } else if (activePanel == 3) {
            alpha = (int) clamp(alpha - dx * 10f, 0f, 255f);
        } else {
            // Saturation follows dx and value follows dy, scaled by a fiftieth per unit; a dx of 1
            // adds 0.02 to saturation.
            sat = clamp(sat + dx / 50f, 0f, 1f);
            val = clamp(val - dy / 50f, 0f, 1f);
        }
        changed();
        return true;
    }

    private boolean move(float x, float y) {
        if (activePanel == 1) {
            // x gives saturation, from 0 at the left edge. y gives value, from 1 at the top to 0
            // at the bottom. The centre gives 0.5 for both.
            sat = clamp((x - satValRect.left) / satValRect.width(), 0f, 1f);
            val = 1f - clamp((y - satValRect.top) / satValRect.height(), 0f, 1f);
        } else if (activePanel == 2) {
            // Hue runs from 360 at the top to 0 at the bottom; a quarter of the way down gives
            // 270.
            hue = 360f - clamp((y - hueRect.top) / hueRect.height(), 0f, 1f) * 360f;
        } else if (activePanel == 3) {
            // Alpha falls from 255 at the left to 0 at the right. The middle gives 255 − 128 =
            // 127, because 127.5 rounds up.
            alpha = 0xff - Math.round(clamp((x - alphaRect.left) / alphaRect.width(), 0f, 1f) * 0xff);
        } else {
            // With no panel chosen, nothing changes and the listener is not called.
            return false;
        }
        changed();
        return true;
    }

    private void changed() {
        if (listener != null) {
            // Runs on every move event, so the listener can be called many times during one
            // gesture.
            listener.onColorChanged(getColor());
        }
        view.invalidate();
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }
}
