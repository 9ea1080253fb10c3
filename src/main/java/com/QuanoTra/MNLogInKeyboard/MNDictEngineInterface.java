/*
 * Loads a Korean dictionary native library that ships in a separate package and exposes its native
 * calls. The constructor finds that package and requires it to be signed with the same key as this
 * app. It then loads the .so from the package's native library folder, and loaded becomes true
 * only when the file exists and the load succeeds. getInstance caches the first instance it
 * creates.
 */
package com.QuanoTra.MNLogInKeyboard;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;

import java.io.File;

public class MNDictEngineInterface
{
	public boolean loaded = false;
	
	public boolean isLoaded() {
		return loaded;
	}
	
	/**
	 * Static, so any non-null pkgName given to a constructor replaces it for later lookups.
	 */
	public static String packageName = "com.QuanoTra.MNLogInKeyboard.MNDict";
	
	public static MNDictEngineInterface instance = null;

	/**
	 * Once an instance exists, the context and package name passed here are ignored.
	 */
	public static MNDictEngineInterface getInstance(Context c, String packageName)
	{
		if (instance != null)
			return instance;

		instance = new MNDictEngineInterface(c, packageName);
		return instance;
	}
	
	public MNDictEngineInterface(Context c, String pkgName)
	{
		if (pkgName != null)
			packageName = pkgName;
		
		PackageInfo info = null;
		try
		{
			PackageManager pm = c.getPackageManager();
			info = pm.getPackageInfo(packageName, 0);
			// A signature mismatch is treated like a missing package: nothing is loaded.
			if (pm.checkSignatures(c.getPackageName(), packageName) != PackageManager.SIGNATURE_MATCH)
				info = null;
		}
		catch (PackageManager.NameNotFoundException e)
		{
		}
		
		if (info != null)
		{
			try {
				String libraryPath = info.applicationInfo.nativeLibraryDir + "/libMNDictionaryEngineKor.so";
				if (new File(libraryPath).exists())
				{
					System.load(libraryPath);
					loaded = true;
				} else {
					loaded = false;
				}
			} catch (UnsatisfiedLinkError e) {
				loaded = false;
			}
		}
	}
	
	public native int openNative(AssetManager am, String fn, int a, int b);

	public native int getSuggestionsNative(int dict, int[] xIn, int a, char[] w, int[] logFreqIn, int maxWordLength, int maxWords, int maxAlternatives, int skipPos);
	
	public native void closeNative(int dict);
	
	public native boolean isValidWordNative(int dict, char[] word, int wordLength);
}
