/*
 * Lists the keyboard skin choices and turns the stored choice into shared key drawables, a
 * background and a key text color. buildItem describes the built-in entries, and
 * getDefaultSelection picks the starting entry by SDK level. applySkin reads the current selection
 * and fills the static keyDrawables, backgroundColor, keyTextColor and backgroundPath. A built-in
 * skin is loaded from this app's own resources using a theme suffix. Any other package is loaded
 * either from a skin directory on disk or from that package's resources, depending on its name.
 */
package com.QuanoTra.MNStd;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;

import com.QuanoTra.MNLogInKeyboard.R;

public class SkinPreference extends BasePreference {
	public SkinPreference(Context context, String storageName, String key) {
		super(context, storageName, key);
	}
	/**
	 * Lazily creates one shared instance in the inherited instance field; the context of the first
	 * call is kept and later contexts are ignored.
	 */
	public static BasePreference getInstance(Context context) {
		if (instance == null)
			instance = new SkinPreference(context, "MNSkin", "pref_mn_skinbutton");
		return instance;
	}

	@Override
	public PluginSelector.Selection buildItem(Context context, int type) {
		PluginSelector.Selection selection = new PluginSelector.Selection();
		String classConstructor = context.getApplicationContext().getPackageName();
		String theme = "built_in_skin_" + String.valueOf(type + 1);
		switch (type) {
		// Item 0 uses "." for both package and directory, which applySkin treats as no skin, so it
		// clears keyDrawables.
		case 0:
			selection.last = true;
			selection.packageName = ".";
			selection.sourceDir = ".";
			selection.label = context.getString(MNHelpers.ResourceHelper.getResourceId(context,
					"string",
					"mnstd_string_pref_label_skin_item_0"));
			break;
		case 1:
			selection.last = true;
			selection.packageName = classConstructor;
			selection.sourceDir = theme;
			selection.label = context.getString(R.string.setting_label_new_skin2);
			break;
		case 2:
			selection.last = false;
			selection.packageName = classConstructor;
			selection.sourceDir = theme;
			selection.label = context.getString(R.string.setting_label_new_skin3);
			break;
		default:
			selection.last = false;
			selection.packageName = ".";
			selection.sourceDir = ".";
			selection.label = "Unknown";
		}
		return selection;
	}
	
	@Override
	public String getDefaultSelection() {
		// From SDK 21 the default is the third built-in skin in this app's package; older versions
		// get the entry whose fields are all ".", which means no skin.
		if (MNHelpers.SecurityChecker.getSdkVersion() >= 21) {
			return PluginSelector.buildEntry(".", context.getApplicationContext().getPackageName(), "built_in_skin_3", ".");
		} else {
			return ".;.;.;.";
		}
	}

	@Override
	public void onStart() {
		;
	}

	@Override
	public void onStop() {
		;
	}

