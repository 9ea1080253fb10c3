/*
 * Colour, display and pixel helpers behind a lazily made instance. The pixel methods change packed
 * ARGB int arrays in place. premultiply and unpremultiply convert between straight and
 * premultiplied channels. Because boxBlurRows writes its output transposed, calling it twice blurs
 * rows and then columns.
 */
package com.QuanoTra.MNStd;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;

/**
 * Display and colour helpers, and the pixel steps of the blurred shadow that MNStdUtils draws.
 */
public class MNHelpersEx {
    public static MNHelpersEx instance;

    /**
     * Synchronized, so concurrent first calls share one instance.
     */
    public static synchronized MNHelpersEx getInstance(Context context) {
        if (instance == null) {
            instance = new MNHelpersEx();
        }
        return instance;
    }

    /**
     * Whether the display is wider than it is high.
     */
    public boolean isLandscape(Display display) {
        // A square display counts as not landscape.
        return display.getWidth() > display.getHeight();
    }

    /**
     * Whether the display is turned a quarter from its natural orientation.
     */
    public boolean isRotated(Display display) {
        int rotation = display.getRotation();
        return rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270;
    }

    /**
     * The perceived brightness of a colour, 0 to 255.
     */
    public int getBrightness(int color) {
        // The weights 299, 587 and 114 sum to 1000; e.g. pure red gives 255 * 299 / 1000 = 76.
        return (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000;
    }

    /**
     * The colour moved towards white by a positive ratio or towards black by a negative one,
     * keeping its alpha.
     */
    public int shiftBrightness(int color, float ratio) {
        return Color.argb(Color.alpha(color), shift(Color.red(color), ratio), shift(Color.green(color), ratio),
                shift(Color.blue(color), ratio));
    }

    public static int shift(int channel, float ratio) {
        // A positive ratio moves that share of the gap towards 255, and a negative one scales
        // towards 0. e.g. channel 100 with 0.5 gives 177.5, rounded to 178, and with -0.5 gives
        // 50. The result is clamped for ratios beyond plus or minus 1.
        float value = ratio >= 0 ? channel + (255 - channel) * ratio : channel * (1 + ratio);
        return Math.max(0, Math.min(255, Math.round(value)));
    }

    /**
     * The physical diagonal of the screen in inches.
     */
    public float physicalScreenSize(DisplayMetrics metrics) {
        // Pixels divided by dots per inch give inches, e.g. 1080 px at 400 dpi is 2.7 in; the
        // diagonal follows from Pythagoras.
        float width = metrics.widthPixels / metrics.xdpi;
        float height = metrics.heightPixels / metrics.ydpi;
        return (float) Math.sqrt(width * width + height * height);
    }

    /**
     * Turns each pixel into the colour with the pixel's alpha scaled by level.
     */
    public void colorizeAlpha(int[] pixels, float level, int color) {
        for (int i = 0; i < pixels.length; i++) {
            // >>> 24 reads alpha without sign extension. e.g. alpha 200 at level 0.5 gives 100,
            // and levels that would exceed 255 are capped.
            int alpha = Math.min(255, Math.round((pixels[i] >>> 24) * level));
            // Only the RGB of color is kept; its own alpha is replaced by the scaled pixel alpha.
            pixels[i] = (alpha << 24) | (color & 0x00ffffff);
        }
    }

    /**
     * Premultiplies the colour channels of the pixels by their alpha.
     */
    public void premultiply(int[] pixels, int offset, int count) {
        // Only count pixels from offset onward are changed.
        for (int i = offset; i < offset + count; i++) {
            int a = pixels[i] >>> 24;
            // Integer division truncates, e.g. red 200 at alpha 128 becomes 25600 / 255 = 100.
            pixels[i] = Color.argb(a, Color.red(pixels[i]) * a / 255, Color.green(pixels[i]) * a / 255,
                    Color.blue(pixels[i]) * a / 255);
        }
    }

    /**
     * Undoes premultiply.
     */
    public void unpremultiply(int[] pixels, int offset, int count) {
        for (int i = offset; i < offset + count; i++) {
            int a = pixels[i] >>> 24;
            // Alpha 0 pixels are skipped to avoid dividing by zero. Truncation is not undone, e.g.
            // 100 at alpha 128 comes back as 199.
            if (a != 0) {
                pixels[i] = Color.argb(a, Math.min(255, Color.red(pixels[i]) * 255 / a),
                        Math.min(255, Color.green(pixels[i]) * 255 / a), Math.min(255, Color.blue(pixels[i]) * 255 / a));
            }
        }
    }

    /**
     * Box-blurs each row of in (width x height) with the given radius and writes the result
     * transposed into out (height x width), so a second call blurs the columns.
     */
    public void boxBlurRows(int[] in, int[] out, int width, int height, float radius) {
        // The radius is truncated and negatives become 0, which only transposes. e.g. 2.7 averages
        // 5 pixels, x - 2 to x + 2.
        int r = Math.max(0, (int) radius);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int a = 0, red = 0, green = 0, blue = 0, n = 0;
                // The window is clipped at the edges rather than padded. n counts only the pixels
                // inside it, so it is never zero while width is positive.
                for (int k = Math.max(0, x - r); k <= Math.min(width - 1, x + r); k++) {
                    int p = in[y * width + k];
                    a += p >>> 24;
                    red += (p >> 16) & 0xff;
                    green += (p >> 8) & 0xff;
                    blue += p & 0xff;
                    n++;
                }
                // Each channel is averaged with truncation. Row y, column x is written to row x,
                // column y of a height-wide image, so out needs width * height ints.
                out[x * height + y] = ((a / n) << 24) | ((red / n) << 16) | ((green / n) << 8) | (blue / n);
            }
        }
    }
}
