/*
 * Font choice stored as a PluginSelector preference, shared through one lazily created instance.
 * createResult hands out built-in entries using a counter: the first call gives the "." entry and
 * later calls give the "android.default" entry. onStop resets that counter. applyFont reads the
 * current selection and sets the static typeface field, which stays null when no custom font
 * should be used.
 */
package com.QuanoTra.MNStd;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.widget.Toast;

public class FontPreference extends PluginSelector implements ServiceCallbacks {
    public static Typeface typeface;
    public static FontPreference instance;
    public int itemIndex;

    public FontPreference(Context context, String key, String defaultKey) {
        super(context, key, defaultKey);
        this.itemIndex = 0;
        // Sets the inherited source field to this instance.
        this.source = this;
    }

    public static FontPreference getInstance(Context context) {
        // The instance is built on the first call, and later calls return it and ignore their
        // context argument.
        if (instance == null) {
            instance = new FontPreference(context, "MNFont2", "pref_mn_font");
        }
        return instance;
    }

    @Override
    public String getDefaultSelection() {
        return ".;.;.;.";
    }

    @Override
    public Selection createResult(Context context, int n) {
        Selection selection = new Selection();
        // With itemIndex 0 the "." entry is returned and flagged last; with itemIndex 1 or more
        // the "android.default" entry is returned and not flagged last.
        if (this.itemIndex > 0) {
            selection.last = false;
            selection.label = context.getString(MNHelpers.ResourceHelper.getResourceId(context, "string", "mnstd_string_pref_label_font_item_1"));
            selection.packageName = "android.default";
        } else {
            selection.last = true;
            selection.label = context.getString(MNHelpers.ResourceHelper.getResourceId(context, "string", "mnstd_string_pref_label_font_item_0"));
            selection.packageName = ".";
        }
        selection.sourceDir = "android.default";
        ++this.itemIndex;
        return selection;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
        // Resetting the counter makes the next round of createResult calls start again with the
        // "." entry.
        this.itemIndex = 0;
    }

    public static void applyFont(Context context, FontPreference fontPref) {
        Selection currentSelection = fontPref.readCurrentSelection();
        // "." clears the typeface, and "android.default" uses plain sans serif. Any other value is
        // treated as an installed package name, and the font is loaded from that package's assets.
        if (currentSelection.packageName.equals(".")) {
            typeface = null;
        } else if (currentSelection.packageName.equals("android.default")) {
            typeface = Typeface.create(Typeface.SANS_SERIF, 0);
        } else {
            PackageManager packageManager = context.getPackageManager();
            try {
                Resources resources = packageManager.getResourcesForApplication(currentSelection.packageName);
                if (resources != null) {
                    // The font must be an asset named font.ttf in the target package.
                    typeface = Typeface.createFromAsset(resources.getAssets(), "font.ttf");
                } else {
                    // The duration 1 is Toast.LENGTH_LONG.
                    Toast.makeText(context, context.getString(MNHelpers.ResourceHelper.getResourceId(context, "string", "mnstd_string_pref_info_font_package_cannot_found")), 1).show();
                    typeface = null;
                }
            } catch (PackageManager.NameNotFoundException e) {
                typeface = null;
            }
        }
    }
}