	public static int applySkin(Context context, BasePreference preference) {
		PluginSelector.Selection selection = preference.readCurrentSelection();
		// Each call resets backgroundPath first, so only a skin found on disk below leaves a path
		// set.
		backgroundPath = null;
		
		if (selection.sourceDir.startsWith("built_in_skin_")) {
			String theme = null;
			if (selection.sourceDir != null
					&& selection.sourceDir.startsWith("built_in_skin_") && selection.sourceDir.length() > 14) {
				// 14 is the length of "built_in_skin_", so "built_in_skin_3" yields theme "3" and
				// the bare prefix yields an empty theme.
				theme = selection.sourceDir.substring(14);
			} else
				theme = "";
			String classConstructor = context.getApplicationContext().getPackageName();
			Resources resources = context.getResources();

			StateListDrawable func;
			StateListDrawable default2;
			StateListDrawable default1;

			// Clearing keyDrawables forces a fresh three-slot array, since the package branch
			// below may have left a two-slot one.
			keyDrawables = null;
			// Built-in skins always use a white background and dark gray key text.
			backgroundColor = Color.WHITE;
			keyTextColor = Color.DKGRAY;

			if (keyDrawables == null){
				keyDrawables = new StateListDrawable[3];
			}
			default1 = new StateListDrawable();
			default2 = new StateListDrawable();
			func = new StateListDrawable();

			keyDrawables[0] = default1;
			keyDrawables[1] = default2;
			keyDrawables[2] = func;

			// Slot 1 gets the dark images. A StateListDrawable uses the first entry whose states
			// match, so the checkable, checked and pressed combinations are added before the plain
			// pressed entry, and the {0} entry comes last. With theme "3", the first image is
			// "btn_keyboard_key_dark_pressed_on_3", looked up in this app's package.
			keyDrawables[1].addState(new int[]{ android.R.attr.state_checkable,android.R.attr.state_checked, android.R.attr.state_pressed},
					MNHelpers.ResourceHelper.getDrawable(context, resources, "btn_keyboard_key_dark_pressed_on_" + theme, classConstructor));
			keyDrawables[1].addState(new int[]{ android.R.attr.state_checkable, android.R.attr.state_pressed},
					MNHelpers.ResourceHelper.getDrawable(context, resources, "btn_keyboard_key_dark_pressed_off_" + theme, classConstructor));
			keyDrawables[1].addState(new int[]{ android.R.attr.state_checkable,android.R.attr.state_checked},
					MNHelpers.ResourceHelper.getDrawable(context, resources, "btn_keyboard_key_dark_normal_on_" + theme, classConstructor));
			keyDrawables[1].addState(new int[]{ android.R.attr.state_checkable},
					MNHelpers.ResourceHelper.getDrawable(context, resources, "btn_keyboard_key_dark_normal_off_" + theme, classConstructor));
			keyDrawables[1].addState(new int[]{ android.R.attr.state_pressed },
					MNHelpers.ResourceHelper.getDrawable(context, resources, "btn_keyboard_key_dark_pressed_" + theme, classConstructor));
			keyDrawables[1].addState(new int[]{ 0 },
					MNHelpers.ResourceHelper.getDrawable(context, resources, "btn_keyboard_key_dark_normal_" + theme, classConstructor));
			// Slot 0 holds the light images and slot 2 the light2 images, each with only a pressed
			// entry and a default entry.
			keyDrawables[0].addState(new int[]{ android.R.attr.state_pressed },
					MNHelpers.ResourceHelper.getDrawable(context, resources, "btn_keyboard_key_light_pressed_" + theme, classConstructor));
			keyDrawables[0].addState(new int[]{ 0 },
					MNHelpers.ResourceHelper.getDrawable(context, resources, "btn_keyboard_key_light_normal_" + theme, classConstructor));

			keyDrawables[2].addState(new int[]{ android.R.attr.state_pressed },
					MNHelpers.ResourceHelper.getDrawable(context, resources, "btn_keyboard_key_light2_pressed_" + theme, classConstructor));
			keyDrawables[2].addState(new int[]{ 0 },
					MNHelpers.ResourceHelper.getDrawable(context, resources, "btn_keyboard_key_light2_normal_" + theme, classConstructor));
		} else {
			// The selection is read again and backgroundPath and keyTextColor are reset.
			// backgroundColor keeps its previous value until a branch below sets it.
			selection = preference.readCurrentSelection();
			backgroundPath = null;
			keyTextColor = 0;
			// A "." package means no skin: keyDrawables becomes null and nothing else is loaded.
			if (selection.packageName.equals(".")) {
				keyDrawables = null;
			} else {
				StateListDrawable default2;
				StateListDrawable default1;
				PackageManager packageManager = context.getPackageManager();
				Resources resources;
				boolean hasNormal1;
				int id;
				// Packages whose name contains this marker are read from the skin directory on
				// disk; all others are read from their own resources.
				boolean oldTheme = selection.packageName.contains("com.jb.gokeyboard.theme");
				// If the package is not installed, keyDrawables is cleared and the method returns
				// early. Otherwise keyTextColor comes from the package's keyTextColor color, or 0
				// if it has none.
				try {
					resources = packageManager.getResourcesForApplication(selection.packageName);
					id = resources.getIdentifier("keyTextColor", "color", selection.packageName);

					if (id != 0) {
						keyTextColor = resources.getColor(id);

					}else {
						keyTextColor = 0;
					}
				} catch (PackageManager.NameNotFoundException e) {
					keyDrawables = null;
					return 0;
				}
				if (oldTheme) {
					String base = PluginSelector.getSkinDirectory(context);
					backgroundColor = Color.WHITE;
					backgroundPath = StringUtils.joinPath(base, "background.png");
					// background.png is preferred, then background.9.png; if neither exists,
					// backgroundPath stays null.
					if (!resourceExists(backgroundPath)) {
						backgroundPath = StringUtils.joinPath(base, "background.9.png");
						if (!resourceExists(backgroundPath))
							backgroundPath = null;
					}
					// All eight key images must exist; otherwise keyDrawables is cleared and no
					// partial set is used.
					if (!resourceExists(base + "btn_keyboard_key_pressed_on") || 
						!resourceExists(base + "btn_keyboard_key_pressed_off") || 
						!resourceExists(base + "btn_keyboard_key_normal_on") || 
						!resourceExists(base + "btn_keyboard_key_normal_off") || 
						!resourceExists(base + "btn_keyboard_key_func_pressed") || 
						!resourceExists(base + "btn_keyboard_key_func_normal") || 
						!resourceExists(base + "btn_keyboard_key_pressed") || 
						!resourceExists(base + "btn_keyboard_key_normal")) {
						keyDrawables = null;
					} else {
						// The array is allocated only when null, so an array left by an earlier
						// call is reused and only slots 0 and 1 are replaced.
						if (keyDrawables == null) {
							keyDrawables = new StateListDrawable[2];
						}
						keyDrawables[0] = default1 = new StateListDrawable();
						keyDrawables[1] = default2 = new StateListDrawable();

						// Slot 1 takes the checkable states plus the func images; slot 0 takes
						// only the plain pressed and normal images.
						default2.addState(new int[]{ android.R.attr.state_checkable,android.R.attr.state_checked, android.R.attr.state_pressed},
								MNStdUtils.loadDrawableFromDir(context, base, "btn_keyboard_key_pressed_on"));
						default2.addState(new int[]{ android.R.attr.state_checkable, android.R.attr.state_pressed},
								MNStdUtils.loadDrawableFromDir(context, base, "btn_keyboard_key_pressed_off"));
						default2.addState(new int[]{ android.R.attr.state_checkable,android.R.attr.state_checked},
								MNStdUtils.loadDrawableFromDir(context, base, "btn_keyboard_key_normal_on"));
						default2.addState(new int[]{ android.R.attr.state_checkable},
								MNStdUtils.loadDrawableFromDir(context, base, "btn_keyboard_key_normal_off"));

						default2.addState(new int[]{ android.R.attr.state_pressed },
								MNStdUtils.loadDrawableFromDir(context, base, "btn_keyboard_key_func_pressed"));
						default2.addState(new int[]{ 0 },
								MNStdUtils.loadDrawableFromDir(context, base, "btn_keyboard_key_func_normal"));

						default1.addState(new int[]{ android.R.attr.state_pressed },
								MNStdUtils.loadDrawableFromDir(context, base, "btn_keyboard_key_pressed"));
						default1.addState(new int[]{ 0 },
								MNStdUtils.loadDrawableFromDir(context, base, "btn_keyboard_key_normal"));
					}
				} else {
					// Without the color background_color in the package, the background is white,
					// as for the built-in skins.
					id = resources.getIdentifier("background_color", "color", selection.packageName);
					backgroundColor = id != 0 ? resources.getColor(id) : Color.WHITE;
					
					// The same reuse rule applies here: only slots 0 and 1 are replaced.
					if (keyDrawables == null){
						keyDrawables = new StateListDrawable[2];
					}
					keyDrawables[0] = default1 = new StateListDrawable();

					id = resources.getIdentifier("key_normal1", "drawable", selection.packageName);
					// A key_normal1 drawable in the package decides whether slot 1 gets its own
					// images with the "1" suffix or shares slot 0's drawable.
					hasNormal1 = (id != 0);
					if (!hasNormal1) {
						
						default1.addState(new int[]{ android.R.attr.state_checkable,android.R.attr.state_checked, android.R.attr.state_pressed},
								MNHelpers.ResourceHelper.getDrawable(context, resources, "key_pressed_on", selection.packageName));
						default1.addState(new int[]{ android.R.attr.state_checkable, android.R.attr.state_pressed},
								MNHelpers.ResourceHelper.getDrawable(context, resources, "key_pressed_off", selection.packageName));
						default1.addState(new int[]{ android.R.attr.state_checkable,android.R.attr.state_checked},
								MNHelpers.ResourceHelper.getDrawable(context, resources, "key_normal_on", selection.packageName));
						default1.addState(new int[]{ android.R.attr.state_checkable},
								MNHelpers.ResourceHelper.getDrawable(context, resources, "key_normal_off", selection.packageName));
						
						// Slot 1 is the same object as slot 0 here, so the pressed and normal
						// entries added after this branch apply to both.
						keyDrawables[1] = default1;
					} else {
						keyDrawables[1] = default2 = new StateListDrawable();
						
						default2.addState(new int[]{ android.R.attr.state_checkable,android.R.attr.state_checked, android.R.attr.state_pressed},
								MNHelpers.ResourceHelper.getDrawable(context, resources, "key_pressed_on1", selection.packageName));
						default2.addState(new int[]{ android.R.attr.state_checkable, android.R.attr.state_pressed},
								MNHelpers.ResourceHelper.getDrawable(context, resources, "key_pressed_off1", selection.packageName));
						default2.addState(new int[]{ android.R.attr.state_checkable,android.R.attr.state_checked},
								MNHelpers.ResourceHelper.getDrawable(context, resources, "key_normal_on1", selection.packageName));
						default2.addState(new int[]{ android.R.attr.state_checkable},
								MNHelpers.ResourceHelper.getDrawable(context, resources, "key_normal_off1", selection.packageName));
						
						default2.addState(new int[]{ android.R.attr.state_pressed },
								MNHelpers.ResourceHelper.getDrawable(context, resources,  "key_pressed1", selection.packageName));
						default2.addState(new int[]{ 0 },
								MNHelpers.ResourceHelper.getDrawable(context, resources,  "key_normal1", selection.packageName));
					}
					
					// These entries are added after the checkable ones, so the checkable ones are
					// matched first when slot 0 is shared with slot 1.
					default1.addState(new int[]{ android.R.attr.state_pressed },
							MNHelpers.ResourceHelper.getDrawable(context, resources, "key_pressed", selection.packageName));
					default1.addState(new int[]{ 0 },
							MNHelpers.ResourceHelper.getDrawable(context, resources, "key_normal", selection.packageName));
				}
			}
		}
		// Every path, including the early return, yields 0.
		return 0;
	}
}
