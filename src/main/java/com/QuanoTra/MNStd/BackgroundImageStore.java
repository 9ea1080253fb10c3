/*
 * Keeps one background photo for each screen orientation. A lazily created instance per
 * orientation stores the chosen image path as a selection entry in preferences through
 * PluginSelector, reads a numeric photo setting, and caches one decoded bitmap together with the
 * size it was built for. setImage records a new source path, drops the cached bitmap and copies
 * the file into a BackgroundImage folder in the app's files directory. getBackgroundPath and
 * loadBackground pick the instance for the current orientation, then return its stored path or
 * decode, scale and cache the image. Thumbnails are PNG files in the same folder.
 */
package com.QuanoTra.MNStd;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BackgroundImageStore extends PluginSelector {

    /**
     * One instance per orientation, created on the first getInstance call for that orientation and
     * reused after that.
     */
    public static BackgroundImageStore portraitInstance = null;
    public static BackgroundImageStore landscapeInstance = null;

    /**
     * Chooses which orientation's setting key getPhotoSetting reads and which copy file setImage
     * writes.
     */
    public boolean portrait = false;
    public Bitmap bitmap= null;
    /**
     * The size the cached bitmap was built for. Both are -1 until the first loadBitmap call.
     */
    public int bitmapWidth = -1;
    public int bitmapHeight = -1;

    /**
     * Later calls return the existing instance, so only the context passed on the first call
     * reaches the constructor.
     */
    public static BackgroundImageStore getInstance(Context context, boolean portrait) {
        if (portrait) {
            if (portraitInstance == null)
                portraitInstance = new BackgroundImageStore(context, "MNBackgroundportrait", "pref_mn_backgroundportrait", portrait);
            return portraitInstance;
        }
        else {
            if (landscapeInstance == null)
                landscapeInstance = new BackgroundImageStore(context, "MNBackgroundlandscape", "pref_mn_backgroundlandscape", portrait);
            return landscapeInstance;
        }
    }

    public static String getPathFromUri(Context context, Uri uri){
        String filePath;
        if(uri.getScheme().startsWith("content")){
            String[] proj = { android.provider.MediaStore.Images.Media.DATA };
            Cursor cursor = context.getContentResolver().query( uri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(android.provider.MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            filePath = cursor.getString(column_index);
            cursor.close();
        }else{
            filePath = uri.getPath();
        }
        return filePath;
    }

    /**
     * Setting 0 gives null and setting 1 gives the stored image path, which is itself null when
     * nothing was chosen. Any other value also leaves null.
     */
    public static String getBackgroundPath(Context context) {
        String path = null;
        int settingValue;

        if (MNHelpers.DisplayUtils.isLandscape(context)) {
            BackgroundImageStore landscapeSettings = BackgroundImageStore.getInstance(context, false);
            int landscapeSetting = landscapeSettings.getPhotoSetting();
            if (landscapeSetting == 0)
                path = null;
            else if (landscapeSetting == 1) {
                path = landscapeSettings.getImagePath(context);
            } 
        }
        else {
            BackgroundImageStore portraitSettings = BackgroundImageStore.getInstance(context, /* portrait */ true);
            int portraitSetting = portraitSettings.getPhotoSetting();
            if (portraitSetting == 0)
                path = null;
            else if (portraitSetting == 1) {
                path = portraitSettings.getImagePath(context);
            }
        }
        return path;
    }

    /**
     * These paths sit under the root of external storage, not under the app's files directory.
     */
    public static String getTempDirectory() {
        return Environment.getExternalStorageDirectory()  + "/QuanoTra/MNPhone/temp/";
    }
    public static String getTempImagePath() {
        return getTempDirectory() + "temp.img";
    }

    public BackgroundImageStore(Context context, String prefix, String prefKey, boolean portraitOrLandscape) {
        super(context, prefix, prefKey);
        this.portrait = portraitOrLandscape;
    }

    public int getPhotoSetting() {
         // The setting is stored as a string and parsed, e.g. "setting_background_photo_landscape"
         // = "1" gives 1. A missing key gives 0, and text that is not a number makes
         // Integer.valueOf throw NumberFormatException.
         String key = "setting_background_photo_" + (portrait ? "portrait"  : "landscape");
         return Integer.valueOf(preferences.getString(key, "0"));
    }

    /**
     * Frees the cached bitmap and clears the field, so the next loadBitmap decodes again whatever
     * size is asked for.
     */
    public void recycleBitmap() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    @Override
    public String getDefaultSelection() {
        return ".;.;.;.";
    }

    public String getImagePath(Context context) {
        PluginSelector.Selection s = readCurrentSelection();
        // "." in the source field marks "no image chosen".
        if (s.sourceDir.equals("."))
            return null;
        else
            return s.sourceDir;
    }

    /**
     * A null path leaves both the preference and the cached bitmap unchanged.
     */
    public void setImage(Context context, String sourcePath) {
        if (sourcePath == null)
            return;

        // The source path goes into the source field and the two other given fields are ".".
        String selection = PluginSelector.buildEntry(this.prefix, ".", sourcePath, ".");
        // The cached bitmap belongs to the previous image, so it is freed before the new path is
        // stored.
        recycleBitmap();
        SharedPreferences.Editor prefsEditor = preferences.edit();
        prefsEditor.putString(prefKey, selection);
        prefsEditor.commit();
        
        // keep a copy of the chosen image in the app's files directory
        try {
            // The preference is already committed at this point, so a failed copy only prints the
            // stack trace and the new path stays selected.
            File sourceImage = new File(sourcePath);
            File destImage = new File(getOriginalImagePath(context, portrait));
            
            InputStream in = new FileInputStream(sourceImage);
            OutputStream out = new FileOutputStream(destImage);
    
            byte[] buf = new byte[1024];
            int len;
            // read returns -1 at end of file, which ends the loop. Each pass copies at most 1024
            // bytes.
            while ((len = in.read(buf)) > 0){
                out.write(buf, 0, len);
            }        
            in.close();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the cached bitmap only when one exists and was built for exactly this width and
     * height. Otherwise it records the new size, frees the old bitmap, and decodes either the
     * given path or, when that is null, the stored image path. If decoding fails, the method
     * returns null and the new size stays recorded.
     */
    public Bitmap loadBitmap(Context context, String path, int width, int height, boolean fitScreen) {
        if (bitmap != null) {
            if (bitmapWidth == width && bitmapHeight == height)
                return bitmap;
        }
        bitmapWidth = width;
        bitmapHeight = height;
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
        Bitmap originalBitmap = BitmapFactory.decodeFile(path == null ? getImagePath(context) : path);
        if (originalBitmap != null) {
            // With fitScreen, the result is whatever scaleBitmap returns with its flag set to
            // true. Without it, the image is scaled with the flag false and centered on a canvas
            // of exactly width by height.
            if (fitScreen) {
                bitmap = MNStdUtils.scaleBitmap(originalBitmap, width, height, true);
            }
            else {
                Bitmap scaledBitmap = MNStdUtils.scaleBitmap(originalBitmap, width, height, false);
                // The original is freed here only when scaling produced a separate copy.
                if (scaledBitmap != originalBitmap) {
                    originalBitmap.recycle();
                }
                // RGB_565 has no alpha channel, so pixels cleared by the CLEAR mode below show as
                // black around the centered image.
                Bitmap targetBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                Canvas targetCanvas = new Canvas(targetBitmap);

                targetCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                // Centering example: a 1080x1440 scaled image on a 1080x1920 target is drawn at
                // (0, 240), leaving 240-pixel bands above and below.
                targetCanvas.drawBitmap(scaledBitmap,
                        (width - scaledBitmap.getWidth()) / 2,
                        (height - scaledBitmap.getHeight()) / 2,
                        null);

                // The scaled image has been drawn into the target, so it is no longer needed.
                if (scaledBitmap != targetBitmap) {
                    scaledBitmap.recycle();
                }

                bitmap = targetBitmap;                    
            }
            // The isRecycled check skips an original that was already freed above. The identity
            // check keeps an original that scaleBitmap returned unchanged as the result.
            if (!originalBitmap.isRecycled() && originalBitmap != bitmap) {
                originalBitmap.recycle();
            }
        }

        return bitmap;
    }

    /**
     * A zero width or height returns null without touching the cache.
     */
    public static Bitmap loadBackground(Context context, String path, int width, int height) {
        Bitmap background = null;
        if (width == 0 || height == 0) {
            return background;
        }

        BackgroundImageStore background_settings = null;

        if (MNHelpers.DisplayUtils.isLandscape(context)) {
            background_settings = BackgroundImageStore.getInstance(context, false);
        }
        else {
            background_settings = BackgroundImageStore.getInstance(context, /* portrait */ true);
        }

        // Freeing the cache first means loadBitmap's same-size shortcut never applies here, so
        // every call decodes the file again.
        background_settings.recycleBitmap();
        
        background = background_settings.loadBitmap(context, path,
                width, height, true);

        return background;
    }


    /**
     * Keeps a small copy of the photo of one orientation ("portrait" or "landscape"), which the
     * photo preference shows.
     */
    public void saveThumbnail(String name, Bitmap thumbnail) {
        if (thumbnail == null) {
            return;
        }
        // PNG is lossless, so the quality value 100 does not change the output. An IOException is
        // printed and the thumbnail is not written.
        try {
            OutputStream out = new FileOutputStream(getThumbnailPath(context, name));
            thumbnail.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the thumbnail file is missing or cannot be decoded.
     */
    public static android.graphics.drawable.Drawable loadThumbnail(Context context, String name) {
        Bitmap thumbnail = BitmapFactory.decodeFile(getThumbnailPath(context, name));
        return thumbnail == null ? null : new android.graphics.drawable.BitmapDrawable(context.getResources(), thumbnail);
    }

    /**
     * Creates the BackgroundImage folder on every call. For example, name "portrait" gives
     * <filesDir>/BackgroundImage/thumb_portrait.png.
     */
    public static String getThumbnailPath(Context context, String name) {
        new File(context.getFilesDir() + "/BackgroundImage").mkdirs();
        return context.getFilesDir() + "/BackgroundImage/thumb_" + name + ".png";
    }

    /**
     * Gives original_portrait.img or original_landscape.img inside the BackgroundImage folder,
     * creating the folder first if it is absent.
     */
    public static String getOriginalImagePath(Context context, boolean portrait) {
        File folder = new File(context.getFilesDir() + "/BackgroundImage/");
        if (!folder.exists())
            folder.mkdirs();
        return context.getFilesDir() + "/BackgroundImage/" + "original_" + (portrait ? "portrait" : "landscape") + ".img";
    }

    /**
     * The given key becomes a suffix, e.g. "landscape" stores
     * "setting_background_photo_darktone_landscape".
     */
    public void setDarkTone(String key, boolean tone) {
        SharedPreferences.Editor prefsEditor = preferences.edit();
        key = "setting_background_photo_darktone_" + key;
        prefsEditor.putBoolean(key, tone);
        prefsEditor.commit();
    }
}
