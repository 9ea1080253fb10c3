/*
 * Holds an image URL with an optional bitmap task and input stream. parseUrl returns null for an
 * empty or null string, and for a malformed URL after logging a warning. close passes the current
 * stream, which may be null, to zzk.zza.
 */
package com.QuanoTra.MNStd;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.google.android.gms.internal.firebase_messaging.zzk;
import com.google.android.gms.tasks.Task;

import java.io.Closeable;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public final class ImageDownloader implements Closeable {
  public final URL url;
  @Nullable public Task<Bitmap> bitmapTask;
  /**
   * Volatile, so close run on another thread sees the stream most recently assigned.
   */
  @Nullable public volatile InputStream inputStream;

  @Nullable
  public static ImageDownloader parseUrl(String urlString) {
    if (TextUtils.isEmpty(urlString)) {
      return null;
    }
    try {
      return new ImageDownloader(new URL(urlString));
    } catch (MalformedURLException e) {
      Log.w("FirebaseMessaging", "Not downloading image, bad URL: " + urlString);
      return null;
    }
  }

  public ImageDownloader(URL url) {
    this.url = url;
  }

  @Override
  public final void close() {
    zzk.zza(inputStream);
  }
}
