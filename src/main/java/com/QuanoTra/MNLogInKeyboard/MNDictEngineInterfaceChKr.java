/*
 * Loads the Chinese-Korean dictionary native library from a separate package and exposes its
 * native calls, plus a word callback. The constructor loads the library only when the package
 * exists and carries the same signature as this app. loaded becomes true only when the .so file
 * exists and loads. onWord posts an Events.Event with code 1, carrying a copy of the word, through
 * EventCenter's dispatcher.
 */
package com.QuanoTra.MNLogInKeyboard;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;

import com.QuanoTra.MNStd.EventCenter;
import com.QuanoTra.MNStd.Events;

import java.io.File;

public class MNDictEngineInterfaceChKr
{
	public boolean loaded = false;
	
	public boolean isLoaded() {
		return loaded;
	}
	
	/**
	 * Static, so a non-null pkgName passed to the constructor replaces it for every instance.
	 */
	public static String packageName = "com.QuanoTra.MNLogInKeyboard.MNDict";
	
	public static MNDictEngineInterfaceChKr instance = null;

	public MNDictEngineInterfaceChKr(Context c, String pkgName)
	{
		if (pkgName != null)
			packageName = pkgName;
		
		PackageInfo info = null;
		try
		{
			PackageManager pm = c.getPackageManager();
			info = pm.getPackageInfo(packageName, 0);
			// A signature mismatch clears info, so the library is skipped just as for an absent
			// package.
			if (pm.checkSignatures(c.getPackageName(), packageName) != PackageManager.SIGNATURE_MATCH)
				info = null;
		}
		catch (PackageManager.NameNotFoundException e)
		{}
		
		if (info != null)
		{
			try {
				String libraryPath = info.applicationInfo.nativeLibraryDir + "/libMNDictionaryEngineChKr.so";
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
	
	public void onWord(String word) {
		EventCenter.getInstance(null).dispatcher.post(new Events.Event(1, new String(word), null));
	}
}
