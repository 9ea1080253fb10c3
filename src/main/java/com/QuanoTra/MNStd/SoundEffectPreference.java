/*
 * Offers two sound choices, no sound and the platform default, and applies the stored choice to a
 * SoundPlayer. createResult ignores type: it returns the no-sound item on its first call after
 * onStop and the default item on every later call. applySound maps the selected package to a
 * player mode. For any other package, it loads five ogg sounds from that package's assets.
 */
package com.QuanoTra.MNStd;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.widget.Toast;

import java.io.IOException;

public class SoundEffectPreference extends PluginSelector implements ServiceCallbacks {
	public static SoundEffectPreference instance;

	public SoundEffectPreference(Context context, String storageName, String key) {
		super(context, storageName, key);
		source = this;
	}
	/**
	 * Lazily creates one shared instance; the context of the first call is kept.
	 */
	public static SoundEffectPreference getInstance(Context context) {
		if (instance == null)
			instance = new SoundEffectPreference(context, "MNSoundEffect", "pref_mn_effectsound");
		return instance;
	}
	
	@Override
	public String getDefaultSelection() {
		return ".;.;.;.";
	}

	/**
	 * Counts createResult calls since the last onStop and so picks which of the two items is
	 * returned.
	 */
	public int count = 0;
	@Override
	public Selection createResult(Context context, int type) {
		Selection selection = new Selection();
		if (count > 0) {
			selection.last = false;
			selection.label = context.getString(MNHelpers.ResourceHelper.getResourceId(context,
					"string",
					"mnstd_string_pref_label_sound_item_1"));
			selection.packageName = "android.default";
		} else {
			selection.last = true;
			selection.label = context.getString(MNHelpers.ResourceHelper.getResourceId(context,
					"string",
					"mnstd_string_pref_label_sound_item_0"));
			selection.packageName = ".";

		}
		// Both items carry "android.default" as sourceDir; applySound looks only at packageName.
		selection.sourceDir = "android.default";
		count++;

		return selection;
	}

	@Override
	public void onStart() {
	}
	
	@Override
	public void onStop() {
		// Resetting here makes the next listing start again with the no-sound item.
		count = 0;
	}

	public static void applySound(Context context, SoundEffectPreference preference, int uid) {
		SoundPlayer player = SoundPlayer.obtain(context, 1, uid);
		Selection selection = preference.readCurrentSelection();
		// A "." package selects mode -1 and "android.default" selects mode 0. Any other package
		// first gets -1 and then 1 before its sounds load.
		if (selection.packageName.equals(".")) {
			player.setMode(-1);
		} else if (selection.packageName.equals("android.default")) {
			player.setMode(0);
		} else {
			player.setMode(-1);
			player.setMode(1);
			PackageManager packageManager = context.getPackageManager();
			Resources resources;
			try {
				resources = packageManager.getResourcesForApplication(selection.packageName);
				if (resources != null) {
					// openFd throws an IOException when an asset cannot be opened, so one missing
					// file skips the loads after it and the player stays in mode 1. Each file is
					// loaded under the number passed with it.
					AssetFileDescriptor assetFileDescriptor = resources.getAssets().openFd("delete.ogg");

					if (assetFileDescriptor != null)
						player.load(3007, assetFileDescriptor);
					assetFileDescriptor = resources.getAssets().openFd("function.ogg");

					if (assetFileDescriptor != null)
						player.load(3000, assetFileDescriptor);

					assetFileDescriptor = resources.getAssets().openFd("normal.ogg");

					if (assetFileDescriptor != null)
						player.load(3005, assetFileDescriptor);

					assetFileDescriptor = resources.getAssets().openFd("return.ogg");

					if (assetFileDescriptor != null)
						player.load(3008, assetFileDescriptor);

					assetFileDescriptor = resources.getAssets().openFd("spacebar.ogg");

					if (assetFileDescriptor != null)
						player.load(3006, assetFileDescriptor);

				} else {
					Toast.makeText(context,
							context.getString(MNHelpers.ResourceHelper.getResourceId(context,
									"string",
									"mnstd_string_pref_info_sound_package_cannot_found")),
							Toast.LENGTH_LONG).show();
					player.setMode(0);
				}
			} catch (PackageManager.NameNotFoundException e) {
				// A package that is no longer installed falls back to mode 0, the same as the
				// default selection.
				player.setMode(0);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
