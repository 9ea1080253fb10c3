/*
 * Opens the APK as a zip and walks its entries in order. Each drawable PNG named as a background
 * is streamed through an 8 KB buffer into one of two fixed names in the folder. It stops at the
 * limit and returns the count copied. Any exception ends the walk and returns the count so far.
 */
package com.QuanoTra.MNStd;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Takes the keyboard background of an installed skin package out of its APK into the skin
 * folder, as background.png or background.9.png, where SkinPreference looks for it.
 */
public final class SkinExtractor {
	/**
	 * Copies at most limit background images (res/drawable.../ whose name holds "keyboard_bg" or
	 * "background") from the APK at apkPath into folder; returns how many were copied.
	 */
	public static int extract(Context context, String apkPath, String folder, int limit) {
		int copied = 0;
		try {
			ZipFile apk = new ZipFile(apkPath);
			try {
				Enumeration<? extends ZipEntry> entries = apk.entries();
				// The limit is checked before each entry, so a limit of 0 or less copies nothing.
				while (entries.hasMoreElements() && copied < limit) {
					ZipEntry entry = entries.nextElement();
					String name = entry.getName();
					// "res/drawable-hdpi/keyboard_bg.9.png" gives "keyboard_bg.9.png".
					String file = name.substring(name.lastIndexOf('/') + 1);
					if (!name.startsWith("res/drawable") || !(file.contains("keyboard_bg") || file.contains("background"))
							|| !file.endsWith(".png")) {
						continue;
					}
					// Every match goes to one of two names, so a later match overwrites an earlier
					// one of the same kind; three plain matches with limit 3 leave one file yet
					// return 3.
					File target = new File(folder, file.endsWith(".9.png") ? "background.9.png" : "background.png");
					InputStream in = apk.getInputStream(entry);
					OutputStream out = new FileOutputStream(target);
					try {
						byte[] buffer = new byte[8192];
						// Copying stops when read returns 0 or -1.
						for (int n; (n = in.read(buffer)) > 0; ) {
							out.write(buffer, 0, n);
						}
					} finally {
						in.close();
						out.close();
					}
					copied++;
				}
			} finally {
				apk.close();
			}
		} catch (Exception e) {
			// Files already written stay in the folder, and the return value counts them.
			return copied;
		}
		return copied;
	}
}
