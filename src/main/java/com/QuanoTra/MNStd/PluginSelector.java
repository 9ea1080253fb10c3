/*
 * Lets the user pick a plugin in a single-choice dialog and saves the choice in shared preferences
 * as one semicolon-joined entry: prefix, package name, source directory, label. showDialog first
 * collects rows from the optional ServiceCallbacks source, then from installed non-system packages
 * whose names start with the app package plus the prefix, and preselects the stored entry.
 * readCurrentSelection parses the stored string, or the subclass default if none is stored. The
 * entries list is shared: the dialog rows map to it by position, and the click handlers read it
 * and then clear it.
 */
package com.QuanoTra.MNStd;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class PluginSelector {
	/**
	 * One entry split into its parts; for source results, last being true makes showDialog ask for
	 * the next index.
	 */
	public static class Selection {
		public String packageName;
		public String sourceDir;
		public String label;
		public boolean last;
	}

	public String prefix = "MNPlugin";
	public String prefKey = "pref_mn_plugin";
	public ArrayList<String> entries = new ArrayList<String>();
	public Context context;
	public SharedPreferences preferences;
	public AlertDialog dialog;
	public ServiceCallbacks source;


	/**
	 * preferences is still null at this point, so the default shared preferences of the given
	 * context are always used.
	 */
	public PluginSelector(Context context, String prefix, String prefKey) {
		this.prefix = prefix;
		this.prefKey = prefKey;
		this.context = context;
		if (preferences == null)
			preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
	}
	
	/**
	 * For example, the prefix "MNPlugin", package "p", source dir "d" and label "L" give
	 * "MNPlugin;p;d;L", the form readCurrentSelection splits again.
	 */
	public static String buildEntry(String prefix, String packageName, String sourceDir, String label) {
		return StringUtils.append(new StringBuilder().append(prefix).append(";").append(packageName).append(";").append(sourceDir), ";", label);
	}

	public void showDialog(final Context context, int fontSize) {
		final Context appContext = this.context;
		final PackageManager packageManager = this.context.getPackageManager();
		final String packageName = context.getApplicationContext().getPackageName();
		final Selection current = readCurrentSelection();
		int selection = -1;
		boolean hasMore = false;

		// The stored package names "." and "android.default" preselect the first and second rows.
		if (current.packageName.equals(".")) {
			selection = 0;
		}
		else if (current.packageName.equals("android.default")) {
			selection = 1;
		}

		// The source is stopped while its results are listed and started again after the package
		// scan.
		if (source != null)
			source.onStop();
		entries.clear();

		int index = 0;
		// Asks for indexes 0, 1, 2 and so on until a result is null or its last flag is false; a
		// row matches only when its package, source dir and label all equal the stored ones.
		if (source != null) {
			do {
				Selection result = source.createResult(this.context, index);
				if (result == null)
					break;
				entries.add(buildEntry(prefix, result.packageName, result.sourceDir, result.label));

				if (selection == -1 && current.packageName.equals(result.packageName) &&
						current.sourceDir.equals(result.sourceDir) && current.label.equals(result.label))
                	selection = index;
				index++;
				hasMore = result.last;
			} while (hasMore);
		}

		// With no match, the first row is preselected.
		if (selection == -1)
			selection = 0;
		
		// For app package "com.app" and prefix "MNPlugin", this gives a filter such as
		// "com.app.MNPlugin.".
		String pkgCheckFilter = StringUtils.append(new StringBuilder().append(packageName).append("."), prefix, ".");
		
		List<PackageInfo> packages = packageManager.getInstalledPackages(0);
		for (int i = 0; i < packages.size(); i++) {
			if ((packages.get(i).applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0)
				continue;
			// Selectors whose prefix contains "skin" also accept packages under a fixed theme
			// package prefix.
			if (packages.get(i).packageName.startsWith(pkgCheckFilter) || prefix.toLowerCase().contains("skin") && packages.get(i).packageName.startsWith("com.jb.gokeyboard.theme")) {			
				String pkgKey = packages.get(i).packageName;
				// A missing source dir is stored as "." so the entry still has four fields.
				String pkgSrcDir = packages.get(i).applicationInfo.sourceDir == null ? "." : packages.get(i).applicationInfo.sourceDir;
				String pkgLabel = packages.get(i).packageName;
				ApplicationInfo info = null;
				PackageManager manager = null;
				try {
					manager = appContext.getPackageManager();
					info = manager.getApplicationInfo(pkgLabel, 0);
				} catch (Exception e) {
					// the label falls back to "(unknown)"
				}
				String label = (String) (info != null && manager != null ? manager.getApplicationLabel(info) : "(unknown)");
				String entry = buildEntry(prefix, pkgKey, pkgSrcDir, label);
				entries.add(entry);
				// Installed packages match on package name alone, and a later match replaces any
				// match made earlier.
				if (current.packageName.equals(packages.get(i).packageName))
					selection = index;
				// index carries on from the source rows, so each dialog row position equals its
				// position in entries.
				index++;
			}
		}

		if (source != null)
			source.onStart();

		CharSequence displayEntries[] = new CharSequence[entries.size()];

		for (int i = 0; i < entries.size(); i ++) {
			String entry = entries.get(i);
			// Only the text after the last semicolon, the label, is shown: "MNPlugin;p;d;My Skin"
			// shows "My Skin".
			displayEntries[i] = entry.substring(entry.lastIndexOf(";") + 1);
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setCancelable(true);
		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				entries.clear();
				System.gc();
			}
		});
		builder.setSingleChoiceItems(displayEntries, selection, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

				// which indexes the shared entries list; if the list no longer holds that row,
				// nothing is saved and a retry message is shown.
				if (entries.size() > which) {
					if (prefix.toLowerCase().contains("skin") && entries.get(which).contains("com.jb.gokeyboard.theme")) {
						String skinLogoPath = getSkinDirectory(context);

						// Field 2 of the entry is the package's source dir; skin files are
						// extracted from it into the private skin directory before the choice is
						// saved.
						SkinExtractor.extract(context, entries.get(which).split(";")[2], skinLogoPath, 5);
					}
					SharedPreferences.Editor editor = preferences.edit();
					editor.putString(prefKey, entries.get(which));
					// commit writes the preference synchronously, so a readCurrentSelection that
					// follows sees the new entry.
					editor.commit();

					entries.clear();
				} else {
					Toast.makeText(context, context.getString(R.string.mnstd_info_something_wrong_retry), Toast.LENGTH_LONG).show();
				}
				System.gc();
			}
		});

		dialog = builder.create();
		// styled only on API levels 8 to 10
		if (MNHelpers.SecurityChecker.getSdkVersion() >= 8 && Build.VERSION.SDK_INT <= 10) {
			MNStdUtils.appContext = appContext;
			dialog.setOnShowListener(new DialogButtonStyler(appContext, new int[] {0, fontSize, 0}, new float[] {-1.0F, -1.0F, -1.0F}));
		}
		// FLAG_ALT_FOCUSABLE_IM inverts how this window would otherwise interact with the input
		// method.
		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		dialog.show();
	}

	/*
	 * Overrided by subclass to provide default value
	 */
	public abstract String getDefaultSelection();

	/**
	 * The stored string must contain at least three semicolons; the first three end the prefix,
	 * package name and source dir, and the rest, which may hold more semicolons, becomes the
	 * label.
	 */
	public Selection readCurrentSelection() {
		Selection result = new Selection();
		String selection = preferences.getString(prefKey, getDefaultSelection());
		int start = 0;
		int limiter = selection.indexOf(";", start);
		String prefix = selection.substring(start, limiter);
		start = limiter + 1;
		// indexOf on the remainder is shifted by start to give an absolute position: in
		// "P;pkg;dir;Lbl", start 2 and relative index 3 give limiter 5, so packageName is "pkg",
		// then sourceDir "dir" and label "Lbl".
		limiter = selection.substring(start).indexOf(";") + start;
		result.packageName = selection.substring(start, limiter);
        start = limiter + 1;
		limiter = selection.substring(start).indexOf(";") + start;
		result.sourceDir = selection.substring(start, limiter);
		start = limiter + 1;
		result.label = selection.substring(start);
		return result;
	}

    /**
     * Returns the absolute path of the app's private "skin" directory, which getDir creates if it
     * is missing, with a trailing separator so file names can be appended directly.
     */
    public static String getSkinDirectory(final Context context) {
        String skinLogoPath = context.getDir("skin", Context.MODE_PRIVATE).getAbsolutePath();

        return skinLogoPath + File.separator;
    }
}
