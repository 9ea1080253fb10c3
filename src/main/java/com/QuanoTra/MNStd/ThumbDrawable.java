/*
 * Paints the checkerboard into a bitmap sized to the bounds each time they change. draw only
 * copies that bitmap into the bounds through a shared paint, so alpha and the colour filter apply
 * when drawing, without repainting the squares. Before the first bounds change there is no bitmap
 * and nothing is drawn.
 */
package com.QuanoTra.MNStd;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * The grey and white checkerboard that shows through translucent colours; its bitmap is made
 * when the bounds are set.
 */
public class ThumbDrawable extends Drawable {
    public final int rectangleSize;
    public final Paint paint = new Paint();
    public Bitmap bitmap;

    public ThumbDrawable(int rectangleSize) {
        // The size is clamped to at least 1 so that the loops in onBoundsChange always advance.
        this.rectangleSize = Math.max(1, rectangleSize);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // Empty bounds still get a 1x1 bitmap, because createBitmap rejects a zero width or
        // height.
        int width = Math.max(1, bounds.width());
        int height = Math.max(1, bounds.height());
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint square = new Paint();
        for (int y = 0; y < height; y += rectangleSize) {
            for (int x = 0; x < width; x += rectangleSize) {
                // Parity of the square's column plus row chooses the shade. With a size of 8, the
                // square at x 8, y 0 has a sum of 1 and is grey, and the square at x 8, y 8 has a
                // sum of 2 and is white. Squares at the edge run past the bitmap and are clipped.
                boolean light = ((x / rectangleSize) + (y / rectangleSize)) % 2 == 0;
                square.setColor(light ? 0xFFFFFFFF : 0xFFCBCBCB);
                canvas.drawRect(x, y, x + rectangleSize, y + rectangleSize, square);
            }
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // The bitmap is null until the bounds have been set once.
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, null, getBounds(), paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Every square is painted with a fully opaque colour.
        return PixelFormat.OPAQUE;
    }
}
